/*
 * Shows a transaction's status: a coloured state label, the amount text, the coin name and an
 * optional counterparty name. bindState writes all of these in one call. setLoading only toggles
 * the loading container, the name's visibility flag and the name skeleton's breathing animation.
 * The three states differ only in the state label's text and colour; the amount and coin are
 * filled the same way in each.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.BeepayTransStateBinding
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.BeepayTransCategory
import com.jalberio.im.component.utils.extension.BeepayTransState
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.signAmount
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import constraint.SkinCompatConstraintLayout

/**
 *  交易记录状态显示View
 */
class CusBpTransState @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {
    var binding =
        BeepayTransStateBinding.inflate(LayoutInflater.from(context), this)

    init {
        // At construction the name is hidden and the name bone's animation is stopped, so nothing
        // animates until setLoading(true) is called.
        binding.targetName.setVisibleIf(false)
        BreatheAnimationUtils.stopBreatheAnimation(binding.nameBone)
    }

    fun setLoading(loading: Boolean) {
        // The two branches mirror each other. Each call flips the loading container, the name's
        // setInvisibleOrVisible flag and the bone animation together, so every setLoading(true)
        // needs a later setLoading(false) to stop the animation.
        if (loading) {
            binding.loadingContainer.setVisibleIf(true)
            binding.targetName.setInvisibleOrVisible(true)
            BreatheAnimationUtils.startBreatheAnimation(binding.nameBone)
        } else {
            binding.loadingContainer.setVisibleIf(false)
            binding.targetName.setInvisibleOrVisible(false)
            BreatheAnimationUtils.stopBreatheAnimation(binding.nameBone)
        }
    }

    fun bindState(
        stat: BeepayTransState,
        transAmount: String?,
        token: String?,
        action: BeepayTransCategory,
        sender: String?,
        targetNameStr: String,
        showTargetName: Boolean
    ) {
        // 显示交易对手名称
        binding.targetName.setVisibleIf(showTargetName)
        // The name text is set even when showTargetName is false, so the view always holds the
        // latest name.
        binding.targetName.text = targetNameStr
        // Only the state label changes per case. For example, DECLINED shows the FAILED string in
        // the red error colour, and IN_PROGRESS shows the orange colour.
        when (stat) {
            BeepayTransState.IN_PROGRESS -> {
                binding.state.setTextColor(ThemeUtils.getColor(ColorIds.orange_ffab1c))
                binding.state.text = getStringOrEmpty(StringResourceIds.IN_PROGRESS)
                // The amount text comes from signAmount, which receives the action and sender
                // along with the raw amount.
                binding.amount.text = signAmount(action, transAmount, sender)
                binding.amount.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                // This shows the name of the BeepayCategory entry that parseCategory returns for
                // the token, not the raw token text.
                binding.cate.text = parseCategory(token).name
                binding.cate.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
            }
            BeepayTransState.COMPLETED -> {
                binding.state.setTextColor(ThemeUtils.getColor(ColorIds.green_2bcea0))
                binding.state.text = getStringOrEmpty(StringResourceIds.COMPLETED)
                binding.amount.text =
                    signAmount(action, transAmount, sender)
                binding.amount.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                binding.cate.text = parseCategory(token).name
                binding.cate.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
            }
            BeepayTransState.DECLINED -> {
                binding.state.setTextColor(ThemeUtils.getColor(ColorIds.red_error_f31629))
                binding.state.text = getStringOrEmpty(StringResourceIds.FAILED)
                binding.amount.text =
                    signAmount(action, transAmount, sender)
                binding.amount.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
                binding.cate.text = parseCategory(token).name
                binding.cate.setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
            }
        }
    }
}
