/*
 * Shows Product objects in swipeable item_product rows for the advrecyclerview swipe manager, with
 * ProductItem filling each row's views. Within this adapter, products are removed only by
 * onPerformAfterSwipeReaction. It is reached either from a finished horizontal swipe, via the
 * remove reaction from onSwipeItem, or from the optional popup menu's remove action after a
 * slide-out animation. It deletes the product from the shared list, notifies the RecyclerView and
 * reports the removed product and its old position through Callbacks. Row clicks go to an
 * AdvancedItemClickListener with the product looked up at click time.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.models.Product;
import ba.bosnasema.smartschool.widget.AdvancedItemClickListener;
import ba.bosnasema.smartschool.widget.ProductItem;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder>
        implements LegacySwipeableItemAdapter<ProductsAdapter.ViewHolder> {

    /**
     * Called after the product is already gone from the list and notifyItemRemoved has run, with
     * the index the product had before removal.
     */
    public interface Callbacks {
        void onItemRemoved(Product item, int position);
    }

    /**
     * During a swipe the library translates the view returned by getSwipeableContainerView, which
     * here is item_product_container.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder {
        public View container;
        public ImageView image;
        public TextView name;
        public TextView size;
        public TextView price;
        public TextView quantity;
        public View equals;
        public TextView total;
        public View menu;

        public ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.item_product_container);
            image = (ImageView) v.findViewById(R.id.item_product_image);
            name = (TextView) v.findViewById(R.id.item_product_name);
            size = (TextView) v.findViewById(R.id.item_product_size);
            price = (TextView) v.findViewById(R.id.item_product_price);
            quantity = (TextView) v.findViewById(R.id.item_product_quantity);
            equals = v.findViewById(R.id.item_product_equals_sign);
            total = (TextView) v.findViewById(R.id.item_product_total_price);
            menu = v.findViewById(R.id.item_product_menu);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }

    private RecyclerView mRecyclerView;
    private List<Product> mDataset;
    private AdvancedItemClickListener mClickListener;
    private int mLastPosition;
    /**
     * When false, no popup menu is built, so swipes are the only way to remove a row.
     */
    private boolean mShowMenu;
    private Callbacks mCallbacks;

    public ProductsAdapter(RecyclerView recyclerView,
                           List<Product> dataset,
                           AdvancedItemClickListener listener,
                           boolean hasStableIds,
                           boolean showMenu,
                           Callbacks callbacks) {
        mRecyclerView = recyclerView;
        mDataset = dataset;
        mClickListener = listener;
        mShowMenu = showMenu;
        mCallbacks = callbacks;
        // RecyclerView rejects setHasStableIds once the adapter has observers, so it is set here
        // before the adapter can be attached. When true, getItemId must give each product a
        // distinct id.
        setHasStableIds(hasStableIds);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        if (mClickListener != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index looked up at click time, since earlier removals shift positions. A row
                    // being removed has none, and the tap is ignored.
                    int index = mRecyclerView.getChildAdapterPosition(v);
                    if (index != RecyclerView.NO_POSITION) {
                        mClickListener.onItemClick(holder, mDataset.get(index), index);
                    }
                }
            });
        }
        return holder;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // ProductItem.into writes the product into the holder's views and also receives mShowMenu.
        ProductItem.into(holder, mDataset.get(position), mShowMenu);

        if (mShowMenu) {
            // A new PopupMenu and menu-button listener are created on every bind and replace the
            // previous bind's, so the popup acts on this holder.
            final PopupMenu popup = new PopupMenu(mRecyclerView.getContext(), holder.menu);
            popup.getMenuInflater().inflate(R.menu.menu_product_item, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_remove) {

                        // Slides the whole row left by its own width over 200 ms before the item
                        // is removed; for example, a 1080 px wide row ends at translationX -1080.
                        holder.itemView.animate()
                                .translationX(-holder.itemView.getWidth())
                                .setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // the bound position is stale once earlier items were removed
                                        int currentPosition = holder.getAdapterPosition();
                                        if (currentPosition != RecyclerView.NO_POSITION) {
                                            // Passes a result that onSwipeItem accepts and
                                            // the remove reaction, the only one that removes it.
                                            onPerformAfterSwipeReaction(holder, currentPosition, SwipeableItemConstants.RESULT_SWIPED_RIGHT, SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM);
                                        }
                                        // prevent to flash in
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After another 200 ms the width is added back,
                                                // -1080 + 1080 = 0, so the view the holder keeps for
                                                // reuse is no longer offset off screen.
                                                holder.itemView.setTranslationX(holder.itemView
                                                        .getTranslationX() + holder.itemView
                                                        .getWidth());
                                            }
                                        }, 200);
                                    }
                                }).start();
                    }
                    // Returns true for every menu item, including items other than remove, marking
                    // the click as handled.
                    return true;
                }
            });
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.show();
                }
            });
        }

        // Animates the whole itemView, while swipes move only the inner container.
        animate(holder.itemView, position);
    }

    private void animate(View view, int position) {
        if (position > mLastPosition) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.scale_up_from_center);
            view.startAnimation(animation);
            mLastPosition = position;
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach the adapter's rows only once
     * it is notified.
     */
    public List<Product> getDataset() {
        return mDataset;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids off, this falls back to the default RecyclerView.NO_ID.
        return hasStableIds() ? mDataset.get(position).getItemId() : super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // Every row may be swiped both left and right, wherever the touch starts.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int result) {
        // Sets a transparent background whatever the swipe direction or result.
        holder.itemView.setBackgroundColor(mRecyclerView.getResources()
                .getColor(android.R.color.transparent));
    }

    @Override
    public int onSwipeItem(ViewHolder holder, int position, int result) {
        boolean accepted;
        // Only left and right swipes are accepted, with the remove reaction; others get the default.
        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                accepted = true;
                break;
            default:
                accepted = false;
                break;
        }

        return accepted ? SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM : SwipeableItemConstants.AFTER_SWIPE_REACTION_DEFAULT;
    }

    @Override
    public void onPerformAfterSwipeReaction(ViewHolder holder, int position, int result,
                                            int reaction) {
        // Reactions other than remove leave the list and the adapter untouched.
        if (reaction == SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM) {
            // Read before removal so the callback still receives the removed Product. Calling
            // notifyItemRemoved after the removal keeps the RecyclerView's count equal to
            // mDataset.size().
            Product item = mDataset.get(position);
            mDataset.remove(position);
            notifyItemRemoved(position);

            if (mCallbacks != null) {
                mCallbacks.onItemRemoved(item, position);
            }
        }
    }
}
