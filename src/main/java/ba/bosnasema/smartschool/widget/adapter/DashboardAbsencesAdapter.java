/*
 * Shows absences grouped by day in a dashboard list, where tapping a day expands it, accordion
 * style, to reveal a nested list of that day's lessons. Expansion state lives in mExpanded, with
 * one flag per position. A tap calls toggleExpansion, which rewrites the flags and calls
 * notifyChanges. notifyChanges animates the outer list's height to the new total and rebinds every
 * row, and each bind then runs expandItem or collapseItem for that row. Heights come from
 * dimension resources rather than measurement, so rows must match those dimensions.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.ExpandIndicatorView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.DashboardAbsence;

import java.text.SimpleDateFormat;
import java.util.List;

public class DashboardAbsencesAdapter extends RecyclerView.Adapter<DashboardAbsencesAdapter.ViewHolder> {
	private List<DashboardAbsence> mDataset;
	private RecyclerView mRecyclerView;
	/** If set to true, item at corresponding position will be expanded */
	private boolean[] mExpanded;

	/**
	 * Milliseconds shared by the list-height, row-height and alpha animations so that they run in
	 * step.
	 */
	private static final int ANIMATION_DURATION = 350;

	public DashboardAbsencesAdapter(RecyclerView recyclerView, List<DashboardAbsence> dataset) {
		mRecyclerView = recyclerView;
		mDataset = dataset;
		mExpanded = new boolean[dataset.size()];
		// Sets the starting list height with every row closed, before any row is bound.
		setListHeightBasedOnItems();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_absence_dashboard, parent, false);
		v.setOnClickListener(new ItemOnClickListener());
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		DashboardAbsence absence = mDataset.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, EEEE");
		holder.mDate.setText(sdf.format(absence.getDate()));
		holder.mCount.setText("" + absence.getLessons().size());
		// A fresh lessons adapter is made on every bind. Its constructor also sets the nested
		// list's height from the lesson count.
		holder.mLessonsRecycler.setAdapter(
				new DashboardAbsencesLessonsAdapter(holder.mLessonsRecycler, absence.getLessons()));

		// Open rows animate open on every rebind, including the rebind that notifyChanges
		// triggers. A closed row animates shut only while its lessons are still visible, meaning
		// it was open before; other closed rows get no animation.
		if (mExpanded[position])
			expandItem(holder, position);
		else if (holder.mLessonsRecycler.getVisibility() == View.VISIBLE)
			collapseItem(holder, position, null);

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * Toggle expanding of the corresponding item in position
	 * @param position
	 */
	private void toggleExpansion(int position) {
		// Opening a row replaces the whole flag array, so any other open row closes in the same
		// step: with row 1 open, tapping row 3 leaves only flag 3 set. Tapping the open row clears
		// its flag, leaving every row closed.
		if (mExpanded[position]) {
			mExpanded[position] = false;
			notifyChanges();
		} else {
			mExpanded = new boolean[mDataset.size()];
			mExpanded[position] = true;
			notifyChanges();
		}
	}

	/**
	 * Call this after changing mExpanded. It animates the outer list's layout height from its
	 * current measured height to the total implied by the flags, then rebinds all rows. With
	 * unchanged flags it animates to the same height and still reruns the expand animation on the
	 * open row.
	 */
	public void notifyChanges() {
		// Calculate total list height
		int recyclerHeight = calculateCurrentTotalItemSize() + getExtraHeight();

		// Gain reference to the list's layout params
		final ViewGroup.LayoutParams recyclerParams = mRecyclerView.getLayoutParams();

		// Animate total list height
		ValueAnimator recyclerAnimator = ValueAnimator.ofInt(mRecyclerView.getMeasuredHeight(),
				recyclerHeight);
		recyclerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the height into the shared params and reassigns them, so the
				// list requests a new layout.
				recyclerParams.height = (Integer) animation.getAnimatedValue();
				mRecyclerView.setLayoutParams(recyclerParams);
			}
		});
		recyclerAnimator.setDuration(ANIMATION_DURATION);
		recyclerAnimator.start();
		// Runs as soon as the height animation starts, not when it ends, so the row animations
		// overlap the list animation over the same 350 ms.
		notifyDataSetChanged();
	}

	/**
	 * Takes the row from the closed height H to H plus one lesson height per lesson while fading
	 * the lessons in. With H = 60px, lesson height 40px and 3 lessons, the row grows from 60 to
	 * 180. Visibility is set first so that the fade can be seen.
	 */
	private void expandItem(final ViewHolder holder, final int position) {
		holder.mIndicator.setExpanded(true);
		holder.mLessonsRecycler.setVisibility(View.VISIBLE);

		// Appear animation
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.mLessonsRecycler, "alpha", 1);

		// Total expand height
		int viewSize = getAbsenceItemHeight() + getLessonsHeight( mDataset.get(position).getLessons().size() );

		// Expand animation
		final ViewGroup.LayoutParams itemParams = holder.mContainer.getLayoutParams();
		ValueAnimator expandAnimator = ValueAnimator.ofInt(getAbsenceItemHeight(), viewSize);
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				itemParams.height = (Integer) animation.getAnimatedValue();
				holder.mContainer.setLayoutParams(itemParams);
			}
		});

		// Play animations together
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(alphaAnimator, expandAnimator);
		animSet.setDuration(ANIMATION_DURATION);
		animSet.start();
	}

	private void collapseItem(final ViewHolder holder, final int position, Animator.AnimatorListener listener) {
		holder.mIndicator.setExpanded(false);

		// Disappear animation
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.mLessonsRecycler, "alpha", 0);
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Hides the lessons only if the row was not reopened during the fade. Otherwise a
				// quick second tap would leave an open row with a hidden list.
				if (!mExpanded[position]) holder.mLessonsRecycler .setVisibility(View.GONE);
			}
		});

		// Total collapse height
		int viewSize = getAbsenceItemHeight() + getLessonsHeight(mDataset.get(position).getLessons().size());

		// Collapse animation
		ValueAnimator collapseAnimator = ValueAnimator.ofInt(viewSize, getAbsenceItemHeight());
		final ViewGroup.LayoutParams params = holder.mContainer.getLayoutParams();
		collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				holder.mContainer.setLayoutParams(params);
			}
		});

		// Play animations together
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(alphaAnimator, collapseAnimator);
		animSet.setDuration(ANIMATION_DURATION);
		// onBindViewHolder passes null, so only a caller that supplies a listener gets the end
		// callback.
		if (listener != null) {
			animSet.addListener(listener);
		}
		animSet.start();
	}

	/**
	 * Sums the height each row will have once the animations finish: H for a closed row, and H
	 * plus lessons times lesson height for the open one. Three rows with H = 60px, lesson height
	 * 40px, and row 1 open with 2 lessons give 60 + 140 + 60 = 260px.
	 */
	private int calculateCurrentTotalItemSize() {
		int total = 0;
		for (int i = 0; i < mExpanded.length; i++) {
			if (mExpanded[i]) {
				int absenceItemHeight = getAbsenceItemHeight();
				total += absenceItemHeight + getLessonsHeight( mDataset.get(i).getLessons().size() );
			}
			else total += getAbsenceItemHeight();
		}
		return total;
	}

	/**
	 * Sets RecyclerView height based on items inside it
	 */
	private void setListHeightBasedOnItems() {
			// Set list height.
			ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
			// Changes the params object in place without calling setLayoutParams. The value takes
			// effect at the list's next layout pass.
			params.height = getAbsencesHeight() + getExtraHeight();
	}

	private int getAbsencesHeight() {
		return getItemCount() * getAbsenceItemHeight();
	}

	/**
	 * Pixel size read from a dimension resource on each call. Every height sum assumes each row is
	 * exactly this tall when closed.
	 */
	private int getAbsenceItemHeight() {
		return AppContext.get().getResources()
				.getDimensionPixelSize(R.dimen.height_item_absence_dashboard);
	}

	private int getLessonsHeight(int numOfLessons) {
		return getLessonItemHeight() * numOfLessons;
	}

	private int getLessonItemHeight() {
		return AppContext.get().getResources()
				.getDimensionPixelSize(R.dimen.height_item_absence_dashboard_lesson);
	}

	/**
	 * A fixed 13dp added below the summed rows. The lessons list and the exams list add the same
	 * amount.
	 */
	private int getExtraHeight() {
		return Utils.dpToPx(13);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View mContainer;
		public TextView mDate;
		public TextView mCount;
		public ExpandIndicatorView mIndicator;
		public RecyclerView mLessonsRecycler;

		public ViewHolder(View v) {
			super(v);
			mContainer = v;
			mDate = (TextView) v.findViewById(R.id.item_absence_dashboard_date);
			mCount = (TextView) v.findViewById(R.id.item_absence_dashboard_count);
			mIndicator = (ExpandIndicatorView) v.findViewById(R.id.item_absence_dashboard_expand_indicator);
			mLessonsRecycler = (RecyclerView) v.findViewById(R.id.item_absence_dashboard_lessons_recycler);
			// Each row's nested lessons list gets a vertical LinearLayoutManager once, when the
			// holder is created. Binding only swaps its adapter.
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
			mLessonsRecycler.setLayoutManager(mLayoutManager);
		}
	}

	private class ItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int position = mRecyclerView.getChildPosition(view);
			// Flips the tapped row and, when opening it, closes any other open row.
			toggleExpansion(position);
		}
	}
}
