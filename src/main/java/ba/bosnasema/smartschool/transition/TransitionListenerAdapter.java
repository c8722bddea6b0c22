package ba.bosnasema.smartschool.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Transition.TransitionListener whose methods all do nothing, so callers override only the
 * events they need. The framework's own adapter exists only from API 26.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TransitionListenerAdapter implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
