package ba.bosnasema.smartschool.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Blocks every touch on an attached RecyclerView while enabled: no taps reach its rows and it does
 * not scroll. Disabled by default.
 */
public class RecyclerViewTouchGuardManager {

    private boolean mEnabled;

    /**
     * Intercepting takes the gesture away from the rows and from the list's own scrolling.
     */
    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return mEnabled;
        }
    };

    public void attachRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(mTouchListener);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
