/*
 * Binds a sent message that shares a link to a universe: the link text, title, subtitle,
 * description, a button-like label and a rounded icon. onBind resets the title, colors all texts
 * with the main text color and styles the button each time, because rows are reused.
 * toggleSelectState keeps the link text from reacting while the chat is in multi-choice mode. Both
 * methods need ChatActivity as the item view's context.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.bindUniverseIcon
import com.jalberio.im.component.utils.extension.color
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.drawable
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.bindHyperLinkMessage
import app.res2.ColorIds
import app.res2.ResourceIds

open class SendingUnivLinkShareMessageViewHolder(itemView: View, payload: Any?) :
    BaseSendingMessageViewHolder(itemView,payload) {

    val textLink: LinkTextView
    val nameUniverse: TextView
    val avatarUniverse: ImageView
    val subName: TextView
    val desc: TextView
    val space: TextView
    private var mSelectableTextHelper: SelectTextHelper? = null

    init {
        textLink = itemView.findViewById(ResourceIds.tv_msg_univ_link_share_link)
        nameUniverse = itemView.findViewById(ResourceIds.tv_msg_univ_link_share_name)
        avatarUniverse = itemView.findViewById(ResourceIds.iv_msg_univ_link_share_avatar)
        subName = itemView.findViewById(ResourceIds.tv_msg_univ_link_share_sub_name)
        desc = itemView.findViewById(ResourceIds.tv_msg_item_univ_action_desc_detail)
        space = itemView.findViewById(ResourceIds.iv_msg_univ_link_share_view_button)
    }

    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        bindHyperLinkMessage(activity, textLink, data)
        nameUniverse.text = ""//for recycle
        // Only a non-empty name replaces the blank. A null or empty name therefore leaves the
        // title blank.
        if (!data.content?.dataHyperLink?.textData?.name.isNullOrEmpty()) {
            nameUniverse.text = data.content?.dataHyperLink?.textData?.name
        }
        // The title, subtitle, description and button label all get the same color on every bind.
        nameUniverse.setTextColor(ColorIds.black_main_text.color())
        subName.setTextColor(ColorIds.black_main_text.color())
        desc.text = data.content?.dataHyperLink?.textData?.desc
        desc.setVisibleIf(!desc.text.isNullOrEmpty())
        desc.setTextColor(ColorIds.black_main_text.color())
        space.setRoundCornerOutline(4.dpToPx())
        space.background = ColorIds.msg_list_item_right_community_share_btn_bg_color.drawable()
        space.setTextColor(ColorIds.black_main_text.color())

        // The avatar corners are rounded before bindUniverseIcon runs. That helper receives the
        // title view as well as the avatar, so it can write the title after the code above.
        avatarUniverse.setRoundCornerOutline(8.dpToPx())
        bindUniverseIcon(activity, avatarUniverse, nameUniverse, data)
    }

    /**
     * Every flag follows activity.isMultiChosenMode. In multi-choice mode the link text cannot be
     * selected, clicked, long-clicked or focused, and leaving the mode turns all five back on.
     */
    override fun toggleSelectState(data: Message) {
        super.toggleSelectState(data)
        val activity = itemView.context as ChatActivity
        textLink.isDisableSelect = activity.isMultiChosenMode
        textLink.isDisableClick = activity.isMultiChosenMode
        textLink.isFocusable = !activity.isMultiChosenMode
        textLink.isClickable = !activity.isMultiChosenMode
        textLink.isLongClickable = !activity.isMultiChosenMode
    }
}
