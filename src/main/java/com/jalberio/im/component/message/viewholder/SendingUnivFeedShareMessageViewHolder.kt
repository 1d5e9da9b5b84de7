/*
 * Binds a shared-feed card in a chat message row from the message's hyperlink text data, filling
 * title, description, owner name, avatar and header image. Both onBind and updateFeedCard set the
 * description, round the header image and hand the four card views plus the message to the
 * activity's handleMsgFeedShareInfoLinkNew. updateFeedCard then writes the owner name, title,
 * header image and avatar again from that same message. Both methods cast the item view's context
 * to ChatActivity, so the row must be inflated under that activity.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.handleMsgFeedShareInfoLinkNew
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.drawable
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.setCreatedBy
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.res2.DrawableIds
import app.res2.ResourceIds

open class SendingUnivFeedShareMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView,payload) {

    val nameUniverse: TextView

    init {
        nameUniverse = itemView.findViewById(ResourceIds.tv_msg_item_space_feed_name)
    }

    val avatarUniverse: ImageView = itemView.findViewById(ResourceIds.iv_msg_univ_feed_share_avatar)
    val ownerName: TextView = itemView.findViewById(ResourceIds.tv_msg_item_space_feed_owner_name)
    val headBg: ImageView = itemView.findViewById(ResourceIds.iv_msg_univ_feed_share_head_bg)
    val desc: TextView = itemView.findViewById(ResourceIds.tv_msg_item_space_feed_desc)

    /**
     * The title is written before handleMsgFeedShareInfoLinkNew gets nameUniverse, so anything
     * that helper writes to the title replaces this value.
     */
    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        nameUniverse.text = data.content?.dataHyperLink?.textData?.name

        desc.text = data.content?.dataHyperLink?.textData?.desc
        // Shown only when the description has text, so a null or empty desc hides it. This runs on
        // every bind, so a reused row does not keep the last message's visibility.
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        headBg.setRoundCornerOutline(8.dpToPx())
        activity.handleMsgFeedShareInfoLinkNew(nameUniverse, ownerName, avatarUniverse, headBg, data)
    }

    /**
     * Refreshes the card of an already bound row. Unlike onBind it skips super.onBind, so only the
     * card views change.
     */
    fun updateFeedCard(data: Message) {
        val activity = itemView.context as ChatActivity
        desc.text = data.content?.dataHyperLink?.textData?.desc
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        headBg.setRoundCornerOutline(8.dpToPx())
        activity.handleMsgFeedShareInfoLinkNew(nameUniverse, ownerName, avatarUniverse, headBg, data)
        // These are read after handleMsgFeedShareInfoLinkNew, so the owner name, title and image below are the
        // last values written to those views.
        val nameOwner = data.content?.dataHyperLink?.textData?.nameOwner
        val nameFeed = data.content?.dataHyperLink?.textData?.name
        val greeting = data.content?.dataHyperLink?.greeting

        ownerName.setCreatedBy(nameOwner)
        nameUniverse.text = nameFeed
        // A null greeting is passed as an empty string, so Glide always gets a non-null model. The
        // gray layer drawable is given to both placeholder and error.
        Glide.with(activity)
            .load(ContactGreetingWallpaper(greeting ?: ""))
            .placeholder(DrawableIds.layer_feed_bg_default_gray.drawable())
            .error(DrawableIds.layer_feed_bg_default_gray.drawable())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(headBg)
        // The avatar gets the same greeting value, unwrapped and possibly null, through loadImage.
        avatarUniverse.loadImage(greeting)
    }
}
