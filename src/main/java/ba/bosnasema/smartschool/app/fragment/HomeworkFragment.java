/*
 * Shows the homework list in a RecyclerView and switches a ViewFlipper between content, progress
 * and error views. Creation, retry, sibling changes and re-authentication all go through
 * fetchHomework. It keeps one SmartSchoolApi request in flight and queues at most one more.
 * onHomeworkFetchEnd renders the result, then starts the queued request. An empty list reuses the
 * error view as an empty-state message without a retry button, and nothing is kept in saved state.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.content.Context;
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
import ba.bosnasema.smartschool.app.activity.ToolbarActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.recyclerview.DividerItemDecoration;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.HomeworkApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Homework;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.HomeworkAdapter;

import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class HomeworkFragment extends Fragment implements HomeworkApiCallback,
        ErrorView.RetryListener, SiblingChangedListener,
        ReauthenticationReceiver.ReauthenticationListener {

    /**
     * Child indexes in the fragment_homework flipper; their order differs from FinancesFragment's,
     * with content first.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    private ViewFlipper mFlipper;
    private View rootView;
    private ErrorView mErrorView;
    private RecyclerView mHomeworkRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private HomeworkAdapter mAdapter;

    /**
     * Last list shown; null until a fetch succeeds.
     */
    private List<Homework> mHomework;
    /**
     * True from sending a request until onHomeworkFetchEnd runs.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    private ReauthenticationReceiver mReauthenticationReceiver;

    private Toolbar mToolbar;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mReauthenticationReceiver =
                new ReauthenticationReceiver(activity, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mToolbar is set only when the host is a ToolbarActivity, so the 16dp start inset is
        // restored only then.
        if (mToolbar != null)
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        mReauthenticationReceiver.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Both host checks are needed because the toolbar and sibling listener are used only when
        // the host activity type provides them.
        if (getActivity() instanceof ToolbarActivity) {
            mToolbar = ((ToolbarActivity) getActivity()).getToolbar();
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        }
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setSiblingChangedListener(this);
        rootView = inflater.inflate(R.layout.fragment_homework, container, false);
        mHomeworkRecyclerView = (RecyclerView) rootView.findViewById(R.id.homework_recycler_view);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.homework_view_flipper);
        mErrorView = (ErrorView) rootView.findViewById(R.id.homework_error_view);
        mErrorView.setOnRetryListener(this);
        // Uses the application context from AppContext rather than the activity.
        mLayoutManager = new LinearLayoutManager(AppContext.get());
        mHomeworkRecyclerView.setLayoutManager(mLayoutManager);
        mHomeworkRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));
        // Every new view fetches, because no list is kept in saved state.
        fetchHomework();
        return rootView;
    }

    private void fetchHomework() {
        // mFetching is cleared in onHomeworkFetchEnd, so retry or sibling events while a request is
        // pending start one more fetch only after it ends.
        if (!mFetching) {
            // Switches to progress each time, hiding the old list or message while the request
            // runs.
            mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            SmartSchoolApi.getHomework(this);
            mFetching = true;
        } else {
            mFetchAgain = true;
        }
    }

    @Override
    public void onHomeworkFetchEnd(List<Homework> homework, RetrofitError error, boolean fromDb) {
        if (homework != null) {
            onHomeworkFetchSucceed(homework, fromDb);
        } else {
            onHomeworkFetchFail(error);
        }
        // Cleared before the queued check, or the fetch below would just set mFetchAgain again and
        // send nothing.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchHomework();
        }
    }

    public void onHomeworkFetchSucceed(List<Homework> homework, boolean fromDb) {
        // While UnauthorizedException.isAuthenticating() reports true, the result is dropped and
        // progress stays; onReauthenticated fetches again afterwards.
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
        } else if (homework != null) {
            mHomework = homework;
            if (mHomework.size() != 0) {
                // A new adapter is built for each non-empty result instead of updating the old
                // one.
                mAdapter = new HomeworkAdapter(mHomeworkRecyclerView, mHomework);
                mHomeworkRecyclerView.setAdapter(mAdapter);
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else {
                // For an empty list, the error view shows the homework image, the no-homework
                // title and subtitle, and no retry button.
                mErrorView.setImageResource(R.drawable.ic_homework_white_200dp);
                mErrorView.setTitle(R.string.info_no_homework_title);
                mErrorView.setSubtitle(R.string.info_no_homework_subtitle);
                mErrorView.showRetryButton(false);
                mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
            }
        }
    }

    public void onHomeworkFetchFail(RetrofitError error) {
        // Builds the error view's content from the RetrofitError, and its retry button leads back
        // to onRetry.
        mErrorView.setConfig(ErrorConfig.with(error));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override
    public void onRetry() {
        fetchHomework();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        // The sibling argument is not used; a new request is simply sent or queued.
        fetchHomework();
    }

    @Override
    public void onReauthenticated() {
        fetchHomework();
    }

}
