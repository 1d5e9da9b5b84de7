/*
 * Shows an upload indicator whose arrow moves repeatedly from 10dp below to 10dp above its resting
 * place, over an oval outlined background. The arrow animator is built in init and started by a
 * posted call. setAnimating then pauses or resumes it, and detaching from the window pauses it.
 * applySkin colours the ring with the theme's primary colour and sets the arrow image.
 */
package com.jalberio.im.component.chat.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import appcompat.widget.SkinCompatFrameLayout
import background.drawable.DrawableCreator
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setDrawableRes
import app.binding.ChatFileUploadingBinding
import app.res2.ColorIds
import app.res2.DrawableIds

class ChatFileUploadingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {
    lateinit var binding: ChatFileUploadingBinding
    lateinit var skirtDrawableBuilder: DrawableCreator.Builder

    private var animating = false
    private var animator: ObjectAnimator? = null

    init {
        // Nothing is inflated in the layout editor preview, so binding and the builder stay
        // uninitialized there.
        if (!isInEditMode) {
            binding = ChatFileUploadingBinding.inflate(LayoutInflater.from(context), this, true)

            skirtDrawableBuilder = DrawableCreator.Builder().setShape(DrawableCreator.Shape.Oval).setStrokeWidth(1.5.dpToPx())

            val duration = 1000L
            val offset = 10
            // Runs from +10dp to -10dp in one second, then jumps back to the start (RESTART)
            // rather than reversing, with no end.
            animator = ObjectAnimator.ofFloat(binding.arrow, "translationY", offset.dpToPx().toFloat(), -offset.dpToPx().toFloat()).apply {
                this.duration = duration
                this.interpolator = AccelerateDecelerateInterpolator()
                this.repeatCount = ValueAnimator.INFINITE
                this.repeatMode  = ValueAnimator.RESTART
            }

            // Posted so the animation starts only once the view is attached and the queued call
            // runs.
            binding.arrow.post {
                animator?.start()
            }
        }
    }

    override fun applySkin() {
        super.applySkin()
        // The builder is shared, so each skin change only swaps the stroke colour; the oval shape
        // and the 1.5dp stroke were set once in init.
        binding.skirt.background = skirtDrawableBuilder.setStrokeColor(ThemeUtils.getColor(ColorIds.primary_color)).build()
        setDrawableRes(binding.arrow, DrawableIds.ic_download_language_arrow)
    }

    /**
     * Resume acts only on a paused animator and pause only on a running one, so repeated calls
     * with the same value do nothing more.
     */
    fun setAnimating(anim: Boolean) {
        if (anim) {
            animating = true
            if (animator?.isPaused == true) {
                animator?.resume()
            }
        } else {
            animating = false
            if (animator?.isRunning == true) {
                animator?.pause()
            }
        }
    }

    override fun onDetachedFromWindow() {
        setAnimating(false)
        super.onDetachedFromWindow()
    }
}
