/*
 * Shows the criteria list of one Subject. CriterionFragment's wide layout embeds it and pushes
 * subjects in through updateContent; otherwise it is built by newInstance with the subject as an
 * argument. A ViewFlipper shows either the list or a no-criteria message. The current subject is
 * saved so that a recreated view shows it again.
 */
package ba.bosnasema.smartschool.app.fragment;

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
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.widget.adapter.CriterionAdapter;

public class CriterionSubjectDetailsFragment extends Fragment {

    private static final String TAG = CriterionSubjectDetailsFragment.class.getSimpleName();

    /**
     * CriterionFragment also uses this key for the intent extra when it starts the details
     * activity.
     */
    public static final String ARG_SUBJECT = "subject";
    /**
     * Same string as ARG_SUBJECT, but used for the saved-state entry.
     */
    private static final String STATE_SUBJECT = "subject";

    /**
     * Child indexes of mFlipper; they have to match the order of its children in the layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_MESSAGE = 1;

    private ViewFlipper mFlipper;
    private RecyclerView mRecyclerView;
    private TextView mMessage;

    private Subject mSubject;

    public static CriterionSubjectDetailsFragment newInstance(Subject subject) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subject);

        CriterionSubjectDetailsFragment fragment = new CriterionSubjectDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_criterion_subject_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mFlipper = (ViewFlipper) view.findViewById(R.id.criterion_subject_details_view_flipper);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.criterion_subject_details_recycler_view);
        mMessage      = (TextView)     view.findViewById(R.id.criterion_subject_details_message);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

        // Saved state takes priority over the arguments, so a subject pushed later through
        // updateContent survives recreation instead of the original argument.
        if (savedInstanceState != null) {
            mSubject = savedInstanceState.getParcelable(STATE_SUBJECT);
            // The saved subject can be null, which updateContent stores without changing the view.
            updateContent(mSubject);
        } else {
            Bundle args = getArguments();
            mSubject = (args != null)? args.<Subject> getParcelable(ARG_SUBJECT) : null;

            if (mSubject != null)
                updateContent(mSubject);
            else
                Log.e(TAG, "No subject object was passed.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SUBJECT, mSubject);
    }

    /**
     * Uses the views found in onViewCreated, so it can only run after the view exists;
     * CriterionFragment calls it in two-pane mode.
     */
    public void updateContent(Subject subject) {

        mSubject = subject;

        // A null subject is stored but leaves the displayed content as it was.
        if (mSubject != null) {
            if (mSubject.getCriterion() != null) {
                if (mSubject.getCriterion().size() != 0) {
                    CriterionAdapter mAdapter = new CriterionAdapter(mSubject.getCriterion());
                    mRecyclerView.setAdapter(mAdapter);
                    mFlipper.setDisplayedChild(FLIPPER_CONTENT);
                } else {
                    showNoCriterionMessage();
                }
            } else {
                // A null criterion list shows the same message as an empty one.
                showNoCriterionMessage();
            }
        }
    }

    private void showNoCriterionMessage() {
        mMessage.setText(R.string.info_no_criterion_subtitle);
        mFlipper.setDisplayedChild(FLIPPER_MESSAGE);
    }
}
