/*
 * Lets the user try hypothetical marks per subject. Each row lists a subject's marks as small
 * MarkView circles, shows their rounded average as the final mark, and lets the user add or remove
 * pretend marks. Added marks go straight into the subject's own mark list, so the list returned by
 * getDataset reflects every change. Each add, remove or rebind recomputes the final mark and calls
 * OnMarksChangedListener.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.models.Mark;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.utils.MarkUtils;
import ba.bosnasema.smartschool.widget.MarkPager;

import java.util.List;

import tr.xip.markview.MarkView;

public class FantasizeAdapter extends RecyclerView.Adapter<FantasizeAdapter.ViewHolder> {

    /**
     * Required; the constructor throws IllegalArgumentException when it is null.
     */
    private OnMarksChangedListener mListener;
    /**
     * Held by reference; fantasy marks are added to and removed from the Subject objects inside
     * it.
     */
    private List<Subject> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        MarkView finalMark;
        View addMarkButton;
        LinearLayout marksHolder;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            finalMark = (MarkView) v.findViewById(R.id.final_mark);
            addMarkButton = v.findViewById(R.id.add_mark_button);
            marksHolder = (LinearLayout) v.findViewById(R.id.marks_holder);
        }
    }

    public FantasizeAdapter(List<Subject> dataset, OnMarksChangedListener listener) {
        mDataset = dataset;
        mListener = listener;
        if (mListener == null)
            throw new IllegalArgumentException("OnMarkChangedListener can't be null.");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fantasize, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Subject item = mDataset.get(position);

        holder.title.setText(item.getName());

        // The listener is replaced on every bind, so it captures the subject this recycled holder
        // currently shows.
        holder.addMarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View root =
                        LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.dialog_markpager, null);
                final MarkPager markPager = (MarkPager) root.findViewById(R.id.mark_pager);
                // The picker starts at 3 each time the dialog opens.
                markPager.setMark(3);

                // Only a positive button is set, so closing the dialog any other way adds nothing.
                new AlertDialog.Builder(holder.itemView.getContext(),
                        R.style.AppTheme_AlertDialog)
                        .setView(root)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // A fantasy mark carries only its value, with null and zero for
                                // the other fields, and is flagged fantasizable so it can be
                                // removed later.
                                Mark mark =
                                        new Mark(markPager.getMark(), null, null, null, 0).setFantasizable(true);
                                // The mark is inserted at the front of the list, while addMarkView
                                // appends its circle after the existing ones; the next bind
                                // redraws circles in list order.
                                item.getMarks().add(0, mark);
                                addMarkView(holder, item, mark);
                                updateFinalMark(item, holder.finalMark);
                            }
                        })
                        .show();
            }
        });

        // Clears circles left from the subject this recycled holder showed before; without this,
        // marks would pile up across rows.
        holder.marksHolder.removeAllViews();
        for (final Mark mark : item.getMarks()) {
            addMarkView(holder, item, mark);
        }
        // Called on every bind, so the listener fires while rows are drawn, not only on user
        // edits.
        updateFinalMark(item, holder.finalMark);
    }

    /**
     * Builds one circle for a mark and appends it to the row. Tapping the circle removes the mark
     * only when it is fantasizable; otherwise a toast says real marks cannot be removed.
     */
    private void addMarkView(final ViewHolder holder, final Subject item, final Mark mark) {
        MarkView view = new MarkView(holder.itemView.getContext());
        view.setMark(mark.getValue());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mark.isFantasizable()) {
                    holder.marksHolder.removeView(view);
                    // List.remove(Object) drops the first element equal to this mark.
                    item.getMarks().remove(mark);
                    updateFinalMark(item, holder.finalMark);
                } else
                    Toast.makeText(holder.itemView.getContext(),
                            R.string.error_you_cant_remove_a_real_mark,
                            Toast.LENGTH_SHORT)
                            .show();
            }
        });
        // The view is added before sizing because a view created in code has no layout params
        // until addView gives it defaults; reading them earlier would return null.
        holder.marksHolder.addView(view);
        view.getLayoutParams().height =
                Utils.dpToPx(36);
        view.getLayoutParams().width =
                Utils.dpToPx(36);
        view.setBackgroundResource(R.drawable.selector_dark_oval);
    }

    private void updateFinalMark(Subject item, MarkView finalMark) {
        // MarkUtils turns the current list, real and fantasy marks alike, into a rounded average.
        int finalMarkCalculated = MarkUtils.calculateMarksAverageRound(item.getMarks());
        finalMark.setMark(finalMarkCalculated);
        if (mListener != null)
            mListener.onMarksChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Returns the live list, including any fantasy marks the user has added.
     */
    public List<Subject> getDataset() {
        return mDataset;
    }

    /**
     * Notified after every final-mark recalculation, including those during binding.
     */
    public interface OnMarksChangedListener {
        void onMarksChanged();
    }
}
