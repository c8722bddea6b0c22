/*
 * Shows the absences for a chosen period and cycle, optionally filtered by type, with excused,
 * unexcused and total counts. onCreateView finds the views, sets up the spinners, error view and
 * list, then either replays a saved list through onAbsencesFetchEnd or calls fetchAbsences.
 * fetchAbsences passes period, cycle and type to SmartSchoolApi.getAbsences with this fragment as
 * callback, and onAbsencesFetchEnd routes the result to the success or failure handler before
 * starting any fetch queued meanwhile. A ViewFlipper switches between list, progress bar and error
 * view, while scrolling slides the summary and spinner bars out of view and back. Spinner changes,
 * menu filters, sibling changes, reauthentication and retry all go through fetchAbsences.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.ToolbarActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.AbsencesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.utils.AbsenceUtils;
import ba.bosnasema.smartschool.widget.CycleSpinner;
import ba.bosnasema.smartschool.widget.PeriodsSpinner;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.AbsencesAdapter;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class AbsencesFragment extends Fragment implements AbsencesApiCallback, ErrorView.RetryListener,
        SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener,
        PeriodsSpinner.OnPeriodChangedListener, CycleSpinner.OnCycleChangedListener {

    private static final String TAG = AbsencesFragment.class.getSimpleName();
    private static final String STATE_ABSENCES = "absences";

    /**
     * Passed to setDisplayedChild as child positions, so they depend on the order of the flipper's
     * children in the layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    private Toolbar mToolbar;
    private Menu mMenu;

    private boolean mFromSavedInstanceState;
    private ReauthenticationReceiver mReauthenticationReceiver;

    private View rootView;
    private View mSummaryHolder;
    private TextView mExcusedCount;
    private View mExcusedCountHolder;
    private TextView mUnexcusedCount;
    private View mUnexcusedCountHolder;
    private TextView mTotal;
    private View mSpinnersHolder;
    private Spinner mPeriodSpinner;
    private Spinner mCycleSpinner;
    private RecyclerView mAbsencesRecyclerView;
    private ViewFlipper mFlipper;
    private ErrorView mErrorView;
    /**
     * Track the animated state rather than view visibility; they are checked before animating so
     * each bar is only slid once per direction.
     */
    private boolean isSummaryHolderVisible = true;
    private boolean isSpinnersHolderVisible = true;

    private RecyclerView.LayoutManager mLayoutManager;
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    private AbsencesAdapter mAdapter;

    private List<Absence> mAbsences;

    // For absences endpoint
    private String period;
    /**
     * 0 is read as unset by onCycleChanged.
     */
    private int cycle;
    /**
     * null asks for all absences; the options menu sets it to "EXCUSED" or "UNEXCUSED".
     */
    private String type;

    /**
     * Net vertical scroll since the last fetch, reset in fetchAbsences; the spinners only hide
     * once it passes the spinner area's height.
     */
    private int mScrollOffset;
    /**
     * True from the API call until onAbsencesFetchEnd runs.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onReauthenticated reaches this fragment through this receiver while it is attached.
        mReauthenticationReceiver = new ReauthenticationReceiver(context, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mToolbar != null) {
            // Puts the toolbar's left inset back to 16dp, undoing the 72dp set in onCreateView.
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        }

        // Pairs with the register call in onAttach.
        mReauthenticationReceiver.unregister();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Read by onPeriodChanged and onCycleChanged so that the first spinner callbacks after a
        // restore do not replace the saved list. Without a saved list, e.g. saved before the first
        // fetch ended, nothing is restored and the list is fetched. This flag is never cleared.
        mFromSavedInstanceState = savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(STATE_ABSENCES) != null;

        if (getActivity() instanceof ToolbarActivity) {
            mToolbar = ((ToolbarActivity) getActivity()).getToolbar();
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        }

        // Lets onSiblingChanged reload the list when another sibling is chosen.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSiblingChangedListener(this);
        }

        rootView = inflater.inflate(R.layout.fragment_absences, container, false);

        mSummaryHolder = rootView.findViewById(R.id.absences_summary_holder);

        mExcusedCount = (TextView) rootView.findViewById(R.id.absences_excused_count);
        mExcusedCountHolder = rootView.findViewById(R.id.absences_excused_holder);
        mUnexcusedCount = (TextView) rootView.findViewById(R.id.absences_unexcused_count);
        mUnexcusedCountHolder = rootView.findViewById(R.id.absences_unexcused_holder);
        mTotal = (TextView) rootView.findViewById(R.id.absences_total_count);
        mSpinnersHolder = rootView.findViewById(R.id.absences_spinners_holder);
        mPeriodSpinner = (Spinner) rootView.findViewById(R.id.absences_period_spinner);
        mCycleSpinner = (Spinner) rootView.findViewById(R.id.absences_cycle_spinner);

        mAbsencesRecyclerView = (RecyclerView) rootView.findViewById(R.id.absences_recycler_view);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.absences_view_flipper);
        mErrorView = (ErrorView) rootView.findViewById(R.id.absences_error_view);

        setUpPeriodSpinner();
        setUpCycleSpinner();
        setUpErrorView();
        setUpRecyclerView();

        if (mFromSavedInstanceState) {
            mAbsences = savedInstanceState.getParcelableArrayList(STATE_ABSENCES);
            // Replays the saved list as if a fetch had succeeded with no error, so the same code
            // fills the list, counts and flipper.
            onAbsencesFetchEnd(mAbsences, null, false);
        }
        else fetchAbsences();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mAbsences is null until the first successful fetch, in which case onCreateView fetches
        // again after a restore.
        outState.putParcelableArrayList(STATE_ABSENCES, (ArrayList<Absence>) mAbsences);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_absences, menu);
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chosen filter stays marked as checked in the menu.
        item.setChecked(true);
        switch (item.getItemId()) {
            case R.id.action_filter_all:
                type = null;
                fetchAbsences();
                // The excused and unexcused counts are shown only for the unfiltered list; with a
                // filter only the total remains in the summary.
                showExcusedUnexcusedCountHolders(true);
                break;
            case R.id.action_filter_excused:
                type = "EXCUSED";
                fetchAbsences();
                showExcusedUnexcusedCountHolders(false);
                break;
            case R.id.action_filter_unexcused:
                type = "UNEXCUSED";
                fetchAbsences();
                showExcusedUnexcusedCountHolders(false);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showExcusedUnexcusedCountHolders(boolean show) {
        mExcusedCountHolder.setVisibility(show ? View.VISIBLE : View.GONE);
        mUnexcusedCountHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void fetchAbsences() {
        // Only one request runs at a time. The flag is cleared in onAbsencesFetchEnd, which then
        // starts the fetch asked for meanwhile, e.g. by a filter or spinner change.
        if (mFetching) {
            mFetchAgain = true;
            return;
        }

        // period is only set by onPeriodChanged, so until the period spinner reports one, the
        // fetch is skipped and mFetching stays false.
        if (period == null) {
            Log.e(TAG, "Period argument can't be null; returning.");
        }
        else {
            // The offset restarts because the new list starts at the top; the summary stays hidden
            // and the progress bar shows until the callback ends.
            mScrollOffset = 0;
            hideSummary();
            mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            SmartSchoolApi.getAbsences(period, cycle, type, this);
            mFetching = true;
        }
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
        mAbsencesRecyclerView.setLayoutManager(mLayoutManager);
        mAbsencesRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        mAbsencesRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Height of the spinner area; downward scrolling must go past this before the spinners
            // hide.
            int spinnersHeight = getResources().getDimensionPixelSize(R.dimen.height_absences_toolbar_extra);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Moves of 2px or less do not toggle the bars but are still added to the offset
                // below.
                if (Math.abs(dy) > 2) {
                    if (dy > 0) {
                        if (isSummaryHolderVisible) {
                            hideSummary();
                        }

                        // The offset is checked before this move is added: with a height of 100,
                        // scrolling down 60 then 50 leaves 110, and only the next downward move
                        // hides the spinners.
                        if ((mScrollOffset > spinnersHeight) && isSpinnersHolderVisible) {
                            hideSpinners();
                        }
                    } else if (dy < 0) {
                        if (!isSummaryHolderVisible) {
                            showSummary();
                        }

                        if (!isSpinnersHolderVisible) {
                            showSpinners();
                        }
                    }
                }

                // Upward moves subtract, so this is the net distance from where the last fetch
                // reset it.
                mScrollOffset += dy;
            }
        });
    }

    public void hideSummary() {
        if (mSummaryHolder != null) {
            // Slides the summary down by its own height; the null check covers calls made before
            // onCreateView has found the view, such as from fetchAbsences.
            ObjectAnimator.ofFloat(mSummaryHolder, "translationY", mSummaryHolder.getHeight())
                    .setDuration(200L)
                    .start();
            isSummaryHolderVisible = false;
        }
    }

    public void showSummary() {
        if (mSummaryHolder != null) {
            ObjectAnimator.ofFloat(mSummaryHolder, "translationY", 0F)
                    .setDuration(200L)
                    .start();
            isSummaryHolderVisible = true;
        }
    }

    public void hideSpinners() {
        if (mSpinnersHolder != null) {
            // Moves the spinner area up by its height less the toolbar shadow height, so a strip
            // that tall stays in view.
            float y = mSpinnersHolder.getHeight() - getResources().getDimension(R.dimen.toolbar_shadow_height);
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", -y)
                    .setDuration(200L)
                    .start();
            isSpinnersHolderVisible = false;
        }
    }

    public void showSpinners() {
        if (mSpinnersHolder != null) {
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", 0F)
                    .setDuration(200L)
                    .start();
            isSpinnersHolderVisible = true;
        }
    }

    @Override
    public void onAbsencesFetchEnd(List<Absence> absences, RetrofitError error, boolean fromDb) {
        // Any non-null list, even an empty one, counts as success; a null list goes to the failure
        // path with the error.
        if (absences != null) {
            onAbsencesFetchSucceed(absences, fromDb);
        }
        else {
            onAbsencesFetchFail(error);
        }

        // Cleared only after the result is handled; any number of requests made during a fetch
        // collapse into one refetch using the latest period, cycle and type.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchAbsences();
        }
    }

    public void onAbsencesFetchSucceed(List<Absence> absences, boolean fromDb) {
        // While authentication is running the result is dropped and the progress bar stays;
        // onReauthenticated refetches afterwards.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR) {
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            }
        }

        else {
            if (absences != null) {
                mAbsences = absences;
                if (mAbsences.size() != 0) {
                    // The adapter and sticky header decoration are rebuilt for each list; the old
                    // decoration is removed first so headers are not drawn twice.
                    mAdapter = new AbsencesAdapter(mAbsencesRecyclerView, mAbsences);
                    mAbsencesRecyclerView.setAdapter(mAdapter);
                    if (mHeadersDecoration != null) mAbsencesRecyclerView.removeItemDecoration(mHeadersDecoration);
                    mHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
                    mAbsencesRecyclerView.addItemDecoration(mHeadersDecoration);
                    mExcusedCount.setText(String.valueOf(AbsenceUtils.calculateExcusedCount(mAbsences)));
                    mUnexcusedCount.setText(String.valueOf(AbsenceUtils.calculateUnexcusedCount(mAbsences)));
                    mTotal.setText(String.valueOf(AbsenceUtils.calculateTotal(mAbsences)));
                    mFlipper.setDisplayedChild(FLIPPER_CONTENT);

                    // Brings back bars that scrolling hid before this fetch.
                    if (!isSpinnersHolderVisible) showSpinners();
                    if (!isSummaryHolderVisible) showSummary();
                }
                else {
                    // An empty list reuses the error view as a notice with no retry button; the
                    // summary is hidden because its counts still belong to the previous list.
                    mErrorView.setImage(R.drawable.ic_absence_grey_200dp);
                    mErrorView.setSubtitle(R.string.info_no_absences_subtitle);
                    mErrorView.setTitle(R.string.info_no_absences_title);
                    mErrorView.showRetryButton(false);
                    mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);

                    if (isSummaryHolderVisible) hideSummary();
                }
            }
        }
    }

    public void onAbsencesFetchFail(RetrofitError error) {
        // The error view's content comes from the Retrofit error, and the flipper is only switched
        // if it is not already on it.
        mErrorView.setConfig(ErrorConfig.with(error));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW) {
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
        }
    }

    @Override
    public void onRetry() {
        // Retries with the period, cycle and type currently held.
        fetchAbsences();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        fetchAbsences();
        // The fetch uses the period already held; if rebuilding the spinner then calls
        // onPeriodChanged while that fetch runs, the new request is queued through mFetchAgain.
        setUpPeriodSpinner();
    }

    @Override
    public void onReauthenticated() {
        fetchAbsences();
        setUpPeriodSpinner();
    }

    @Override
    public void onPeriodChanged(String period) {
        // The first selection after a restore keeps the saved absences instead of refetching
        boolean periodWasUnset = this.period == null;
        this.period = period;
        // After a restore, only the first callback (period still null) skips the fetch; later
        // changes, and every change without a restore, fetch.
        if (!periodWasUnset || !mFromSavedInstanceState) {
            fetchAbsences();
        }
    }

    @Override
    public void onCycleChanged(int cycle) {
        // Same rule as onPeriodChanged, with 0 as unset: after a restore, 0 to 2 keeps the saved
        // list while 2 to 3 fetches.
        boolean cycleWasUnset = this.cycle == 0;
        this.cycle = cycle;
        if (!cycleWasUnset || !mFromSavedInstanceState) {
            fetchAbsences();
        }
    }
}
