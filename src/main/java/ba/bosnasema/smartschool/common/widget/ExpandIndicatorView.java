/*
 * Rotates an image to 180 degrees to show an expanded state and back to 0 for collapsed. Each
 * change animates over 350 ms, and a flag records the state that toggle reads to pick the other
 * one.
 */
package ba.bosnasema.smartschool.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExpandIndicatorView extends ImageView {

    private ObjectAnimator expandAnimator, collapseAnimator;
    private boolean expanded;

    public ExpandIndicatorView(Context context) {
        super(context);
        init();
    }

    public ExpandIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a single target value, the animator runs from whatever rotation the view has when
        // it starts, so a reversal partway through turns from the current angle.
        expandAnimator = ObjectAnimator.ofFloat(this, "rotation", 180);
        expandAnimator.setDuration(350);
        collapseAnimator = ObjectAnimator.ofFloat(this, "rotation", 0);
        collapseAnimator.setDuration(350);
    }

    public void toggle() {
        if (expanded) {
            setExpanded(false);
        } else {
            setExpanded(true);
        }
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            expandAnimator.start();
            this.expanded = true;
        }
        else {
            collapseAnimator.start();
            this.expanded = false;
        }
    }

}
