/*
 * Lets the user pick one product from an order's orderables, choose a quantity and, when the
 * product has sizes, a size, then adds it to the order through SmartSchoolApi. The product list
 * comes from an API callback or from saved state, and one ViewFlipper switches between the
 * progress, list, empty, error, quantity and size pages. mStackSize tracks the step: 0 is the
 * list, 1 the quantity page, 2 the size page; the fab, back handling and navigation icon all
 * branch on it. Selecting a row flies an overlay copy of it to a fixed spot, and going back flies
 * it home; mAnimatingSelection blocks back presses meanwhile.
 */
package ba.bosnasema.smartschool.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.animation.AnimatorSetBuilder;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.callback.OrderablesApiCallback;
import ba.bosnasema.smartschool.models.Order;
import ba.bosnasema.smartschool.models.Product;
import ba.bosnasema.smartschool.models.Success;
import ba.bosnasema.smartschool.transition.RevealTransition;
import ba.bosnasema.smartschool.transition.TransitionListenerAdapter;
import ba.bosnasema.smartschool.widget.AdvancedItemClickListener;
import ba.bosnasema.smartschool.widget.OffsetRecyclerView;
import ba.bosnasema.smartschool.widget.OnSeekBarChangeListenerAdapter;
import ba.bosnasema.smartschool.widget.ProductItem;
import ba.bosnasema.smartschool.widget.adapter.ProductsAdapter;
import ba.bosnasema.smartschool.widget.recyclerview.RecyclerViewTouchGuardManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddProductActivity extends AppCompatActivity implements OrderablesApiCallback, AdvancedItemClickListener {

    /**
     * Indexes of the ViewFlipper's child pages, compared with getDisplayedChild and passed to
     * setDisplayedChild; they must match the child order in the layout.
     */
    private static final int FLIPPER_PROGRESS = 0;
    private static final int FLIPPER_CONTENT = 1;
    private static final int FLIPPER_NO_ITEMS = 2;
    private static final int FLIPPER_ERROR = 3;
    private static final int FLIPPER_QUANTITY = 4;
    private static final int FLIPPER_SIZE = 5;

    /**
     * Intent extras: the Order read in onCreate and the Point used as the reveal center in
     * createRevealTransition.
     */
    public static final String ARG_ORDER = "order";
    public static final String ARG_REVEAL_CENTER = "reveal_center";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_ORDER = "order";
    private static final String STATE_ORDERABLES = "orderables";
    private static final String STATE_PRODUCT = "product";

    private static final String TAG = AddProductActivity.class.getSimpleName();

    private FrameLayout mContainer;
    private ViewFlipper mFlipper;
    private OffsetRecyclerView mRecyclerView;
    /**
     * Overlay copy of the selected row, animated between the row's position and its resting spot
     * above the quantity and size pages.
     */
    private View mCurrentProduct;
    private TextView mSizeValue;
    private TextView mQuantityValue;
    private FloatingActionButton mNext;
    private SeekBar mSizeSeekBar;
    private SeekBar mQuantitySeekBar;
    private Toolbar mToolbar;

    private ProductsAdapter mAdapter;
    /**
     * Row that was tapped; animateBackToItem makes its view visible again when the overlay lands.
     */
    private ProductsAdapter.ViewHolder mSelectedItemViewHolder;
    /**
     * Enabled when a selection animation starts and disabled when the overlay has returned to its
     * row.
     */
    private RecyclerViewTouchGuardManager mGuardManager;

    /**
     * Toolbar alpha at the moment of selection, restored on the way back because the scroll
     * listener may have faded the toolbar.
     */
    private float mLastToolbarAlpha;
    /**
     * mCurrentProductX/Y hold the overlay's resting position captured at first layout;
     * mSelectedItemX/Y hold the tapped row's window position with Y moved up by 26 dp. The
     * selection animation goes from the second pair to the first, the return animation the other
     * way.
     */
    private float mCurrentProductY;
    private float mSelectedItemY;
    private float mCurrentProductX;
    private float mSelectedItemX;
    /**
     * True while the overlay is flying to or from a row; onBackPressed does nothing while it is
     * set.
     */
    private boolean mAnimatingSelection;
    /**
     * Set during the entry fade of toolbar and flipper so the scroll listener doesn't overwrite
     * the toolbar alpha being animated.
     */
    private boolean mAreOtherViewsAnimating;
    private Order mOrder;
    /**
     * Products still available to add; the same list backs the adapter, so each removal after a
     * successful add is followed by notifyItemRemoved.
     */
    private List<Product> mOrderables;

    /**
     * Current step: 0 product list, 1 quantity page, 2 size page. Each change is followed by
     * notifyStackSizeChanged to update the fab and navigation icon.
     */
    private int mStackSize;
    /**
     * Product chosen in onItemClick, read by the fab handler, notifyStackSizeChanged, resetSliders
     * and saved state.
     */
    private Product mProduct;

    /**
     * Set after a successful add; decides RESULT_OK versus RESULT_CANCELED each time onBackPressed
     * runs.
     */
    private boolean mProductAdded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        mContainer = (FrameLayout) findViewById(R.id.add_products_container);
        mFlipper = (ViewFlipper) findViewById(R.id.add_products_flipper);
        mRecyclerView = (OffsetRecyclerView) findViewById(R.id.add_products_products);
        mCurrentProduct = findViewById(R.id.add_product_product);
        mQuantityValue = (TextView) findViewById(R.id.add_product_quantity_value);
        mQuantitySeekBar = (SeekBar) findViewById(R.id.add_product_quantity_seekbar);
        mSizeValue = (TextView) findViewById(R.id.add_product_size_value);
        mSizeSeekBar = (SeekBar) findViewById(R.id.add_product_size_seekbar);
        mNext = (FloatingActionButton) findViewById(R.id.add_product_next);

        // The reveal transition plays only on first creation; after a restore the toolbar and
        // flipper just fade in.
        setUpToolbarAndTransitions(savedInstanceState == null);

        mOrder = getIntent().getParcelableExtra(ARG_ORDER);
        // Without an order the activity goes down the normal back path, which at step 0 means
        // finishing.
        if (mOrder == null) onBackPressed();

        setUpRecyclerView();
        setUpCurrentProductView();
        setUpQuantityAndSizeViews();

        // set up fab
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At step 1 a product without sizes is added at once, while one with sizes
                // advances to the size page (step 2). At step 2 the product is added with the
                // chosen quantity and size. At step 0 the fab is hidden, so no branch applies.
                if (mStackSize == 1) {
                    if (mProduct.getSizes() == null) {
                        addProductToOrder(mOrder, mProduct);
                    } else {
                        if (mFlipper.getDisplayedChild() != FLIPPER_SIZE) {
                            mFlipper.setDisplayedChild(FLIPPER_SIZE);
                            mStackSize++;
                            notifyStackSizeChanged();
                        }
                    }
                } else if (mStackSize == 2) {
                    addProductToOrder(mOrder, mProduct);
                }
            }
        });
        // Step is 0 here, which hides the fab and shows the close icon.
        notifyStackSizeChanged();

        // After recreation the screen returns to the list at step 0 with the overlay hidden, even
        // if a product was selected before; the saved product only refills the overlay view.
        if (savedInstanceState != null) {
            mOrder = savedInstanceState.getParcelable(STATE_ORDER);
            mOrderables = savedInstanceState.getParcelableArrayList(STATE_ORDERABLES);
            mProduct = savedInstanceState.getParcelable(STATE_PRODUCT);

            if (mProduct != null) {
                ProductItem.into(mCurrentProduct, mProduct, false);
            }
            mStackSize = 0;
            notifyStackSizeChanged();
            if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT) {
                mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            }
            mCurrentProduct.setVisibility(View.INVISIBLE);
            mFlipper.setAlpha(1);
            // Reuses the fetch callback with the saved list; a null saved list routes to the error
            // page, and the activity then closes.
            onOrderablesFetchEnd(mOrderables, null);
        } else {
            fetchOrderables();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_ORDER, mOrder);
        //noinspection unchecked
        outState.putParcelableArrayList(STATE_ORDERABLES, (ArrayList) mOrderables);
        outState.putParcelable(STATE_PRODUCT, mProduct);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    private void onBackPressed(boolean directFinish) {
        // Ignored while the overlay animates, so the step counter and the overlay's position can't
        // get out of step.
        if (mAnimatingSelection) return;

        // Set on every call so whichever path finally finishes the activity reports whether any
        // product was added.
        setResult(mProductAdded ? RESULT_OK : RESULT_CANCELED);

        // Steps back one page: from 1 the overlay flies back to its row and the list shows; from 2
        // the quantity page shows again. directFinish skips this and closes at once.
        if (mStackSize > 0 && !directFinish) {
            if (mStackSize == 1) {
                animateBackToItem();
                mStackSize--;
            } else if (mStackSize == 2) {
                if (mFlipper.getDisplayedChild() != FLIPPER_QUANTITY) {
                    mFlipper.setDisplayedChild(FLIPPER_QUANTITY);
                }
                mStackSize--;
            } else {
                mStackSize--;
            }
            notifyStackSizeChanged();
        } else {
            // On Lollipop and later the fab, flipper, overlay and toolbar collapse one after
            // another, 200 ms each, before the window transition; older versions just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // trigger a reverse animation
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.playSequentially(
                        getFabAnimatorSet(false),
                        ObjectAnimator.ofFloat(mFlipper, View.ALPHA, 0),
                        new AnimatorSetBuilder().together(
                                ObjectAnimator.ofFloat(mCurrentProduct, View.SCALE_X, 0),
                                ObjectAnimator.ofFloat(mCurrentProduct, View.SCALE_Y, 0)
                        ).build(),
                        ObjectAnimator.ofFloat(mToolbar, View.ALPHA, 0));
                set.setDuration(200);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Called only when the collapse sequence has ended, so the window's exit
                        // transition starts from the collapsed views.
                        ActivityCompat.finishAfterTransition(AddProductActivity.this);
                    }
                });
                set.start();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up/close button behaves exactly like the back key, including stepping back
        // through pages.
        onBackPressed();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private RevealTransition createRevealTransition() {
        // The end radius is the larger screen side plus a tenth of it by integer division: a 1920
        // px side gives 1920 + 192 = 2112.
        Point revealCenter = getIntent().getParcelableExtra(ARG_REVEAL_CENTER);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int endRadius = Math.max(dm.widthPixels, dm.heightPixels);
        endRadius = endRadius + endRadius / 10;
        RevealTransition reveal = new RevealTransition(revealCenter, 0, endRadius, 500);
        // Both the content container and the status bar background are revealed.
        reveal.addTarget(mContainer);
        reveal.addTarget(android.R.id.statusBarBackground);
        return reveal;
    }

    /**
     * Fades the toolbar in and then the flipper, 150 ms each, after the reveal ends or immediately
     * when no transition plays.
     */
    private void animateOtherViews() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playSequentially(
                ObjectAnimator.ofFloat(mToolbar, View.ALPHA, 1),
                ObjectAnimator.ofFloat(mFlipper, View.ALPHA, 1));
        set.setDuration(150);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAreOtherViewsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAreOtherViewsAnimating = false;
            }
        });
        set.start();
    }

    private void fetchOrderables() {

        // The progress page stays up until onOrderablesFetchEnd reports back through this
        // activity's OrderablesApiCallback.
        if (mFlipper.getDisplayedChild() != FLIPPER_PROGRESS) {
            mFlipper.setDisplayedChild(FLIPPER_PROGRESS);
        }
        SmartSchoolApi.getOrderables(mOrder.getOrderId(), this);
    }

    private void setUpToolbarAndTransitions(boolean transitionPlays) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionPlays) {
            RevealTransition reveal = createRevealTransition();
            getWindow().setEnterTransition(reveal);
            reveal.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    animateOtherViews();
                }
            });
        } else {
            animateOtherViews();
        }
    }

    private void setUpRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(AppContext.get());
        mRecyclerView.setLayoutManager(llm);
        mGuardManager = new RecyclerViewTouchGuardManager();
        mGuardManager.attachRecyclerView(mRecyclerView);

        // register scroll listener
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The toolbar fades linearly over the first toolbar height of list scroll: with a 168
            // px toolbar, an offset of 84 gives alpha 0.5, and 168 or more gives 0.
            float toolbarHeight = getResources()
                    .getDimension(R.dimen.abc_action_bar_default_height_material);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skipped during the entry fade so the animated alpha wins.
                if (mAreOtherViewsAnimating) return;
                float y = mRecyclerView.getOffsetY();
                if (y == 0) {
                    mToolbar.setAlpha(1);
                } else if (y <= toolbarHeight) {
                    mToolbar.setAlpha(1 - y / toolbarHeight);
                } else {
                    mToolbar.setAlpha(0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // onScrolled ignores dx and dy and reads the offset itself; this call just
                    // re-applies the alpha once scrolling stops.
                    onScrolled(recyclerView, recyclerView.getScrollX(), recyclerView.getScrollY());
                }
            }

        });
    }

    private void setUpCurrentProductView() {
        mCurrentProduct.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the overlay's resting position on the first layout pass and keeps it,
                // since the overlay is later moved with setX/setY; a position of exactly (0,0)
                // would be read again on each layout.
                if (mCurrentProductX == 0 && mCurrentProductY == 0) {
                    mCurrentProductX = mCurrentProduct.getX();
                    mCurrentProductY = mCurrentProduct.getY();
                }
            }
        });
    }

    private void setUpQuantityAndSizeViews() {
        mQuantitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based while quantity starts at 1: progress 0 shows 1, progress
                // 4 shows 5. addProductToOrder applies the same +1.
                mQuantityValue.setText("" + (progress + 1));
            }
        });
    }

    private void animateProductClick(final ProductsAdapter.ViewHolder holder, Product product) {

        // Only one selection at a time; the step is raised before the animation starts, so further
        // taps are ignored.
        if (mStackSize >= 1) return;
        mStackSize++;
        // mProduct was already set by onItemClick, so the fab icon shows whether a size step
        // follows.
        notifyStackSizeChanged();

        mSelectedItemViewHolder = holder;

        ProductItem.into(mCurrentProduct, product, false);

        // The row's window position is the animation's start point and also where
        // animateBackToItem returns the overlay.
        final int[] location = new int[2];
        holder.container.getLocationInWindow(location);
        mSelectedItemX = location[0];
        mSelectedItemY = location[1] - Utils.dpToPx(26);

        // Saved so animateBackToItem can restore the alpha the scroll listener had set.
        mLastToolbarAlpha = mToolbar.getAlpha();

        AnimatorSet set = new AnimatorSet();
        // The toolbar turns fully opaque and the list fades out while the overlay travels from the
        // row to its resting spot, 400 ms in all.
        set.playTogether(
                ObjectAnimator.ofFloat(mToolbar, View.ALPHA, 1),
                ObjectAnimator.ofFloat(mCurrentProduct, View.X, mSelectedItemX, mCurrentProductX),
                ObjectAnimator.ofFloat(mCurrentProduct, View.Y, mSelectedItemY, mCurrentProductY),
                ObjectAnimator.ofFloat(mRecyclerView, View.ALPHA, 0));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mGuardManager.setEnabled(true);
                mAnimatingSelection = true;
                // The overlay stands in for the row, so the real row is hidden while the overlay
                // moves.
                holder.itemView.setVisibility(View.INVISIBLE);
                mCurrentProduct.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The row is shown briefly while the flipper switches to the quantity page; 400 ms
                // later it is hidden again, the list gets full alpha back behind the page, and
                // back presses are accepted again.
                holder.itemView.setVisibility(View.VISIBLE);
                if (mFlipper.getDisplayedChild() != FLIPPER_QUANTITY) {
                    mFlipper.setDisplayedChild(FLIPPER_QUANTITY);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimatingSelection = false;
                        holder.itemView.setVisibility(View.INVISIBLE);
                        mRecyclerView.setAlpha(1);
                        mFlipper.setLayoutAnimationListener(null);
                    }
                }, 400);
            }
        });
        set.start();
        // Reads mProduct, so the size seekbar range and the quantity reset are ready before the
        // quantity page appears.
        resetSliders();
    }

    private void animateBackToItem() {

        // The list page is shown first so the row the overlay lands on is on screen.
        if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT) {
            mFlipper.setDisplayedChild(FLIPPER_CONTENT);
        }

        AnimatorSet set = new AnimatorSet();
        // Reverses the selection animation and restores the toolbar alpha saved when the row was
        // tapped.
        set.playTogether(
                ObjectAnimator.ofFloat(mToolbar, View.ALPHA, mLastToolbarAlpha),
                ObjectAnimator.ofFloat(mCurrentProduct, View.X, mCurrentProductX, mSelectedItemX),
                ObjectAnimator.ofFloat(mCurrentProduct, View.Y, mCurrentProductY, mSelectedItemY));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimatingSelection = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mGuardManager.setEnabled(false);
                mAnimatingSelection = false;
                // Hands the row back: real view visible, overlay hidden and parked at the row's
                // position.
                mSelectedItemViewHolder.itemView.setVisibility(View.VISIBLE);
                mCurrentProduct.setVisibility(View.INVISIBLE);
                mCurrentProduct.setX(mSelectedItemX);
                mCurrentProduct.setY(mSelectedItemY);
            }
        });
        set.start();
    }

    /**
     * At step 1 the fab shows a chevron when a size page follows and a check otherwise; step 2
     * always shows a check. The early returns for a missing fab or product also skip the
     * visibility and navigation icon updates below.
     */
    private void notifyStackSizeChanged() {
        if (mStackSize == 1) {
            if (mNext == null || mProduct == null) return;
            mNext.setImageResource(mProduct.getSizes() != null ?
                    R.drawable.ic_chevron_right_grey600_24dp :
                    R.drawable.ic_check_grey600_24dp);
        }
        if (mStackSize == 2) {
            if (mNext == null) return;
            mNext.setImageResource(R.drawable.ic_check_grey600_24dp);
        }

        if (mStackSize != 1 && mStackSize != 2) {
            // At step 0 the fab shrinks away and the navigation icon becomes a close, since back
            // would finish.
            showFab(false);
            mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);

        } else {
            showFab(true);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    private void showFab(boolean show) {
        getFabAnimatorSet(show).start();
    }

    /**
     * Returned unstarted so onBackPressed can chain it into its exit sequence; showFab starts it
     * directly.
     */
    private AnimatorSet getFabAnimatorSet(boolean show) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(mNext, View.SCALE_X, show ? 1 : 0),
                ObjectAnimator.ofFloat(mNext, View.SCALE_Y, show ? 1 : 0));
        set.setDuration(200);
        return set;
    }

    private void resetSliders() {

        // For a product with sizes the seekbar spans every index of getSizes: three sizes give max
        // 2. The label shows the size at the current progress, starting with the first. Without
        // sizes the label is emptied, and that empty text is what addProductToOrder sends as the
        // size.
        if (mProduct != null && mProduct.getSizes() != null) {
            mSizeSeekBar.setMax(mProduct.getSizes().length - 1);
            mSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mSizeValue.setText(mProduct.getSizes()[progress]);
                }
            });
            mSizeValue.setText(mProduct.getSizes()[0]);
        } else {
            mSizeValue.setText("");
        }

        // Quantity goes back to progress 0, shown as 1.
        mQuantitySeekBar.setProgress(0);
    }

    private void addProductToOrder(Order order, final Product product) {
        // Logs and returns without touching the fab.
        if (order == null || product == null) {
            Log.e(TAG, "Order or Product can't be null");
            return;
        }

        // The fab is disabled and hidden while the request runs; end() re-enables it whichever way
        // the call finishes.
        mNext.setEnabled(false);
        Snackbar.make(mContainer, getString(R.string.info_adding_x, product.getName()), Snackbar.LENGTH_LONG).show();
        showFab(false);

        // Quantity is the seekbar progress plus one; the size is read from the label text, empty
        // for products without sizes.
        SmartSchoolApi.addProductToOrder(order.getOrderId(), product.getProductId(),
                mQuantitySeekBar.getProgress() + 1,
                mSizeValue.getText().toString(),
                new retrofit.Callback<Success>() {
                    @Override
                    public void success(Success success, Response response) {
                        // A missing body or isSuccess false counts as a failure, the same as a
                        // network error.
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

                    void success() {
                        Snackbar.make(mContainer, getString(R.string.info_added_x, product.getName()), Snackbar.LENGTH_LONG).show();
                        // Steps back to the list: once from the quantity page, and twice for a
                        // sized product, which can only be added from the size page. The first
                        // call there only switches pages and leaves mAnimatingSelection false, so
                        // the second one still runs.
                        onBackPressed();
                        if (product.getSizes() != null) {
                            onBackPressed();
                        }
                        resetSliders();
                        // The row is removed 400 ms later, the length of the return animation, so
                        // the overlay lands before the row disappears; an emptied list switches to
                        // the no-items page.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The index is taken before removal because notifyItemRemoved
                                // needs the old position.
                                int index = mOrderables.indexOf(product);
                                mOrderables.remove(product);
                                mAdapter.notifyItemRemoved(index);
                                if (mOrderables.size() == 0 && mFlipper.getDisplayedChild() != FLIPPER_NO_ITEMS) {
                                    mFlipper.setDisplayedChild(FLIPPER_NO_ITEMS);
                                }
                            }
                        }, 400);
                        // Makes every later exit report RESULT_OK.
                        mProductAdded = true;
                        end();
                    }

                    void fail() {
                        Snackbar.make(mContainer, getString(R.string.error_couldnt_add_x, product.getName()), Snackbar.LENGTH_LONG).show();
                        // On failure the user stays on the same page and the fab comes back so the
                        // add can be retried.
                        showFab(true);
                        end();
                    }

                    void end() {
                        mNext.setEnabled(true);
                    }
                });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, Object object, int position) {
        // Stored before animating because notifyStackSizeChanged and resetSliders, called from
        // animateProductClick, read mProduct.
        mProduct = (Product) object;
        animateProductClick((ProductsAdapter.ViewHolder) holder, (Product) object);
    }

    @Override
    public void onOrderablesFetchEnd(List<Product> orderables, RetrofitError error) {
        // Any non-null list, including an empty one, counts as success; null goes to the error
        // path whatever the error is.
        if (orderables != null) {
            onOrderablesFetchSucceed(orderables);
        } else {
            onOrderablesFetchFail(error);
        }
    }

    public void onOrderablesFetchSucceed(List<Product> orderables) {
        if (orderables != null) {
            // The adapter is created only for a non-empty list; an empty one shows the no-items
            // page.
            mOrderables = orderables;
            if (orderables.size() != 0) {
                mAdapter = new ProductsAdapter(mRecyclerView, orderables, this, false, false, null);
                mRecyclerView.setAdapter(mAdapter);
                if (mFlipper.getDisplayedChild() != FLIPPER_CONTENT) {
                    mFlipper.setDisplayedChild(FLIPPER_CONTENT);
                }
            } else if (mFlipper.getDisplayedChild() != FLIPPER_NO_ITEMS) {
                mFlipper.setDisplayedChild(FLIPPER_NO_ITEMS);
            }

        }
    }

    public void onOrderablesFetchFail(RetrofitError error) {
        // Shows the error page, then after 2 seconds closes directly, bypassing step handling; the
        // result still reflects mProductAdded.
        if (mFlipper.getDisplayedChild() != FLIPPER_ERROR) {
            mFlipper.setDisplayedChild(FLIPPER_ERROR);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed(true);
            }
        }, 2000);
    }
}
