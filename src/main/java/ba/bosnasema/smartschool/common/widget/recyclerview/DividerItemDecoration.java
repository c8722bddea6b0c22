/*
 * getItemOffsets reserves space after each child, and onDraw paints the divider into that space;
 * the orientation picks the axis. Any orientation value other than VERTICAL is treated as
 * horizontal. The one-argument constructor needs CommonContext to be set before it runs.
 */
package ba.bosnasema.smartschool.common.widget.recyclerview;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ba.bosnasema.smartschool.common.content.CommonContext;

/**
 * Draws a divider after every item of a list laid out by a LinearLayoutManager: below each item
 * for {@link LinearLayoutManager#VERTICAL} (1), right of each item for
 * {@link LinearLayoutManager#HORIZONTAL} (0). Each item is offset by the divider's intrinsic height
 * or width to make room for it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;

    /**
     * Uses the theme's list divider ({@code android:listDivider}) of the application context.
     */
    public DividerItemDecoration(int orientation) {
        this(orientation, getDefaultDivider());
    }

    public DividerItemDecoration(int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
    }

    private static Drawable getDefaultDivider() {
        // Resolved against the context held by CommonContext. The TypedArray is recycled only
        // after the drawable has been taken out of it.
        TypedArray a = CommonContext.get().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        return divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            // Walks only the children currently laid out, not every adapter item. The last child
            // gets a divider too.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin and follows translationY, so the divider
                // moves with an animating row. For example, bottom 200, margin 8 and translation
                // 3.4 give top 211; with an intrinsic height of 2, the bounds run from 211 to 213.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Same rule sideways: right edge plus right margin plus the rounded translationX.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Reserves the divider's height below every item, the last one included; onDraw paints
            // into this space.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
