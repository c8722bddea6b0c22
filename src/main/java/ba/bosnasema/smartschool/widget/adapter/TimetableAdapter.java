package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Lesson;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * Shows the timetable's lessons under sticky weekday headers. Rows are not clickable.
 */
public class TimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter {

    private List<Lesson> mDataset;

    public TimetableAdapter(List<Lesson> dataset) {
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timetable_lesson, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Lesson lesson = mDataset.get(position);

        // String.valueOf keeps the number from being taken as a string resource id.
        holder.mNumber.setText(String.valueOf(lesson.getLesson()));
        holder.mSubject.setText(lesson.getSubject());
        holder.mTime.setText(lesson.getStartTime() + " - " + lesson.getEndTime());
        holder.mClassroom.setText(lesson.getClassroom());
        holder.mTeacher.setText(lesson.getTeacher());
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive lessons of the same day share one header, so the dataset is expected to be
        // ordered by day.
        return mDataset.get(position).getDay();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_timetable, parent, false);
        return new HeaderViewHolder(v);
    }

    /**
     * The header is the weekday name in the default locale. Days run from 1 (Monday) to 7
     * (Sunday), while the weekday names are indexed by Calendar constants, Sunday being 1.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        ((HeaderViewHolder) viewHolder).mTitle
                .setText(weekdays[mDataset.get(position).getDay() % 7 + 1]);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public HeaderViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.header_timetable_title);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNumber;
        public TextView mSubject;
        public TextView mTime;
        public TextView mClassroom;
        public TextView mTeacher;

        public ViewHolder(View v) {
            super(v);
            mNumber = (TextView) v.findViewById(R.id.item_timetable_lesson_number);
            mSubject = (TextView) v.findViewById(R.id.item_timetable_lesson_subject);
            mTime = (TextView) v.findViewById(R.id.item_timetable_lesson_time);
            mClassroom = (TextView) v.findViewById(R.id.item_timetable_lesson_classroom);
            mTeacher = (TextView) v.findViewById(R.id.item_timetable_lesson_teacher);
        }
    }
}
