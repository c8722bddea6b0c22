/*
 * Binds dashboard homework entries into a RecyclerView, showing each entry's subject, topic and a
 * relative time to its due date, and opens ItemDetailsActivity for a tapped entry. The constructor
 * resizes the RecyclerView itself to fit every row. The click listener maps a tapped view back to
 * an index in the same list that binding reads from.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.RelativeTimeTextView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.DashboardHomework;
import ba.bosnasema.smartschool.models.Homework;

import java.util.List;

public class DashboardHomeworkAdapter extends RecyclerView.Adapter<DashboardHomeworkAdapter.ViewHolder> {

    /**
     * Entries are read as Homework, so DashboardHomework is a Homework subtype; the list is held
     * by reference, not copied.
     */
    private List<DashboardHomework> mDataset;
    /**
     * Kept so the constructor can resize it and the click listener can turn a clicked child view
     * into an adapter position.
     */
    private RecyclerView mRecyclerView;

    public DashboardHomeworkAdapter(RecyclerView recyclerView, List<DashboardHomework> dataset) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
        // Runs once, so the height matches the list size at construction; rows added later do not
        // grow the view.
        setListHeightBasedOnItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_homework_dashboard, parent, false);
        // The listener looks up the position when clicked, so a recycled view opens the row it
        // currently shows.
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Homework homework = mDataset.get(position);
        holder.mSubject.setText(homework.getSubject());
        holder.mTopic.setText(homework.getTopic());
        // The view renders the due date relative to the current time.
        holder.mDue.setReferenceTime(homework.getDueDate());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private void setListHeightBasedOnItems() {
        // Height is the row count times the fixed row dimension plus a 13dp allowance; for
        // example, three rows of 120px with 13dp converting to 26px give 386px. The RecyclerView
        // must already have layout params, and nothing here calls requestLayout.
        mRecyclerView.getLayoutParams().height =
                (getItemCount() * AppContext.get().getResources()
                        .getDimensionPixelSize(R.dimen.height_item_homework_dashboard)) +
                        Utils.dpToPx(13);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mSubject;
        public TextView mTopic;
        public RelativeTimeTextView mDue;

        public ViewHolder(View v) {
            super(v);
            mSubject = (TextView) v.findViewById(R.id.item_homework_dashboard_subject);
            mTopic = (TextView) v.findViewById(R.id.item_homework_dashboard_topic);
            mDue = (RelativeTimeTextView) v.findViewById(R.id.item_homework_dashboard_due);
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            Homework homework = mDataset.get(position);

            Context context = mRecyclerView.getContext();
            Intent intent = new Intent(context, ItemDetailsActivity.class);
            // Homework is put as an extra under "item", so it must be Parcelable or Serializable.
            intent.putExtra("item", homework);
            context.startActivity(intent);
        }
    }
}
