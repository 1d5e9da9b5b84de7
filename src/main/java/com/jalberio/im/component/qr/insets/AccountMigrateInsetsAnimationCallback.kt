/*
 * Moves and fades parts of QrScanMigrateFragment as the on-screen keyboard slides in or out. As an
 * apply-insets listener, it records the navigation bar and keyboard heights in LoginRepository and
 * consumes the insets. As an animation callback, onStart reads those heights back together with
 * the fragment's layout gap. Each onProgress frame then works out the keyboard offset, records the
 * direction in KeyBoardHelper.isKeyboardExpanding, shifts migrateContainer and fades
 * userContainer. onEnd snaps the fade to fully shown or fully hidden, and the case field carries
 * the last direction branch from onProgress to onEnd.
 */
package com.jalberio.im.component.qr.insets

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.qr.fragment.QrScanMigrateFragment
import com.jalberio.im.component.utils.KeyBoardHelper
import kotlin.ranges.coerceIn
import timber.log.Timber
import unnamed.LoginRepository

class AccountMigrateInsetsAnimationCallback(
    private val fragment: QrScanMigrateFragment,
    @WindowInsetsCompat.Type.InsetsType val persistentInsetTypes: Int, @WindowInsetsCompat.Type.InsetsType val deferredInsetTypes: Int,
    @WindowInsetsAnimationCompat.Callback.DispatchMode dispatchMode: Int = DISPATCH_MODE_STOP,
) : WindowInsetsAnimationCompat.Callback(dispatchMode), OnApplyWindowInsetsListener {

    // persistent and deferred inset types must not overlap
    init {
        // onProgress subtracts the persistent insets from the deferred ones, so a type present in
        // both would cancel itself out.
        if (persistentInsetTypes and deferredInsetTypes != 0) {
            throw IllegalArgumentException("persistentInsetTypes and deferredInsetTypes can not contain any of " + " same WindowInsetsCompat.Type values")
        }
    }

    private var deferredInsets = false
    private var latestTranslationY = 0f

    private lateinit var view: View
    private lateinit var lastWindowInsets: WindowInsetsCompat

    private var keyboardOriginalHeight: Int = 0
    private var navigationBarHeight: Int = 0
    private var distanceToBottom: Int = 0
    private var case: Int = 0

    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        keyboardOriginalHeight = LoginRepository.keyboardHeight
        navigationBarHeight = LoginRepository.navigationBarHeight
        // The gap between the container's bottom and the top of the navigation bar, which is how
        // far the keyboard must rise before it reaches the container; for example, root bottom
        // 2000, container bottom 1600 and a 120 bar give 280.
        distanceToBottom = fragment.root.bottom - fragment.migrateContainer.bottom - navigationBarHeight
        return super.onStart(animation, bounds)
    }

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: List<WindowInsetsAnimationCompat?>): WindowInsetsCompat {
        // using insets to update views
        val deferred = insets.getInsets(deferredInsetTypes)
        val persistent = insets.getInsets(persistentInsetTypes)

        // The keyboard offset beyond the system bars, clamped at zero on each side; for example,
        // keyboard bottom 900 and system bars 120 give 780, so translationY below is -780.
        val justInsets = Insets.max(Insets.subtract(deferred, persistent), Insets.NONE)
        fragment.migrateContainer.translationX = (justInsets.left - justInsets.right).toFloat()


        val translationY = (justInsets.top - justInsets.bottom).toFloat()

        // Direction guess: at full height and unchanged since the last frame, the keyboard is
        // settled open and counts as not expanding; at zero and unchanged, it counts as expanding;
        // otherwise it is expanding exactly when the offset grew since the last frame.
        if (kotlin.math.abs(translationY) == keyboardOriginalHeight.toFloat() && translationY == latestTranslationY) {
            KeyBoardHelper.isKeyboardExpanding = false
        } else if (kotlin.math.abs(translationY) == 0f && translationY == latestTranslationY) {
            KeyBoardHelper.isKeyboardExpanding = true
        } else {
            KeyBoardHelper.isKeyboardExpanding =
                kotlin.math.abs(translationY) - kotlin.math.abs(latestTranslationY) > 0f
        }
        latestTranslationY = translationY

        // keyboard expanding: move the container up and fade out the user info
        if (kotlin.math.abs(translationY) > 0f && KeyBoardHelper.isKeyboardExpanding) {
            case = 1
            Timber.d("case 1 login.translationY[" + fragment.migrateContainer.translationY + "], translationY[" + translationY + "], distanceToBottom[" + distanceToBottom + "]")
            // The container moves only once the keyboard passes the gap. With the numbers above,
            // 780 ≥ 280 gives 280 - 780 = -500, which lifts the container's bottom from 1600 to
            // 1100, the keyboard's top at 2000 - 900.
            if (kotlin.math.abs(translationY) >= kotlin.math.abs(distanceToBottom)) {
                fragment.migrateContainer.translationY =
                    kotlin.math.abs(distanceToBottom) - kotlin.math.abs(translationY)
            }
            // The fade follows the keyboard's share of its full height: an offset of 390 out of
            // 780 gives alpha 0.5, and a fully open keyboard gives 0.
            fragment.userContainer.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )

            // keyboard collapsing: move the container back and fade in the user info
        } else if (!KeyBoardHelper.isKeyboardExpanding) {
            case = 2
            Timber.d("case 2 login.translationY[" + fragment.migrateContainer.translationY + "], translationY[" + translationY + "], distanceToBottom[" + distanceToBottom + "]")
            // While collapsing, the container follows the keyboard down and returns to zero once
            // the keyboard is below the gap.
            if (kotlin.math.abs(translationY) >= kotlin.math.abs(distanceToBottom)) {
                fragment.migrateContainer.translationY =
                    kotlin.math.abs(distanceToBottom) - kotlin.math.abs(translationY)

            } else {
                fragment.migrateContainer.translationY = 0f
            }
            fragment.userContainer.alpha =
                ((keyboardOriginalHeight - kotlin.math.abs(translationY)) / keyboardOriginalHeight).coerceIn(
                    0f,
                    1f,
                )
        }
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        // After the animation, the fade snaps to 1 if the last frame was collapsing and to 0
        // otherwise; the container's translation stays where the last frame left it.
        if (case == 2) {
            fragment.userContainer.alpha = 1f
        } else {
            fragment.userContainer.alpha = 0f
        }
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        view = v
        lastWindowInsets = windowInsets

        // The keyboard height is stored net of the navigation bar, which is the same subtraction
        // onProgress makes on each frame.
        LoginRepository.updatePreciseNavigationBarHeight(windowInsets.getInsets(persistentInsetTypes).bottom)
        LoginRepository.updatePreciseKeyboardHeight(windowInsets.getInsets(deferredInsetTypes).bottom - windowInsets.getInsets(persistentInsetTypes).bottom)
        Timber.d("keyboard height [" + LoginRepository.keyboardHeight + "]")
        // Returning CONSUMED stops these insets from reaching the root's child views.
        return WindowInsetsCompat.CONSUMED
    }
}
