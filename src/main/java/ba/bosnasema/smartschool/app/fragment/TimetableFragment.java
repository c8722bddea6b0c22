/*
 * Loads the current sibling's lesson timetable and shows it in a list with sticky headers, a
 * progress page or an error page, switched by a ViewFlipper. While attached, it widens the left
 * inset of the activity's secondary toolbar, and it puts the inset back on detach. Each fetch
 * shows progress and calls SmartSchoolApi.getTimetable; onTimetableFetchEnd sends a non-null list
 * to the success path and null to the error page. There is no in-flight guard, so every retry,
 * sibling change or reauthentication starts a new request. An empty timetable is shown as an
 * error.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.TimetableApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Lesson;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.TimetableAdapter;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class TimetableFragment extends Fragment implements TimetableApiCallback, ErrorView.RetryListener,
        SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener {

    /**
     * Child indices of the flipper; they must match the child order in the fragment_timetable
     * layout.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

	private View rootView;
	private Toolbar mToolbar;

    private ViewFlipper mFlipper;
    private ErrorView mErrorView;

    /**
     * Last list received, including an empty one.
     */
    private List<Lesson> timetable;
    private RecyclerView mTimetableRecyclerView;
    private TimetableAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept so the old decoration can be removed before a new one is added; otherwise headers from
     * earlier adapters would stack on each refresh.
     */
    private StickyRecyclerHeadersDecoration mHeadersDecoration;

    private ReauthenticationReceiver mReauthenticationReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		// The toolbar belongs to the activity, so the inset set here stays after this fragment is
		// gone unless onDetach resets it.
		mToolbar = ((MainActivity) activity).getSecondaryTitleToolbar();
		// Left inset of 72 dp, converted to pixels; the right inset is kept as it is.
		mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        // Listen for sibling changes
        ((MainActivity) activity).setSiblingChangedListener(this);
        // Listen for reauthentications
        mReauthenticationReceiver = new ReauthenticationReceiver(activity, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
		// Puts the left inset back to 16 dp; mToolbar is the one taken in onAttach.
		mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        // Don't listen for reauthentications when not attached to activity
        mReauthenticationReceiver.unregister();
    }

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public TimetableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timetable, container, false);

        mTimetableRecyclerView = (RecyclerView) rootView.findViewById(R.id.timetable_recycler_view);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.timetable_view_flipper);
        mErrorView = (ErrorView) rootView.findViewById(R.id.timetable_error_view);
        
        mErrorView.setOnRetryListener(this);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(AppContext.get());
        mTimetableRecyclerView.setLayoutManager(mLayoutManager);
        mTimetableRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

        // Fetches each time the view is created; no timetable is kept in saved state.
        fetchTimetable();

        return rootView;
    }

    private void fetchTimetable() {
        // Shows progress on every call, including retries, even while an earlier request is still
        // running.
        mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
        SmartSchoolApi.getTimetable(this);
    }

    @Override
    public void onRetry() {
        fetchTimetable();
    }

    @Override
    public void onTimetableFetchEnd(List<Lesson> timetable, RetrofitError e, boolean fromDb) {
        // timetable is null if error occurred
        if (timetable != null) {
            onLessonFetchSucceed(timetable, fromDb);
        } else {
        	onLessonFetchFail(e);
        }
    }

    public void onLessonFetchSucceed(List<Lesson> timetable, boolean fromDb) {
        // While an authentication is running, the result is not shown and progress stays.
        // onReauthenticated fetches again once the receiver reports success.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR)
    		    mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
        } else {
    		// Only a direct call can pass null here; onTimetableFetchEnd sends null to the failure
    		// path.
    		if (timetable != null) {
    			this.timetable = timetable;
            	if (timetable.size() != 0) {
                    // The sticky headers read from the adapter, so the decoration is rebuilt along
                    // with each new adapter.
                    mAdapter = new TimetableAdapter(timetable);
                    mTimetableRecyclerView.setAdapter(mAdapter);

                    // Add the sticky headers decoration
                    if (mHeadersDecoration != null) mTimetableRecyclerView.removeItemDecoration(mHeadersDecoration);
                    mHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
                    mTimetableRecyclerView.addItemDecoration(mHeadersDecoration);
                    mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            	} else
                	onLessonFetchFail(null);
    		}
    	}
    }

    public void onLessonFetchFail(RetrofitError e) {
    	// e is null when the timetable was empty rather than failed.
    	mErrorView.setConfig(ErrorConfig.with(e));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
			mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override
	public void onSiblingChanged(Sibling sibling) {
        // A different sibling has a different timetable, so the whole list is fetched again.
        fetchTimetable();
    }

    @Override
    public void onReauthenticated() {
        fetchTimetable();
    }

}
