/*
 * Lists Order objects in item_order rows showing the order number, a creation-date sentence and
 * the period. The adapter is typed to the base RecyclerView.ViewHolder, so onCreateViewHolder
 * returns the nested ViewHolder and onBindViewHolder casts back to it. When a listener is given,
 * each new row reports its holder and its adapter position at click time. Rows bound past the
 * highest position seen so far animate once.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Order;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView mRecyclerView;
    private List<Order> mDataset;
    private int mLastPosition;
    private OnItemClickListener mListener;

    /**
     * Receives the row's own holder and its adapter position. The position can be
     * RecyclerView.NO_POSITION while the row is being removed or is not yet laid out.
     */
    public interface OnItemClickListener {
        void onItemClicked(ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView no;
        public TextView date;
        public TextView period;

        public ViewHolder(View v) {
            super(v);
            container = v;
            no = (TextView) v.findViewById(R.id.item_order_no);
            date = (TextView) v.findViewById(R.id.item_order_date);
            period = (TextView) v.findViewById(R.id.item_order_period);
        }
    }

    public OrdersAdapter(RecyclerView recyclerView,
                         List<Order> dataset,
                         OnItemClickListener listener) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // With no listener, no click handler is set on any row.
        if (mListener != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(holder, mRecyclerView.getChildAdapterPosition(v));
                }
            });
        }
        return holder;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        Order order = mDataset.get(position);

        holder.no.setText(order.getNo());
        // Gives the day without a leading zero and the full month name in the default locale. The
        // result goes into the info_created_on_date string resource. The SuppressLint above
        // silences lint's warning about the locale-implicit constructor.
        SimpleDateFormat f = new SimpleDateFormat("d MMMM yyyy");
        holder.date.setText(mRecyclerView.getResources()
                .getString(R.string.info_created_on_date, f.format(order.getDate())));
        holder.period.setText(order.getPeriod());

        animate(holder.container, position);
    }

    private void animate(View view, int position) {
        if (position > mLastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.scale_up_from_center);
            view.startAnimation(animation);
            mLastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
