/*
 * Moves the register container and fades the head prompt in step with a window insets animation,
 * typically the keyboard. onStart reads the keyboard and navigation bar heights from
 * LoginRepository and measures the free space below the container, and onProgress then reads those
 * fields. onProgress turns the inset difference into a translation, moving the container only by
 * the part that exceeds that free space. It records which branch ran, and onEnd uses that record
 * to clear the translations and set the prompt fully visible or hidden.
 */
package com.jalberio.im.component.register.insets

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP
import androidx.core.view.WindowInsetsAnimationCompat.Callback.DispatchMode
import androidx.core.view.WindowInsetsCompat

import com.jalberio.im.component.login.ResetPasswordNewActivity
import com.jalberio.im.component.utils.KeyBoardHelper

import kotlin.math.abs
import kotlin.math.absoluteValue

import timber.log.Timber

import unnamed.LoginRepository

class ResetPasswordInsetsAnimationCallback(
    private var activity: ResetPasswordNewActivity,
    val persistentInsetTypes: Int,
    val deferredInsetTypes: Int,
    @DispatchMode dispatchMode: Int = DISPATCH_MODE_STOP
) : WindowInsetsAnimationCompat.Callback(dispatchMode) {

    private var keyboardOriginalHeight = 0
    private var distanceToBottom = 0
    private var navigationBarHeight = 0
    /**
     * The value is 0 until onProgress runs. It becomes 1 while expanding with a nonzero offset and
     * 2 while collapsing; onEnd handles every value except 2 the same way as 1.
     */
    private var animationCase = 0

    init {
        //
        // Validate that persistentInsetTypes & deferredInsetTypes don't have any
        // type in common
        //
        require(persistentInsetTypes and deferredInsetTypes == 0) {
            "persistentInsetTypes and deferredInsetTypes can not contain any" +
                    " of  same WindowInsetsCompat.Type values"
        }
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        keyboardOriginalHeight = LoginRepository.keyboardHeight
        navigationBarHeight = LoginRepository.navigationBarHeight
        // This is the gap between the container's bottom and the top of the navigation bar. For
        // example, a root bottom of 2000, a container bottom of 1500 and a bar of 100 give 400.
        distanceToBottom =
            activity.root.bottom - activity.registerContainer.bottom - navigationBarHeight
        return super.onStart(animation, bounds)
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        // First we get the insets which are potentially deferred
        val typesInset = insets.getInsets(deferredInsetTypes)
        // Then we get the persistent inset types
        val otherInset = insets.getInsets(persistentInsetTypes)

        // Now that we subtract the two insets, to calculate the difference. We also coerce
        // the insets to be positive.
        val diff = Insets.max(Insets.subtract(typesInset, otherInset), Insets.NONE)

        // The resulting `diff` insets contain the values for us to apply as a translation
        // to the view
        activity.registerContainer.translationX = (diff.left - diff.right).toFloat()

        // This is negative when the bottom inset is the larger one, as with a rising keyboard.
        val translationY = (diff.top - diff.bottom).toFloat()
        if (translationY.absoluteValue > 0 && KeyBoardHelper.isKeyboardExpanding) {
            animationCase = 1
            Timber.d("case 1 register.translationY[${activity.registerContainer.translationY}], translationY[$translationY], distanceToBottom[${distanceToBottom}]")
            // The container moves only after the inset passes the gap. A 600 inset with a 400 gap
            // gives 400 - 600 = -200, while smaller insets leave the current translation
            // untouched.
            if (abs(translationY) >= abs(distanceToBottom)) {
                activity.registerContainer.translationY =
                    abs(distanceToBottom) - abs(translationY)
            }
            // The alpha falls linearly with the inset. With an original height of 800 and an inset
            // of 400, (800 - 400) / 800 = 0.5, clamped to the range 0 to 1.
            activity.headPrompt.alpha =
                ((keyboardOriginalHeight - abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f
                )
        } else if (!KeyBoardHelper.isKeyboardExpanding) {
            animationCase = 2
            Timber.d("case 2 login.translationY[${activity.registerContainer.translationY}], translationY[$translationY], distanceToBottom[${distanceToBottom}]")
            // When collapsing, the container snaps back to 0 once the inset fits within the gap.
            activity.registerContainer.translationY =
                if (abs(translationY) >= abs(distanceToBottom)) {
                    abs(distanceToBottom) - abs(translationY)
                } else {
                    0f
                }
            activity.headPrompt.alpha =
                ((keyboardOriginalHeight - abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f
                )
        }
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // Only a collapse ends with the prompt visible; every other case ends with it hidden.
        if (animationCase == 2) {
            activity.registerContainer.translationX = 0f
            activity.registerContainer.translationY = 0f
            activity.headPrompt.alpha = 1f
        } else {
            Timber.d("case 1 onEnd view.translationY[${activity.registerContainer.translationY}]")
            activity.registerContainer.translationX = 0f
            activity.registerContainer.translationY = 0f
            activity.headPrompt.alpha = 0f
        }
    }
}
