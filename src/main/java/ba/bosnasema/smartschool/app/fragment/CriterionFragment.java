/*
 * Shows the criteria for each subject in a chosen period and cycle. Changes to the period and
 * cycle spinners call fetchCriterion, which asks SmartSchoolApi for the list and receives it back
 * in onCriterionFetchEnd. A ViewFlipper switches between the list, a progress bar and an error
 * view. mFetching and mFetchAgain keep only one request running and replay one that was asked for
 * in the meantime. Tapping a subject opens a details activity on narrow screens, or fills the
 * embedded CriterionSubjectDetailsFragment on wide ones. The list and the selected position are
 * saved across recreation, and scrolling the list slides the spinner bar out of view and back.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.CriterionSubjectDetailsActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.SecondaryTitleToolbar;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.CriterionApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.widget.CycleSpinner;
import ba.bosnasema.smartschool.widget.OffsetRecyclerView;
import ba.bosnasema.smartschool.widget.PeriodsSpinner;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.CriterionSubjectsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

/**
 * Acts as listener for fetch results, retry, sibling change, reauthentication and spinner changes,
 * so every one of these events is handled in this class.
 */
public class CriterionFragment extends Fragment implements CriterionApiCallback, ErrorView.RetryListener,
        SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener, CycleSpinner.OnCycleChangedListener,
        PeriodsSpinner.OnPeriodChangedListener{

    private static final String TAG = CriterionFragment.class.getSimpleName();

    /**
     * Bundle keys for the subject list and for the selected index that onSaveInstanceState writes.
     */
    private static final String STATE_SUBJECTS = "subjects";
    private static final String STATE_SELECTED_SUBJECT = "selected_subject";

    /**
     * Child indexes passed to mFlipper.setDisplayedChild; they have to match the order of the
     * flipper's children in the layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    private ViewFlipper mFlipper;
    private ErrorView mErrorView;

    private RecyclerView.LayoutManager mLayoutManager;
    private OffsetRecyclerView mRecyclerView;
    private CriterionSubjectsAdapter mAdapter;

    private Spinner mPeriodSpinner;
    private Spinner mCycleSpinner;

    private CriterionSubjectDetailsFragment mDetailsFragment;

    private ReauthenticationReceiver mReauthenticationReceiver;

    private List<Subject> mSubjects;
    /**
     * Index into mSubjects of the subject shown in the details pane; it starts at 0 and is only
     * changed in the two-pane layout.
     */
    private int mSelectedSubjectPosition;

    /**
     * Supplied by the period spinner callback; fetchCriterion logs and returns while it is still
     * null.
     */
    private String mPeriod;
    /**
     * 0 is the field default, and onCycleChanged treats it as "no cycle picked yet".
     */
    private int mCycle;

    /**
     * True from the start of a request until onCriterionFetchEnd runs, including while a second
     * request waits in mFetchAgain.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    /**
     * Set when the view is rebuilt from saved state that holds subjects. The first period and
     * cycle callbacks then skip a refetch, because the saved subjects are already shown.
     */
    private boolean mFromSavedInstanceState;

    private View mSpinnersHolder;
    /**
     * Tracks whether the spinner bar is slid in, so the scroll listener and the success path only
     * animate when the state actually changes.
     */
    private boolean isSpinnersHolderVisible = true;

    private SecondaryTitleToolbar mToolbar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The receiver is registered here and unregistered in onDetach, tying it to the
        // attachment; the cast requires the host to be a MainActivity.
        mReauthenticationReceiver =
                new ReauthenticationReceiver(activity, this).register();
        ((MainActivity) activity).setSiblingChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mReauthenticationReceiver.unregister();

        // The toolbar belongs to the activity and outlives this fragment, so the subject title set
        // by onItemClicked is cleared and hidden here.
        mToolbar.setSecondaryTitle("");
        mToolbar.setSecondaryTitleVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Computed before the view exists so that onViewCreated and the later period and cycle
        // callbacks can both read it.
        mFromSavedInstanceState = savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(STATE_SUBJECTS) != null;

        return inflater.inflate(R.layout.fragment_criterion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mToolbar = ((MainActivity) getActivity()).getSecondaryTitleToolbar();
        mToolbar.setSecondaryTitleVisible(true);

        mSpinnersHolder = view.findViewById(R.id.criterion_spinners_holder);

        mPeriodSpinner = (Spinner) view.findViewById(R.id.criterion_period_spinner);
        mCycleSpinner = (Spinner) view.findViewById(R.id.criterion_cycle_spinner);

        mRecyclerView = (OffsetRecyclerView) view.findViewById(R.id.criterion_recycler_view);

        mFlipper = (ViewFlipper) view.findViewById(R.id.criterion_view_flipper);
        mErrorView = (ErrorView) view.findViewById(R.id.criterion_error_view);

        // Null when the layout has no details pane, which is what isSinglePaneLayout checks.
        mDetailsFragment = (CriterionSubjectDetailsFragment) getChildFragmentManager()
                .findFragmentById(R.id.criterion_subject_details_fragment);

        // These register the spinner listeners that set mPeriod and mCycle, which fetchCriterion
        // needs before it can send anything.
        setUpPeriodSpinner();
        setUpCycleSpinner();
        setUpErrorView();
        setUpRecyclerView();

        if (mFromSavedInstanceState) {

            // Restore the subjects from the saved state.
            mSubjects = savedInstanceState.getParcelableArrayList(STATE_SUBJECTS);
            mSelectedSubjectPosition = savedInstanceState.getInt(STATE_SELECTED_SUBJECT);
            // Runs the restored list through the normal result path with a null error, so it gets
            // the same adapter, pane selection and flipper state as a fresh list, and mFetching is
            // cleared.
            onCriterionFetchEnd(mSubjects, null, false);
        } else {
            fetchCriterion();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before any fetch has ended mSubjects is null, so the saved entry is null and
        // onCreateView then treats the state as holding no subjects.
        outState.putParcelableArrayList(STATE_SUBJECTS, (ArrayList) mSubjects);
        outState.putInt(STATE_SELECTED_SUBJECT, mSelectedSubjectPosition);
    }

    /**
     * Starts one criteria request for the current period and cycle; the result comes back through
     * onCriterionFetchEnd.
     */
    private void fetchCriterion() {

        if (mPeriod == null) {
            Log.e(TAG, "Period argument can't be null; returning.");
            return;
        }

        // The progress view is shown even if a request is already running. mFetching keeps a second
        // request from starting; onCriterionFetchEnd clears it and then starts the one asked for.
        mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);

        if (!mFetching) {
            SmartSchoolApi.getCriterion(mPeriod, mCycle, this);
        } else {
            mFetchAgain = true;
        }
        // Set in both branches, so it stays true until onCriterionFetchEnd runs, whether this call
        // sent a request or only queued one.
        mFetching = true;
    }

    private void setUpPeriodSpinner() {
        PeriodsSpinner.setUp(mPeriodSpinner, this);
    }

    private void setUpCycleSpinner() {
        CycleSpinner.setUp(mCycleSpinner, this);
    }

    private void setUpErrorView() {
        mErrorView.setOnRetryListener(this);
    }

    private void setUpRecyclerView() {

        mLayoutManager = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Height of the extra toolbar area; the list has to be scrolled past this before the
            // bar hides.
            int spinnersHeight = getResources()
                    .getDimensionPixelSize(R.dimen.height_criterion_toolbar_extra);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll steps of 2px or less are ignored so small jitter does not toggle the bar.
                // For example, dy 5 with an offset beyond spinnersHeight hides it, and a later dy
                // -5 shows it again.
                if (Math.abs(dy) > 2) {
                    if (dy > 0 && mRecyclerView.getOffsetY() > spinnersHeight && isSpinnersHolderVisible)
                        hideSpinners();
                    else if (dy < 0 && !isSpinnersHolderVisible)
                        showSpinners();
                }
            }
        });
    }

    private boolean isSinglePaneLayout() {
        // Single pane means narrower than 720dp and no embedded details fragment. A detached
        // fragment, e.g. one whose fetch ends after a rotation, counts as single pane.
        return getActivity() == null || (getResources().getConfiguration().screenWidthDp < 720) && (mDetailsFragment == null);
    }

    public void hideSpinners() {
        // Only animates in single pane; in the two-pane layout the bar stays in place.
        if (mSpinnersHolder != null && isSinglePaneLayout()) {
            // Slides the bar up by its height minus the toolbar shadow, so a strip the height of
            // the shadow stays visible. For example, a 96px bar with an 8px shadow moves up 88px.
            float y = mSpinnersHolder.getHeight() - getResources().getDimension(R.dimen.toolbar_shadow_height);
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", -y).setDuration(200).start();
            isSpinnersHolderVisible = false;
        }
    }

    public void showSpinners() {
        if (mSpinnersHolder != null && isSinglePaneLayout()) {
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", 0).setDuration(200).start();
            isSpinnersHolderVisible = true;
        }
    }

    @Override
    public void onCriterionFetchEnd(List<Subject> criterion, RetrofitError error, boolean fromDb) {

        if (criterion != null) {
            onCriterionFetchSucceed(criterion, fromDb);
        } else {
            onCriterionFetchFail(error);
        }
        // Cleared only after this result is shown. A fetch queued in the meantime then starts, and
        // its progress bar replaces this result.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchCriterion();
        }
    }

    /**
     * While reauthentication runs, the result is dropped and the progress bar stays;
     * onReauthenticated then fetches again.
     */
    public void onCriterionFetchSucceed(List<Subject> subjects, boolean fromDb) {

        // Reauthentication in progress.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);

        } else {

            // A null list leaves whatever is currently displayed unchanged.
            if (subjects != null) {
                mSubjects = subjects;

                if (mSubjects.size() != 0) {
                    // A new adapter is built for each result, and its click listener maps the
                    // tapped row view back to its index in mSubjects.
                    mAdapter = new CriterionSubjectsAdapter(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onItemClicked(mRecyclerView.getChildAdapterPosition(v));
                                }
                            }, mSubjects);
                    mRecyclerView.setAdapter(mAdapter);

                    /* Show details of the selected subject on tablets. */
                    if (!isSinglePaneLayout()) {
                        // Re-selects the remembered subject, or the last one when the new list is
                        // shorter, so the details pane isn't left empty.
                        onItemClicked(Math.min(mSelectedSubjectPosition, mSubjects.size() - 1));
                    }

                    if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT)
                        mFlipper.setDisplayedChild(FLIPPER_CONTENT);

                    // Brings the bar back after a new list replaces the old one, so the period and
                    // cycle controls can be reached.
                    if (!isSpinnersHolderVisible) {
                        showSpinners();
                    }

                } else {
                    // An empty list is shown as an information message without a retry button, not
                    // as an error.
                    mErrorView.setImage(R.drawable.ic_mark_white_200dp);
                    mErrorView.setTitle(R.string.info_no_criterion_title);
                    mErrorView.setSubtitle(R.string.info_no_criterion_subtitle);
                    mErrorView.showRetryButton(false);
                    mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
                }
            }
        }
    }

    public void onCriterionFetchFail(RetrofitError error) {

        // ErrorConfig derives the error view's content from the Retrofit error, which may be null.
        mErrorView.setConfig(ErrorConfig.with(error));

        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    //@formatter:off
    @Override public void onRetry() { fetchCriterion(); }
    //@formatter:on

    // Master-detail-pane
    private void onItemClicked(int position) {

        // position comes either from the adapter click listener or from the clamped index in
        // onCriterionFetchSucceed.
        Subject subject = mSubjects.get(position);

        if (isSinglePaneLayout()) {

            // Single pane opens a separate activity with the subject as an extra and leaves
            // mSelectedSubjectPosition unchanged.
            Intent details = new Intent(getActivity(), CriterionSubjectDetailsActivity.class);
            details.putExtra(CriterionSubjectDetailsFragment.ARG_SUBJECT, subject);
            getActivity().startActivity(details);

        } else {
            mSelectedSubjectPosition = position;
            mDetailsFragment.updateContent(subject);

            mToolbar.setSecondaryTitle(subject.getName());
            // Places the secondary title 380dp from the left edge of the screen, converted to
            // pixels.
            mToolbar.setSecondaryTitleLeftRelativeToScreen(Utils.dpToPx(380.0F));
        }
    }

    //@formatter:off
    @Override public void onSiblingChanged(Sibling sibling) { fetchCriterion(); setUpPeriodSpinner(); }

    /**
     * Like a sibling change, this reloads the criteria and sets up the period spinner again.
     */
    @Override public void onReauthenticated() { fetchCriterion(); setUpPeriodSpinner(); }
    //@formatter:on

    //@formatter:off
    @Override public void onPeriodChanged(String period) {
        // Example: after a restore, the first call finds mPeriod null and mFromSavedInstanceState
        // true, so it only stores the value; a later pick finds mPeriod set and fetches.
        boolean wasPeriodUnset = mPeriod == null;
        mPeriod = period;
        if (!wasPeriodUnset || !mFromSavedInstanceState) { fetchCriterion(); }
    }

    @Override public void onCycleChanged(int cycle) {
        // Same rule as for the period, with 0 standing for an unset cycle.
        boolean wasCycleUnset = mCycle == 0;
        mCycle = cycle;
        if (!wasCycleUnset || !mFromSavedInstanceState) { fetchCriterion(); }
    }
    //@formatter:on

}
