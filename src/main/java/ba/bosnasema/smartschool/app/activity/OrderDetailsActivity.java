/*
 * Shows one order's products for a shop and keeps that list in step with the server. onCreate
 * reads the shop and order from the intent, fills the header and then either restores the saved
 * order or fetches details by order id. The fetch callback builds the adapter on the first load,
 * or merges in new items after a product is added. A view flipper switches between progress,
 * error, content and empty states. When the shop is open, the add button is shown and items can be
 * swiped away; the removal is sent only after a cancellable snackbar delay.
 */
package ba.bosnasema.smartschool.app.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.content.ErrorConfig;
import ba.bosnasema.smartschool.content.receiver.ReauthenticationReceiver;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.OrderDetailsApiCallback;
import ba.bosnasema.smartschool.models.Order;
import ba.bosnasema.smartschool.models.Product;
import ba.bosnasema.smartschool.models.Shop;
import ba.bosnasema.smartschool.models.Sibling;
import ba.bosnasema.smartschool.models.Success;
import ba.bosnasema.smartschool.transition.TransitionListenerAdapter;
import ba.bosnasema.smartschool.widget.SiblingChangedListener;
import ba.bosnasema.smartschool.widget.adapter.ProductsAdapter;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tr.xip.errorview.ErrorView;

