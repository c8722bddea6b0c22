/*
 * Shows dashboard exams, one row each with subject, topic and date, and opens ItemDetailsActivity
 * with the tapped exam. The list's height is fixed once in the constructor from the exam count.
 * Adding or removing exams later does not resize it.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.RelativeTimeTextView;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.DashboardExam;
import ba.bosnasema.smartschool.models.Exam;

import java.util.List;

public class DashboardExamsAdapter extends RecyclerView.Adapter<DashboardExamsAdapter.ViewHolder> {
	private List<DashboardExam> mDataset;
	private RecyclerView mRecyclerView;

	public DashboardExamsAdapter(RecyclerView recyclerView, List<DashboardExam> dataset) {
		mRecyclerView = recyclerView;
		mDataset = dataset;
		setListHeightBasedOnItems();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_exam_dashboard, parent, false);
		v.setOnClickListener(new ItemOnClickListener());
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Each DashboardExam is used through its Exam type. The click listener sends that same
		// object to the details screen.
		Exam exam = mDataset.get(position);
		holder.mSubject.setText(exam.getSubject());
		holder.mTopic.setText(exam.getTopic());
		// The exam date goes to the view as its reference time instead of being formatted here.
		holder.mDate.setReferenceTime(exam.getDate());
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * Sets RecyclerView height based on items inside it
	 */
	private void setListHeightBasedOnItems() {
		// Height is the exam count times the exam row dimension, plus 13dp. For example, 4 exams
		// with 72px rows at 2x density give 288 + 26 = 314px.
		mRecyclerView.getLayoutParams().height = getItemCount() *
				AppContext.get().getResources().getDimensionPixelSize(R.dimen.height_item_exam_dashboard) +
				Utils.dpToPx(13);
	}

	private class ItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The position is looked up at tap time, because a recycled row can show a different
			// exam than when its listener was attached.
			int position = mRecyclerView.getChildAdapterPosition(view);
			Exam exam = mDataset.get(position);
			Context context = mRecyclerView.getContext();
			Intent intent = new Intent(context, ItemDetailsActivity.class);
			intent.putExtra("item", exam);
			context.startActivity(intent);
		}
	}

	/**
	 * Caches the three row views once per inflated row, so binding only sets their values.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mSubject;
		public TextView mTopic;
		public RelativeTimeTextView mDate;

		public ViewHolder(View v) {
			super(v);
			mSubject = (TextView) v.findViewById(R.id.item_exam_dashboard_subject);
			mTopic = (TextView) v.findViewById(R.id.item_exam_dashboard_topic);
			mDate = (RelativeTimeTextView) v.findViewById(R.id.item_exam_dashboard_date);
		}
	}
}
