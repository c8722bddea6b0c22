/*
 * Shows one subject's final mark, whether that mark is finalized or estimated, and the subject's
 * marks in a divided list. With no marks, a message page is shown instead. The subject comes from
 * the argument set by newInstance, or from saved state when the view is recreated; updateContent
 * can also swap it in later. setSubject keeps mSubject and the visibility of the final-mark title
 * in step. Tapping a mark opens ItemDetailsActivity with the subject's name and that mark.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.ItemDetailsActivity;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Mark;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.utils.MarkUtils;
import ba.bosnasema.smartschool.widget.adapter.MarksAdapter;

public class SubjectDetailsFragment extends Fragment {

	private static final String TAG = "Subject Details Fragment";

	/**
	 * Both keys are "subject", but one is used in the saved-state bundle and the other in the
	 * arguments bundle, so they don't clash.
	 */
	private static final String STATE_SUBJECT = "subject";
	public static final String ARG_SUBJECT = "subject";

	/**
	 * Child indices of the flipper; they must match the child order in the
	 * fragment_subject_details layout.
	 */
	private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_MESSAGE = 1;

	private View rootView;

	public TextView mFinalMarkTitle;
	private TextView mFinalMark;
	private TextView mFinalMarkStatus;
	private RecyclerView mMarksRecyclerView;
    private ViewFlipper mFlipper;
    private TextView mMessage;

    private MarksAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

	private Subject mSubject;

	/**
	 * The subject goes in the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static SubjectDetailsFragment newInstance(Subject subject) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_SUBJECT, subject);

		SubjectDetailsFragment frag = new SubjectDetailsFragment();
		frag.setArguments(args);

		return frag;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor.
	 */
	public SubjectDetailsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_subject_details, container, false);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.subject_details_view_flipper);
		mFinalMark = (TextView) rootView.findViewById(R.id.subject_details_final_mark);
		mFinalMarkTitle = (TextView) rootView.findViewById(R.id.subject_details_final_mark_title);
		mFinalMarkStatus = (TextView) rootView.findViewById(R.id.subject_details_final_mark_status);
		mMarksRecyclerView = (RecyclerView) rootView.findViewById(R.id.subject_details_recycler_view);
        mMessage = (TextView) rootView.findViewById(R.id.subject_details_message);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(AppContext.get());
		mMarksRecyclerView.setLayoutManager(mLayoutManager);
        mMarksRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

		if (savedInstanceState != null) {
			// The saved subject may be null. setSubject then hides the title, and updateContent
			// leaves the other views as inflated.
			setSubject((Subject) savedInstanceState.getParcelable(STATE_SUBJECT));
			updateContent(mSubject);
		} else {
            Bundle args = getArguments();
			// A missing bundle or argument gives null: the title is hidden, an error is logged and
			// nothing else is filled in.
			setSubject(args != null ? (Subject) args.getParcelable(ARG_SUBJECT) : null);
			if (mSubject != null) {
				updateContent(mSubject);
			} else
				Log.e(TAG, "No subject object was passed.");
		}

		return rootView;
	}

	public void updateContent(Subject subject) {
        // Stores the subject first, so the click listener and onSaveInstanceState see the one
        // being shown.
        setSubject(subject);

		if (subject != null) {
			String finalMark = MarkUtils.shortenMark(mSubject.getFinalMark());
            // Shows "?" when the shortened text is "NaN" or the raw mark is exactly 0. For
            // example, a final mark of 0f displays "?" whatever shortenMark returns.
            boolean noMark = finalMark.equals("NaN") || mSubject.getFinalMark() == 0f;

			mFinalMark.setText(noMark ? "?" : finalMark);
            mFinalMarkStatus.setText(mSubject.isFinalized() ? R.string.final_mark_finalized
                    : R.string.final_mark_estimated);

            // getMarks must not be null. An empty list shows the message page and leaves any
            // earlier adapter attached.
            if (mSubject.getMarks().size() != 0) {
            	mAdapter = new MarksAdapter(new OnItemClickListener(), mSubject.getMarks());
            	mMarksRecyclerView.setAdapter(mAdapter);
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else {
                mMessage.setText(R.string.info_no_marks_for_this_subject);
                mFlipper.setDisplayedChild(FLIPPER_MESSAGE);
            }
		}
	}

    /**
     * Stores the subject and shows the final mark title only when a subject is set.
     * @param subject to check
     */
    private void setSubject(Subject subject) {
        mSubject = subject;

        int visibility = subject != null ? View.VISIBLE : View.GONE;
        mFinalMarkTitle.setVisibility(visibility);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_SUBJECT, mSubject);
	}

    private class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Maps the tapped row to its index in getMarks, the list the adapter was built from.
            int position = mMarksRecyclerView.getChildAdapterPosition(v);
            Mark m = mSubject.getMarks().get(position);

            Intent detailsIntent = new Intent(getActivity(), ItemDetailsActivity.class);
            // Only the subject's name is sent, with the tapped Mark as "item".
            detailsIntent.putExtra("subject", mSubject.getName());
            detailsIntent.putExtra("item", m);
            getActivity().startActivity(detailsIntent);
        }

    }

}
