/*
 * Runs a looping alpha pulse on a view. getBreatheAnimator builds the animator once and caches it
 * in the view's tag, so start and stop calls on the same view share one instance. Starting passes
 * true to setVisibleIf, and stopping passes false after cancelling.
 */
package com.jalberio.im.component.utils.extension;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import app.res2.ResourceIds;

import com.jalberio.im.component.commonui.interpolator.BreatheInterpolator;

import org.jetbrains.annotations.NotNull;

public abstract class BreatheAnimationUtils {


    /**
     * Passes true to setVisibleIf even when it returns the cached animator, so fetching the
     * animator alone already changes visibility.
     */
    public static final ValueAnimator getBreatheAnimator(@NotNull View view) {
        ComponentExtKt.setVisibleIf(view, Boolean.TRUE);

        Object tag = view.getTag(ResourceIds.view_tag_breathe_anim);
        ValueAnimator result;
        if (tag instanceof ValueAnimator) {
            result = (ValueAnimator) tag;
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.5F, 1.0F);
            animator.setDuration(1000L);
            animator.setInterpolator(new BreatheInterpolator());
            // Alpha pulses between 0.5 and 1.0 every second until
            // cancelled.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            view.setTag(ResourceIds.view_tag_breathe_anim, animator);
            result = animator;
        }

        return result;
    }

    public static final void startBreatheAnimation(@NotNull View view) {
        ValueAnimator animator = getBreatheAnimator(view);
        startAnimatorIfIdle(animator);
    }

    public static final void startAnimatorIfIdle(@NotNull ValueAnimator animator) {
        // Both checks are needed. An animator with a start delay is started but not yet running,
        // and calling start again would restart it.
        if (!animator.isRunning() && !animator.isStarted()) {
            animator.start();
        }
    }

    public static final void stopBreatheAnimation(@NotNull View view) {
        Object tag = view.getTag(ResourceIds.view_tag_breathe_anim);
        ObjectAnimator animator;
        if (tag instanceof ObjectAnimator) {
            animator = (ObjectAnimator) tag;
        } else {
            animator = null;
        }

        if (animator != null) {
            // Cancelling leaves the view at whatever alpha the pulse had reached, because
            // ObjectAnimator.cancel does not reset the property.
            if (animator.isRunning()) {
                animator.cancel();
            }
        }

        ComponentExtKt.setVisibleIf(view, Boolean.FALSE);
    }
}
