/*
 * Fills the nested lessons list inside one expanded dashboard day. Each row shows the lesson label
 * from numbered_lessons and an excused or not-excused icon. Tapping the icon shows the absence
 * type as a toast; tapping elsewhere on the row opens ItemDetailsActivity with an Absence built
 * from the lesson. The constructor fixes the nested list's height from the lesson count, using the
 * same lesson-height dimension the day list uses when sizing rows.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.DashboardAbsence;

import java.util.List;

public class DashboardAbsencesLessonsAdapter extends RecyclerView.Adapter<DashboardAbsencesLessonsAdapter.ViewHolder> {
	private List<DashboardAbsence.AbsenceLesson> mDataset;
	private Resources res;
	private String[] numberedLessons;
	private RecyclerView mRecyclerView;

	public DashboardAbsencesLessonsAdapter(RecyclerView recyclerView,
										   List<DashboardAbsence.AbsenceLesson> dataset) {
		mRecyclerView = recyclerView;
		mDataset = dataset;
		res = AppContext.get().getResources();
		// Loaded once per adapter, so binding indexes the array instead of reloading it.
		numberedLessons = res.getStringArray(R.array.numbered_lessons);

		setListHeightBasedOnItems();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_absence_dashboard_lesson, parent, false);
		v.setOnClickListener(new ItemOnClickListener());
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final DashboardAbsence.AbsenceLesson lesson = mDataset.get(position);
		// Lesson numbers start at 1: lesson 1 reads element 0, and a lesson of 0 throws
		// ArrayIndexOutOfBoundsException.
		holder.mLesson.setText(numberedLessons[lesson.getLesson() - 1]);
		holder.mType.setImageResource(lesson.isExcused()
				? R.drawable.ic_done_black_18dp : R.drawable.ic_close_black_18dp);
		holder.mType.setBackgroundResource(lesson.isExcused() ? R.drawable.oval_green : R.drawable.oval_red);
		// The icon has its own listener, so a tap on it is consumed there: it shows the toast
		// without opening the details screen.
		holder.mType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AppContext.get(),
						lesson.getTypeString(AppContext.get()), Toast.LENGTH_SHORT).show();
			}
		});

		// The last row hides its divider with INVISIBLE rather than GONE. The divider keeps its
		// space, so every row stays at the fixed lesson height that the height sums assume.
		holder.mBottomDivider.setVisibility(
				position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mLesson;
		public ImageView mType;
		public View mBottomDivider;

		public ViewHolder(View v) {
			super(v);
			mLesson = (TextView) v.findViewById(R.id.item_absence_dashboard_lesson_time);
			mType = (ImageView) v.findViewById(R.id.item_absence_dashboard_lesson_type);
			mBottomDivider = v.findViewById(R.id.item_absence_dashboard_divider_bottom);
		}
	}

	/**
	 * Sets RecyclerView height based on items inside it
	 */
	private void setListHeightBasedOnItems() {
		// Three lessons give three lesson heights plus 13dp. This runs from the constructor,
		// before the nested list is laid out.
		mRecyclerView.getLayoutParams().height = getItemsHeight() + Utils.dpToPx(13);
	}

	public int getItemsHeight() {
		return getItemCount() * AppContext.get().getResources()
				.getDimensionPixelSize(R.dimen.height_item_absence_dashboard_lesson);
	}

	private class ItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int position = mRecyclerView.getChildAdapterPosition(view);
			DashboardAbsence.AbsenceLesson lesson = mDataset.get(position);
			Context context = mRecyclerView.getContext();
			Intent intent = new Intent(context, ItemDetailsActivity.class);
			// The lesson is converted to an Absence, so the details screen receives the same type
			// it gets from the full absences list.
			intent.putExtra("item", Absence.from(lesson));
			context.startActivity(intent);
		}
	}
}
