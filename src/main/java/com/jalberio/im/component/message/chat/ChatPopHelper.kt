/*
 * Builds and shows the two popups of the chat screen: one anchored to a message avatar and one
 * listing operations on a message. showMsgOperationPop decides which operations appear from the
 * message's type, its send state and the activity's mode flags. It then maps each clicked action
 * code to calls on the activity's helpers, model and adapter. The latest popups are kept in fields
 * so that hideRecallMsgOperationPop can close the operation popup when the message it shows is
 * recalled.
 */
package com.jalberio.im.component.message.chat

import android.view.Gravity
import android.view.View
import app.res2.ColorIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.MultiItemsDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.commonui.pop.MessageAvatarPop
import com.jalberio.im.component.commonui.pop.MessageItemPopWindow
import com.jalberio.im.component.commonui.textview.OperationItem
import com.jalberio.im.component.commonui.textview.OperationView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.isAllowedInMode
import com.jalberio.im.component.utils.extension.isForwardBlocked
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.isRecallable
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.isStickerMessage
import com.jalberio.im.component.utils.extension.isSystemMessage
import com.jalberio.im.component.utils.extension.replaceThinSpaces
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showToastDebug

class ChatPopHelper(val activity: ChatActivity) {

    var avatarPop: MessageAvatarPop? = null
    /**
     * Replaced by each showMsgOperationPop call. Its boundMsg is what hideRecallMsgOperationPop
     * compares against.
     */
    var msgPop: MessageItemPopWindow? = null

    fun hideRecallMsgOperationPop(recalledMsg: Message) {
        recalledMsg.apply {
            // isSameMessage is called with recalledMsg as receiver through apply, so a popup bound
            // to any other message stays open.
            if (msgPop != null && isSameMessage(msgPop!!.boundMsg)) {
                msgPop?.dismiss()
            }
        }
    }

    fun showAvatarPop(view: View, message: Message) {
        avatarPop = MessageAvatarPop(view.context, message)
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // When the anchor's top lies in the lower half of the screen, the popup is lifted above
        // it. showAsDropDown places the popup under the view, so an offset of minus the view
        // height minus the popup height (say -120 - 300 = -420) moves the popup's bottom edge to
        // the view's top.
        if (location[1] > DimensionUtils.screenHeight / 2) {
            avatarPop?.showAsDropDown(view, 0, -view.height - avatarPop!!.height, Gravity.START)
        } else {
            avatarPop?.showAsDropDown(view)
        }
    }

