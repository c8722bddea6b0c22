/*
 * Shows the school shop for the current sibling on one of five ViewFlipper pages: progress, error,
 * the orders list, a closed-shop page or an empty page. fetchShop sends the request with this
 * fragment as the callback. onShopFetchEnd passes the result to the success or failure handler,
 * then clears the in-flight flag. Retries, reauthentication broadcasts, sibling changes and a
 * dismissed "order created" snackbar all come back through fetchShop. The floating button creates
 * an order; it is hidden on errors, on a closed shop and when an order already matches the shop's
 * period. The last shop is saved in instance state.
 */
package ba.bosnasema.smartschool.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.app.activity.OrderDetailsActivity;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.ShopApiCallback;
import ba.bosnasema.smartschool.models.Order;
import ba.bosnasema.smartschool.models.Shop;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.Success;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.OrdersAdapter;

import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tr.xip.errorview.ErrorView;

public class ShopFragment extends Fragment implements ShopApiCallback, ErrorView.RetryListener, SiblingChangedListener,
        ReauthenticationReceiver.ReauthenticationListener, OrdersAdapter.OnItemClickListener {

    /**
     * Bundle key under which mShop is saved in onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_SHOP = "shop";

	private static final String TAG = ShopFragment.class.getSimpleName();

    /**
     * Child indices passed to setDisplayedChild; they must match the order of the flipper's
     * children in the fragment_shop layout.
     */
    private static final int FLIPPER_PROGRESS  = 0;
    private static final int FLIPPER_ERROR_VIEW = 1;
    private static final int FLIPPER_CONTENT = 2;
    private static final int FLIPPER_CLOSED = 3;
    private static final int FLIPPER_NO_ORDERS = 4;

	private View mRootView;

    private FloatingActionButton mCreateOrder;

    private ViewFlipper mFlipper;
    private ErrorView mErrorView;
    private RecyclerView mRecyclerView;
    private OrdersAdapter mAdapter;

    /**
     * Last shop received or restored; null until then. onItemClicked reads its orders, and
     * onSaveInstanceState saves it.
     */
    private Shop mShop;

	private boolean mFetching;
	/** Set when a fetch is asked for while one runs; the end of the running one starts it. */
	private boolean mFetchAgain;

    private ReauthenticationReceiver mReauthenticationReceiver;

    @Override
    public void onAttach(Activity activity) {
        // The cast means this fragment can only attach to MainActivity; any other activity throws
        // ClassCastException.
        super.onAttach(activity);
        // Listen for sibling changes
        ((MainActivity) activity).setSiblingChangedListener(this);
        // Listen for reauthentications
        mReauthenticationReceiver = new ReauthenticationReceiver(activity, this).register();
    }

    @Override
    public void onDetach() {
        // The receiver was registered in onAttach, so each attach and detach pair registers and
        // unregisters it once.
        super.onDetach();
        // Don't listen for reauthentications when not attached to activity
        mReauthenticationReceiver.unregister();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_shop, container, false);

        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.shop_flipper);
        mErrorView = (ErrorView) mRootView.findViewById(R.id.shop_error_view);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.shop_recycler);
        mCreateOrder = (FloatingActionButton) mRootView.findViewById(R.id.shop_create_order);

        mCreateOrder.setOnClickListener(new OnCreateOrderClickListener());

        // The layout manager is built from the application context, not from the activity.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mErrorView.setOnRetryListener(this);

		// On recreation the saved shop is rendered without a network call. If no shop was saved,
		// it is fetched.
		if (savedInstanceState != null && savedInstanceState.getParcelable(STATE_SHOP) != null) {
			mShop = savedInstanceState.getParcelable(STATE_SHOP);
			// Sends the restored shop through the same callback as a network result, so rendering
			// matches; the error is null because the shop is non-null here.
			onShopFetchEnd(mShop, null);
		} else {
			fetchShop();
		}

		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// If mShop is null here, the recreated view finds no saved shop and fetches again.
		outState.putParcelable(STATE_SHOP, mShop);
	}

	/**
	 * mFetching blocks overlapping requests. It is set after the request is issued and cleared
	 * only in onShopFetchEnd, for both success and failure, which then starts one asked for meanwhile.
	 */
	private void fetchShop() {
		if (!mFetching) {
            // Shows the progress page before the request; the check skips the switch when it is
            // already shown.
            if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS)
                mFlipper.setDisplayedChild(FLIPPER_PROGRESS);

			SmartSchoolApi.getShop(this);
			mFetching = true;
		} else {
			mFetchAgain = true;
		}
	}

    /**
     * Scales the button in both axes to 1 or 0 over 200 ms. It is made visible at the start, so
     * growing from 0 can be seen. It is set GONE at the end only when hiding, so a hidden button
     * takes no layout space and gets no taps.
     */
    private void showFab(final boolean show) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mCreateOrder, "scaleX", show ? 1f: 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mCreateOrder, "scaleY", show ? 1f : 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mCreateOrder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show)
                    mCreateOrder.setVisibility(View.GONE);
            }

        });
        animatorSet.start();
    }

	@Override
	public void onShopFetchEnd(Shop shop, RetrofitError error) {
		// shop is null if error occurred
		if (shop != null) {
			// A null shop is the failure signal, whatever the error value is.
			onShopFetchSucceed(shop);
		} else {
			onShopFetchFail(error);
		}

		// Cleared only after the page has been updated. A fetch asked for while the request ran,
		// for example by a retry, starts here and shows progress again.
		mFetching = false;
		if (mFetchAgain) {
			mFetchAgain = false;
			fetchShop();
		}
	}

	/**
	 * For a closed shop, shows the closed page with either a date range or a "check back later"
	 * message. For an open shop, shows the orders list or the empty page, which also stands for
	 * null orders.
	 */
	public void onShopFetchSucceed(Shop shop) {
		mShop = shop;
		
		if (shop == null) {
			Log.e(TAG, "Shop was null!");
			return;
		}
		
		// A new adapter is built on each fetch, with this fragment as the click listener. When
		// orders is null, the previous adapter stays in place.
		if (shop.getOrders() != null) {
    		mAdapter = new OrdersAdapter(mRecyclerView, shop.getOrders(), this);
    		mRecyclerView.setAdapter(mAdapter);
		}
		
        if (!shop.isOpen()) {
            showFab(false);

            TextView checkBack = (TextView) mRootView.findViewById(R.id.shop_check_back);
            Button viewOldOrders = (Button) mRootView.findViewById(R.id.shop_view_older_orders);

            // The range is shown only while the close date is still ahead. Once the close date has
            // passed, the generic "check back later" text is used. Both are millisecond timestamps
            // compared with the current clock.
            if (shop.getCloseDate() > System.currentTimeMillis()) {
                // Day without padding, abbreviated month name and four-digit year, in the default
                // locale.
                SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy");
                checkBack.setText(getString(R.string.content_shop_check_back_between_x_and_y,
                        f.format(shop.getOpenDate()), f.format(shop.getCloseDate())));
            } else {
                checkBack.setText(R.string.content_shop_check_back_later);
            }

            // The button lets the user leave the closed page for the list of past orders; with no
            // orders there is nothing to show, so it is hidden.
            if (shop.getOrders() != null && shop.getOrders().size() != 0) {
            	viewOldOrders.setVisibility(View.VISIBLE);
                viewOldOrders.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT)
							mFlipper.setDisplayedChild(FLIPPER_CONTENT);
                    }
                    
                });
			} else
            	viewOldOrders.setVisibility(View.GONE);

            if (mFlipper.getDisplayedChild() != FLIPPER_CLOSED)
				mFlipper.setDisplayedChild(FLIPPER_CLOSED);
		} else if (shop.getOrders() != null) {
            if (shop.getOrders().size() == 0) {
                if (mFlipper.getDisplayedChild() != FLIPPER_NO_ORDERS)
					mFlipper.setDisplayedChild(FLIPPER_NO_ORDERS);
            } else {
                if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT)
					mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            }

            // Any order whose period equals the shop's period hides the button. For example, with
            // shop period P and orders in periods Q and P, the flag ends true and showFab(false)
            // runs. equals is called on each order's period, so none may be null.
            boolean orderExistsForPeriod = false;
            for (Order o : shop.getOrders()) {
                if (o.getPeriod().equals(shop.getPeriod())) {
                    orderExistsForPeriod = true;
                }
            }

            showFab(!orderExistsForPeriod);
        } else {
            if (mFlipper.getDisplayedChild() != FLIPPER_NO_ORDERS)
				mFlipper.setDisplayedChild(FLIPPER_NO_ORDERS);
            showFab(true);
        }
	}

	public void onShopFetchFail(RetrofitError e) {
        showFab(false);

        // Only network-kind errors get the offline text and a retry button. Other kinds, and a
        // null error, are configured by ErrorConfig.with.
        if (e != null && e.getKind() == RetrofitError.Kind.NETWORK) {
        	mErrorView.setImage(R.drawable.error_view_cloud);
        	mErrorView.setTitle(R.string.error_network_error);
        	mErrorView.setSubtitle(R.string.error_shop_not_available_when_offline);
        	mErrorView.showRetryButton(true);
        } else
        	mErrorView.setConfig(ErrorConfig.with(e));
        
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR_VIEW)
			mFlipper.setDisplayedChild(FLIPPER_ERROR_VIEW);
	}

	@Override
	public void onRetry() {
		// Retry, reauthentication and sibling changes all go through fetchShop, so they respect
		// the in-flight flag rather than stacking requests.
		fetchShop();
	}

    @Override
    public void onReauthenticated() {
        fetchShop();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        fetchShop();
    }

    @Override
    public void onItemClicked(OrdersAdapter.ViewHolder holder, int position) {
        // Sends the whole shop and the tapped order under "shop" and "order". The position indexes
        // getOrders, the same list the current adapter was built from.
        Intent detailsIntent = new Intent(getActivity(), OrderDetailsActivity.class);
        detailsIntent.putExtra("shop", mShop);
        detailsIntent.putExtra("order", mShop.getOrders().get(position));
        // Shared-element transition from the row's container; the target screen must use the
        // transition name "order_info" for the animation to link.
        ActivityCompat.startActivity(getActivity(), detailsIntent,
				ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), holder.container,
                        "order_info").toBundle());
    }

    /**
     * Hides the button while createOrder runs, so a second tap can't send another request before
     * the result arrives.
     */
    private class OnCreateOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showFab(false);
            Snackbar.make(mRootView, R.string.info_creating_new_order, Snackbar.LENGTH_SHORT).show();
            SmartSchoolApi.createOrder(new Callback<Success>() {

                @Override
                public void success(Success successModel, Response response) {
                    // A response counts as success only if it has a body whose isSuccess is true;
                    // anything else goes to fail with no RetrofitError.
                    if (successModel != null && successModel.isSuccess())
                        success();
					else
                        fail(null);
                }

                @Override
                public void failure(RetrofitError error) {
                    fail(error);
                }

                void success() {
                    Snackbar.make(mRootView, R.string.info_created_new_order, Snackbar.LENGTH_SHORT)
							.setCallback(new Snackbar.Callback() {

						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							// Refetches once the snackbar is gone by any means, so the list shows
							// the new order and the button state is worked out again from the
							// periods.
							fetchShop();
						}
					}).show();
                }

                void fail(RetrofitError err) {
                    ba.bosnasema.smartschool.models.Error error = null;

                    // If Error.from throws, the exception is printed and the snackbar still shows.
                    // With no parsed error, the text ends in " - " with nothing after it.
                    try {
                        error = ba.bosnasema.smartschool.models.Error.from(err);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Snackbar.make(mRootView, AppContext.get().getString(R.string.error_couldnt_create_new_order) + " - " +
                            (error != null ? error.getMessage() : ""), Snackbar.LENGTH_SHORT)
							.setCallback(new Snackbar.Callback() {

						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							// The button comes back only after the failure snackbar is dismissed,
							// so the user can try again.
							showFab(true);
						}
					}).show();
                }

            });
        }

    }

}
