/*
 * Moves the login container along with the keyboard inset animation and fades the welcome and
 * options views as the keyboard travels. onStart reads the keyboard and navigation bar heights
 * from LoginRepository and measures the free space below the container. onProgress translates the
 * container by the deferred insets not covered by persistent insets, choosing a branch from
 * KeyBoardHelper.isKeyboardExpanding. onEnd snaps the views to a final shown or hidden state.
 * Construction fails if the two type masks overlap.
 */
package com.jalberio.im.component.login.callback

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.utils.KeyBoardHelper
import timber.log.Timber
import unnamed.LoginRepository

class LoginInsetsAnimationCallback(
    private val activity: LoginNewActivity,
    @WindowInsetsCompat.Type.InsetsType val persistentInsetTypes: Int,
    @WindowInsetsCompat.Type.InsetsType val deferredInsetTypes: Int,
    dispatchMode: Int = WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP
):
        WindowInsetsAnimationCompat.Callback(dispatchMode) {
    init {
        // Require that there is no intersection between the sets of persistent and deferred
        // insets.
        require(persistentInsetTypes and deferredInsetTypes == 0) {
            "persistentInsetTypes and deferredInsetTypes can not contain any of " +
                    " same WindowInsetsCompat.Type values"
        }
    }

    /**
     * These values are captured in onStart and read by onProgress; case_ is only written,
     * recording which branch ran last.
     */
    private var keyboardOriginalHeight = 0
    private var navigationBarHeight = 0
    private var distanceToBottom = 0
    private var case_ = 0

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        val preciseKeyboardHeight = LoginRepository.keyboardHeight
        keyboardOriginalHeight = preciseKeyboardHeight
        navigationBarHeight = LoginRepository.navigationBarHeight
        // This is the free space under the container, minus the navigation bar: a root bottom of
        // 2000, a container bottom of 1500 and a bar of 100 give 400.
        distanceToBottom = activity.root.bottom - activity.loginContainer.bottom - navigationBarHeight
        return super.onStart(animation, bounds)
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {

        val deferredInsets = insets.getInsets(deferredInsetTypes)
        val persistentInsets = insets.getInsets(persistentInsetTypes)
        // Calculate the difference for the deferred insets, and subtract any persistent
        // insets; i.e. we only want this view to be translated to the portion of the
        // deferred insets that doesn't intersect with our persistent insets
        val diff = Insets.max(Insets.subtract(deferredInsets, persistentInsets), Insets.NONE)
        // The horizontal offset is the left inset minus the right inset of the difference, applied
        // on every frame.
        val translationX = (diff.left - diff.right).toFloat()
        activity.loginContainer.translationX = translationX
        // Calculate the amount of Y translation
        val translationY = (diff.top - diff.bottom).toFloat()

        // While the keyboard rises, the container moves only after the keyboard's travel exceeds
        // the free space below it.
        if (Math.abs(translationY) > 0 && KeyBoardHelper.isKeyboardExpanding) {
            case_ = 1
            Timber.d("case 1 login.translationY[${activity.loginContainer.translationY}], translationY[$translationY], distanceToBottom[$distanceToBottom]")
            if (Math.abs(translationY) >= Math.abs(distanceToBottom)) {
                // A negative value lifts the container: a distanceToBottom of 400 and a
                // translationY of -700 give 400 - 700 = -300.
                val toExporting = Math.abs(distanceToBottom) - Math.abs(translationY)
                activity.loginContainer.translationY = toExporting
            }
            certainAnimation(translationY)
        } else if (!KeyBoardHelper.isKeyboardExpanding) {
            case_ = 2
            Timber.d("case 2 login.translationY[${activity.loginContainer.translationY}], translationY[$translationY], distanceToBottom[$distanceToBottom]")
            if (Math.abs(translationY) >= Math.abs(distanceToBottom)) {
                val toExporting = Math.abs(distanceToBottom) - Math.abs(translationY)
                activity.loginContainer.translationY = toExporting
            }else{
                activity.loginContainer.translationY = 0f
            }
            certainAnimation(translationY)
        }
        // The insets are returned unchanged, so child views still receive them.
        return insets
    }

    /**
     * A zero translation at the end means the keyboard is closed, so the views are shown and
     * options are enabled. Otherwise the container's translation is reset and welcome and options
     * are hidden and disabled.
     */
    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // Just in case we didn't stop exactly at 0, reset the translation
        if (activity.loginContainer.translationY == 0f) {
            Timber.d("case 2 onEnd view.translationY[${activity.loginContainer.translationY}]")
            activity.welcome.alpha = 1f
            activity.options.alpha = 1f
            activity.options.isEnabled = true
        } else {
            Timber.d("case 1 onEnd view.translationY[${activity.loginContainer.translationY}]")
            activity.loginContainer.translationX = 0f
            activity.loginContainer.translationY = 0f
            activity.welcome.alpha = 0f
            activity.options.isEnabled = false
            activity.options.alpha = 0f
        }
    }

    private fun certainAnimation(translationY: Float) {
        // The fade is linear in the keyboard's travel: a height of 800 and a travel of 200 give
        // (800 - 200) / 800 = 0.75, clamped to the range 0 to 1.
        activity.welcome.alpha = ((keyboardOriginalHeight - Math.abs(translationY)) / keyboardOriginalHeight).coerceIn(0f, 1f)
        activity.options.alpha = ((keyboardOriginalHeight - Math.abs(translationY)) / keyboardOriginalHeight).coerceIn(0f, 1f)
    }
}
