/*
 * Binds an incoming chat row that shows a shared feed card: title, description, owner line, avatar
 * and a rounded header image. onBind fills the title and description from the message's hyperlink
 * text data, then hands all the card views and the message to handleMsgFeedShareInfoLinkNew.
 * updateFeedCard repeats the description and header steps without the base bind, then sets the
 * owner name, title, header and avatar itself. Both methods cast the item view's context to
 * ChatActivity, so any other context fails the cast.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import app.res2.DrawableIds
import app.res2.ResourceIds
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.handleMsgFeedShareInfoLinkNew
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.component.utils.extension.setCreatedBy
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf

import com.bumptech.glide.load.engine.DiskCacheStrategy

open class IncomingUnivFeedShareMessageViewHolder(
    itemView: View,
    payload: Any?,
) : BaseIncomingMessageViewHolder(itemView, payload) {
    val nameUniverse: TextView = itemView.findViewById(ResourceIds.tv_msg_item_space_feed_name)
    val avatarUniverse: ImageView = itemView.findViewById(ResourceIds.iv_msg_univ_feed_share_avatar)
    val headBg = itemView.findViewById<ImageView>(ResourceIds.iv_msg_univ_feed_share_head_bg)
    val ownerName = itemView.findViewById<TextView>(ResourceIds.tv_msg_item_space_feed_owner_name)
    val desc = itemView.findViewById<TextView>(ResourceIds.tv_msg_item_space_feed_desc)

    /**
     * The base bind runs first, and the title and description are set before the helper gets the
     * views, so anything the helper writes to them comes after these values.
     */
    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity

        nameUniverse.text = data.content?.dataHyperLink?.textData?.name
        desc.text = data.content?.dataHyperLink?.textData?.desc
        // The description's visibility follows its text, with null and empty treated alike.
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        // Header corners are rounded to 8dp on every bind, in both onBind and updateFeedCard.
        headBg.setRoundCornerOutline(dpToPx(8))

        activity.handleMsgFeedShareInfoLinkNew(nameUniverse, ownerName, avatarUniverse, headBg, data)
    }

    /**
     * Re-binds the card from newer data. The owner name, title and header image set below come
     * after handleMsgFeedShareInfoLinkNew, so they replace whatever that helper put in those views.
     */
    fun updateFeedCard(data: Message) {
        // Unlike onBind, the base class bind is not run here, so only this card's own views
        // change.
        val activity = itemView.context as ChatActivity
        desc.text = data.content?.dataHyperLink?.textData?.desc
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        headBg.setRoundCornerOutline(dpToPx(8))
        activity.handleMsgFeedShareInfoLinkNew(nameUniverse, ownerName, avatarUniverse, headBg, data)

        // All three values come from the same hyperlink data, and a null anywhere in the chain
        // gives null rather than an exception.
        val ownerNameStr = data.content?.dataHyperLink?.textData?.nameOwner
        val name = data.content?.dataHyperLink?.textData?.name
        val cover = data.content?.dataHyperLink?.greeting
        ownerName.setCreatedBy(ownerNameStr)
        nameUniverse.text = name
        // The greeting wallpaper serves as the card's header background
        Glide.with(activity).load(ContactGreetingWallpaper(cover ?: ""))
            .placeholder(ThemeUtils.getThemeDrawable(DrawableIds.layer_feed_bg_default_gray))
            .error(ThemeUtils.getThemeDrawable(DrawableIds.layer_feed_bg_default_gray))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(headBg)

        // The avatar is loaded from the same greeting value that feeds the header.
        avatarUniverse.loadImage(cover)
    }

}
