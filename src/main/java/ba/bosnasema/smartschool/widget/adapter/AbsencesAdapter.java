/*
 * Binds a list of Absence records to RecyclerView rows, groups them under sticky date headers, and
 * opens ItemDetailsActivity with the tapped absence. Each row is inflated with its own click
 * listener. The listener maps the tapped view back to an adapter position through the stored
 * RecyclerView, so the list and the dataset must stay in step. Header grouping comes from
 * getHeaderId, which uses each absence's date value. A scale-up animation plays the first time
 * each position is bound while scrolling forward.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Absence;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class AbsencesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements StickyRecyclerHeadersAdapter {
	/**
	 * Read by position in every bind, header and click. The adapter keeps the caller's list
	 * reference, so any change to that list must be followed by a notify call before rows and
	 * clicks agree again.
	 */
	private List<Absence> mDataset;
	/**
	 * Needed by the click listener to turn a tapped row view into an adapter position, and to get
	 * a Context for starting the details screen.
	 */
	private RecyclerView mRecyclerView;
	/** Controls animation; below the first position, so the first row animates too */
	private int lastPosition = -1;

	public AbsencesAdapter(RecyclerView recyclerView, List<Absence> dataset) {
		mRecyclerView = recyclerView;
		mDataset = dataset;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_absence, parent, false);
		// The listener does not capture a position, because recycled rows change position. It
		// looks the position up at tap time instead.
		v.setOnClickListener(new ItemOnClickListener());
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		Absence absence = mDataset.get(position);
		// Icon and background are both set on every bind, since a recycled row still shows the
		// previous absence's images.
		holder.mType.setImageResource(
				absence.getType().equals("EXCUSED") ? R.drawable.ic_done_black_36dp : R.drawable.ic_close_black_36dp);
		holder.mType.setBackgroundResource(absence.isExcused() ? R.drawable.oval_green : R.drawable.oval_red);
		String[] numberedLessons = AppContext.get().getResources().getStringArray(R.array.numbered_lessons);
		// Lesson numbers start at 1: lesson 3 shows element 2 of numbered_lessons. A lesson of 0,
		// or one above the array length, throws ArrayIndexOutOfBoundsException.
		holder.mLesson.setText(numberedLessons[absence.getLesson() - 1]);
		holder.mTypeText.setText(absence.getTypeString(AppContext.get()));

		animate(holder.mContainer, position);
	}

	/**
	 * Plays the scale-up only when the position is beyond every position animated so far. Binding
	 * 0 to 5 animates each row and leaves lastPosition at 5. Rebinding position 3 after scrolling
	 * back up does nothing, while position 6 animates. lastPosition never decreases, even after a
	 * data change.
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
		// Adjacent rows with equal date values share one sticky header, so the dataset has to be
		// ordered by date for each day to get a single header.
		return mDataset.get(position).getDate();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.header_absences, parent, false);
		return new HeaderViewHolder(v);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Uses the device's default locale: day, full month name, year, then weekday after a dash.
		// The numeric date value is read as epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy - EEEE");
		((AbsencesAdapter.HeaderViewHolder) viewHolder).mTitle
				.setText(sdf.format(mDataset.get(position).getDate()));
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * Holds the date header's title view, looked up once so that binding a header only sets its
	 * text.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView mTitle;

		public HeaderViewHolder(View v) {
			super(v);
			mTitle = (TextView) v.findViewById(R.id.header_absences_title);
		}
	}

	/**
	 * Caches the row's views. mContainer is the row root itself, which is both the view given the
	 * click listener and the view that is animated.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mTypeText;
		public View mContainer;
		public TextView mLesson;
		public ImageView mType;

		public ViewHolder(View v) {
			super(v);
			mContainer = v;
			mType = (ImageView) v.findViewById(R.id.item_absence_type);
			mLesson = (TextView) v.findViewById(R.id.item_absence_lesson);
			mTypeText = (TextView) v.findViewById(R.id.item_absence_type_text);
		}
	}

	private class ItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int position = mRecyclerView.getChildAdapterPosition(view);
			// A row being removed or rebound has no position; the tap is ignored.
			if (position == RecyclerView.NO_POSITION) return;
			Absence absence = mDataset.get(position);
			Context context = mRecyclerView.getContext();
			Intent intent = new Intent(context, ItemDetailsActivity.class);
			// Passing the absence as an extra requires Absence to be Parcelable or Serializable
			// for this putExtra call to compile.
			intent.putExtra("item", absence);
			context.startActivity(intent);
		}
	}
}
