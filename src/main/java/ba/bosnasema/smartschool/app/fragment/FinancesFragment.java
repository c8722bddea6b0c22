/*
 * Shows finances for a chosen period as rows of charges, discounts and installments, and switches
 * a ViewFlipper between progress, error and content views. Period spinner reports, sibling
 * changes, re-authentication broadcasts and the error view's retry button all go through
 * fetchFinances. It sends one SmartSchoolApi request at a time and queues at most one more.
 * onFinancesFetchEnd renders the result or the error, then starts the queued request. No request
 * goes out until a period has been reported, and fetched finances are kept in saved state and
 * shown again on restore without a new request.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.common.widget.ObservableScrollView;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.FinancesApiCallback;
import ba.bosnasema.smartschool.models.Charge;
import ba.bosnasema.smartschool.models.Discount;
import ba.bosnasema.smartschool.models.Finances;
import ba.bosnasema.smartschool.models.Installment;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.widget.ChargeItem;
import ba.bosnasema.smartschool.widget.DiscountItem;
import ba.bosnasema.smartschool.widget.InstallmentItem;
import ba.bosnasema.smartschool.widget.PeriodsSpinner;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;

import retrofit.RetrofitError;

import tr.xip.errorview.ErrorView;

public class FinancesFragment extends Fragment implements FinancesApiCallback,
        ErrorView.RetryListener, SiblingChangedListener,
        ReauthenticationReceiver.ReauthenticationListener,
        PeriodsSpinner.OnPeriodChangedListener {

    private static final String TAG = FinancesFragment.class.getSimpleName();

    private static final String STATE_FINANCES = "finances";

    /**
     * Indexes of the flipper's children; they must match the child order in the fragment_finances
     * layout.
     */
    private static final int FLIPPER_PROGRESS = 0;
    private static final int FLIPPER_ERROR_VIEW = 1;
    private static final int FLIPPER_CONTENT = 2;

    private ViewFlipper mFlipper;
    private Toolbar mToolbar;
    private ErrorView mErrorView;
    private View mSpinnersHolder;
    private Spinner mPeriodSpinner;
    private ObservableScrollView mScrollView;
    private LinearLayout mChargesContainer;
    private LinearLayout mDiscountsContainer;
    private LinearLayout mInstallmentsContainer;

    private ReauthenticationReceiver mReauthenticationReceiver;

    /**
     * Last finances shown; null until a fetch succeeds or a restore supplies them, and saved as-is
     * in onSaveInstanceState.
     */
    private Finances mFinances;
    /**
     * True from the moment a request is sent until onFinancesFetchEnd runs.
     */
    private boolean mFetching;
    /** Set when a fetch is asked for while one runs; the end of the running one starts it. */
    private boolean mFetchAgain;
    /**
     * True only when the saved state held non-null finances; its one effect is to make the first
     * period report skip its fetch.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors whether the spinner holder is shown; it starts true and only showSpinners changes
     * it.
     */
    private boolean mIsSpinnersHolderVisible = true;

    /**
     * Null until the spinner first reports a period; fetchFinances logs and sends nothing while it
     * is null.
     */
    private String mPeriod;
    private View mRootView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mReauthenticationReceiver =
                new ReauthenticationReceiver(activity, this).register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mToolbar.setContentInsetsAbsolute(Utils.dpToPx(16), mToolbar.getContentInsetRight());
        mReauthenticationReceiver.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Counts as a restore only if the saved finances are non-null, so a state saved before any
        // success leads to a fresh fetch.
        mFromSavedInstanceState = savedInstanceState != null
                && savedInstanceState.getParcelable(STATE_FINANCES) != null;
        // The host must be a MainActivity, or these casts throw; its shared toolbar gets a 72dp
        // start inset while this fragment is shown.
        mToolbar = ((MainActivity) getActivity()).getSecondaryTitleToolbar();
        mToolbar.setContentInsetsAbsolute(Utils.dpToPx(72), mToolbar.getContentInsetRight());
        ((MainActivity) getActivity()).setSiblingChangedListener(this);
        mRootView = inflater.inflate(R.layout.fragment_finances, container, false);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.finances_flipper);
        mErrorView = (ErrorView) mRootView.findViewById(R.id.finances_error_view);
        mSpinnersHolder = mRootView.findViewById(R.id.finances_spinners_holder);
        mPeriodSpinner = (Spinner) mRootView.findViewById(R.id.finances_period_spinner);
        mScrollView = (ObservableScrollView) mRootView.findViewById(R.id.finances_scrollview);
        mChargesContainer = (LinearLayout) mRootView.findViewById(R.id.finances_charges_container);
        mDiscountsContainer = (LinearLayout) mRootView.findViewById(R.id.finances_discounts_container);
        mInstallmentsContainer = (LinearLayout) mRootView.findViewById(R.id.finances_installments_container);
        setUpPeriodSpinner();
        setUpErrorView();
        setUpScrollView();
        // Finances saved before a fetch ended are null: then they are fetched.
        if (mFromSavedInstanceState) {
            mFinances = savedInstanceState.getParcelable(STATE_FINANCES);
            // Renders the saved finances through the normal end path, which also clears mFetching
            // and shows the content view.
            onFinancesFetchEnd(mFinances, null, false);
        } else {
            // If no period has been reported yet, this call only logs and returns, and the first
            // onPeriodChanged starts the fetch instead.
            fetchFinances();
        }
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no fetch has succeeded; onCreateView then treats the state as not
        // restored.
        outState.putParcelable(STATE_FINANCES, mFinances);
    }

    private void setUpPeriodSpinner() {
        PeriodsSpinner.setUp(mPeriodSpinner, this);
    }

    private void setUpErrorView() {
        mErrorView.setOnRetryListener(this);
    }

    private void setUpScrollView() {
        mScrollView.setCallbacks(new ObservableScrollView.Callbacks() {
            // Scroll offset past which scrolling down may hide the spinner holder.
            private int spinnersHeight = getResources().getDimensionPixelSize(R.dimen.height_finances_toolbar_extra);

            // Scroll offset from the previous callback; starts at 0.
            int lastScroll;

            @Override
            public void onScrollChanged(int scrollY) {
                // Negative when scrolling down, positive when scrolling up, and moves of 2px or
                // less are ignored. Example: lastScroll 100 and scrollY 110 give -10, which hides
                // the shown spinners if 110 exceeds spinnersHeight; going back to 95 gives 15 and
                // shows them again.
                int scrollDifference = lastScroll - scrollY;
                if (Math.abs(scrollDifference) > 2) {
                    if (scrollDifference < 0) {
                        if (scrollY > spinnersHeight && mIsSpinnersHolderVisible)
                            showSpinners(false);
                    } else if (scrollDifference > 0) {
                        if (!mIsSpinnersHolderVisible)
                            showSpinners(true);
                    }
                }
                // Updated on every call, even under the threshold, so steady scrolling of 2px or
                // less per call never toggles the holder.
                lastScroll = scrollY;
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent() {

            }
        });
    }

    private void showSpinners(boolean show) {
        // Slides the holder up by its height less the toolbar shadow height, so the shadow strip
        // stays in view; a 120px holder and 8px shadow give translationY -112.
        float y = mSpinnersHolder.getHeight()
                - getResources().getDimension(R.dimen.toolbar_shadow_height);
        ObjectAnimator.ofFloat(mSpinnersHolder, "translationY", show ? 0 : -y)
                .setDuration(200)
                .start();
        // Set at once, not when the 200ms animation ends, so scroll events during the animation
        // don't start it again.
        mIsSpinnersHolderVisible = show;
    }

    private void fetchFinances() {
        // mFetching is cleared only in onFinancesFetchEnd, so requests from retry, sibling and
        // period events while one runs collapse into one more, started when it ends.
        if (!mFetching) {
            if (mPeriod == null) {
                Log.e(TAG, "Period argument can't be null; returning.");
                return;
            }
            // Progress replaces the old content or error while the request runs.
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS);
            SmartSchoolApi.getFinances(mPeriod, this);
            mFetching = true;
        } else {
            mFetchAgain = true;
        }
    }

    @Override
    public void onFinancesFetchEnd(Finances finances, RetrofitError error, boolean fromDb) {
        if (finances != null) {
            onFinancesFetchSucceed(finances, fromDb);
        } else {
            onFinancesFetchFail(error);
        }
        // Cleared before the queued check: with mFetching still true, the fetch below would only
        // set mFetchAgain again and never send a request.
        mFetching = false;
        if (mFetchAgain) {
            mFetchAgain = false;
            fetchFinances();
        }
    }

    /**
     * Replaces mFinances, rebuilds each container from its list, then shows the content view; a
     * null argument changes nothing.
     */
    public void onFinancesFetchSucceed(Finances finances, boolean fromDb) {
        if (finances != null) {
            mFinances = finances;
            // Each container is cleared first, so an empty list leaves it empty and rows are never
            // duplicated.
            mChargesContainer.removeAllViews();
            if (finances.getCharges().size() != 0) {
                for (Charge charge : finances.getCharges()) {
                    mChargesContainer.addView(ChargeItem.create(charge));
                }
            }

            mDiscountsContainer.removeAllViews();
            if (finances.getDiscounts().size() != 0) {
                for (Discount discount : finances.getDiscounts()) {
                    mDiscountsContainer.addView(DiscountItem.create(discount));
                }
            }

            mInstallmentsContainer.removeAllViews();
            if (finances.getInstallments().size() != 0) {
                for (Installment installment : finances.getInstallments()) {
                    mInstallmentsContainer.addView(InstallmentItem.create(installment));
                }
            }

            if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT)
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
        }
    }

    public void onFinancesFetchFail(RetrofitError error) {
        // The error view's content is built from the RetrofitError, and its retry button comes
        // back through onRetry.
        mErrorView.setConfig(ErrorConfig.with(error));
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
            mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
    }

    @Override
    public void onRetry() {
        fetchFinances();
    }

    @Override
    public void onReauthenticated() {
        // Refetches with the current period before the spinner is set up again. If the spinner
        // reports a period, it is fetched once the first request ends.
        fetchFinances();
        setUpPeriodSpinner();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        // Same order as onReauthenticated: the refetch for the current period goes first, and a
        // period reported by the re-set spinner is queued behind it.
        fetchFinances();
        setUpPeriodSpinner();
    }

    @Override
    public void onPeriodChanged(String period) {
        // Only the first period ever reported finds mPeriod null, so later reports always fetch.
        // After a restore, the first report is stored and returns, and a second report fetches for
        // the new period.
        boolean periodWasUnset = mPeriod == null;
        mPeriod = period;
        // The first period after a restore reuses the saved finances
        if (periodWasUnset)
            if (mFromSavedInstanceState) return;
        fetchFinances();
    }

}
