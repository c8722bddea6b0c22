/*
 * Binds a list of Mark objects to RecyclerView rows inflated from item_mark. Each row shows the
 * value in a MarkView and the type, formatted date, description and teacher as text. The one click
 * listener passed to the constructor is attached to every row as it is created. A row bound at a
 * position past the highest one seen so far plays a scale-up animation once.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Mark;

import java.text.SimpleDateFormat;
import java.util.List;

import tr.xip.markview.MarkView;

public class MarksAdapter extends RecyclerView.Adapter<MarksAdapter.ViewHolder> {

    private View.OnClickListener mListener;
    private List<Mark> mDataset;
    /**
     * Highest position animated so far. Because it starts at 0, the first row is bound without
     * animation, and rows at or above this value are rebound without animation when scrolling
     * back.
     */
    private int lastPosition;

    /**
     * Non-static so the constructor can read the adapter's mListener. The listener receives the
     * row view, not a position or a Mark.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public MarkView mMark;
        public TextView mType;
        public TextView mDate;
        public TextView mDescription;
        public TextView mAddedBy;

        public ViewHolder(View v) {
            super(v);
            mContainer = v;
            mMark = (MarkView) v.findViewById(R.id.item_mark_value);
            mType = (TextView) v.findViewById(R.id.item_mark_type);
            mDate = (TextView) v.findViewById(R.id.item_mark_date);
            mDescription = (TextView) v.findViewById(R.id.item_mark_description);
            mAddedBy = (TextView) v.findViewById(R.id.item_mark_added_by);
            if (mListener != null) {
                v.setOnClickListener(mListener);
            }
        }
    }

    public MarksAdapter(View.OnClickListener listener, List<Mark> dataset) {
        mListener = listener;
        mDataset = dataset;
    }

    @Override
    public MarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mark, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mark mark = mDataset.get(position);

        holder.mMark.setMark(mark.getValue());
        holder.mType.setText(mark.getType());
        // Gives the day as two digits, the full month name in the default locale and a four-digit
        // year. The formatter is rebuilt on every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        holder.mDate.setText(sdf.format(mark.getDate()));
        holder.mDescription.setText(mark.getDescription());
        holder.mAddedBy.setText(mark.getTeacher());

        animate(holder.mContainer, position);
    }

    private void animate(View view, int position) {
        // Example: binding positions 1, 2 and 3 animates each one and leaves lastPosition at 3;
        // rebinding 2 afterwards does nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.scale_up_from_center);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
