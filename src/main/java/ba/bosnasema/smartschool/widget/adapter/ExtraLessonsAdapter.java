/*
 * Shows extra lessons in a RecyclerView grouped under sticky date headers. Each row's status icon,
 * color, opacity and cancelled overlay come from the lesson's status. The sticky-headers library
 * asks getHeaderId for each position and uses onCreateHeaderViewHolder and onBindHeaderViewHolder
 * to draw headers, while normal rows go through the regular holder methods. Rows scale in the
 * first time they are bound past the furthest animated position, and a tap hands the lesson to
 * ExtraLessonDetailsActivity.start.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ExtraLessonDetailsActivity;
import ba.bosnasema.smartschool.models.ExtraLesson;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class ExtraLessonsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter {

    private List<ExtraLesson> mDataset;
    private RecyclerView mRecyclerView;
    /**
     * Furthest position that has animated; it starts at 0, so the first row never scales in.
     */
    private int lastPosition;

    public ExtraLessonsAdapter(RecyclerView recyclerView, List<ExtraLesson> dataset) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
    }

    /**
     * Returns this file's ViewHolder, which is a RecyclerView.ViewHolder and so fits the generic
     * return type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_extra_lesson, parent, false);
        v.setOnClickListener(new ItemOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        ExtraLesson item = mDataset.get(position);

        // Each branch sets alpha because holders are recycled and would otherwise keep the
        // previous row's opacity, and SCHEDULED and CANCELED clear the image a completed row set.
        switch (item.getStatus()) {
            case SCHEDULED:
                holder.type.setImageDrawable(null);
                holder.type.setBackgroundResource(R.drawable.oval_green);
                holder.container.setAlpha(1f);
                break;
            case COMPLETED:
                // Completed lessons show a check on green when attended and a cross on red
                // otherwise.
                holder.type.setImageResource(item.hasAttended() ? R.drawable.ic_done_black_36dp : R.drawable.ic_close_black_36dp);
                holder.type.setBackgroundResource(item.hasAttended() ? R.drawable.oval_green : R.drawable.oval_red);
                holder.container.setAlpha(.5f);
                break;
            case CANCELED:
                holder.type.setImageDrawable(null);
                holder.type.setBackgroundResource(R.drawable.oval_gray);
                holder.container.setAlpha(.5f);
                break;
        }

        // Visibility is set on every bind, so a recycled row that showed a cancelled lesson does
        // not keep the pattern.
        holder.cancelledPattern.setVisibility(item.getStatus() == ExtraLesson.Status.CANCELED ? View.VISIBLE : View.GONE);

        holder.subject.setText(item.getSubject());
        // The label comes from the status enum's localized string, not its name.
        holder.status.setText(item.getStatus().getLocalizedString());

        // Animates itemView, the whole row, rather than the inner container whose alpha was set
        // above.
        animate(holder.itemView, position);
    }

    /**
     * Example: binding positions 1 then 4 animates both and leaves lastPosition at 4; rebinding 2
     * afterwards skips the animation.
     */
    private void animate(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up_from_center);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public long getHeaderId(int position) {
        return mDataset.get(position).getDate();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_extra_lessons, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The pattern yields the day of the month, full month name, four-digit year and weekday
        // name in the default locale. It formats the date of the row at position, which matches
        // every row under that header because the id is the date.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy, EEEE");
        ((HeaderViewHolder) viewHolder).title.setText(sdf.format(mDataset.get(position).getDate()));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView type;
        public TextView subject;
        public TextView status;
        public View cancelledPattern;

        public ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.item_extra_lesson_container);
            type = (ImageView) v.findViewById(R.id.item_extra_lesson_type);
            subject = (TextView) v.findViewById(R.id.item_extra_lesson_subject);
            status = (TextView) v.findViewById(R.id.item_extra_lesson_status);
            cancelledPattern = v.findViewById(R.id.item_extra_lesson_cancelled_pattern);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.header_extra_lessons_title);
        }
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            ExtraLesson item = mDataset.get(position);

            // Navigation goes through the activity's static start method, with the tapped lesson.
            ExtraLessonDetailsActivity.start(mRecyclerView.getContext(), item);
        }
    }
}
