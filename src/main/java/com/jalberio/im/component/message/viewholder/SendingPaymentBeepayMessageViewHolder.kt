/*
 * Binds an outgoing Beepay payment message as a card. The amount text is auto-sized, and the
 * category parsed from the transaction token picks the bubble fill colour and a card background
 * image. Each image is loaded through Glide with a placeholder of the same colour. The class is
 * open, so subclasses can extend this binding.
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
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.paymentAmountText
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.ResourceIds
import com.bumptech.glide.load.engine.DiskCacheStrategy

open class SendingPaymentBeepayMessageViewHolder(itemView: View, payload: Any?) : BaseSendingMessageViewHolder(itemView, payload) {

    val icon: ImageView = itemView.findViewById(ResourceIds.icon)
    val amount: TextView = itemView.findViewById(ResourceIds.amount)

    override fun onBind(data: Message) {
        super.onBind(data)
        // Any step of this chain may be null; the amount text is still set, and the category is
        // then parsed from a null token.
        val transaction = data.content?.dataComplexRaw?.complexData?.transaction
        // Turning auto-size off and then on again with defaults clears any earlier auto-size setup
        // on the reused view before the configuration below replaces it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(amount, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(amount, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // The text shrinks to fit between 12 and 21 dip in 2-dip steps, so the available sizes are
        // 12, 14, 16, 18 and 20; 21 is never reached.
        amount.setAutoSizeTextTypeUniformWithConfiguration(12, 21, 2, TypedValue.COMPLEX_UNIT_DIP)
        amount.text = paymentAmountText(data)
        // A null token is passed through to parseCategory; any category outside these four cases
        // clears the icon and gives the bubble the layout's colour.
        when(parseCategory(transaction?.token)){
            // Every branch requires bubble to be a ChatView, because the cast fails otherwise.
            // Each card branch loads a local drawable scaled to at most 238 by 130 dp, with no
            // disk caching and no fade.
            BeepayCategory.BTC -> {
                (bubble as ChatView).setFillColor(ColorIds.orange_f7931a)
                Glide.with(icon).load(DrawableIds.ic_msg_payment_btc_card_bg)
                        .placeholder(ColorDrawable(getColorRes(ColorIds.orange_f7931a)))
                        .downsample(DownsampleStrategy.AT_MOST)
                        .override(238.dpToPx(), 130.dpToPx())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(icon)
            }
            // The same steps as the BTC branch, using the ETH colour and card.
            BeepayCategory.ETH -> {
                (bubble as ChatView).setFillColor(ColorIds.blue_4F79A1)
                Glide.with(icon).load(DrawableIds.ic_msg_payment_eth_card_bg)
                        .placeholder(ColorDrawable(getColorRes(ColorIds.blue_4F79A1)))
                        .downsample(DownsampleStrategy.AT_MOST)
                        .override(238.dpToPx(), 130.dpToPx())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(icon)
            }
            BeepayCategory.USDC -> {
                (bubble as ChatView).setFillColor(ColorIds.blue_4177C9)
                Glide.with(icon).load(DrawableIds.ic_msg_payment_usdc_card_bg)
                        .placeholder(ColorDrawable(getColorRes(ColorIds.blue_4177C9)))
                        .downsample(DownsampleStrategy.AT_MOST)
                        .override(238.dpToPx(), 130.dpToPx())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(icon)
            }
            BeepayCategory.USDT -> {
                (bubble as ChatView).setFillColor(ColorIds.green_26a17b)
                Glide.with(icon).load(DrawableIds.ic_msg_payment_usdt_card_bg)
                        .placeholder(ColorDrawable(getColorRes(ColorIds.green_26a17b)))
                        .downsample(DownsampleStrategy.AT_MOST)
                        .override(238.dpToPx(), 130.dpToPx())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(icon)
            }
            else -> {
                (bubble as ChatView).setFillColor(ColorIds.primary_main_bg_color)
                // Clearing the Glide request and then the drawable stops a pending card load from
                // an earlier bind from landing on this reused view.
                Glide.with(icon).clear(icon)
                icon.setImageDrawable(null)
            }
        }
    }
}
