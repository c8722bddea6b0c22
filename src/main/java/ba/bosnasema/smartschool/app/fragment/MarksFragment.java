/*
 * Shows marks per subject for the period and cycle picked in two spinners, fetched through
 * SmartSchoolApi.getMarks with this fragment as the callback. Spinner, sibling, reauthentication
 * and retry events all call fetchMarks, which lets one request run at a time and queues one more.
 * onMarksFetchEnd sends the result to the success or failure handler, which switch a ViewFlipper
 * between the list, a progress bar and an error view. A subject list restored from the saved
 * bundle is shown without a new request. On wide screens a click fills a child details fragment,
 * otherwise it opens a details activity, and scrolling slides the average bar and the spinner bar
 * out of view.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.FantasizeActivity;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.SecondaryTitleToolbarActivity;
import ba.bosnasema.smartschool.app.activity.SubjectDetailsActivity;
import ba.bosnasema.smartschool.common.widget.SecondaryTitleToolbar;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.common.widget.recyclerview.RecyclerViewItemClickListener;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.MarksApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.utils.MarkUtils;
import ba.bosnasema.smartschool.widget.CycleSpinner;
import ba.bosnasema.smartschool.widget.PeriodsSpinner;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.SubjectsAdapter;
import ba.bosnasema.smartschool.widget.showcaseview.OnShowcaseEventListenerAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class MarksFragment extends Fragment
        implements MarksApiCallback, ErrorView.RetryListener, RecyclerViewItemClickListener,
            SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener,
            PeriodsSpinner.OnPeriodChangedListener, CycleSpinner.OnCycleChangedListener {

    private static final String TAG = MarksFragment.class.getSimpleName();

    /**
     * Bundle keys for the subject list and for the position last shown in the details pane.
     */
    private static final String STATE_SUBJECTS = "subjects";
    private static final String STATE_SELECTED_SUBJECT = "selected_subject";

    /**
     * Child indices passed to mFlipper.setDisplayedChild to pick the list, the progress bar or the
     * error view.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    /**
     * Captured on attach; its type decides whether sibling changes and the toolbar secondary title
     * are used.
     */
    private Activity mActivity;
    /**
     * True only when onCreateView restored a non-null subject list; the period and cycle listeners
     * read it to skip their first fetch.
     */
    private boolean mFromSavedInstanceState;

    /**
     * True from the moment a request is sent until onMarksFetchEnd clears it.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    /**
     * Current spinner selections sent with each request; period stays null and cycle stays 0 until
     * the spinners first report.
     */
    private String period;
    private int cycle;

    private SecondaryTitleToolbar mToolbar;

    private View rootView;

    /**
     * isFinalMarkVisible and isSpinnersHolderVisible record the last animation started, so the
     * scroll listener starts each slide only once per direction.
     */
    private View mFinalMarkHolder;
    private boolean isFinalMarkVisible = true;
    /**
     * Sum of vertical scroll deltas since the last fetch; the spinners stay in place until this
     * passes their height.
     */
    private int mScrollOffset;

    private View mSpinnersHolder;
    private boolean isSpinnersHolderVisible = true;

    private TextView mFinalMark;
    private Spinner mPeriodSpinner;
    private Spinner mCycleSpinner;

    private RecyclerView mSubjectsRecyclerView;
    private List<Subject> mSubjects;
    private SubjectsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Index into the list of the subject shown in the details pane; it is kept only in two-pane
     * mode and is saved across recreation.
     */
    private int selectedSubjectPosition;
    private MenuItem mFantasizeItem;
    /**
     * Points the showcase at the toolbar's fantasize action.
     */
    private Target mFantasizeTarget;

    private ErrorView mErrorView;
    private ViewFlipper mFlipper;

    private ReauthenticationReceiver mReauthenticationReceiver;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // register() returns the receiver itself, which is kept so onDetach can unregister it.
        mReauthenticationReceiver = new ReauthenticationReceiver(
                context,
                this).register();

        mActivity = getActivity();
        // Only MainActivity reports sibling changes to this fragment.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).setSiblingChangedListener(this);
        } 

        // Set hasOptionsMenu so that onCreateOptionsMenu() gets called later
        // and we can inflate the options menu.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mReauthenticationReceiver.unregister();

        // Clears the subject name that onItemClicked put in the shared toolbar, so it does not
        // stay after this fragment is gone.
        if (mActivity instanceof SecondaryTitleToolbarActivity
                && mToolbar != null) {

            mToolbar.setSecondaryTitle("");
            mToolbar.setSecondaryTitleVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remembered so the first period and cycle reported by the spinners do not refetch marks
        // already restored from the bundle. A bundle without marks restores nothing.
        mFromSavedInstanceState = savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(STATE_SUBJECTS) != null;
        rootView = inflater.inflate(R.layout.fragment_marks, container, false);

        if (getActivity() instanceof SecondaryTitleToolbarActivity) {
            mToolbar = ((SecondaryTitleToolbarActivity) getActivity()).getSecondaryTitleToolbar();
            mToolbar.setSecondaryTitleVisible(true);
        }

        // The point is looked up each time the showcase asks, so the action view is found after
        // the toolbar menu exists rather than when this target is made.
        mFantasizeTarget = new Target() {
            @Override public Point getPoint() {
                return new ViewTarget(mToolbar.findViewById(R.id.action_fantasize)).getPoint();
            }
        };

        mFinalMarkHolder = rootView.findViewById(R.id.marks_final_mark_holder);
        mFinalMark = (TextView) rootView.findViewById(R.id.marks_final_mark);
        mSpinnersHolder = rootView.findViewById(R.id.marks_spinners_holder);
        mPeriodSpinner = (Spinner) rootView.findViewById(R.id.marks_period_spinner);
        mCycleSpinner = (Spinner) rootView.findViewById(R.id.marks_cycle_spinner);
        mSubjectsRecyclerView = (RecyclerView) rootView.findViewById(R.id.marks_recycler_view);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.marks_view_flipper);
        mErrorView = (ErrorView) rootView.findViewById(R.id.marks_error_view);

        setUpPeriodSpinner();
        setUpCycleSpinner();
        setUpErrorView();
        setUpRecyclerView();

        // The restored list is rendered through onMarksFetchEnd, so the flipper, adapter, average
        // and fantasize item are set just as after a network result.
        if (mFromSavedInstanceState) {
            // Restore value of members from saved state
            mSubjects = savedInstanceState.getParcelableArrayList(STATE_SUBJECTS);
            selectedSubjectPosition = savedInstanceState.getInt(STATE_SELECTED_SUBJECT);

            // Goes through the normal result path.
            onMarksFetchEnd(mSubjects, null, false);
        } else fetchMarks();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is stored as null, so the next onCreateView finds no subjects and fetches
        // again.
        outState.putParcelableArrayList(STATE_SUBJECTS, (ArrayList<Subject>) mSubjects);
        outState.putInt(STATE_SELECTED_SUBJECT, selectedSubjectPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_marks, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is looked up again on each prepare, and notifyFantasize sets its visibility
        // from the current list.
        mFantasizeItem = menu.findItem(R.id.action_fantasize);
        notifyFantasize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_fantasize:
                Intent intent = new Intent(getContext(), FantasizeActivity.class);
                // Hands the current list to FantasizeActivity; it is null if no fetch has
                // succeeded yet.
                intent.putParcelableArrayListExtra("subjects", (ArrayList<Subject>) mSubjects);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar, hides the average bar and sends the request for the current period
     * and cycle; the response comes back through onMarksFetchEnd.
     */
    private void fetchMarks() {
        // Only one request at a time. A call made while a fetch is running is started when it ends.
        if (mFetching) {
            mFetchAgain = true;
            return;
        }
        // When the spinners have not reported a period yet, the call is dropped and the later
        // onPeriodChanged starts the fetch.
        if (period == null) {
            Log.e(TAG, "Period argument can't be null; returning.");
            return;
        }

        // The list is about to be replaced, so scrolling counts from zero again.
        mScrollOffset = 0;
        hideFinalMark();
        mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
        SmartSchoolApi.getMarks(period, cycle, this);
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
        mSubjectsRecyclerView.setLayoutManager(mLayoutManager);
        mSubjectsRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        mSubjectsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Read once, when the listener is made.
            int spinnersHeight = getResources().getDimensionPixelSize(R.dimen.height_marks_toolbar_extra);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Moves of 2 pixels or less do not toggle the bars, though they still add to
                // mScrollOffset.
                if (Math.abs(dy) > 2) {
                    if (dy > 0) {

                        if (isFinalMarkVisible) hideFinalMark();
                        // The offset is checked before this dy is added. For example, with
                        // spinnersHeight 48, two downward scrolls of 30 hide only the average bar
                        // (offsets 0 and 30), and a third one, seeing offset 60, hides the
                        // spinners too.
                        if (mScrollOffset > spinnersHeight
                                && isSpinnersHolderVisible) hideSpinners();

                    } else if (dy < 0) {

                        if (!isFinalMarkVisible) showFinalMark();
                        if (!isSpinnersHolderVisible) showSpinners();

                    }
                }

                mScrollOffset += dy;
            }
        });
    }

    /**
     * Single pane when detached or narrower than 720dp; two-pane mode needs both an attached
     * activity and a wide screen.
     */
    private boolean isSinglePaneLayout() {
        return getActivity() == null
                || getResources().getConfiguration().screenWidthDp < 720;
    }


    public void hideFinalMark() {
        if (mFinalMarkHolder != null) {
            // Slides the bar down by its own height so it leaves through the bottom; showFinalMark
            // moves it back to 0.
            ObjectAnimator.ofFloat(mFinalMarkHolder, "translationY",
                    mFinalMarkHolder.getHeight())
                    .setDuration(200)
                    .start();

            isFinalMarkVisible = false;
        }
    }

    public void showFinalMark() {
        if (mFinalMarkHolder != null) {
            ObjectAnimator.ofFloat(mFinalMarkHolder, "translationY", 0f)
                    .setDuration(200)
                    .start();

            isFinalMarkVisible = true;
        }
    }

    public void hideSpinners() {
        // Spinners move only in single-pane layouts; in two-pane mode they stay put and the
        // visibility flag is unchanged.
        if (mSpinnersHolder != null
                && isSinglePaneLayout()) {

            // Leaves a strip as tall as the toolbar shadow in view. For example, height 56 and
            // shadow 4 move the holder up by 52.
            float y = mSpinnersHolder.getHeight()
                    - getResources().getDimension(R.dimen.toolbar_shadow_height);

            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", -y)
                    .setDuration(200)
                    .start();

            isSpinnersHolderVisible = false;
        }
    }

    public void showSpinners() {
        if (mSpinnersHolder != null
                && isSinglePaneLayout()) {

            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", 0f)
                    .setDuration(200)
                    .start();

            isSpinnersHolderVisible = true;
        }
    }
    
    private void notifyFantasize() {
        if (mFantasizeItem != null) {
            if (mSubjects != null) {

                // The action is shown only when there is at least one subject, and it is hidden
                // while the list is null.
                mFantasizeItem.setVisible(mSubjects.size() != 0);

                // The showcase appears until the user dismisses it once. Hiding it sets the
                // learned flag for good. A fetch that ends after the section was left shows none,
                // since its toolbar action is gone.
                if (!PreferencesProvider.isFantasizeLearned()
                        && mSubjects.size() != 0 && isAdded()) {

                    new ShowcaseView.Builder(mActivity)
                            .withMaterialShowcase()
                            .setTarget(mFantasizeTarget)
                            .setStyle(R.style.CustomShowcaseView)
                            .setContentTitle(R.string.info_showcase_fantasize_title)
                            .setContentText(R.string.info_showcase_fantasize_detail)
                            .replaceEndButton(R.layout.view_showcase_button)
                            .blockAllTouches()
                            .setShowcaseEventListener(new OnShowcaseEventListenerAdapter() {
                                @Override
                                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                PreferencesProvider.setFantasizeLearned(true);
                                }
                            })
                            .build();
                }
            } else mFantasizeItem.setVisible(false);
        }
    }

    @Override
    public void onMarksFetchEnd(List<Subject> marks, RetrofitError error, boolean fromDb) {
        // A null list means failure; the error is then passed on for the error view.
        if (marks != null) {
           onMarkFetchSucceed(marks, fromDb);
        } else onMarkFetchFail(error);

        // The flag is cleared after the result is shown, so a queued request starts only once the
        // previous result is on screen.
        mFetching = false;
        notifyFantasize();
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchMarks();
        }
    }

    public void onMarkFetchSucceed(List<Subject> subjects, boolean fromDb) {
        // While reauthentication is running the result is not shown and the progress bar stays;
        // onReauthenticated fetches again afterwards.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);

        } else if (subjects != null) {
        
            mSubjects = subjects;
        
            if (mSubjects.size() != 0) {
        
                // A new adapter is built for each result rather than updating the old one.
                mAdapter = new SubjectsAdapter(mSubjectsRecyclerView, this, mSubjects);
                mSubjectsRecyclerView.setAdapter(mAdapter);
        
                // The average of all subjects, shortened by MarkUtils, goes into the average bar.
                mFinalMark.setText(MarkUtils.shortenMark(
                        MarkUtils.calculateSubjectsAverage(mSubjects)
                ));
        
                // Select the saved item, or the last one when the new list is shorter
                if (!isSinglePaneLayout()) onItemClicked(Math.min(selectedSubjectPosition, mSubjects.size() - 1));
        
                // Switching to the list also brings back any bar that scrolling had hidden.
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
                if (!isSpinnersHolderVisible) showSpinners();
                if (!isFinalMarkVisible) showFinalMark();
        
            } else {
        
                // An empty list shows the error view as a "no marks" notice, with no retry button.
                mErrorView.setImage(R.drawable.ic_mark_white_200dp);
                mErrorView.setTitle(R.string.info_no_marks_title);
                mErrorView.setSubtitle(R.string.info_no_marks_subtitle);
                mErrorView.showRetryButton(false);
        
                mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
            }
        }
    }

    public void onMarkFetchFail(RetrofitError error) {
        // ErrorConfig turns the Retrofit error into the error view's content, and its retry button
        // calls onRetry.
        mErrorView.setConfig(ErrorConfig.with(error));

        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override
    public void onRetry() {
        fetchMarks();
    }

    @Override
    public void onItemClicked(int position) {
        // Uses the adapter's list, so this needs an adapter from a non-empty result.
        Subject subject = mAdapter.getDataset().get(position);

        SubjectDetailsFragment detailsFragment = (SubjectDetailsFragment)
                    getChildFragmentManager().findFragmentById(R.id.subject_details_fragment);

        // Two-pane mode needs both the embedded details fragment and a wide screen; only then is
        // the position remembered.
        if (detailsFragment != null && !isSinglePaneLayout()) {
            selectedSubjectPosition = position;

            detailsFragment.updateContent(subject);
            if (mActivity instanceof SecondaryTitleToolbarActivity
                    && mToolbar != null) {

                mToolbar.setSecondaryTitle(subject.getName());
            }

            // Lines the toolbar's secondary title up horizontally with the details fragment's
            // final-mark title on screen.
            int[] locations = new int[2];
            detailsFragment.mFinalMarkTitle.getLocationOnScreen(locations);
            if (mActivity instanceof SecondaryTitleToolbarActivity
                    && mToolbar != null) {

                mToolbar.setSecondaryTitleLeftRelativeToScreen(locations[0]);
            }

        } else {
            // Otherwise the subject goes to SubjectDetailsActivity as an extra.
            Intent intent = new Intent(AppContext.get(), SubjectDetailsActivity.class);
            intent.putExtra("subject", subject);

            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        // Marks are fetched again and the period spinner is set up again for the new sibling. A
        // period reported while this fetch runs is fetched once it ends.
        fetchMarks();
        setUpPeriodSpinner();
    }

    @Override
    public void onReauthenticated() {
        // After reauthentication both the marks and the period list are loaded again.
        fetchMarks();
        setUpPeriodSpinner();
    }

    @Override
    public void onPeriodChanged(String period) {
        // The first period reported after a restore only stores the value, since the restored list
        // already matches it. Later reports, or any report without a restore, fetch again.
        boolean previouslyNull = this.period == null;
        this.period = period;

        if (!previouslyNull || !mFromSavedInstanceState) fetchMarks();
    }

    @Override
    public void onCycleChanged(int cycle) {
        // Cycle 0 stands for "not reported yet", so only the first report after a restore skips
        // the fetch.
        boolean previouslyNull = this.cycle == 0;
        this.cycle = cycle;

        if (!previouslyNull || !mFromSavedInstanceState) fetchMarks();
    }
}
