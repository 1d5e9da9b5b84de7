/*
 * Builds the long-press operation pop for one chat message and routes the chosen action to the
 * activity's model, input, adapter or audio helper. showMsgOperationPop first works out three
 * flags from the message and from the activity's dismissal state, and passes them to
 * MessageItemPopWindow. It then attaches a listener that switches on the item's numeric action,
 * and finally shows the pop anchored to the given view. Each handled branch dismisses the pop. An
 * action outside the five cases does nothing and leaves the pop open.
 */
package com.jalberio.im.component.message.view

import android.view.View
import com.jalberio.im.component.commonui.pop.MessageItemPopWindow
import com.jalberio.im.component.commonui.textview.OperationItem
import com.jalberio.im.component.commonui.textview.OperationView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.filterMentionUnicode
import com.jalberio.im.component.utils.extension.isMessageRecallAvailable
import com.jalberio.im.component.utils.extension.isWebrtcVoipChatMessage
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.mltFileValid

class MessagePopHelper(val activity: MessageActivity) {

    fun showMsgOperationPop(view: View, message: Message) {
        val hasAudio = message.content?.dataAudio != null
        // A download state of 0, 1, 4 or 5 makes this true; a null downloadState makes every
        // comparison false.
        val isTransferring =
            message.downloadState?.state == 1 || message.downloadState?.state == 0
                    || message.downloadState?.state == 4 || message.downloadState?.state == 5
        val invalid = !mltFileValid(message)
        // The first flag is true only for a message that has no audio, is not in one of those
        // states, passes mltFileValid and is not a webrtc voip message. The third flag is false
        // when the community or the group is dismissed, or when the message is a voip call.
        val popWindow = MessageItemPopWindow(
            activity,
            !hasAudio && !isTransferring && !invalid && !isWebrtcVoipChatMessage(message),
            isMessageRecallAvailable(message),
            !(activity.isCommunityDismissed() || activity.isGroupDismissed()||isWebrtcVoipChatMessage(message))
        )
        popWindow.setOperationClickListener(object : OperationView.OperationItemClickListener {
            override fun onOperationClick(item: OperationItem) {
                when (item.action) {
                    8 -> {
                        activity.model.updateMultiSelectMode(false)
                        activity.input.showQuote(message)
                        popWindow.dismiss()
                    }

                    7 -> {
                        popWindow.dismiss()
                        message.multiSelected = true
                        // The message is marked at once, but adding it to the chosen list and
                        // turning multi-select on are deferred through mainThreadDelay(50), after
                        // the dismiss above.
                        activity.mainThreadDelay(50) {
                            activity.model.addMultiChosenMessage(message)
                            activity.model.updateMultiSelectMode(true)
                        }
                    }

                    4 -> {
                        val list = arrayListOf(message)
                        // A message that carries a quote is shared as plain text with mention
                        // characters filtered, or as an empty string when it has no text. Any
                        // other message is forwarded as a one-item list.
                        if (message.content?.quote != null) {
                            ChooseContactUserActivity.startSharing(
                                activity = activity,
                                forwardText = message.content?.dataText?.filterMentionUnicode() ?: ""
                            )
                        } else {
                            ChooseContactUserActivity.startForward(activity, list)
                        }
                        activity.cancel.performClick()
                        popWindow.dismiss()
                    }

                    6 -> {
                        activity.model.updateMultiSelectMode(false)
                        activity.model.recallMessage(activity.peerId, message)
                        popWindow.dismiss()
                    }

                    5 -> {
                        // Audio for this message is released before the adapter removes it.
                        activity.audioHelper.release(message)
                        activity.model.updateMultiSelectMode(false)
                        activity.adapter.performSingleDeleteDeso((message))
                        popWindow.dismiss()
                    }
                }
            }
        })
        popWindow.show(view)
    }

}
