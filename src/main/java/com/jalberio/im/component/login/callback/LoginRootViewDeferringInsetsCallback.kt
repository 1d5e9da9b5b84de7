package com.jalberio.im.component.login.callback

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.utils.KeyBoardHelper
import unnamed.LoginRepository

/**
 * Applies window insets as padding on the view, holds back the deferred types between onPrepare()
 * and onEnd(), and records bar height, keyboard height and keyboard direction.
 */
class LoginRootViewDeferringInsetsCallback(
    @WindowInsetsCompat.Type.InsetsType val persistentInsetTypes: Int,
    @WindowInsetsCompat.Type.InsetsType val deferredInsetTypes: Int
) : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE),
    OnApplyWindowInsetsListener {
    init {
        require(persistentInsetTypes and deferredInsetTypes == 0) {
            "persistentInsetTypes and deferredInsetTypes can not contain any of " +
                    " same WindowInsetsCompat.Type values"
        }
    }

    private var view: View? = null
    private var lastWindowInsets: WindowInsetsCompat? = null
    private var deferredInsets = false
    private var keyboardOriginalHeight = 0
    private var latestTranslationY = 0f

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Store the view and insets for us in onEnd() below
        view = v
        lastWindowInsets = windowInsets

        // When we're not currently deferring insets, we apply the persistent insets
        // immediately so that our layout is ready as soon as possible
        val types = if (deferredInsets) persistentInsetTypes
        else persistentInsetTypes or deferredInsetTypes
        LoginRepository.updatePreciseNavigationBarHeight(windowInsets.getInsets(persistentInsetTypes).bottom)
        // The stored keyboard height excludes the navigation bar, e.g. deferred bottom 900 and
        // persistent bottom 100 give 800.
        LoginRepository.updatePreciseKeyboardHeight(windowInsets.getInsets(deferredInsetTypes).bottom - windowInsets.getInsets(persistentInsetTypes).bottom)
        val typeInsets = windowInsets.getInsets(types)
        v.setPadding(typeInsets.left, typeInsets.top, typeInsets.right, typeInsets.bottom)
        // Returning CONSUMED stops child views from applying these insets again.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        // We defer any WindowInsets in between onPrepare() and onEnd()
        if (animation.typeMask and deferredInsetTypes != 0) {
            deferredInsets = true
        }
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        // Read once per animation; this is the value recorded in onApplyWindowInsets().
        val preciseKeyboardHeight = LoginRepository.keyboardHeight
        keyboardOriginalHeight = preciseKeyboardHeight

        return super.onStart(animation, bounds)
    }

    /**
     * Progression callback. Tracks whether the keyboard is expanding or collapsing from the
     * change of the deferred insets between frames.
     */
    override fun onProgress(insets: WindowInsetsCompat, runningAnims: List<WindowInsetsAnimationCompat>): WindowInsetsCompat {

        val deferredInsets = insets.getInsets(deferredInsetTypes)
        val persistentInsets = insets.getInsets(persistentInsetTypes)
        val diff = Insets.max(Insets.subtract(deferredInsets, persistentInsets), Insets.NONE)
        val translationY = (diff.top - diff.bottom).toFloat()
        // Two equal frames at full keyboard height mark collapsing, two at zero mark expanding;
        // otherwise a growing magnitude, e.g. 200 then 350, means expanding.
        if (Math.abs(translationY) == keyboardOriginalHeight.toFloat() && translationY == latestTranslationY) {
            // 软键盘收起
            KeyBoardHelper.isKeyboardExpanding = false
        } else if (Math.abs(translationY) == 0f && translationY == latestTranslationY) {
            // 软键盘展开
            KeyBoardHelper.isKeyboardExpanding = true
        } else {
            KeyBoardHelper.isKeyboardExpanding = Math.abs(translationY) - Math.abs(latestTranslationY) > 0
        }
        // Kept for comparison with the next frame.
        latestTranslationY = translationY
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // When the animation ends, we clear the deferred flag,
        // and dispatch any DecorView insets which we may have ignored dispatching
        // up until now
        if (deferredInsets && animation.typeMask and deferredInsetTypes != 0) {
            deferredInsets = false

            // Manually re-dispatch the last insets received
            lastWindowInsets?.let { lastInsets ->
                view?.let { v ->
                    ViewCompat.dispatchApplyWindowInsets(v, lastInsets)
                }
            }
        }
    }

}
