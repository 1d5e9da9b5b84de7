/*
 * Shows a download indicator: a ring-shaped skirt background with a theme-coloured stroke, and an
 * arrow image that bobs up and down while a download runs. The init block inflates the binding and
 * prepares an oval stroke builder that is reused. applySkin fills in the theme colour and the
 * arrow image, then replays the last requested animation state, so re-theming restarts the bobbing
 * if it was on. updateAnimation records that state and replaces the animator. Detaching from the
 * window cancels it.
 */
package com.jalberio.im.component.translate.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import appcompat.widget.SkinCompatFrameLayout
import background.drawable.DrawableCreator
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setImageRes
import app.binding.CusLanguageDownloadBinding
import app.res2.ColorIds
import app.res2.DrawableIds

class LanguageDownloadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {
    lateinit var binding: CusLanguageDownloadBinding
    private var animator: ObjectAnimator? = null
    /**
     * Kept as a builder so that applySkin can rebuild the skirt drawable with a new stroke colour
     * on each skin change, keeping the same shape and width.
     */
    lateinit var skirtDrawableBuilder: DrawableCreator.Builder
    /**
     * The last state passed to updateAnimation; applySkin reads it to restore the animation after
     * re-theming.
     */
    private var animating = false

    init {
        // In the layout editor preview this is skipped, so the binding, the builder and the
        // animator are left unset there.
        if (!isInEditMode) {
            binding =
                CusLanguageDownloadBinding.inflate(
                    LayoutInflater.from(context),
                    this,
                    true
                )

            skirtDrawableBuilder =
                DrawableCreator.Builder()
                    .setShape(DrawableCreator.Shape.Oval)
                    .setStrokeWidth(1.5.dpToPx())

            // This animator on the view itself is never started here; the first
            // updateAnimation(true) cancels it and replaces it with one on the arrow.
            animator = ObjectAnimator.ofFloat(
                this,
                "translationY",
                -measuredHeight / 2f,
                measuredHeight / 2f
            ).apply {
                duration = 1000
                interpolator = AccelerateDecelerateInterpolator()
                // It loops without end, and each cycle jumps back to the start offset rather than
                // reversing.
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
        }
    }


    /**
     * With false, the loop is cancelled without resetting translationY. With true, a fresh
     * animator is built every time after the old one is cancelled, so repeated calls never stack
     * animations.
     */
    fun updateAnimation(anim: Boolean) {
        if (!anim) {
            animating = false
            animator?.cancel()
            return
        }

        animating = true

        val target = binding.arrow
        animator?.cancel()

        // Moves the arrow from 10dp above to 10dp below its layout position once per second; at 3x
        // density that is -30px to 30px.
        animator = ObjectAnimator.ofFloat(
            target,
            "translationY",
            -10.dpToPx().toFloat(),
            10.dpToPx().toFloat()
        ).apply {
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }

        animator?.start()
    }


    override fun applySkin() {
        super.applySkin()
        binding.skirt.background =
            skirtDrawableBuilder
                .setStrokeColor(ThemeUtils.resolveThemeColor(ColorIds.download_language_progress_color))
                .build()
        binding.arrow.setImageRes(
            DrawableIds.ic_download_language_arrow
        )
        // Re-applies the recorded state, so an arrow that was bobbing before the skin change keeps
        // bobbing.
        updateAnimation(animating)
    }


    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
