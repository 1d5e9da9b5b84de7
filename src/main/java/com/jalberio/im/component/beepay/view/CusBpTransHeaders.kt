/*
 * Draws the header at the top of a transaction detail. A one-way group shows the coin logo with an
 * action icon for withdraw, refund and deposit. A two-way group is used for payments and holds the
 * counterparty's avatar. updateIcons chooses the group and its icons from the transaction action.
 * setAvatar loads the avatar image only for payment actions and leaves other actions untouched.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.BeepayTransHeaderBinding
import app.res2.ColorIds
import app.res2.DrawableIds
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.BeepayTransCategory
import com.jalberio.im.component.utils.extension.applyColorOrDrawableRes
import com.jalberio.im.component.utils.extension.loadAvatarByPeerId
import com.jalberio.im.component.utils.extension.loadAvatarByUid
import com.jalberio.im.component.utils.extension.setCategoryIcon
import com.jalberio.im.component.utils.extension.setVisibleIf
import constraint.SkinCompatConstraintLayout

/**
 *  @name      头像、图标
 */
class CusBpTransHeaders @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {
    var binding =
        BeepayTransHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // This applies a background colour resource to the avatar view at construction. setAvatar
        // later loads an image into the same view.
        binding.avatarPayment.applyColorOrDrawableRes(ColorIds.primary_main_bg_color)
    }

    /**
     *  根据交易类型设置图标
     */
    fun updateIcons(transAction: BeepayTransCategory, category: BeepayCategory) {
        // Only the one-way cases set the logo and action icon. The payment cases change group
        // visibility alone and leave those icons as they were.
        when (transAction) {
            BeepayTransCategory.WITHDRAW -> {
                binding.groupOneWay.setVisibleIf(true)
                binding.groupTwoWay.setVisibleIf(false)
                binding.logoOneWay.setCategoryIcon(category)
                binding.actionIconOneWay.applyColorOrDrawableRes(DrawableIds.ic_beepay_withdraw)
            }
            BeepayTransCategory.REFUND -> {
                binding.groupOneWay.setVisibleIf(true)
                binding.groupTwoWay.setVisibleIf(false)
                binding.logoOneWay.setCategoryIcon(category)
                // REFUND uses the same deposit icon as DEPOSIT and differs from it only by its
                // enum case.
                binding.actionIconOneWay.applyColorOrDrawableRes(DrawableIds.ic_beepay_deposit)
            }
            BeepayTransCategory.DEPOSIT -> {
                binding.groupOneWay.setVisibleIf(true)
                binding.groupTwoWay.setVisibleIf(false)
                binding.logoOneWay.setCategoryIcon(category)
                binding.actionIconOneWay.applyColorOrDrawableRes(DrawableIds.ic_beepay_deposit)
            }
            BeepayTransCategory.PAYMENT_PAY -> {
                binding.groupOneWay.setVisibleIf(false)
                binding.groupTwoWay.setVisibleIf(true)
            }
            BeepayTransCategory.PAYMENT_RECEIVE -> {
                binding.groupOneWay.setVisibleIf(false)
                binding.groupTwoWay.setVisibleIf(true)
            }
        }
    }

    /**
     *  支付类交易显示对方头像
     */
    fun setAvatar(transAction: BeepayTransCategory, uid: String?, peerId: Int) {
        // A null uid returns before anything else, even when peerId is positive. For example, uid
        // null with peerId 5 loads nothing and keeps the avatar's current visibility.
        if (uid == null) {
            return
        }
        if (transAction == BeepayTransCategory.PAYMENT_PAY || transAction == BeepayTransCategory.PAYMENT_RECEIVE) {
            binding.avatarPayment.setVisibleIf(true)
            // A positive peerId wins over the uid. For example, peerId 12 loads by peer id, while
            // 0 or a negative value falls back to the uid.
            if (peerId > 0) {
                binding.avatarPayment.loadAvatarByPeerId(peerId)
            } else {
                binding.avatarPayment.loadAvatarByUid(uid)
            }
        }
    }
}
