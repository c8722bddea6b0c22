/*
 * Shows the exams screen. fetchExams sends one request at a time through SmartSchoolApi, and
 * onExamsFetchEnd passes the result to a success or a failure handler, then starts any fetch
 * queued meanwhile. A ViewFlipper switches between the list, a progress bar and an ErrorView,
 * which also shows the empty-list message and offers retry. Retry, a sibling change reported by
 * MainActivity and reauthentication broadcasts all go through fetchExams. While hosted by a
 * ToolbarActivity, the fragment widens the toolbar's left inset to 72dp, and onDetach sets it back
 * to 16dp.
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
import ba.bosnasema.smartschool.dataprovider.api.callback.ExamsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.UnauthorizedException;
import ba.bosnasema.smartschool.models.Exam;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.ExamsAdapter;

import java.util.List;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class ExamsFragment extends Fragment implements ExamsApiCallback, ErrorView.RetryListener, SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener {

    /**
     * Child indexes in the exams_view_flipper layout, in order: list, progress bar, error view.
     */
    private static final int FLIPPER_CONTENT = 0;
    private static final int FLIPPER_PROGRESS_BAR = 1;
    private static final int FLIPPER_ERROR_VIEW = 2;

    /**
     * True while a request is in flight; fetchExams reads it and onExamsFetchEnd clears it.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    private View rootView;
    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private ErrorView mErrorView;
    private List<Exam> mExams;
    private RecyclerView mExamsRecyclerView;
    private ExamsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ReauthenticationReceiver mReauthenticationReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered here and unregistered in onDetach, so reauthentication reaches
        // onReauthenticated only while attached.
        mReauthenticationReceiver = new ReauthenticationReceiver(context, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // set toolbar left padding back to default
        if (mToolbar != null) {
            // mToolbar is set only in onCreateView under a ToolbarActivity host, so other hosts
            // skip this.
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        }

        mReauthenticationReceiver.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Under any other host, the toolbar is left as it is and mToolbar stays null.
        if (getActivity() instanceof ToolbarActivity) {
            mToolbar = ((ToolbarActivity)getActivity()).getToolbar();
            // widen the toolbar's left padding
            mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        }
        // Registered in onCreateView rather than onAttach, so the listener is set again whenever
        // the view is recreated.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSiblingChangedListener(this);
        }

        rootView = inflater.inflate(R.layout.fragment_exams, container, false);

        mExamsRecyclerView = (RecyclerView) rootView.findViewById(R.id.exams_recycler_view);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.exams_view_flipper);
        mErrorView = (ErrorView) rootView.findViewById(R.id.exams_error_view);
        mErrorView.setOnRetryListener(this);

        mLayoutManager = new LinearLayoutManager(AppContext.get());
        mExamsRecyclerView.setLayoutManager(mLayoutManager);
        // This decoration is built without a drawable and applies to every list regardless of
        // size.
        mExamsRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL));

        // Every view creation starts a fetch; no exams are kept in saved state.
        fetchExams();

        return rootView;
    }

    /**
     * Fetch current user's exams.
     */
    private void fetchExams() {
        // Allows only one request in flight; onExamsFetchEnd clears the flag and then starts the
        // fetch asked for meanwhile.
        if (!mFetching) {
            // The progress bar is shown at once and stays until a handler switches away from it.
            mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            SmartSchoolApi.getExams(this);
            mFetching = true;
        } else {
            mFetchAgain = true;
        }
    }

    @Override
    public void onExamsFetchEnd(List<Exam> exams, RetrofitError retrofitError, boolean fromDatabase) {
        // Any non-null list counts as success, even when an error comes with it; only a null list
        // goes to the failure handler with the error.
        if (exams != null) {
            onExamsFetchSucceed(exams, fromDatabase);
        } else {
            onExamsFetchFail(retrofitError);
        }
        // Cleared after the result is handled, then a request queued during the fetch is started.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchExams();
        }
    }

    public void onExamsFetchSucceed(List<Exam> exams, boolean fromDatabase) {
        // keep showing progress while the api manager is still authenticating
        if (UnauthorizedException.isAuthenticating()) {
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS_BAR) {
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS_BAR);
            }
            return;
        }

        if (exams != null) {
            mExams = exams;

            // An empty list, such as 0 exams, reuses the ErrorView as an info message with its own
            // image and texts and no retry button.
            if (mExams.size() != 0) {
                mAdapter = new ExamsAdapter(mExamsRecyclerView, mExams);
                mExamsRecyclerView.setAdapter(mAdapter);
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            } else {
                // This also overwrites any error config left from an earlier failure.
                mErrorView.setImage(R.drawable.ic_exam_white_200dp);
                mErrorView.setTitle(R.string.info_no_exams_title);
                mErrorView.setSubtitle(R.string.info_no_exams_subtitle);
                mErrorView.showRetryButton(false);
                mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
            }
        }
    }

    public void onExamsFetchFail(RetrofitError retrofitError) {
        // ErrorConfig.with builds the error view's contents from the Retrofit error, which may be
        // null.
        mErrorView.setConfig(ErrorConfig.with(retrofitError));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW) {
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
        }
    }

    @Override
    public void onRetry() {
        fetchExams();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        fetchExams();
    }

    @Override
    public void onReauthenticated() {
        fetchExams();
    }
}
