/*
 * Shows Criterion entries, one row each with name, formatted date, teacher, and a value whose text
 * and background are both derived from the same numeric value through Utils. Rows have no click
 * handling. Each position plays a scale-up animation only the first time it is bound while moving
 * forward through the list.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.models.Criterion;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.List;

public class CriterionAdapter extends RecyclerView.Adapter<CriterionAdapter.ViewHolder> {
	/**
	 * Kept as given and read by position. Changing it needs a notify call so that getItemCount and
	 * binding agree.
	 */
	private List<Criterion> mDataset;
	/** Controls animation; below the first position, so the first row animates too */
	private int lastPosition = -1;

	public CriterionAdapter(List<Criterion> criterion) {
		mDataset = criterion;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_criterion, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Criterion crit = mDataset.get(position);
		holder.desc.setText(crit.getName());
		holder.date.setText(Utils.getTimeString(crit.getDate(), true, false));
		holder.teacher.setText(crit.getTeacher());

		// Text and background come from the same value on every bind, so a recycled row gets both
		// reset together.
		holder.value.setText(Utils.getCriterionValue(crit.getValue()));
		holder.value.setBackgroundResource(Utils.getCriterionBackground(crit.getValue()));

		animate(holder.itemView, position);
	}

	/**
	 * Same one-way rule as the absences list: once positions 0 to 4 have animated, lastPosition is
	 * 4 and only positions above 4 animate.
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

	/**
	 * Looks up the four text views once per inflated row. Its base class comes from the
	 * advrecyclerview library.
	 */
	public static class ViewHolder extends AbstractExpandableItemViewHolder {
		public TextView desc;
		public TextView date;
		public TextView teacher;
		public TextView value;


		public ViewHolder(View v) {
			super(v);
			desc = (TextView) v.findViewById(R.id.item_criterion_desc);
			date = (TextView) v.findViewById(R.id.item_criterion_date);
			teacher = (TextView) v.findViewById(R.id.item_criterion_teacher);
			value = (TextView) v.findViewById(R.id.item_criterion_value);
		}
	}
}
