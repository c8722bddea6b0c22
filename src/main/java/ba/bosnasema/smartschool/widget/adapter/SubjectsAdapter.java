/*
 * Each row gets its own ItemOnClickListener when it is created. On a click, that listener asks the
 * RecyclerView passed to the constructor for the view's adapter position and hands it to the
 * listener, so clicks follow rebinding without any stored positions. The dataset is kept by
 * reference and exposed through getDataset, which lets the caller map a reported position back to
 * its Subject.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.widget.recyclerview.RecyclerViewItemClickListener;
import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

import tr.xip.markview.MarkView;

/**
 * One subject per row: its name and its rounded final mark. A tap reports the row's adapter
 * position to the listener.
 */
public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.ViewHolder> {

    private RecyclerView mRecyclerView;
    private RecyclerViewItemClickListener mListener;
    private List<Subject> mDataset;

    public SubjectsAdapter(RecyclerView recyclerView, RecyclerViewItemClickListener listener, List<Subject> dataset) {
        // Must be the RecyclerView this adapter is set on, because every click resolves its
        // position through it.
        mRecyclerView = recyclerView;
        mListener = listener;
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subject, parent, false);
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Subject subject = mDataset.get(position);
        holder.mName.setText(subject.getName());
        holder.mFinalMark.setMark(subject.getFinalMarkRounded());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Returns the held list itself, so a position reported by onItemClicked indexes it directly.
     */
    public List<Subject> getDataset() {
        return mDataset;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public MarkView mFinalMark;

        public ViewHolder(View v) {
            super(v);
            mName = (TextView) v.findViewById(R.id.item_subject_name);
            mFinalMark = (MarkView) v.findViewById(R.id.item_subject_final_mark);
        }
    }

    /**
     * Inner rather than static so it can reach mRecyclerView and mListener of the enclosing
     * adapter; one instance is made per created row.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        /**
         * While adapter updates are still pending, the lookup can return RecyclerView.NO_POSITION
         * (-1), which is passed on unchanged, so the listener has to handle it.
         */
        @Override
        public void onClick(View view) {
            // Resolved at click time because the listener stays with a recycled view.
            mListener.onItemClicked(mRecyclerView.getChildAdapterPosition(view));
        }
    }
}
