/*
 * Binds an incoming text message into a LinkTextView and ties its clicks to the ChatActivity's
 * multi-select mode. A double click opens the text detail dialog unless multi-select is on. A
 * single click only toggles the message's check while multi-select is on. toggleSelectState keeps
 * the view in step with that mode by turning off text selection, link clicks, focus and clicks.
 * The item view's context must be a ChatActivity, or the casts throw.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View

import com.jalberio.im.component.commonui.DoubleClickListener
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.utils.extension.bindMessageText

import app.res2.ResourceIds

open class IncomingTextMessageViewHolder(itemView: View, payload: Any?) :
    BaseIncomingMessageViewHolder(itemView, payload) {

    val text: LinkTextView = itemView.findViewById(ResourceIds.tv_msg_list_left_item_text)
    var mSelectableTextHelper: SelectTextHelper? = null

    override fun onBind(data: Message) {
        super.onBind(data)
        val activity = itemView.context as ChatActivity
        text.addPopItemClickListener(activity.clickHelper)
        text.tag = data
        // A new listener is set on each bind so it captures the message now shown, not one from an
        // earlier bind.
        text.setOnClickListener(object : DoubleClickListener() {
            override fun onDoubleClick() {
                // The mode is read at click time, so switching modes takes effect without
                // rebinding.
                if ((itemView.context as ChatActivity).isMultiChosenMode) {
                    return
                }
                MessageTextDetailDialog.showDialog(activity.supportFragmentManager, data)
            }

            override fun onSingleClick() {
                if ((itemView.context as ChatActivity).isMultiChosenMode) {
                    activity.clickHelper.performMessageCheck(data)
                }
            }
        })
        bindMessageText(activity, text, data, data.text(), true)
    }

    /**
     * Each flag is the inverse of the mode, so leaving multi-select restores selection, focus and
     * all clicks.
     */
    override fun toggleSelectState(data: Message) {
        super.toggleSelectState(data)
        val activity = itemView.context as ChatActivity
        text.setDisableSelect(activity.isMultiChosenMode)
        text.setDisableClick(activity.isMultiChosenMode)
        text.isFocusable = !activity.isMultiChosenMode
        text.isClickable = !activity.isMultiChosenMode
        text.isLongClickable = !activity.isMultiChosenMode
    }

}
