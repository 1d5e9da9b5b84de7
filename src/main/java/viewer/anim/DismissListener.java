/*
 * Transition listener that sets the shared ViewerAnimator transitioning flag while a transition
 * runs. When the transition ends, it clears the flag and dismisses the given dialog fragment.
 */
package viewer.anim;

import androidx.fragment.app.DialogFragment;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

public final class DismissListener extends TransitionListenerAdapter {

    public final DialogFragment fragment;

    public DismissListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        ViewerAnimator.instance.setTransitioning(true);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        ViewerAnimator.instance.setTransitioning(false);

        // Allowing state loss keeps the dismiss from throwing if the transition ends after the
        // fragment's state was saved.
        this.fragment.dismissAllowingStateLoss();
    }
}
