/*
 * Shows a sent text message in a link-aware text view and connects its gestures to the chat
 * screen. onBind attaches the activity's click helper to the text popup and stores the message in
 * the view tag. It also installs a listener: a single tap checks the message only in multi-select
 * mode, and a double tap opens the detail dialog only outside it. toggleSelectState copies the
 * activity's multi-select flag onto the text view, so selection and clicks are off while messages
 * are being picked.
 */
package com.jalberio.im.component.message.viewholder

import android.view.View
import app.res2.ResourceIds
import com.jalberio.im.component.commonui.DoubleClickListener
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.detail.MessageTextDetailDialog
import com.jalberio.im.component.utils.extension.bindMessageText

open class SendingTextMessageViewHolder(itemView: View, payload: Any?) : BaseSendingMessageViewHolder(itemView, payload) {
    var text: LinkTextView = itemView.findViewById(ResourceIds.tv_msg_list_right_item_text)
    private var mSelectableTextHelper: SelectTextHelper? = null

    override fun onBind(data: Message) {
        super.onBind(data)

        // Assumes the host is a ChatActivity; any other context throws a ClassCastException.
        val activity = itemView.context as ChatActivity
        text?.addPopItemClickListener(activity.clickHelper)
        text?.tag = data
        text.setOnClickListener(object : DoubleClickListener() {
            override fun onSingleClick() {
                // The mode is read at tap time, not at bind time, so switching modes takes effect
                // without a rebind.
                if ((itemView.context as ChatActivity).isMultiChosenMode) {
                    activity.clickHelper.performMessageCheck(data)
                }
            }

            override fun onDoubleClick() {
                if ((itemView.context as ChatActivity).isMultiChosenMode) return

                MessageTextDetailDialog.showDialog(activity.supportFragmentManager, data)
            }
        })
        bindMessageText(activity, text, data, data.text(), true)
    }

    override fun toggleSelectState(data: Message) {
        super.toggleSelectState(data)

        val activity = itemView.context as ChatActivity

        text?.also { tv ->
            tv.disableSelect = activity.isMultiChosenMode
            tv.disableClick = activity.isMultiChosenMode
            tv.isFocusable = !activity.isMultiChosenMode
            tv.isClickable = !activity.isMultiChosenMode
            tv.isLongClickable = !activity.isMultiChosenMode
        }
    }
}
