/*
 * Shows a pupil's extra lessons for a chosen period and cycle as a list with sticky headers, with
 * counts of attended, not attended and total lessons, and lets the user filter them by attendance
 * and status. Spinner callbacks, the filter dialog, the retry button, a sibling change and
 * reauthentication all go through fetchExtraLessons, which calls SmartSchoolApi and gets the
 * answer back in onExtraLessonsFetchEnd. mFetching and mFetchAgain let only one request run at a
 * time, and requests that arrive meanwhile merge into one more request. A ViewFlipper switches
 * between the list, a progress bar and an error view. The loaded list goes into the saved state,
 * so a recreated view can show it without fetching.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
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
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.ExtraLessonsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.ExtraLesson;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.utils.ExtraLessonUtils;
import ba.bosnasema.smartschool.widget.CycleSpinner;
import ba.bosnasema.smartschool.widget.PeriodsSpinner;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.ExtraLessonsAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class ExtraLessonsFragment extends Fragment implements ExtraLessonsApiCallback, ErrorView.RetryListener, SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener, PeriodsSpinner.OnPeriodChangedListener, CycleSpinner.OnCycleChangedListener {
    private static final String STATE_EXTRA_LESSONS = "extra_lessons";
    private static final String TAG = ExtraLessonsFragment.class.getSimpleName();

    /**
     * These are the child indices passed to setDisplayedChild, so they follow the order of the
     * flipper's children in the layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    private View mSummaryHolder;
    /**
     * Records what the last animation asked for, so the scroll listener starts an animation only
     * when the state changes.
     */
    private boolean isSummaryHolderVisible = true;
    private Spinner mPeriodSpinner;
    private Spinner mCycleSpinner;
    private View mSpinnersHolder;
    private boolean isSpinnersHolderVisible = true;
    private RecyclerView mExtraLessonsRecyclerView;
    private ViewFlipper mFlipper;


    private TextView mAttendedCount;
    private View mAttendedCountHolder;
    private TextView mNotAttendedCount;
    private View mNotAttendedCountHolder;
    private TextView mTotal;
    private ErrorView mErrorView;

    private Toolbar mToolbar;
    private ReauthenticationReceiver mReauthenticationReceiver;

    /**
     * Registers for reauthentication as soon as a context exists, and onDetach unregisters it, so
     * each attach pairs with one unregister.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        mReauthenticationReceiver = new ReauthenticationReceiver(context, this).register();
    }

    @Override public void onDetach() {
        super.onDetach();
        // Puts back the 16 dp start inset that onViewCreated widened to 72 dp on the activity's
        // shared toolbar, and keeps the right inset as it is; mToolbar is set only in
        // onViewCreated.
        mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        mReauthenticationReceiver.unregister();
    }

    private List<ExtraLesson> mExtraLessons;

    /**
     * Stays null until onPeriodChanged first runs, and fetchExtraLessons does nothing while it is
     * null.
     */
    private String period;
    /**
     * Stays 0 until the cycle spinner first reports, which is how onCycleChanged recognizes its
     * first call.
     */
    private int cycle;

    private boolean mFromSavedInstanceState;

    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;

    /**
     * These status filters go with every request and all start true, so no status is excluded
     * until the filter dialog is confirmed.
     */
    private boolean scheduled = true;
    private boolean completed = true;
    private boolean canceled = true;
    /**
     * The attendance filter is null at first and whenever both attendance boxes are checked;
     * otherwise it is "attended" or "not_attended".
     */
    private String attendance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter action never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Recorded here so the first spinner callbacks can tell a restored fragment from a fresh one
     * and skip the fetch that the saved list makes unneeded. A bundle without a list restores nothing.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFromSavedInstanceState = savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(STATE_EXTRA_LESSONS) != null;
        return inflater.inflate(R.layout.fragment_extra_lessons, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity, whose secondary toolbar gets a 72 dp
        // start inset while this fragment is shown.
        mToolbar = ((MainActivity) getActivity()).getSecondaryTitleToolbar();
        mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        ((MainActivity) getActivity()).setSiblingChangedListener(this);
        mSummaryHolder = view.findViewById(R.id.extra_lessons_summary_holder);
        mAttendedCount = (TextView) view.findViewById(R.id.extra_lessons_excused_count);
        mAttendedCountHolder = view.findViewById(R.id.extra_lessons_excused_holder);
        mNotAttendedCount = (TextView) view.findViewById(R.id.extra_lessons_unexcused_count);
        mNotAttendedCountHolder = view.findViewById(R.id.extra_lessons_unexcused_holder);
        mTotal = (TextView) view.findViewById(R.id.extra_lessons_total_count);
        mSpinnersHolder = view.findViewById(R.id.extra_lessons_spinners_holder);
        mPeriodSpinner = (Spinner) view.findViewById(R.id.extra_lessons_period_spinner);
        mCycleSpinner = (Spinner) view.findViewById(R.id.extra_lessons_cycle_spinner);
        mExtraLessonsRecyclerView = (RecyclerView) view.findViewById(R.id.extra_lessons_recycler_view);
        mFlipper = (ViewFlipper) view.findViewById(R.id.extra_lessons_view_flipper);
        mErrorView = (ErrorView) view.findViewById(R.id.extra_lessons_error_view);
        // The spinners are set up before the list is restored or fetched, because their callbacks
        // supply the period and cycle that a fetch needs.
        setUpPeriodSpinner();
        setUpCycleSpinner();
        setUpErrorView();
        setUpRecyclerView();
        if (mFromSavedInstanceState) {
            mExtraLessons = savedInstanceState.getParcelableArrayList(STATE_EXTRA_LESSONS);
            // Shows the saved list without a network call.
            onExtraLessonsFetchEnd(mExtraLessons, null, false);
        } else
            fetchExtraLessons();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list, which is null before the first successful fetch; onCreateView
        // then treats such a bundle as a fresh start.
        outState.putParcelableArrayList(STATE_EXTRA_LESSONS, (ArrayList<? extends Parcelable>) mExtraLessons);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_extra_lessons, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter: {
                // Each confirm reads all five check boxes: the three status boxes are stored as
                // they are, and the attendance pair chooses both the attendance filter and whether
                // the two per-attendance counts are shown.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.action_filter)
                        .customView(R.layout.dialog_extra_lessons_filter, true)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                View view = dialog.getCustomView();
                                assert view != null;
                                boolean attended = ((CheckBox) view.findViewById(R.id.checkbox_attended)).isChecked();
                                boolean notAttended = ((CheckBox) view.findViewById(R.id.checkbox_not_attended)).isChecked();
                                scheduled = ((CheckBox) view.findViewById(R.id.checkbox_scheduled)).isChecked();
                                completed = ((CheckBox) view.findViewById(R.id.checkbox_completed)).isChecked();
                                canceled = ((CheckBox) view.findViewById(R.id.checkbox_canceled)).isChecked();
                                // If neither attendance box is checked, no branch runs, so
                                // attendance and the visibility of the count holders keep their
                                // previous values. For example, after choosing only "attended" and
                                // then unchecking both, the filter stays "attended".
                                if (attended && notAttended) {
                                    attendance = null;
                                    showAttendedNotAttendedCountHolders(true);
                                } else if (attended) {
                                    attendance = "attended";
                                    showAttendedNotAttendedCountHolders(false);
                                } else if (notAttended) {
                                    attendance = "not_attended";
                                    showAttendedNotAttendedCountHolders(false);
                                }
                                // Refetches with the new filters; if a fetch is already running,
                                // this one is only queued through mFetchAgain.
                                fetchExtraLessons();
                            }
                        })
                        .show();
                break;
            }
        }
        // Returns the superclass result even after handling the filter action.
        return super.onOptionsItemSelected(item);
    }

    private void showAttendedNotAttendedCountHolders(boolean show) {
        mAttendedCountHolder.setVisibility(show ? View.VISIBLE : View.GONE);
        mNotAttendedCountHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void fetchExtraLessons() {
        // A second request is not started while one is running; mFetching is cleared only in
        // onExtraLessonsFetchEnd, on success and on failure alike, which then starts it.
        if (mFetching) {
            mFetchAgain = true;
            return;
        }
        if (period == null) {
            Log.e(TAG, "Period argument can't be null; returning.");
            return;
        }
        // The offset is reset because the new list starts at the top. The summary stays hidden
        // while loading and is shown again only after a non-empty successful result.
        mScrollOffset = 0;
        hideSummary();
        mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
        SmartSchoolApi.getExtraLessons(period, cycle, attendance, scheduled, completed, canceled, this);
        // Once this is set, later calls are queued until onExtraLessonsFetchEnd clears it.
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
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
        mExtraLessonsRecyclerView.setLayoutManager(mLayoutManager);
        mExtraLessonsRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        // Hides the summary and spinners while scrolling down, shows them again when scrolling up
        mExtraLessonsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The scroll distance past which the spinners may hide, read once when the listener is
            // created.
            int spinnersHeight = getResources().getDimensionPixelSize(R.dimen.height_extra_lessons_toolbar_extra);
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Moves of 2 px or less never show or hide anything, but they are still added to
                // mScrollOffset below.
                if (Math.abs(dy) > 2) {
                    if (dy > 0) {
                        if (isSummaryHolderVisible)
                            hideSummary();
                        // With spinnersHeight at 150 px, for example, scrolling down from the top
                        // hides the summary on the first move over 2 px, but hides the spinners
                        // only once the summed dy passes 150 px.
                        if (mScrollOffset > spinnersHeight && isSpinnersHolderVisible) {
                            hideSpinners();
                        }
                    } else if (dy < 0) {
                        // Any upward move of more than 2 px brings both holders back, whatever the
                        // offset.
                        if (!isSummaryHolderVisible)
                            showSummary();
                        if (!isSpinnersHolderVisible)
                            showSpinners();
                    }
                }
                // The sum of every dy since the last fetch, used to estimate how far the list is
                // from its top.
                mScrollOffset += dy;
            }
        });

    }

    private int mScrollOffset = 0;
    /**
     * Kept so that the previous header decoration can be removed when a new adapter is set.
     */
    private StickyRecyclerHeadersDecoration mHeadersDecoration;

    public void hideSummary() {
        if (mSummaryHolder != null) {
            // Slides the summary down by its own height; before layout getHeight is 0, so the view
            // does not move.
            ObjectAnimator.ofFloat(mSummaryHolder, "translationY", mSummaryHolder.getHeight())
                    .setDuration(200)
                    .start();
            isSummaryHolderVisible = false;
        }
    }

    public void showSummary() {
        if (mSummaryHolder != null) {
            ObjectAnimator.ofFloat(mSummaryHolder, "translationY", 0)
                    .setDuration(200)
                    .start();
            isSummaryHolderVisible = true;
        }
    }
    public void hideSpinners() {
        if (mSpinnersHolder != null) {
            // Moves the spinners up by their height minus the shadow height, so a strip as tall as
            // the toolbar shadow stays visible; a 120 px holder with a 6 px shadow ends at -114
            // px.
            float y = (mSpinnersHolder.getHeight() - getResources().getDimension(R.dimen.toolbar_shadow_height));
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", -y)
                    .setDuration(200)
                    .start();
            isSpinnersHolderVisible = false;
        }
    }
    public void showSpinners() {
        if (mSpinnersHolder != null) {
            ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", 0)
                    .setDuration(200)
                    .start();
            isSpinnersHolderVisible = true;
        }
    }

    @Override
    public void onExtraLessonsFetchEnd(List<ExtraLesson> extraLessons, RetrofitError error, boolean fromDb) {
        // A non-null list counts as success and anything else as failure; the restored-state path
        // passes the saved list, no error and fromDb false.
        if (extraLessons != null)
            onExtraLessonsFetchSucceed(extraLessons, fromDb);
        else
            onExtraLessonsFetchFail(error);
        // Cleared only after the result is shown, so a queued fetch started below puts up its
        // progress bar over that result and runs alone.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchExtraLessons();
        }
    }

    public void onExtraLessonsFetchSucceed(List<ExtraLesson> extraLessons, boolean fromDB) {
        // While reauthentication runs, the result is dropped and the progress bar stays;
        // onReauthenticated then fetches again.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            return;
        }

        if (extraLessons == null) return;

        mExtraLessons = extraLessons;
        // An empty list reuses the error view as a notice without a retry button, and the summary
        // stays hidden.
        if (mExtraLessons.size() == 0) {
            mErrorView.setImage(R.drawable.ic_extra_lesson_grey_200dp);
            mErrorView.setSubtitle(R.string.info_no_extra_lessons_subtitle);
            mErrorView.setTitle(R.string.info_no_extra_lessons_title);
            mErrorView.showRetryButton(false);
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
            return;
        }

        ExtraLessonsAdapter adapter = new ExtraLessonsAdapter(mExtraLessonsRecyclerView, mExtraLessons);
        mExtraLessonsRecyclerView.setAdapter(adapter);
        // Each new adapter gets its own header decoration; removing the old one first keeps only
        // one set of sticky headers drawn.
        if (mHeadersDecoration != null) {
            mExtraLessonsRecyclerView.removeItemDecoration(mHeadersDecoration);
        }
        mHeadersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        mExtraLessonsRecyclerView.addItemDecoration(mHeadersDecoration);

        // The counts are computed from the whole returned list, and the total is simply its size.
        mAttendedCount.setText(String.valueOf(ExtraLessonUtils.calculateAttendedCount(mExtraLessons)));
        mNotAttendedCount.setText(String.valueOf(ExtraLessonUtils.calculateNotAttendedCount(mExtraLessons)));
        mTotal.setText(String.valueOf(mExtraLessons.size()));

        mFlipper.setDisplayedChild(FLIPPER_CONTENT);
        // Holders that the scroll listener hid are shown again, because the new list starts at the
        // top.
        if (!isSpinnersHolderVisible)
            showSpinners();
        if (!isSummaryHolderVisible)
            showSummary();
    }

    public void onExtraLessonsFetchFail(RetrofitError error) {
        // The error view is configured from the Retrofit error, and its retry button leads to
        // onRetry.
        mErrorView.setConfig(ErrorConfig.with(error));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override public void onRetry() {
        // Refetches with the current period, cycle and filters.
        fetchExtraLessons();
    }

    @Override public void onSiblingChanged(Sibling sibling) {
        // Fetches with the current period before the spinner is set up again; if that setup
        // reports a period while this fetch runs, it is fetched once this one ends.
        fetchExtraLessons();
        setUpPeriodSpinner();
    }

    @Override public void onReauthenticated() {
        // The same order as in onSiblingChanged: fetch with the current period first, then set up
        // the period spinner again.
        fetchExtraLessons();
        setUpPeriodSpinner();
    }

    // The first selection after a restored state is skipped, the saved lessons are shown instead
    @Override public void onPeriodChanged(String period) {
        // The first call is recognized by period still being null; on a restored fragment only
        // that first call skips the fetch.
        boolean firstLoad = this.period == null;
        this.period = period;
        if (!firstLoad || !mFromSavedInstanceState)
            fetchExtraLessons();
    }

    @Override public void onCycleChanged(int cycle) {
        // Same rule as onPeriodChanged, with the first call recognized by cycle still being 0.
        boolean firstLoad = this.cycle == 0;
        this.cycle = cycle;
        if (!firstLoad || !mFromSavedInstanceState)
            fetchExtraLessons();
    }
}
