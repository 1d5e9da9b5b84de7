/*
 * Routes the chat screen's taps, long presses, input-layout changes, text-selection popup actions
 * and send requests to the right screen, repository or helper. The class holds only the
 * MessageActivity it was given and reads that activity's adapter, model, input view and helper
 * objects each time an event arrives, so the activity must have built them before any listener
 * fires. Message taps branch first on multi-select mode, then on the tapped view's id, and for
 * bubbles on the adapter's item view type at the message's position. Large-file messages are
 * queued with the download repository before a viewer or file screen opens. Outgoing text has its
 * mention display names rewritten to "@" plus an id before it reaches MessageRepository.
 */
package com.jalberio.im.component.message.view

import Peers.AppConstants
import Peers.DownloadState
import android.animation.Animator
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.textview.select.SelectableTextView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.group.GroupProfileActivity
import com.jalberio.im.component.image.ViewerHelper
import com.jalberio.im.component.map.MapDetailActivity
import com.jalberio.im.component.map.MapSearchActivity
import com.jalberio.im.component.message.FileDetailActivity
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.mention.MentionMessageBlock
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.notification.data.WmEvent
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.universe.SpaceInfoActivity
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.extension.getDp
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.filterMentionUnicode
import com.jalberio.im.component.utils.extension.isSelfDevice
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toastDevelop
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.voip.view.VoipActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import unnamed.LoginRepository

/**
 * Implements every listener role the message screen needs, so the activity can register this one
 * object on its title bar, list, input view, bubble buttons and message holders.
 */
