/*
 * Binds an incoming chat row that shares a link along with a name, a description and an icon, and
 * locks the link text while the chat is in multi-select mode. onBind passes the link view to
 * bindHyperLinkMessage, fills the name and description from the hyperlink text data, rounds the
 * button and avatar, and ends with bindUniverseIcon. toggleSelectState derives every interaction
 * flag of the link text from the activity's isMultiChosenMode.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.res2.ResourceIds
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.bindUniverseIcon
import com.jalberio.im.component.utils.extension.bindHyperLinkMessage
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf

open class IncomingUnivLinkShareMessageViewHolder(
    itemView: View,
    payload: Any?
) : BaseIncomingMessageViewHolder(itemView, payload) {
    val textLink = itemView.findViewById<LinkTextView>(ResourceIds.tv_msg_univ_link_share_link)
    val nameUniverse: TextView = itemView.findViewById(ResourceIds.tv_msg_univ_link_share_name)
    val avatarUniverse: ImageView = itemView.findViewById(ResourceIds.iv_msg_univ_link_share_avatar)
    val subName: TextView = itemView.findViewById(ResourceIds.tv_msg_univ_link_share_sub_name)
    val desc = itemView.findViewById<TextView>(ResourceIds.tv_msg_item_univ_action_desc_detail)
    val space = itemView.findViewById<TextView>(ResourceIds.iv_msg_univ_link_share_view_button)

    var mSelectableTextHelper: SelectTextHelper? = null

    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        bindHyperLinkMessage(activity, textLink, data)

        // The name is cleared first, so a reused holder never keeps an earlier message's name when
        // this message has none.
        nameUniverse.text = ""
        if (!data.content?.dataHyperLink?.textData?.name.isNullOrEmpty()) {
            nameUniverse.text = data.content?.dataHyperLink?.textData?.name
        }

        desc.text = data.content?.dataHyperLink?.textData?.desc
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        space.setRoundCornerOutline(dpToPx(4))
        avatarUniverse.setRoundCornerOutline(dpToPx(8))
        // Runs after the name text is set, and receives the name view as well as the avatar.
        bindUniverseIcon(activity, avatarUniverse, nameUniverse, data)
    }

    override fun toggleSelectState(data: Message) {
        super.toggleSelectState(data)
        val activity = itemView.context as ChatActivity
        // In multi-select mode the link text can't be selected, clicked, focused or long-clicked;
        // leaving the mode turns all five back on.
        textLink.isDisableSelect = activity.isMultiChosenMode
        textLink.isDisableClick = activity.isMultiChosenMode
        textLink.isFocusable = !activity.isMultiChosenMode
        textLink.isClickable = !activity.isMultiChosenMode
        textLink.isLongClickable = !activity.isMultiChosenMode
    }
}
