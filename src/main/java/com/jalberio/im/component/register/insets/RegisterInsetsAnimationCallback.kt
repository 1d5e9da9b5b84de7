/*
 * Moves and fades parts of RegisterActivity as the keyboard slides in or out. onStart reads the
 * keyboard and navigation bar heights from LoginRepository along with the layout gap below
 * registerContainer. Each onProgress frame shifts the container and applies the same fade to the
 * back button, head prompt and options, and onEnd resets the container and snaps those views to
 * fully shown or fully hidden. This class never sets KeyBoardHelper.isKeyboardExpanding but reads
 * whatever value the shared flag holds, and it registers no insets listener, so the heights it
 * uses are whatever LoginRepository last stored.
 */
package com.jalberio.im.component.register.insets

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.register.ui.RegisterActivity
import com.jalberio.im.component.utils.KeyBoardHelper
import kotlin.ranges.coerceIn
import timber.log.Timber
import unnamed.LoginRepository

class RegisterInsetsAnimationCallback(
    private val activity: RegisterActivity,
    @WindowInsetsCompat.Type.InsetsType val persistentInsetTypes: Int, @WindowInsetsCompat.Type.InsetsType val deferredInsetTypes: Int,
    @WindowInsetsAnimationCompat.Callback.DispatchMode dispatchMode: Int = DISPATCH_MODE_STOP,
) : WindowInsetsAnimationCompat.Callback(dispatchMode) {

    // persistent and deferred inset types must not overlap
    init {
        // require throws IllegalArgumentException when the two type masks share a bit, because
        // onProgress subtracts one set of insets from the other.
        require(persistentInsetTypes and deferredInsetTypes == 0) {
            ("persistentInsetTypes and deferredInsetTypes can not contain any of "
                    + " same WindowInsetsCompat.Type values")
        }
    }

    private var keyboardOriginalHeight: Int = 0
    private var navigationBarHeight: Int = 0
    private var distanceToBottom: Int = 0
    private var case: Int = 0


    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        keyboardOriginalHeight = LoginRepository.keyboardHeight
        navigationBarHeight = LoginRepository.navigationBarHeight
        // How far the keyboard must rise before it reaches the container, measured from the top of
        // the navigation bar; for example, root bottom 2000, container bottom 1700 and a 120 bar
        // give 180.
        distanceToBottom = activity.root.bottom - activity.registerContainer.bottom - navigationBarHeight
        return super.onStart(animation, bounds)
    }

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: List<WindowInsetsAnimationCompat?>): WindowInsetsCompat {
        // using insets to update views

        val deferred = insets.getInsets(deferredInsetTypes)
        val persistent = insets.getInsets(persistentInsetTypes)

        // The keyboard offset beyond the system bars, at least zero on each side; its bottom,
        // negated, becomes translationY.
        val justInsets = Insets.max(Insets.subtract(deferred, persistent), Insets.NONE)
        activity.registerContainer.translationX = (justInsets.left - justInsets.right).toFloat()

        val translationY = (justInsets.top - justInsets.bottom).toFloat()


        // keyboard expanding: move the container up and fade out the header views
        if (kotlin.math.abs(translationY) > 0f && KeyBoardHelper.isKeyboardExpanding) {
            case = 1
            Timber.d("case 1 register.translationY[" + activity.registerContainer.translationY + "], translationY[" + translationY + "], distanceToBottom[" + distanceToBottom + "]")
            // For example, an offset of 780 with a gap of 180 sets -600, moving the container's
            // bottom from 1700 to 1100, right on the keyboard's top.
            if (kotlin.math.abs(translationY) >= kotlin.math.abs(distanceToBottom)) {
                activity.registerContainer.translationY = kotlin.math.abs(distanceToBottom) - kotlin.math.abs(translationY)
            }
            // All three header views share one fade, (full height - offset) / full height clamped
            // to 0..1, so an offset of 0 gives 1 and the full keyboard gives 0.
            activity.back.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )

            activity.headPrompt.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )

            activity.options.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )

            // keyboard collapsing: move the container back and fade in the header views
        } else if (!KeyBoardHelper.isKeyboardExpanding) {
            case = 2
            Timber.d("case 2 login.translationY[" + activity.registerContainer.translationY + "], translationY[" + translationY + "], distanceToBottom[" + distanceToBottom + "]")
            // Collapsing mirrors the expanding shift and returns the container to rest once the
            // keyboard drops below the gap.
            if (kotlin.math.abs(translationY) >= kotlin.math.abs(distanceToBottom)) {
                activity.registerContainer.translationY = kotlin.math.abs(distanceToBottom) - kotlin.math.abs(translationY)

            } else {
                activity.registerContainer.translationY = 0f
            }
            activity.back.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )
            activity.headPrompt.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )

            activity.options.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )
        }

        return insets
    }


    /**
     * Both outcomes clear the container's translation. Case 2 then shows the header views and
     * enables the options, while any other case hides them and disables the options, so the
     * invisible options take no taps.
     */
    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (case == 2) {
            activity.registerContainer.translationX = 0f
            activity.registerContainer.translationY = 0f
            activity.back.alpha = 1f
            activity.headPrompt.alpha = 1f
            activity.options.alpha = 1f
            activity.options.isEnabled = true
        } else {
            Timber.d("case 1 onEnd view.translationY[" + activity.registerContainer.translationY + "]")
            activity.registerContainer.translationX = 0f
            activity.registerContainer.translationY = 0f
            activity.back.alpha = 0f
            activity.headPrompt.alpha = 0f
            activity.options.isEnabled = false
            activity.options.alpha = 0f
        }
    }
}