    fun showMsgOperationPop(
        view: View,
        message: Message,
    ) {
        val isAudio = message.content?.dataAudio != null
        // A missing downloadState counts as finished. Otherwise only progress of exactly 1000
        // does, so 999 still hides Forward.
        val isSendFinished = message.downloadState == null || message.downloadState?.progress == 1000
        val isFileValid = isMessageFileAvailable(message)

        val showForward = !isAudio && isSendFinished && isFileValid && !isSystemMessage(message) && !isForwardBlocked(message)
        val showDelete = isAllowedInMode(message, activity.isChatBlockMode)
        // Multi-select is hidden for dismissed spaces or groups, for system and sticker messages,
        // and in block mode.
        val showMultiSelect = !activity.isSpaceDismissed && !activity.isGroupDismissed && !isSystemMessage(message) && !activity.isChatBlockMode && !isStickerMessage(message)
        // Saving a sticker is offered only when its stickerId is not already in stickerModel.
        val showAddSticker = if (isStickerMessage(message)) {
            !activity.stickerModel.containsSticker(message.content?.dataComplexRaw?.complexData?.sticker?.stickerId)
        } else false
        val showRevoke = isRecallable(message)
        msgPop = MessageItemPopWindow(activity, showForward, showDelete, showMultiSelect, showRevoke, showAddSticker).apply {
            boundMsg = message
        }
        msgPop!!.setOperationClickListener(object : OperationView.OperationItemClickListener {
            override fun onOperationClick(item: OperationItem) {
                // Codes not listed here fall through the when and do nothing, and the popup then
                // stays open.
                when (item.action) {
                    // Forward
                    4 -> {
                        val msgList = ArrayList<Message>()
                        msgList.add(message)
                        val type = message.content?.dataComplexRaw?.complexData?.type
                        // Complex messages of type 1 are forwarded as messages. Other messages
                        // with a quote are forwarded as plain text with thin spaces replaced, and
                        // the rest are forwarded as messages.
                        if(type == 1) {
                            ChooseContactUserActivity.startWithMessages(activity, msgList)
                        } else {
                            if(message.content?.quote != null) {
                                ChooseContactUserActivity.startWithText(activity, replaceThinSpaces(message.text()))
                            } else {
                                ChooseContactUserActivity.startWithMessages(activity, msgList)
                            }
                        }
                        // Cancels the title bar after the contact chooser is started and before
                        // the popup closes.
                        activity.binding.titleBar.performCancel()
                        msgPop?.dismiss()
                    }
                    // Delete after confirmation
                    5 -> {
                        msgPop?.dismiss()
                        // The message is deleted only from the confirm callback. That callback
                        // first closes the dialog, releases any audio tied to the message and
                        // leaves multi-select mode.
                        TextConfirmedDialog.showOnce(
                            activity.supportFragmentManager,
                            activity.getString(StringResourceIds.MESSAGE_DELETE_PROMPT),
                            activity.getString(StringResourceIds.DELETE_BUTTON),
                            ColorIds.dialog_bottom_delete_text_color,
                            {
                                TextConfirmedDialog.dismiss(activity.supportFragmentManager)
                                activity.audioHelper.release(message)
                                activity.initHelper.updateMultiSelectMode(false)
                                activity.adapter.performSingleDeleteDeso(message)
                            }
                        )
                    }
                    // Multi-select
                    8 -> {
                        msgPop?.dismiss()
                        // The flag is set at once. Adding the message to the model's chosen set
                        // and entering multi-select mode are deferred through runDelayed(50) after
                        // the dismiss call.
                        message.isMultiSelected = true
                        activity.runDelayed(50) {
                            activity.model.addMultiChosenMessage(message)
                            activity.initHelper.updateMultiSelectMode(true)
                        }
                    }
                    // Save sticker
                    6 -> {
                        activity.stickerModel.addToSticker(message)
                        msgPop?.dismiss()
                    }
                    // Unsend for everyone or only for me
                    7 -> {
                        msgPop?.dismiss()
                        // Unsend for everyone goes through model.recallMessage with the block-mode
                        // flag. Unsend for me deletes the message from the adapter and then calls
                        // handleRealMessageRecall. Both first release audio and leave multi-select
                        // mode.
                        MultiItemsDialog.showOnce(
                            activity.supportFragmentManager,
                            *arrayOf(
                                MultiItemsDialog.DialogItem(activity.getString(StringResourceIds.UNSEND_FOR_EVERYONE)) {
                                    activity.audioHelper.release(message)
                                    activity.initHelper.updateMultiSelectMode(false)
                                    activity.model.recallMessage(activity.peerId, message, activity.isChatBlockMode)
                                },
                                MultiItemsDialog.DialogItem(activity.getString(StringResourceIds.UNSEND_FOR_ME)) {
                                    activity.audioHelper.release(message)
                                    activity.initHelper.updateMultiSelectMode(false)
                                    activity.adapter.performSingleDeleteDeso(message)
                                    activity.initHelper.handleRealMessageRecall(message)
                                }
                            )
                        )
                    }
                    // Reply
                    9 -> {
                        // Multi-select mode is turned off before the quote is shown for the
                        // message.
                        activity.initHelper.updateMultiSelectMode(false)
                        activity.quoteHelper.showQuote(message)
                        msgPop?.dismiss()
                    }
                    // Save to cloud
                    11 -> {
                        showToastDebug("D:Clone Cloud Dir")
                    }
                }
            }
        })
        // The popup is shown only after the listener is attached, so every click reaches the
        // handler above.
        msgPop!!.showAtAbsoluteXY(view)
    }


}
