/*
 * Binds an incoming payment message into a card-style bubble. The amount text is auto-sized, the
 * tip gets a fixed receive-payment string, and the transaction token picks both the card
 * background image and the bubble fill colour. parseCategory maps the token to one of four
 * categories or to anything else. Each known category loads its drawable through Glide with a
 * solid placeholder in the bubble's colour. The fallback branch cancels any Glide load and drops
 * the drawable, so a reused holder does not keep an earlier card.
 */
package com.jalberio.im.component.message.viewholder

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.jalberio.im.component.commonui.bubble.ChatView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.displayText
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.resolveColor
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.parseCategory

import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.ResourceIds
import app.res2.StringResourceIds

open class IncomingPaymentBeepayMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    /**
     * Views are looked up once, when the holder is built from the inflated item view, and are
     * reused on every bind.
     */
    val amount: TextView = itemView.findViewById<TextView>(ResourceIds.amount)
    val icon: ImageView = itemView.findViewById<ImageView>(ResourceIds.icon)

    val tip: TextView = itemView.findViewById(ResourceIds.tip)

    /**
     * The base binding runs first; the amount, tip, icon and bubble colour set below then
     * overwrite what the layout provides.
     */
    override fun onBind(data: Message) {
        super.onBind(data)
        // Any null along this chain gives a null token, which takes the fallback branch below.
        val crypto = data.content?.dataComplexRaw?.complexData?.transaction
        // Reset auto-sizing, then size the amount uniformly between 12dp and 21dp in 2dp steps
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            amount,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            amount,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        )
        // The uniform preset sizes run from 12 in steps of 2 while they stay at or under 21,
        // giving 12, 14, 16, 18 and 20 dp, so 21 itself is never chosen.
        amount.setAutoSizeTextTypeUniformWithConfiguration(12, 21, 2, TypedValue.COMPLEX_UNIT_DIP)
        amount.text = data.displayText()
        tip.text = StringResourceIds.RECEIVE_PAYMENT_NOTIFICATION.getStringOrEmpty()
        // For a null transaction or any category besides these four, the icon is cleared and the
        // bubble fill goes back to the layout's colour.
        when (parseCategory(crypto?.token)) {
            // Each card decodes at most 238×130 dp, because AT_MOST only shrinks to fit that box.
            // It is not cached on disk and is shown without a crossfade.
            BeepayCategory.BTC -> {
                Glide.with(itemView.context)
                    .load(DrawableIds.ic_msg_payment_btc_card_bg)
                    .placeholder(ColorDrawable(ColorIds.orange_f7931a.resolveColor()))
                    .downsample(DownsampleStrategy.AT_MOST).override(238.dpToPx(), 130.dpToPx())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(icon)
                (bubble as ChatView).setFillColor(ColorIds.orange_f7931a)
            }

            // The placeholder colour matches the fill set here, so the card area already looks
            // coloured while the drawable is decoding.
            BeepayCategory.ETH -> {
                (bubble as ChatView).setFillColor(ColorIds.blue_4F79A1)
                Glide.with(itemView.context)
                    .load(DrawableIds.ic_msg_payment_eth_card_bg)
                    .placeholder(ColorDrawable(ColorIds.blue_4F79A1.resolveColor()))
                    .downsample(DownsampleStrategy.AT_MOST).override(238.dpToPx(), 130.dpToPx())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(icon)
            }

            BeepayCategory.USDC -> {
                (bubble as ChatView).setFillColor(ColorIds.blue_4177C9)
                Glide.with(itemView.context)
                    .load(DrawableIds.ic_msg_payment_usdc_card_bg)
                    .placeholder(ColorDrawable(ColorIds.blue_4177C9.resolveColor()))
                    .downsample(DownsampleStrategy.AT_MOST).override(238.dpToPx(), 130.dpToPx())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(icon)
            }

            BeepayCategory.USDT -> {
                (bubble as ChatView).setFillColor(ColorIds.green_26a17b)
                Glide.with(itemView.context)
                    .load(DrawableIds.ic_msg_payment_usdt_card_bg)
                    .placeholder(ColorDrawable(ColorIds.green_26a17b.resolveColor()))
                    .downsample(DownsampleStrategy.AT_MOST).override(238.dpToPx(), 130.dpToPx())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .into(icon)
            }

            else -> {
                (bubble as ChatView).setFillColor(ColorIds.primary_main_bg_color)
                // Clearing first cancels a pending load from an earlier bind, which could
                // otherwise finish later and put a card back into the icon.
                Glide.with(itemView.context).clear(icon)
                icon.setImageDrawable(null)
            }
        }
    }

}
