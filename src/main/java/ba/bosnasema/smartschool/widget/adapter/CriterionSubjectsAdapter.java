/*
 * Binds a list of subjects to rows of item_criterion_subject. onCreateViewHolder inflates a row
 * and attaches the shared click listener once, and onBindViewHolder only swaps in the name for
 * each position.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Subject;

import java.util.List;

/**
 * One subject name per row. The listener is set on each row's root view, so the caller can ask
 * the RecyclerView for the clicked position.
 */
public class CriterionSubjectsAdapter extends RecyclerView.Adapter<CriterionSubjectsAdapter.ViewHolder> {

    private View.OnClickListener mListener;
    private List<Subject> mDataset;

    public CriterionSubjectsAdapter(View.OnClickListener listener, List<Subject> dataset) {
        mListener = listener;
        // Held by reference, not copied. After changing the list, the caller must notify the
        // adapter, since getItemCount reads its size directly.
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_criterion_subject, parent, false);
        // Attached when the row is created rather than when it is bound, so a recycled row keeps
        // its single listener and the click hands over the view, not a position.
        v.setOnClickListener(mListener);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mName.setText(mDataset.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;

        public ViewHolder(View v) {
            super(v);
            // Looked up once per row, so binding avoids a findViewById call for every position.
            mName = (TextView) v.findViewById(R.id.item_criterion_subject_name);
        }
    }
}