public class OrderDetailsActivity extends AppCompatActivity implements OrderDetailsApiCallback, ErrorView.RetryListener,
        SiblingChangedListener, ReauthenticationReceiver.ReauthenticationListener, ProductsAdapter.Callbacks {

    /**
     * Intent extra keys; ARG_ORDER also keys the saved instance state and the order passed to
     * AddProductActivity.
     */
    public static final String ARG_SHOP = "shop";
    public static final String ARG_ORDER = "order";

    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    private static final int REQUEST_CODE_ADD_PRODUCT = 1;
    /**
     * Milliseconds between a swipe and the removal request, also used as the snackbar duration so
     * both end together.
     */
    private static final long DURATION_REMOVE_DELAY = 2000;

    /**
     * Child indexes of mFlipper, so they must follow the order of the flipper's children in the
     * layout.
     */
    private static final int FLIPPER_PROGRESS = 0;
    private static final int FLIPPER_ERROR = 1;
    private static final int FLIPPER_CONTENT = 2;
    private static final int FLIPPER_NO_ITEMS = 3;

    private Shop mShop;
    private Order mOrder;

    /**
     * Starts false, so OnAddClickListener ignores taps until showFab(true) has run.
     */
    private boolean mIsFabVisible = false;
    private boolean mIsToolbarVisible = true;
    /**
     * True from a successful add-product result until the next successful fetch; it keeps the list
     * on screen instead of the progress view and makes the fetch merge new items rather than
     * rebuild the adapter.
     */
    private boolean mReloadingContent;
    /**
     * Sum of scroll dy since the last successful fetch, compared with the toolbar height to decide
     * when the toolbar may hide.
     */
    private int mScrollOffset;
    /**
     * Resting Y of the add button, from which the snackbar lift is measured.
     */
    private float mAddY;

    private FrameLayout mContainer;
    private View mToolbarContainer;
    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private ErrorView mErrorView;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mAdd;

    /**
     * Holds the swipe-wrapped adapter when the shop is open, otherwise the plain ProductsAdapter,
     * so insertions are reported through whichever one is attached.
     */
    private RecyclerView.Adapter mAdapter;

    private ReauthenticationReceiver mReauthenticationReceiver;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);

        // SetUp transition listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getEnterTransition().addListener(new TransitionListenerAdapter() {

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (mShop.isOpen()) {
                        showFab(true);
                    }
                }

            });

        // Receiver, toolbar
        mReauthenticationReceiver = new ReauthenticationReceiver(this, this).register();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarContainer = findViewById(R.id.toolbar_container);

        // Other views
        mContainer = (FrameLayout) findViewById(R.id.order_details_container);
        TextView orderNo = (TextView) findViewById(R.id.order_details_no);
        TextView orderDate = (TextView) findViewById(R.id.order_details_date);
        TextView period = (TextView) findViewById(R.id.order_details_period);
        mFlipper = (ViewFlipper) findViewById(R.id.order_details_flipper);
        mErrorView = (ErrorView) findViewById(R.id.order_details_error_view);
        mErrorView.setOnRetryListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.order_details_products);
        setUpRecyclerView();
        mAdd = (FloatingActionButton) findViewById(R.id.order_details_add);
        mAdd.setOnClickListener(new OnAddClickListener());
        mAdd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Only the first nonzero Y is kept, so a layout pass while a snackbar has lifted
                // the button does not record the lifted position as the resting one.
                if (mAddY == 0) {
                    mAddY = mAdd.getY();
                }
            }

        });

        // Shop and order
        mShop = getIntent().getParcelableExtra(ARG_SHOP);
        mOrder = getIntent().getParcelableExtra(ARG_ORDER);
        // Without both extras nothing can be shown, so the activity closes through onBackPressed.
        if (mShop != null && mOrder != null) {
            if (mShop.isOpen()) {
                showFab(true);
            }

            // Order
            orderNo.setText(mOrder.getNo());
            // The pattern gives the day without padding, the full month name and a four-digit
            // year, in the default locale.
            orderDate.setText(getResources().getString(R.string.info_created_on_date,
                    new SimpleDateFormat("d MMMM yyyy").format(mOrder.getDate())));
            period.setText(mOrder.getPeriod());

            // On recreation the saved order, which holds the local item list including removals,
            // replaces the intent's order. It is rendered through the normal callback with a null
            // error, skipping the network; the header above still comes from the intent.
            if (savedInstanceState != null) {
                mOrder = savedInstanceState.getParcelable(ARG_ORDER);
                onOrderDetailsFetchEnd(mOrder, null);
            } else {
                loadOrderDetails();
            }
        } else {
            Log.e(TAG, "Shop or Order can't be null; finishing...");
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReauthenticationReceiver.unregister();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ARG_ORDER, mOrder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed add triggers a reload, and in merge mode, so the current list stays
        // visible.
        if (requestCode == REQUEST_CODE_ADD_PRODUCT && resultCode == RESULT_OK) {
            mReloadingContent = true;
            loadOrderDetails();
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the return transition where the platform supports it and otherwise just finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    // API
    private void loadOrderDetails() {
        // Shows progress unless it is already showing or a merge reload is running.
        if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS && !mReloadingContent) {
            mFlipper.setDisplayedChild(FLIPPER_PROGRESS);
        }

        // The result comes back through onOrderDetailsFetchEnd on this activity.
        SmartSchoolApi.getOrderDetails(mOrder.getOrderId(), this);
    }

    // Recycler view
    private void setUpRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Resolved once when the listener is created.
            final int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.height_shop_order_details_toolbar);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Moves of 2 px or less are ignored so that jitter does not toggle the views; dy
                // of 2 changes nothing, dy of 3 hides the button.
                if (Math.abs(dy) > 2) {
                    if (dy > 0) {
                        if (mIsFabVisible) {
                            showFab(false);
                        }

                        // The toolbar hides only once the list has scrolled past the toolbar's
                        // height; with a height of 100, an offset of 80 keeps it shown.
                        if (mScrollOffset > toolbarHeight && mIsToolbarVisible) {
                            showToolbar(false);
                        }
                    } else if (dy < 0) {
                        if (!mIsFabVisible && mShop.isOpen()) {
                            showFab(true);
                        }

                        if (!mIsToolbarVisible) {
                            showToolbar(true);
                        }
                    }
                }

                // Record scroll offset
                mScrollOffset += dy;
            }

        });
    }

    /**
     * Called on the first load and on restore, and attaches a fresh layout manager each time.
     */
    private void setRecyclerAdapterWith(List<Product> data) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Swipe to remove items
        if (mShop.isOpen()) {
            // The swipe dismiss animator, touch guard and swipe manager are set up only for an
            // open shop; a closed shop gets the plain adapter, so its rows cannot be swiped.
            GeneralItemAnimator itemAnimator = new SwipeDismissItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            mRecyclerView.setItemAnimator(itemAnimator);

            RecyclerViewTouchActionGuardManager touchActionGuardManager =
                    new RecyclerViewTouchActionGuardManager();
            touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
            touchActionGuardManager.setEnabled(true);

            RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();
            ProductsAdapter adapter = new ProductsAdapter(mRecyclerView, data, null, true, true, this);

            // The wrapper from the swipe manager becomes the attached adapter, and mAdapter keeps
            // it so later notifications reach the wrapper.
            mAdapter = swipeManager.createWrappedAdapter(adapter);
            mRecyclerView.setAdapter(mAdapter);

            // NOTE: need to be attached after adapter with mAdapter
            touchActionGuardManager.attachRecyclerView(mRecyclerView);
            swipeManager.attachRecyclerView(mRecyclerView);
        } else {
            mAdapter = new ProductsAdapter(mRecyclerView, data, null, true, false, this);

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    // Animations
    private void showFab(boolean show) {
        // Scales the button between 0 and 1 over 200 ms. The flag is set at once rather than when
        // the animation ends, so further scroll events in the same direction do not restart it.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mAdd, "scaleX", show ? 1f : 0f);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(mAdd, "scaleY", show ? 1f : 0f);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(xAnim, yAnim);
        set.setDuration(200);
        set.start();
        mIsFabVisible = show;
    }

    private void showToolbar(boolean show) {
        // The slide distance leaves a strip the height of the shadow on screen; a 200 px container
        // with an 8 px shadow moves up by 192 px.
        float y = mToolbarContainer.getHeight() - getResources().getDimension(R.dimen.toolbar_shadow_height);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator slide = ObjectAnimator.ofFloat(mToolbarContainer, "translationY", show ? 0f : -y);
        // The slide starts 50 ms after the fade.
        slide.setStartDelay(50);

        ObjectAnimator fade = ObjectAnimator.ofFloat(mToolbar, "alpha", show ? 1f : 0f);

        set.playTogether(slide, fade);
        set.setDuration(200);
        set.start();

        mIsToolbarVisible = show;
    }

    @Override
    public void onOrderDetailsFetchEnd(Order order, RetrofitError error) {
        // A non-null order counts as success whatever the error; otherwise the error path runs.
        if (order != null) {
            onOrderDetailsFetchSucceed(order);
        } else {
            onOrderDetailsFetchFail(error);
        }
    }

    // Fetch success
    public void onOrderDetailsFetchSucceed(Order result) {
        if (result != null) {
            // The offset restarts from zero for every successful result.
            mScrollOffset = 0;

            // On a normal load the fetched order replaces mOrder and a new adapter is built from
            // its items.
            if (!mReloadingContent) {
                this.mOrder = result;

                setRecyclerAdapterWith(mOrder.getItems());
            } else {
                // In merge mode each fetched item whose id is not yet in the local list is
                // appended, reported at its index and scrolled to. Local items that are missing
                // from the result stay in the list.
                int index;
                boolean exists;
                for (Product p : result.getItems()) {
                    exists = false;
                    for (Product prod : mOrder.getItems()) {
                        if (p.getItemId() == prod.getItemId()) {
                            exists = true;
                        }
                    }

                    if (!exists) {
                        mOrder.getItems().add(p);
                        index = mOrder.getItems().indexOf(p);
                        mRecyclerView.getAdapter().notifyItemInserted(index);
                        mRecyclerView.scrollToPosition(index);
                    }
                }

                // Cleared only here, so the merge mode stays set until a fetch succeeds.
                mReloadingContent = false;
            }

            // Picks the content or the empty view from the current item count.
            notifyItemsChanged();
        }
    }

    // Fetch fail
    public void onOrderDetailsFetchFail(RetrofitError e) {
        // With a null error the flipper keeps whatever it shows.
        if (e != null) {
            mErrorView.setConfig(ErrorConfig.with(e));

            if (mFlipper.getDisplayedChild() != FLIPPER_ERROR) {
                mFlipper.setDisplayedChild(FLIPPER_ERROR);
            }
        }
    }

    @Override
    public void onItemRemoved(final Product item, final int position) {
        // A one-element array lets the cancel action and the delayed task share a flag that the
        // anonymous classes can change.
        final boolean[] remove = {true};

        Snackbar snackbar = Snackbar.make(mContainer, getString(R.string.info_removing_x, item.getName()), Snackbar.LENGTH_LONG);
        snackbar.setDuration((int) DURATION_REMOVE_DELAY);
        snackbar.setAction(R.string.action_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears the flag and puts the item back at its old position; the delayed
                // task still runs but then skips the request.
                remove[0] = false;

                insertItemAt(position, item);
            }

        });
        snackbar.setCallback(new SnackbarCallback());
        snackbar.show();

        // After DURATION_REMOVE_DELAY the request is sent unless it was cancelled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (remove[0]) {
                    // If the removal succeeds, a confirmation is shown and the flipper is
                    // refreshed, so the empty view appears after the last item goes. A failure, a
                    // null body or isSuccess() false puts the item back and shows an error
                    // snackbar.
                    SmartSchoolApi.removeItemFromOrder(mOrder.getOrderId(), item.getItemId(),
                            new retrofit.Callback<Success>() {

                        void success() {
                            Snackbar.make(mContainer, getString(R.string.info_removed_x, item.getName()),
                                    Snackbar.LENGTH_SHORT)
                                    .setCallback(new SnackbarCallback())
                                    .setDuration(1000)
                                    .show();

                            notifyItemsChanged();
                        }

                        void fail() {
                            insertItemAt(position, item);

                            Snackbar.make(mContainer, getString(R.string.error_couldnt_remove_x, item.getName()),
                                    Snackbar.LENGTH_SHORT)
                                    .setCallback(new SnackbarCallback())
                                    .show();
                        }

                        @Override
                        public void success(Success success, Response response) {
                            // A missing body is treated like a refused removal.
                            if (success != null && success.isSuccess()) {
                                success();
                            } else {
                                fail();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            fail();
                        }

                    });
                }
            }

        }, DURATION_REMOVE_DELAY);
    }

    /**
     * Example: with 3 items and position 5, the item is appended at index 3 and the insertion is
     * reported at 3.
     */
    private void insertItemAt(int position, Product item) {
        // Appends when the position is at or past the end, so add(index) never gets an
        // out-of-range index, and the insertion is reported where the item went.
        if (position >= mOrder.getItems().size()) {
            position = mOrder.getItems().size();
            mOrder.getItems().add(item);
        } else {
            mOrder.getItems().add(position, item);
        }

        mAdapter.notifyItemInserted(position);
    }

    /**
     * Zero items shows the empty view and any other count shows the list; the displayed child
     * changes only when it differs.
     */
    private void notifyItemsChanged() {
        if (mOrder.getItems().size() == 0) {
            if (mFlipper.getDisplayedChild() != FLIPPER_NO_ITEMS) {
                mFlipper.setDisplayedChild(FLIPPER_NO_ITEMS);
            }
        } else {
            if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT) {
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            }
        }
    }

    // Listeners
    @Override
    public void onRetry() {
        // The error view's retry, re-authentication and a sibling change all run a full load,
        // which shows progress unless a merge reload is pending.
        loadOrderDetails();
    }

    @Override
    public void onReauthenticated() {
        loadOrderDetails();
    }

    @Override
    public void onSiblingChanged(Sibling sibling) {
        loadOrderDetails();
    }

    /**
     * Lifts the add button by the snackbar's measured height while it is shown and returns it to
     * mAddY on dismiss; with mAddY at 1500 and a 144 px snackbar the button moves to 1356.
     */
    private class SnackbarCallback extends Snackbar.Callback {

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            animate(snackbar, false);
        }

        @Override
        public void onShown(Snackbar snackbar) {
            animate(snackbar, true);
        }

        private void animate(Snackbar snackbar, boolean show) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mAdd, "y",
                    show ? mAddY - snackbar.getView().getMeasuredHeight() : mAddY);
            animator.setDuration(200);
            animator.start();
        }

    }

    private class OnAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The hidden button is only scaled to zero, so this flag is what blocks taps while it
            // is hidden.
            if (mIsFabVisible) {
                Intent intent = new Intent(OrderDetailsActivity.this, AddProductActivity.class);

                int[] location = new int[2];
                mAdd.getLocationInWindow(location);
                // Epicenter in window coordinates: the button's horizontal centre, a quarter of
                // its height below its top.
                Point epicenter = new Point(location[0] + mAdd.getMeasuredWidth() / 2,
                        location[1] + mAdd.getMeasuredHeight() / 4);

                intent.putExtra(ARG_ORDER, mOrder);
                intent.putExtra("reveal_center", epicenter);

                // The result returns to onActivityResult under REQUEST_CODE_ADD_PRODUCT.
                ActivityCompat.startActivityForResult(OrderDetailsActivity.this, intent, REQUEST_CODE_ADD_PRODUCT,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(OrderDetailsActivity.this).toBundle());
            }
        }

    }

}
