package ba.bosnasema.smartschool.transition;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * Visibility transition that reveals appearing views with a circle growing from a point, and
 * hides disappearing views with the same circle shrinking back to it.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RevealTransition extends Visibility {

    private final Point mCenter;
    private final int mStartRadius;
    private final int mEndRadius;

    /**
     * @param center      centre of the circle in window coordinates
     * @param startRadius radius of the circle when the view is hidden
     * @param endRadius   radius of the circle when the view is fully shown
     * @param duration    length of the reveal in milliseconds
     */
    public RevealTransition(Point center, int startRadius, int endRadius, long duration) {
        mCenter = center;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        setDuration(duration);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                             TransitionValues endValues) {
        return createReveal(view, mStartRadius, mEndRadius);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                                TransitionValues endValues) {
        return createReveal(view, mEndRadius, mStartRadius);
    }

    /**
     * The centre is given in window coordinates, so it is moved into the view's own coordinates.
     */
    private Animator createReveal(View view, int fromRadius, int toRadius) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return ViewAnimationUtils.createCircularReveal(view, mCenter.x - location[0],
                mCenter.y - location[1], fromRadius, toRadius);
    }
}
