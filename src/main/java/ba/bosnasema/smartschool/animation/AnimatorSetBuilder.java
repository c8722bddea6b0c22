/*
 * Fluent wrapper around a single AnimatorSet: each method forwards to that set and returns the
 * builder so calls can be chained, and build returns the same set that was configured rather than
 * a new one. Calling together or sequentially more than once configures the one set again, and
 * duration and interpolator apply to the set as a whole.
 */
package ba.bosnasema.smartschool.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

public class AnimatorSetBuilder {

    private AnimatorSet mAnimatorSet;


    public AnimatorSetBuilder() {
        mAnimatorSet = new AnimatorSet();
    }


    public AnimatorSetBuilder together(Animator... animators) {
        mAnimatorSet.playTogether(animators);
        return this;
    }

    public AnimatorSetBuilder sequentially(Animator... animators) {
        mAnimatorSet.playSequentially(animators);
        return this;
    }

    public AnimatorSetBuilder duration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public AnimatorSetBuilder interpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSetBuilder listener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public AnimatorSet build() {
        return mAnimatorSet;
    }
}
