/*
 * Adjusts the space creation screen's scroll view as the keyboard animates. As an apply-insets
 * listener it stores navigation bar and keyboard heights in LoginRepository and consumes the
 * insets. During an animation, onStart snapshots those heights, and each onProgress turns the
 * deferred-minus-persistent inset difference into a horizontal translation and a bottom padding,
 * updating KeyBoardHelper.isKeyboardExpanding. onEnd scrolls the focused field's anchor into view
 * unless the last progress step was a collapse. latestTranslationY and caseState carry state
 * between calls.
 */
package com.jalberio.im.component.universe.insets

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.universe.fragment.SpaceCreateFragment
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.extension.getDp
import timber.log.Timber
import unnamed.LoginRepository
import kotlin.math.abs

class UniverseCreateInsetsAnimationCallback(
    private val fragment: SpaceCreateFragment,
    val persistentInsetTypes: Int,
    val deferredInsetTypes: Int,
    dispatchMode: Int = DISPATCH_MODE_STOP
) : WindowInsetsAnimationCompat.Callback(dispatchMode),
    OnApplyWindowInsetsListener {
    private var view: View? = null
    private var deferredInsets = false
    private lateinit var lastWindowInsets: WindowInsetsCompat
    /**
     * Signed offset from the previous onProgress call, compared with the current one to tell
     * growth from shrink.
     */
    private var latestTranslationY = 0f
    /**
     * Padding threshold set in onStart from 90.getDp(); onProgress compares offset magnitudes
     * against it.
     */
    private var distanceToBottom = 0
    /**
     * onEnd skips scrolling only when this is 2, and the value persists until a later onProgress
     * changes it.
     */
    private var caseState = 0//0未知, 1键盘上升, 2键盘下降
    private var keyboardOriginalHeight = 0
    private var navigationBarHeight = 0

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        // Snapshot the stored height so the steady-state check in onProgress uses one value for
        // the whole animation.
        keyboardOriginalHeight = LoginRepository.keyboardHeight
        navigationBarHeight = LoginRepository.navigationBarHeight
        distanceToBottom = 90.getDp()
        return super.onStart(animation, bounds)
    }

    init {
        // The AND is nonzero when any type flag is in both masks, and construction then throws.
        if ((persistentInsetTypes and deferredInsetTypes) != 0) {
            throw IllegalArgumentException(
                "persistentInsetTypes and deferredInsetTypes can not contain any" +
                        " of  same WindowInsetsCompat.Type values"
            )
        }
    }

    /**
     * [runningAnimations] 正在执行的动画,可能有多个
     */
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        val typesInset: Insets = insets.getInsets(deferredInsetTypes)
        val otherInset: Insets = insets.getInsets(persistentInsetTypes)
        // Calculate the difference between the two types of inset
        val diff: Insets =
            Insets.subtract(typesInset, otherInset).let {
                // Clamp each side at zero, e.g. deferred bottom 800 minus persistent bottom 120
                // gives bottom 680, so diff.top - diff.bottom is -680.
                Insets.max(
                    it,
                    Insets.NONE
                )
            }
        fragment.scroll.translationX = (diff.left - diff.right).toFloat()
        // Vertical part of the difference, used as the keyboard offset
        val currentTranslationY: Float = (diff.top - diff.bottom).toFloat()
        // A steady full keyboard height means not expanding and a steady zero counts as expanding;
        // otherwise it is expanding when the magnitude grew, e.g. 300 after 200.
        if (abs(currentTranslationY) == keyboardOriginalHeight.toFloat() && currentTranslationY == latestTranslationY) {
            KeyBoardHelper.isKeyboardExpanding = false
        } else if (abs(currentTranslationY) == 0f && currentTranslationY == latestTranslationY) {
            KeyBoardHelper.isKeyboardExpanding = true
        } else {
            KeyBoardHelper.isKeyboardExpanding =
                abs(currentTranslationY) - abs(latestTranslationY) > 0
        }
        latestTranslationY = currentTranslationY
        if (abs(currentTranslationY) > 0 && KeyBoardHelper.isKeyboardExpanding) {
            //键盘弹出
            caseState = 1
            Timber.d("case 1 nextContainer.translationY[${fragment.nextContainer.translationY}], translationY[${currentTranslationY}], distanceToBottom[${distanceToBottom}]")
            // While expanding, padding changes only at or above the threshold; below it the
            // previous padding stays.
            if (abs(currentTranslationY) >= abs(distanceToBottom)){
                fragment.scroll.setPadding(0, 0, 0, abs(currentTranslationY).toInt())
            }
        } else if (!KeyBoardHelper.isKeyboardExpanding) {
            //键盘收起
            caseState = 2
            Timber.d("case 2 nextContainer.translationY[${fragment.nextContainer.translationY}], translationY[${currentTranslationY}], distanceToBottom[${distanceToBottom}]")
            if (abs(currentTranslationY) >= abs(distanceToBottom)){
                fragment.scroll.setPadding(0, 0, 0, abs(currentTranslationY).toInt())
            } else {
                // While collapsing below the threshold, e.g. offset 150 against 270, padding is
                // cleared.
                fragment.scroll.setPadding(0, 0, 0, 0)
            }
        }
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // post queues the smooth scroll to run later on the UI thread instead of inside this
        // callback.
        if (caseState != 2){
            if (fragment.nameEdit.isFocused){
                fragment.scroll.post {
                    fragment.scroll.smoothScrollTo(0, fragment.nameAnchor.top)
                }
            } else if (fragment.descEdit.isFocused){
                fragment.scroll.post {
                    fragment.scroll.smoothScrollTo(0, fragment.descAnchor.top)
                }
            } else if (fragment.announceEdit.isFocused){
                fragment.scroll.post {
                    fragment.scroll.smoothScrollTo(0, fragment.annoAnchor.top)
                }
            }
        }
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        view = v
        lastWindowInsets = windowInsets

        // Keyboard height is stored as deferred bottom minus persistent bottom, e.g. 800 - 120 =
        // 680.
        LoginRepository.updatePreciseNavigationBarHeight(windowInsets.getInsets(persistentInsetTypes).bottom)
        LoginRepository.updatePreciseKeyboardHeight(
            windowInsets.getInsets(deferredInsetTypes).bottom - windowInsets.getInsets(
                persistentInsetTypes
            ).bottom
        )
        Timber.d("keyboard height [${LoginRepository.keyboardHeight}]")
        // CONSUMED keeps these insets from being dispatched on to child views.
        return WindowInsetsCompat.CONSUMED
    }
}
