/*
 * Lists exams in a RecyclerView with topic, type, a short subject badge colored by whether the
 * exam date has passed, and a relative time until or since the exam. Rows scale in as the list is
 * scrolled to positions not yet seen, which lastPosition tracks. Tapping a row opens
 * ItemDetailsActivity with that exam. Binding and the click listener both index into the same
 * list, held by reference.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.common.widget.RelativeTimeTextView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Exam;

import java.util.List;

public class ExamsAdapter extends RecyclerView.Adapter<ExamsAdapter.ViewHolder> {

    private List<Exam> mDataset;
    private RecyclerView mRecyclerView;
    /**
     * Highest position that has played the entry animation. It starts at 0, so row 0 never
     * animates, and each later row animates only the first time it is bound past this mark.
     */
    private int lastPosition;

    public ExamsAdapter(RecyclerView recyclerView, List<Exam> dataset) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exam, parent, false);
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    /**
     * A past exam gets the light gray oval with gray text; an upcoming one gets the accent oval
     * with white text.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Exam exam = mDataset.get(position);
        holder.mTopic.setText(exam.getTopic());
        holder.mType.setText(exam.getType());

        // Shows the first three characters of the subject, or the whole of a shorter name. The
        // date is compared to the current time in milliseconds, and an exam exactly at now counts
        // as upcoming.
        holder.mSubject.setText(exam.getSubject().substring(0, Math.min(3, exam.getSubject().length())));

        // Set subject bg
        holder.mSubject.setBackgroundResource(exam.getDate() < System.currentTimeMillis() ? R.drawable.oval_gray_light : R.drawable.oval_accent);

        // Set text color
        holder.mSubject.setTextColor(exam.getDate() < System.currentTimeMillis() ?
                AppContext.get().getResources().getColor(R.color.text_gray) : Color.WHITE);

        // Takes the exam date in milliseconds, and the view renders it relative to the current
        // time.
        holder.mRemainingTime.setReferenceTime(exam.getDate());

        // Passes the whole row view, which the ViewHolder stores as mContainer.
        animate(holder.mContainer, position);
    }

    /**
     * Example: binding positions 1, 2 and 3 animates each and leaves lastPosition at 3. Scrolling
     * back and rebinding position 2 does nothing, because 2 is not greater than 3.
     */
    private void animate(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up_from_center);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public TextView mTopic;
        public TextView mType;
        public TextView mSubject;
        public RelativeTimeTextView mRemainingTime;

        public ViewHolder(View v) {
            super(v);
            // The root item view is kept as the animation target.
            mContainer = v;
            mTopic = (TextView) v.findViewById(R.id.item_exam_topic);
            mType = (TextView) v.findViewById(R.id.item_exam_type);
            mSubject = (TextView) v.findViewById(R.id.item_exam_subject);
            mRemainingTime = (RelativeTimeTextView) v.findViewById(R.id.item_exam_date);
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The position is read at click time, so a recycled view opens the exam it currently
            // displays.
            int position = mRecyclerView.getChildAdapterPosition(view);
            Exam exam = mDataset.get(position);

            Context context = mRecyclerView.getContext();
            Intent intent = new Intent(context, ItemDetailsActivity.class);
            // The exam is put as an extra under "item", so it must be Parcelable or Serializable.
            intent.putExtra("item", exam);
            context.startActivity(intent);
        }
    }
}