class MessageClickHelper(val activity: MessageActivity) : View.OnLongClickListener,
    View.OnLayoutChangeListener, View.OnClickListener,
    SelectableTextView.TextMsgPopupWindowClickListener, MessageHolders.OnMessageViewClickListener,
    MessageHolders.OnMessageViewLongClickListener, MessageHolders.OnMessageClickListener,
    MessageHolders.OnMessageLongClickListener, MessageInputView.InputListener {

    /**
     * Call once the activity's views exist; until then a tap on the call button has no listener,
     * and afterwards it goes through the debounced listener to performCallClick.
     */
    fun handleClick() {
        activity.call.setOnDebouncedClickListener {
            performCallClick()
        }
    }

    /**
     * Dispatches on the view id; a null view or an id with no branch does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ResourceIds.view_activity_title_back -> {
                KeyBoardHelper.hide(activity)
                activity.onBackPressed()
            }

            ResourceIds.view_activity_title_cancel -> {
                activity.model.updateMultiSelectMode(false)
            }

            ResourceIds.rv_activity_message_list -> {
                performEmptySpaceClick()
            }

            ResourceIds.view_activity_message_setting_container -> {
                performSettingClick()
            }

            ResourceIds.audio_record_view -> {

            }

            // The adapter's multi-selected messages are put into the shared
            // ConnectionRepository.cacheMessages list, and that list is handed to the forward
            // chooser.
            ResourceIds.tiv_forward -> {
                ConnectionRepository.cacheMessages.clear()
                ConnectionRepository.cacheMessages = activity.adapter.getMultiSelectedMessages()
                ChooseContactUserActivity.startForward(
                    activity,
                    ConnectionRepository.cacheMessages
                )
                ConnectionRepository.cacheMessages.clear()
            }

            ResourceIds.tiv_delete -> {
                activity.adapter.performMultiDelete()
            }

            ResourceIds.tiv_camera -> {
                // The attach bar is hidden after the camera or album request so it is not still
                // open when the user returns.
                activity.fileHelper.startCamera()
                activity.input.hideAttachBar()
            }

            ResourceIds.tiv_album -> {
                activity.fileHelper.accessPhotos()
                activity.input.hideAttachBar()
            }

            ResourceIds.tiv_location -> {
                MapSearchActivity.startMapFromMessageActivity(
                    activity
                )
            }

            ResourceIds.tiv_file -> {
                // The picker accepts any MIME type, and the initial-location extra is only set on
                // API 26 (O) and later; older devices open the picker at its default location.
                val uri =
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:") // a directory
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
                }
                // The result comes back to the activity's result callback under request code 16,
                // so that callback must handle this code.
                activity.startActivityForResult(intent, 16)
            }

            ResourceIds.view_mlt_bubble_delete -> {
                // The three bubble buttons stay disabled until the slide animation ends, so a
                // second tap cannot start overlapping animations.
                enableMltBubbleButton(false)
                YoYo.with(Techniques.SlideOutLeft).duration(200)
                    .playOn(activity.mltProcessing)
                YoYo.with(Techniques.SlideInRight).duration(200).withListener(object :
                    Animator.AnimatorListener {
                    // The swap to the remove panel happens as soon as the animation starts, so the
                    // delete button is already gone while the panel slides in.
                    override fun onAnimationStart(animation: Animator) {
                        activity.mltRemove.visibility = View.VISIBLE
                        activity.mltDelete.visibility = View.GONE
                    }

                    // Confirm and back only appear after the slide has finished, and only then do
                    // the buttons accept taps again.
                    override fun onAnimationEnd(animation: Animator) {
                        activity.mltDeleteConfirm.visibility = View.VISIBLE
                        activity.mltBack.visibility = View.VISIBLE
                        enableMltBubbleButton(true)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                }).playOn(activity.mltRemove)
            }

            ResourceIds.view_mlt_bubble_back -> {
                // Runs the delete-bubble sequence in reverse: the remove panel slides out right
                // and the processing view slides back in from the left.
                enableMltBubbleButton(false)
                YoYo.with(Techniques.SlideOutRight).duration(200).playOn(activity.mltRemove)
                YoYo.with(Techniques.SlideInLeft).duration(200)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            activity.mltBack.visibility = View.GONE
                            activity.mltDeleteConfirm.visibility = View.GONE
                        }

                        // The delete button returns and the remove panel is hidden only after the
                        // slide ends; the buttons are re-enabled at the same moment.
                        override fun onAnimationEnd(animation: Animator) {
                            activity.mltDelete.visibility = View.VISIBLE
                            activity.mltRemove.visibility = View.GONE
                            enableMltBubbleButton(true)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }

                    }).playOn(activity.mltProcessing)
            }

            ResourceIds.view_mlt_bubble_remove_confirm -> {
                // The confirm button's tag carries the event to abort. A missing tag exits the
                // handler, and a tag that is not a WmEvent is ignored.
                val event = v?.tag ?: return
                if (event is WmEvent) {
                    MessageRepository.messagePrepareTaskAbort(
                        event?.params?.chat,
                        event?.params?.handle
                    )
                }
            }
        }
    }

    /**
     * Community is checked before group, so a conversation that answers true to both opens the
     * space info screen. The keyboard is hidden first so it does not stay up over the new screen.
     */
    private fun performSettingClick() {
        KeyBoardHelper.hide(activity)
        if (activity.isCommunity()) {
            SpaceInfoActivity.start(
                activity,
                activity.getPeerId(),
                activity.title.text.toString(),
                activity.backgroundPath.toString()
            )
        } else if (activity.isGroup()) {
            GroupProfileActivity.startGroupProfileFromConversation(
                activity, activity.getPeerId(), activity.backgroundPath.toString()
            )
        } else {
            ProfileActivity.startProfileFromConversation(
                activity, activity.getPeerId(), activity.backgroundPath.toString()
            )
        }
    }

    /**
     * Enabled and clickable are switched together on all three bubble buttons so none of them
     * reacts to touches while disabled.
     */
    private fun enableMltBubbleButton(enable: Boolean) {
        activity.mltBack.isEnabled = enable
        activity.mltBack.isClickable = enable
        activity.mltDelete.isEnabled = enable
        activity.mltDelete.isClickable = enable
        activity.mltDeleteConfirm.isEnabled = enable
        activity.mltDeleteConfirm.isClickable = enable
    }

    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            ResourceIds.audio_record_view -> {
                activity.audioHelper.performAudioLongClick()
            }

            else -> {}
        }
        // Returning false leaves the long press unconsumed, so other long-press handling on the
        // view can still run.
        return false
    }

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
        oldRight: Int, oldBottom: Int
    ) {
        when (v?.id) {
            // Reacts to the input view's top edge moving: oldTop minus top is positive when the
            // input rises, for example when the keyboard opens.
            ResourceIds.view_activity_msg_input -> {
                // In multi-select mode the list is not scrolled, so the rows the user is choosing
                // stay in place.
                if (MessageHolders.isMultiChosenMode()) {
                    return
                }
                val differenceOfTopAndBottom = oldTop - top
                // A rise of 50 dp or more jumps straight to position 0. Smaller changes under 20
                // dp, including a drop where the difference is negative, smooth-scroll to position
                // 0 only while the text field has focus. Changes between 20 and 50 dp do nothing.
                if (differenceOfTopAndBottom >= 50.getDp()) {
                    Timber.d("MessageActivity onLayoutChange smoothScrollToPosition 0, top=$top, oldTop:$oldTop")
                    activity.list.layoutManager?.scrollToPosition(0)
                } else if (activity.input.input.isFocused && differenceOfTopAndBottom < 20
                        .getDp()
                ) {
                    activity.list.layoutManager?.smoothScrollToPosition(activity.list, null, 0)
                }
            }

            else -> {}
        }
    }

    override fun onMessageViewLongClick(view: View, message: Message) {
        // Messages without a timestamp are ignored, since the adapter finds positions by time and
        // sender CRC; long presses are also ignored in multi-select mode.
        message.timeStamp ?: return
        if (MessageHolders.isMultiChosenMode()) {
            return
        }

        when (view.id) {
            ResourceIds.iv_msg_list_item_avatar -> {
                // Only in groups that are not spaces, and only on another sender's avatar, is a
                // Contact posted on the event bus to add a mention. A null sender becomes -1.
                if (message.fromGroup && !message.fromSpace) {
                    if (message.sender != AppConstants.SELF_ID) {
                        val mentionContact = Contact(
                            message.sender ?: -1,
                            message.uid,
                            message.senderOriginalName,
                            message.senderName
                        )
                        LiveEventBus.get("event_mention_contact_add_from_avatar", Contact::class.java)
                            .postDelay(mentionContact, 0)
                    }
                }
            }

            ResourceIds.cv_msg_list_left_item_bubble, ResourceIds.view_msg_list_item_music_container, ResourceIds.view_msg_list_item_video_cover_container,
            ResourceIds.iv_msg_list_left_item_image, ResourceIds.iv_msg_right_item_image, ResourceIds.cv_msg_list_right_item_bubble,
            ResourceIds.view_msg_list_item_image_mlt_container, ResourceIds.view_msg_list_item_file_container -> {
                // The adapter position decides which row layout the bubble belongs to, and that in
                // turn picks the long-press behaviour.
                val viewPosition =
                    activity.adapter.getPositionByTimeAndSenderCrc(message)
                Timber.d("Message Long Clicked")
                // Text bubbles hand the long click over to their selectable text view
                when (activity.adapter.getItemViewType(viewPosition)) {
                    130 -> {
                        view.findViewById<TextView>(ResourceIds.tv_msg_list_left_item_text)
                            ?.performLongClick()
                    }

                    -130 -> {
                        view.findViewById<TextView>(ResourceIds.tv_msg_list_right_item_text)
                            ?.performLongClick()
                    }

                    else -> {
                        // Every other row type opens the message operation popup anchored on the
                        // pressed view.
                        activity.popHelper.showMsgOperationPop(view, message)
                    }
                }
            }

            ResourceIds.cus_msg_list_left_item_quote, ResourceIds.cus_msg_list_right_item_quote -> {
                // The popup is anchored on the quote view's parent, so it lines up with the whole
                // bubble. The cast requires the pressed view to be a MessageQuoteDetailView.
                activity.popHelper.showMsgOperationPop(
                    (view as MessageQuoteDetailView).getParent() as View,
                    message
                )
            }

            else -> {

            }
        }
    }

    override fun onTextMsgPopupWindowClick(action: Int, selectedTextView: SelectableTextView?) {
        // The selectable text view's tag must hold the Message it shows; without one, every action
        // is dropped.
        if (selectedTextView == null) {
            return
        }

        if (selectedTextView.tag == null) {
            return
        }

        if (selectedTextView.tag !is Message) {
            return
        }

        when (action) {
            // forward the selected text
            4 -> {
                val message = selectedTextView.tag as Message
                val messages = arrayListOf<Message>()
                messages.add(message)
                // Only the selected text is shared, after filterMentionUnicode runs on it; a null
                // result is sent as an empty string. The cancel button is then clicked
                // programmatically to leave the current selection state.
                ChooseContactUserActivity.startSharing(
                    activity,
                    filterMentionUnicode(selectedTextView.selectText) ?: ""
                )
                activity.cancel.performClick()
            }

            // remove
            5 -> {
                // Multi-select is switched off before the single delete, so the list is not left
                // in selection mode.
                activity.model.updateMultiSelectMode(false)
                val message = selectedTextView.tag as Message
                activity.adapter.performSingleDeleteDeso(message)
            }

            // recall
            6 -> {
                val message = selectedTextView.tag as Message
                activity.model.recallMessage(activity.getPeerId(), message)
            }

            // enter multi-select mode with this message chosen
            7 -> {
                val message = selectedTextView.tag as Message
                // Adding the message to the chosen set and switching the mode wait 50 ms on the
                // main thread, but the message's own flag is set at once, so a rebind in between
                // already sees it as selected.
                activity.mainThreadDelay(50){
                    activity.model.addMultiChosenMessage(message)
                    activity.model.updateMultiSelectMode(null)
                }
                message.isMultiSelected = true
            }

            // reply
            8 -> {
                // Multi-select is switched off before the quote is shown in the input, so reply
                // and selection are not active together.
                activity.model.updateMultiSelectMode(false)
                val message = selectedTextView.tag as Message
                activity.input.showQuote(message)
            }
        }
    }


    override fun onMessageClick(message: Message) {
        performMessageCheck(message)
    }

    override fun onMessageViewClick(view: View, message: Message) {
        Timber.d("message click message crc: ${message.msgCrc}")

        // In multi-select mode a tap anywhere on a message toggles its selection instead of doing
        // the part-specific action.
        if (MessageHolders.isMultiChosenMode()) {
            performMessageCheck(message)
            return
        }

        when (view.id) {
            ResourceIds.view_msg_list_item_image_mlt_container,
            ResourceIds.view_msg_list_item_video_cover_container,
            ResourceIds.iv_msg_list_left_item_image_mlt,
            ResourceIds.view_msg_list_item_music_container,
            ResourceIds.iv_msg_right_item_image_mlt -> {
                handleMediaClick(message)
            }

            ResourceIds.iv_msg_list_left_item_image, ResourceIds.iv_msg_right_item_image -> {
                // Plain images cancel file tasks and release audio but, unlike handleMediaClick,
                // start no download. The viewer opens 100 ms later on the main thread.
                activity.fileHelper.cancelAllTasks()
                activity.audioHelper.release()
                activity.mainThreadDelay(100) {
                    ViewerHelper.provideMessageShowBuild(activity, message).show()
                }
            }

            ResourceIds.iv_msg_list_item_avatar -> {
                routeToProfileFromMessageList(message)
            }

            ResourceIds.iv_msg_univ_link_share_view_button -> {
                handleSpaceSharingClick(message)
            }

            ResourceIds.dp_msg_list_item_progress_container, ResourceIds.dp_msg_list_item_progress -> {
                handleMltToggleClick(message)
            }

            ResourceIds.cv_msg_list_left_item_bubble, ResourceIds.cv_msg_list_right_item_bubble -> {
                Timber.d("message list bubble clicked")
                // A bubble tap needs a timestamp to find its adapter position; view types not
                // listed below do nothing.
                message.timeStamp ?: return
                val viewPosition =
                    activity.adapter.getPositionByTimeAndSenderCrc(message)
                when (activity.adapter.getItemViewType(viewPosition)) {
                    // audio
                    -160, 160 -> {
                        activity.audioHelper.performAudioClick(
                            viewPosition,
                            message
                        )
                    }

                    // call record
                    350, -350 -> {
                        VoipActivity.startAsCaller(activity, activity.getPeerId())
                    }

                    // feed sharing
                    -340, 340 -> {
                        handleFeedSharingClick(message)
                    }

                    // location
                    -170, 170 -> {
                        handleLocationClick(message)
                    }
                }
            }

            ResourceIds.view_msg_list_item_file_container -> {
                handleFileClick(message)
            }

            ResourceIds.cus_msg_list_left_item_quote, ResourceIds.cus_msg_list_right_item_quote -> {
                // The quote may be missing at any level of the chain, in which case
                // handleQuoteClick gets null and returns.
                val quotedMessage =
                    message.content?.quote?.quotedMessage
                handleQuoteClick(quotedMessage)
            }

            else -> {

            }
        }
    }

    /**
     * Opens the space invite link through handleInviteLink, showing the activity's loading dialog;
     * a message with no link passes an empty string.
     */
    private fun handleSpaceSharingClick(message: Message) {
        activity.handleInviteLink(
            activity,
            message.content?.dataHyperLink?.link ?: "",
            activity.loadingDialog,
            activity.getPeerId()
        )
    }

    /**
     * Feed shares take the same route as space shares: the hyperlink goes through
     * handleInviteLink, with an empty string when it is missing.
     */
    private fun handleFeedSharingClick(message: Message) {
        activity.handleInviteLink(
            activity,
            message.content?.dataHyperLink?.link ?: "",
            activity.loadingDialog,
            activity.getPeerId()
        )
    }

    /**
     * Returns true when the message has no location data and nothing is opened, and false after
     * the map detail screen starts; the callers shown here ignore the result.
     */
    private fun handleLocationClick(message: Message): Boolean {
        val descContent = message.content?.dataLocation ?: return true
        MapDetailActivity.startActivity(
            activity,
            descContent.latitude,
            descContent.longitude,
            descContent.altitude,
            descContent.desc?.name,
            descContent.desc?.address
        )
        return false
    }

    /**
     * Stops file tasks and audio, then queues and starts downloads for the message and for its
     * on-screen original with broadcast off. The third viewer argument is true only when the tap
     * did not come from a quote.
     */
    private fun handleMediaClick(message: Message, quotedRealMessage: Message? = null) {
        activity.fileHelper.cancelAllTasks()
        activity.audioHelper.release()
        handleMltStartAndActive(message, false)
        handleMltStartAndActive(quotedRealMessage, false)
        activity.mainThreadDelay(100) {
            val showBuilder = ViewerHelper.provideMessageShowBuild(
                activity,
                message,
                quotedRealMessage == null
            )
            showBuilder.show()
        }
    }

    /**
     * Community rows open the space contact profile from greeting, timestamp and the sender
     * contact's peer. Group rows open the group-member profile with the sender or -1. Direct chats
     * require a non-null sender: the other party's profile gets the chat background and false,
     * while one's own gets an empty path.
     */
    fun routeToProfileFromMessageList(message: Message) {
        val messageSender = message.sender

        if (activity.isCommunity()) {
            ProfileActivity.startSpaceContactProfile(
                activity,
                message.greeting,
                message.timeStamp,
                activity.getPeerId(),
                message.getSenderContact()?.peer
            )
        } else if (activity.isGroup()) {
            ProfileActivity.startProfileFromGroup(
                activity,
                5,
                messageSender ?: -1,
                activity.getPeerId()
            )
        } else {
            if (messageSender != AppConstants.SELF_ID) {
                ProfileActivity.startProfileFromConversation(
                    activity,
                    messageSender!!,
                    activity.backgroundPath ?: "",
                    false
                )
            } else {
                ProfileActivity.startProfileFromConversation(activity, messageSender!!, "")
            }
        }
    }

    /**
     * Quotes with no data, a chat of -1, or a sender of -1 in a direct chat are ignored. A null
     * chat passes these checks, but the non-null assertion below then throws.
     */
    private fun handleQuoteClick(quotedMessage: Message?) {
        if (quotedMessage == null) {
            return
        }
        if (quotedMessage.chat == -1) {
            return
        }
        if (quotedMessage.sender == -1 && !activity.isCommunity() && !activity.isGroup()) {
            return
        }
        // The original message is looked up off the main thread by chat, timestamp, uid and CRC;
        // the result is handled back on the main thread because it touches views.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val realQuotedMessage =
                MessageRepository.fetchQuotedMessageByAddress(
                    quotedMessage.chat!!,
                    quotedMessage.timeStamp,
                    quotedMessage.uid,
                    quotedMessage.msgCrc
                )
            withContext(Dispatchers.Main) {
                // A quote that carries content but whose original no longer exists gets a "not
                // available" toast. A quote with no content continues even when the lookup returns
                // null.
                if (quotedMessage.content != null && realQuotedMessage == null) {
                    toast(StringResourceIds.CONTENT_NOT_AVAILABLE)
                    return@withContext
                }
                // This is the adapter's copy of the quoted message if it is loaded in the list; it
                // is passed along so audio and downloads act on the row on screen too.
                val viewHolderMessage =
                    activity.adapter.getMessageByTimeAndSenderCrc(
                        quotedMessage.timeStamp,
                        quotedMessage.msgCrc
                    )
                // The view type is worked out from the quote snapshot, not from the fetched
                // original.
                when (MessageHolders.getContentViewType(quotedMessage)) {
                    // text
                    130, -130, 140, -140 -> {
                        val fm = activity.supportFragmentManager
                        MessageTextDetailDialog.showDialog(fm, quotedMessage)
                    }

                    // audio
                    -160, 160 -> {
                        // Audio playback needs the timestamp to find the adapter position; without
                        // one the tap does nothing.
                        quotedMessage.timeStamp?.let {
                            val viewPosition =
                                activity.adapter.getPositionByTimeAndSenderCrc(quotedMessage)
                            activity.audioHelper.performAudioClick(
                                viewPosition,
                                quotedMessage,
                                viewHolderMessage
                            )
                        }
                    }

                    // image, video and music
                    -150,
                    200, 150,
                    -200,
                    -190, 190,
                    220, -220 -> {
                        handleMediaClick(quotedMessage, viewHolderMessage)
                    }

                    // file
                    -180, 180 -> {
                        handleFileClick(quotedMessage, viewHolderMessage)
                    }

                    // location
                    -170, 170 -> {
                        handleLocationClick(quotedMessage)
                    }

                    // feed sharing
                    330, -330 -> {
                        toastDevelop("Reply Card Tapped")
                    }
                }
            }
        }
    }

    /**
     * Releases audio, queues and starts downloads for the message and any on-screen original with
     * broadcast on, then opens the file detail screen with the message itself.
     */
    private fun handleFileClick(message: Message, quotedRealMessage: Message? = null) {
        activity.audioHelper.release()
        handleMltStartAndActive(message)
        handleMltStartAndActive(quotedRealMessage)
        val messageFileData = if (message.content?.dataFileMlt == null) {
            message.content?.dataFile
        } else {
            message.content?.dataFileMlt
        }
        FileDetailActivity.startFileDetail(
            activity,
            message
        )
    }


    /**
     * Only for big files that are not deleted and have a metadata hash: the download task is added
     * without the extra start step used in handleMltStartAndActive.
     */
    private fun handleMltStart(message: Message) {
        if (message.content?.isBigFile == true) {
            val dataFileMlt = message.content?.dataFileMlt
            if (dataFileMlt?.deleted == true) {
                return
            }
            if (dataFileMlt?.metaDataInfo?.hash != null) {
                DownloadRepository.addDownloadTask(
                    message
                )
            }
        }
    }

    /**
     * Null is ignored, and a deleted file from this device stops early. Otherwise a big, undeleted
     * file with a hash is added and started, and the broadcast flag is passed to the repository.
     */
    private fun handleMltStartAndActive(message: Message?, broadcast: Boolean = true) {
        if (message == null) return
        val isSelfMessage = message.isSelfDevice()
        if (isSelfMessage) {
            if (message.content?.dataFileMlt?.deleted == true) {
                return
            }
        }
        if (message.content?.isBigFile == true) {
            val dataFileMlt = message.content?.dataFileMlt
            if (dataFileMlt?.deleted == true) {
                return
            }
            if (dataFileMlt?.metaDataInfo?.hash != null) {
                DownloadRepository.addDownloadTaskAndStart(
                    message, broadcast
                )
            }
        }
    }

    /**
     * Nothing happens without a hash. With no stored download info the task is created and
     * started. Otherwise the task is first added, then toggleDownloadTaskSync gets true for ACTIVE
     * and false for PAUSED or FAILED.
     */
    private fun handleMltToggleClick(message: Message) {
        Timber.d("Debug message download state clicked")
        if (message.content?.isBigFile == true) {
            val dataFileMlt = message.content?.dataFileMlt
            val hash = dataFileMlt?.metaDataInfo?.hash ?: return

            val downloadMltInfo =
                DownloadRepository.fetchDownloadInfoByHash(hash)

            if (downloadMltInfo == null) {
                handleMltStartAndActive(message)
                return
            }

            handleMltStart(message)
            when (downloadMltInfo.state) {
                DownloadState.ACTIVE -> {
                    activity.downloadViewModel.toggleDownloadTaskSync(
                        message.content?.dataFileMlt?.metaDataInfo?.hash ?: "",
                        true
                    )
                }

                DownloadState.PAUSED, DownloadState.FAILED -> {
                    activity.downloadViewModel.toggleDownloadTaskSync(
                        message.content?.dataFileMlt?.metaDataInfo?.hash ?: "",
                        false
                    )
                }

                DownloadState.MISSING -> {
                    // For MISSING, a file sent from this account on this same device is not
                    // toggled; any other missing file gets the same false toggle as a paused one.
                    // Other states do nothing.
                    if (message.sender == AppConstants.SELF_ID
                        && message.content?.dataFileMlt?.device == LoginRepository.deviceId
                    ) {
                        return
                    }
                    activity.downloadViewModel.toggleDownloadTaskSync(
                        message.content?.dataFileMlt?.metaDataInfo?.hash ?: "",
                        false
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * In multi-select mode a null flag counts as unselected and is flipped, so null becomes true.
     * The chosen set in the model is updated to match, and only that row is refreshed with payload
     * 1. Outside the mode a tap acts like a tap on empty list space.
     */
    private fun performMessageCheck(message: Message) {
        if (MessageHolders.isMultiChosenMode()) {
            message.timeStamp ?: return
            Timber.d("message list item multi check clicked")
            val isMultiSelected =
                message.isMultiSelected ?: false
            val viewPosition =
                activity.adapter.getPositionByTimeAndSenderCrc(message)

            message.isMultiSelected = !isMultiSelected
            if (message.isMultiSelected == true) {
                activity.model.addMultiChosenMessage(message)
            } else {
                activity.model.removeMultiChosenMessage(message)
            }

            activity.adapter.notifyItemChanged(viewPosition, 1)
        } else {
            performEmptySpaceClick()
        }
    }

    fun performCallClick() {
        VoipActivity.startAsCaller(activity, activity.getPeerId())
    }

    /**
     * Hides the keyboard, attach bar, emoji and voice panels. Focus is only cleared when the field
     * is empty, so a typed draft keeps its cursor. Finally the emoji icon is reset.
     */
    fun performEmptySpaceClick() {
        val messageInputView = activity.input
        KeyBoardHelper.hide(messageInputView.activity)
        messageInputView.hideAttachBar()
        messageInputView.hideEmoji()
        messageInputView.hideVoice()
        val contentString = messageInputView.input.text?.toString()
        if (contentString.isNullOrEmpty()) {
            messageInputView.input.clearFocus()
        }
        messageInputView.toggleEmojiIcon(true)
    }

    /**
     * Offsets come from the live input field while replacements are applied to the input argument,
     * so the caller must pass the field's current text. The regex matches "@", then one or more
     * characters other than U+2004, then U+2004.
     */
    private fun preprocessInputContent(input: String): String {
        var content = input
        val regex = Regex("@([^\u2004]+)\u2004")
        val segmentList = ArrayList<MentionMessageBlock>()
        // Each mention block is keyed by target peer. A peer with no contact info breaks out of
        // that block's segment loop, and later blocks are still processed.
        activity.input.getMentionManager()?.getMentionBlocks()?.forEach { mentionMessageBlock ->
            val targetContactPeer = mentionMessageBlock.key
            val individualContent = mentionMessageBlock.value
            for (mentionSegment in individualContent.segments) {
                Timber.d("mention send text key[$targetContactPeer], value[$individualContent]")

                val segmentAtPosition = "@".toRegex().findAll(individualContent.text, 0)
                val targetContact = ConnectionRepository.fetchContactInfo(targetContactPeer)
                if (targetContact == null) {
                    break
                }
                // Every "@" in the block's text is tried from the last to the first, and regex
                // matches are scanned from that point onward.
                segmentAtPosition.toList().reversed()
                    .forEach { mentionResult: MatchResult ->
                        for (matchResult in regex.findAll(individualContent.text, mentionResult.range.first)) {
                            val matchStart = matchResult.range.first
                            // Skips slices past the end of the field. For example, with 10
                            // characters, a match at 3 and segment end 6, 3 + 6 + 1 = 10 is not
                            // above 10, so the slice from 3 up to 10 is compared.
                            if (matchStart + mentionSegment.end + 1 > activity.input.input.text.length) {
                                break
                            }
                            val inputTextOfMentionSegment = activity.input.input.text.subSequence(
                                matchStart + mentionSegment.start,
                                matchStart + mentionSegment.end + 1
                            ).toString()
                            // The expected text is "@", then the display name (or the name when
                            // the display name is empty), then U+2004; only an exact match records
                            // a block.
                            val targetContactName = "@${
                                if (targetContact.displayName.isNullOrEmpty()) {
                                    targetContact.name
                                } else {
                                    targetContact.displayName
                                }
                            }\u2004"
                            if (inputTextOfMentionSegment == targetContactName) {
                                segmentList.add(
                                    MentionMessageBlock(
                                        targetContactPeer, matchStart + mentionSegment.start,
                                        matchStart + mentionSegment.end, 0, targetContactName
                                    )
                                )
                            }
                        }
                    }
            }
        }
        // Sorting by end descending applies the replacements from the back of the string, so the
        // offsets of earlier blocks stay valid after each length change.
        if (segmentList.size > 1) {
            segmentList.sortByDescending {
                it.end
            }
        }
        segmentList.forEach {
            val finalName = "@${it.uid}"
            // A uid equal to U+2002 replaces through end inclusive; any other uid replaces up to
            // end exclusive.
            if (it.uid == "\u2002") {
                content = content.replaceRange(it.start, it.end + 1, finalName)
            } else {
                content = content.replaceRange(it.start, it.end, finalName)
            }
        }
        return content
    }

    /**
     * Quote mode sends through sendTextEx with the quoted message, and otherwise through sendText
     * with true; both branches return false after sending.
     */
    override fun onSendInput(content: String): Boolean {
        if (activity.input.isQuoteMode) {
            MessageRepository.sendTextEx(
                activity.getPeerId(),
                preprocessInputContent(content),
                activity.input.quotedMessage
            )
            return false
        } else {
            MessageRepository.sendText(
                activity.getPeerId(), preprocessInputContent(content),
                true
            )
            return false
        }
    }

    override fun onMessageLongClick(message: Message) {

    }
}
