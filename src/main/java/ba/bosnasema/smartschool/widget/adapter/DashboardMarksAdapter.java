/*
 * Shows dashboard marks in a RecyclerView, each row with the mark value, subject name and a short
 * date, and opens ItemDetailsActivity for a tapped mark. This adapter does not resize its
 * RecyclerView: getListHeight only computes a height, and the caller applies it. Clicks map the
 * tapped view back to a position in the same list that binding reads.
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
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.DashboardMark;

import java.text.SimpleDateFormat;
import java.util.List;

import tr.xip.markview.MarkView;

public class DashboardMarksAdapter extends RecyclerView.Adapter<DashboardMarksAdapter.ViewHolder> {

    private List<DashboardMark> mDataset;
    /**
     * Used only by the click listener, to find the tapped row's position and a Context for the
     * intent.
     */
    private RecyclerView mRecyclerView;

    public DashboardMarksAdapter(RecyclerView recyclerView, List<DashboardMark> dataset) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mark_dashboard, parent, false);
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DashboardMark mark = mDataset.get(position);
        holder.mMark.setMark(mark.getValue());
        holder.mSubject.setText(mark.getSubjectName());

        // The pattern gives the day of the month and the abbreviated month name in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
        holder.mDate.setText(sdf.format(mark.getDate()));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Row count times the row dimension plus 13dp; with no marks the result is just the 13dp
     * allowance. For example, four rows of 100px with 13dp at 26px give 426px.
     */
    public int getListHeight() {
        return (getItemCount() * AppContext.get().getResources()
                .getDimensionPixelSize(R.dimen.height_item_mark_dashboard)) +
                Utils.dpToPx(13);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public MarkView mMark;
        public TextView mSubject;
        public TextView mDate;

        public ViewHolder(View v) {
            super(v);
            mMark = (MarkView) v.findViewById(R.id.item_mark_dashboard_value);
            mSubject = (TextView) v.findViewById(R.id.item_mark_dashboard_subject);
            mDate = (TextView) v.findViewById(R.id.item_mark_dashboard_date);
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Converts the clicked child view to its position, so a recycled view resolves the row
            // it currently shows.
            int position = mRecyclerView.getChildPosition(view);
            DashboardMark mark = mDataset.get(position);

            Context context = mRecyclerView.getContext();
            Intent intent = new Intent(context, ItemDetailsActivity.class);
            // The subject name goes under "subject" alongside the mark under "item"; the mark must
            // be Parcelable or Serializable to be put as an extra.
            intent.putExtra("subject", mark.getSubjectName());
            intent.putExtra("item", mark);
            context.startActivity(intent);
        }
    }
}
