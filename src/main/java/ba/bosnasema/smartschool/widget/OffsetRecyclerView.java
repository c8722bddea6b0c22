/*
 * A RecyclerView that makes its protected horizontal and vertical scroll offsets readable through
 * public getters.
 */
package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OffsetRecyclerView extends RecyclerView {

    public OffsetRecyclerView(Context context) {
        super(context);
    }

    public OffsetRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffsetRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Delegates to the layout manager, and gives 0 when none is set.
     */
    public int getOffsetX() {
        return super.computeHorizontalScrollOffset();
    }

    public int getOffsetY() {
        return super.computeVerticalScrollOffset();
    }
}
