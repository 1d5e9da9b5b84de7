/*
 * Lets the user pick a fast or a slow push mode on two cards and saves the choice when Next is
 * pressed. Setup reads the stored slow-mode flag to preselect a card and records at once that the
 * setting was presented. The click helpers keep selection and elevation in step, with the selected
 * card flat and the other raised. Next runs performRealNext, which writes the choice to
 * LoginRepository and SettingRepository in a lifecycle-bound coroutine and only then calls the
 * block set through setActionAfterNext.
 */
package com.jalberio.im.component.login.web3.view

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.PushModeSettingBinding
import app.res2.ColorIds
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.onSingleClick
import com.jalberio.im.component.utils.extension.dpToPx
import constraint.SkinCompatConstraintLayout
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class CusPushModeSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {
    lateinit var binding: PushModeSettingBinding
    /**
     * Elevation given to the unselected card; the selected card always sits at 0.
     */
    private var cardElevation = 3.dpToPx().toFloat();
    /**
     * Invoked after the choice is saved; nothing runs until setActionAfterNext supplies a block.
     */
    private var actionAfterNext : (() -> Unit)? = null
    init {
        if (!this.isInEditMode) {
            this.binding = PushModeSettingBinding.inflate(LayoutInflater.from(context), this)
            this.initView()
            this.initListener()
            // Marks the screen as presented as soon as the view is built, before any choice is
            // made. performRealNext later writes both fields again with a newer timestamp.
            this.saveConsent()
        }
    }

    private fun initListener() {
        with(binding) {
            fastContainer.setOnClickListener {
                selectFirstOption(binding, this@CusPushModeSettingView, it)
            }
            slowContainer.setOnClickListener {
                selectSecondOption(binding, this@CusPushModeSettingView, it)
            }
            next.onSingleClick {
                runNextAction(this@CusPushModeSettingView)
            }
        }
    }

    private fun initView() {
        with(this.binding) {
            // 文字渐变色
            fastRecommend.let { tv ->
                val width = tv.paint.measureText(tv.text.toString())
                // The gradient runs diagonally from the text's top-left corner to its measured
                // width and text size. The three colours are spread evenly because no positions
                // are given, and REPEAT tiles the gradient beyond that box.
                val textShader = LinearGradient(
                    0F,
                    0F,
                    width,
                    tv.textSize,
                    intArrayOf(
                        Color.parseColor("#6284FF"),
                        Color.parseColor("#BE9EFF"),
                        Color.parseColor("#88C0FC")
                    ),
                    null,
                    Shader.TileMode.REPEAT
                )
                tv.paint.shader = textShader
            }
            val loginRepo = LoginRepository
            // Preselects from the stored flag: false selects the fast card and true selects the
            // slow one, so exactly one container starts selected.
            fastContainer.setSelected(!loginRepo.pushModeSettingSlowMode)
            slowContainer.setSelected(loginRepo.pushModeSettingSlowMode)
            // The shadow colour is set only where ExtensionRunner reports support; elsewhere the
            // default shadow remains.
            if (ExtensionRunner.supportsShadowColor()) {
                fastCard.outlineSpotShadowColor = ThemeUtils.getColor(ColorIds.black)
                slowCard.outlineSpotShadowColor = ThemeUtils.getColor(ColorIds.black)
            }
            // For example, a stored slow mode of false selects fast, so fastCard gets 0 and
            // slowCard gets cardElevation.
            if (fastContainer.isSelected) {
                fastCard.setCardElevation(0f)
                slowCard.setCardElevation(this@CusPushModeSettingView.cardElevation)
            } else {
                fastCard.setCardElevation(this@CusPushModeSettingView.cardElevation)
                slowCard.setCardElevation(0f)
            }

        }
    }

    companion object {
        /**
         * Receives the view as ctx to read its private cardElevation. Each helper selects exactly
         * one container and mirrors that choice on the cards' elevation.
         */
        private fun selectFirstOption(
            binding: PushModeSettingBinding,
            ctx: CusPushModeSettingView,
            v: View?
        ) {
            binding.run {
                fastContainer.setSelected(true)
                slowContainer.setSelected(false)
                fastCard.setCardElevation(0f)
                slowCard.setCardElevation(ctx.cardElevation)
            }

        }

        private fun selectSecondOption(
            binding: PushModeSettingBinding,
            ctx: CusPushModeSettingView,
            v: View?
        ) {
            binding.run {
                fastContainer.setSelected(false)
                slowContainer.setSelected(true)
                fastCard.setCardElevation(ctx.cardElevation)
                slowCard.setCardElevation(0f)
            }
        }

        private fun runNextAction(ctx: CusPushModeSettingView) {
            ctx.performRealNext()
        }
    }

    fun saveConsent() {
        val loginRepo = LoginRepository
        loginRepo.pushModeSettingPresented = true
        loginRepo.pushModeSettingPresentedTimestamp = System.currentTimeMillis()

    }

    fun performRealNext(): Job {
        // first() throws NoSuchElementException when no context in the wrapper chain is a
        // LifecycleOwner, so the view must sit under such a screen.
        return with(binding) {
            // The screen, found through the view's context also where that is a dialog's themed
            // wrapper of it. The job is cancelled with the screen's lifecycle.
            return@with generateSequence(this@CusPushModeSettingView.context) { (it as? ContextWrapper)?.baseContext }
                .filterIsInstance<LifecycleOwner>().first().lifecycleScope.launch(
                Dispatchers.Main,
            ) {
                // Returns without saving anything when AppStatusManager reports that the process
                // was killed.
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    val repo = LoginRepository
                    repo.pushModeSettingPresented = true
                    repo.pushModeSettingPresentedTimestamp = System.currentTimeMillis()
                    // Both stores come from the same flag. With fast selected, slow mode becomes
                    // false and setPushConfig receives true; with slow selected, the reverse
                    // holds.
                    repo.pushModeSettingSlowMode = !fastContainer.isSelected
                    SettingRepository.setPushConfig(fastContainer.isSelected)
                    // Reached only if the writes above did not throw. A failure is logged instead,
                    // and the block is skipped.
                    this@CusPushModeSettingView.actionAfterNext?.let{next ->
                        next.invoke()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    fun setButtonText(text :String){
        this.binding?.let {b ->
            b.next.text = text;
        }
    }

    /**
     * Replaces any earlier block, so only the latest one runs after a successful save.
     */
    fun setActionAfterNext(block: () -> Unit) {
        this.actionAfterNext = block
    }
}
