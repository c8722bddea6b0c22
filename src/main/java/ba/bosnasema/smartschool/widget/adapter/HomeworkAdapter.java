/*
 * Lists homework in a RecyclerView with topic, type, a short subject badge that turns gray once
 * the due date has passed, and a TimeLeftTextView counting against the due date. Rows scale in the
 * first time they are bound past the furthest animated position. Tapping a row opens
 * ItemDetailsActivity with that homework. Binding and click handling both index into the same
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
import ba.bosnasema.smartschool.common.widget.TimeLeftTextView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Homework;

import java.util.List;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.ViewHolder> {

    private List<Homework> mDataset;
    private RecyclerView mRecyclerView;
    /**
     * Highest position that has animated; it starts at 0, so row 0 never animates.
     */
    private int lastPosition;

    public HomeworkAdapter(RecyclerView recyclerView, List<Homework> dataset) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_homework, parent, false);
        // The listener resolves the position at click time rather than at creation, since holders
        // are recycled.
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    /**
     * A due date strictly earlier than now gets the light gray oval and gray text; otherwise the
     * row gets the accent oval and white text, so homework due exactly now still looks open. Each
     * of the two checks reads the clock separately.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Homework homework = mDataset.get(position);
        holder.mTopic.setText(homework.getTopic());
        holder.mType.setText(homework.getType());

        // Badge shows the first three characters of the subject, or the whole of a shorter name.
        holder.mSubject.setText(homework.getSubject().substring(0, Math.min(3, homework.getSubject().length())));

        // Set subject bg
        holder.mSubject.setBackgroundResource(homework.getDueDate() < System.currentTimeMillis() ? R.drawable.oval_gray_light : R.drawable.oval_accent);

        // Set text color
        holder.mSubject.setTextColor(homework.getDueDate() < System.currentTimeMillis() ?
                AppContext.get().getResources().getColor(R.color.text_gray) : Color.WHITE);

        // The due date in milliseconds is the reference the time-left view counts toward.
        holder.mRemainingTime.setReferenceTime(homework.getDueDate());

        animate(holder.mContainer, position);
    }

    /**
     * Example: binding positions 1, 2 and 3 in turn animates each; rebinding 2 after scrolling
     * back does nothing, since 2 is not above 3.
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
        public TimeLeftTextView mRemainingTime;

        public ViewHolder(View v) {
            super(v);
            // The root item view is the target of the entry animation.
            mContainer = v;
            mTopic = (TextView) v.findViewById(R.id.item_homework_topic);
            mType = (TextView) v.findViewById(R.id.item_homework_type);
            mSubject = (TextView) v.findViewById(R.id.item_homework_subject);
            mRemainingTime = (TimeLeftTextView) v.findViewById(R.id.item_homework_remaining_time);
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The position is looked up at click time, so a recycled view opens the homework it
            // currently shows.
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
