/*
 * Shows an announcement message as link-aware text, so that URLs inside it can be tapped. A tapped
 * URL that starts with one of three invite prefixes goes to the activity's invite handler with the
 * message's chat. Any other URL opens in the in-app web view. Binding also sets which message
 * actions this item offers. The code assumes the item's context is a ChatActivity.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.replaceEscapedNewlines
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.web.WebViewActivity

class UniverseActionAnnounceViewHolder(itemView: View) : AbsViewHolder<Message>(itemView) {
    /**
     * This is the only view the holder updates, and every bind writes to it again.
     */
    val announce = itemView.findViewById<LinkTextView>(ResourceIds.tv_msg_item_univ_action_desc_detail)

    override fun onBind(data: Message) {
        announce.apply {
            addAutoLinkMode(AutoLinkMode.MODE_URL)//设置文本中的连接类型
            setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
            // The content is null when either the message content or its dataText is null. Escaped
            // newline sequences are turned into real line breaks before the text is shown.
            val content = data.content?.dataText?.replaceEscapedNewlines()
            setText(content)
            // The listener is set again on every bind, so it always captures the message that is
            // bound now. Only URL matches do anything; other link modes are ignored.
            setAutoLinkOnClickListener { autoLinkMode, matchedText ->
                when (autoLinkMode) {
                    AutoLinkMode.MODE_URL -> {
                        // The match uses startsWith, so any query value after a prefix still
                        // counts. data.chat must be non-null here, or the !! throws when the link
                        // is tapped.
                        if (matchedText.startsWith("https://chat.example/?greeting=") || matchedText.startsWith("https://www.chat.example/?greeting=") || matchedText.startsWith("https://i.chatapp.example/invite/?g=")) {
                            (itemView.context as ChatActivity).handleInviteLink( itemView.context as ChatActivity, matchedText,  data.chat!!)
                        } else {
                            // The cast throws ClassCastException if the holder is shown outside a
                            // ChatActivity.
                            WebViewActivity.start(itemView.context as ChatActivity, matchedText)
                        }
                    }
                    else -> {}
                }
            }
            // Of the five flags set here, only translation is turned on. Reply, select, forward
            // and delete are turned off for this message type.
            setNeedReply(false)
            setNeedSelect(false)
            setNeedForward(false)
            setNeedDelete(false)
            setNeedTranslate(true)
        }
    }

    /**
     * These lifecycle hooks are empty because the holder keeps no state to set up or release.
     */
    override fun onBindRecyclerView(recyclerView: RecyclerView) {

    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {

    }

    override fun onViewAttachedToWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {

    }

    override fun onViewDetachedFromWindow(
        recyclerView: RecyclerView,
        holder: AbsViewHolder<*>
    ) {
    }

}
