package ba.bosnasema.smartschool.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves horizontal drags to its children (the dashboard's news pager):
 * once a gesture has moved sideways more than it moved down, beyond the touch slop, it is no
 * longer intercepted until the next ACTION_DOWN.
 */
public class VerticalOnlySwipeRefreshLayout extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mHorizontalDrag;

    public VerticalOnlySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalOnlySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                // Once sideways, the rest of the gesture stays with the child.
                if (mHorizontalDrag || (dx > mTouchSlop && dx > dy)) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
