/*
 * Wires the post detail screen's buttons and input callbacks to actions on the activity's state.
 * bindListeners needs the activity's views and helpers to exist already; each handler is an
 * extension on the activity that calls a public method here. The like, comment and sticker paths
 * take the post from the activity's list adapter or message field and run their work inside
 * listHelper.checkRemoved. That work calls UniverseCommunityRepository and then updates the input
 * bar. Before a text comment is sent, resolveMentionText reshapes the typed text.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.displayName
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.showToast
import logging.Logger

class FeedPostDetailClickHelper(val activity: FeedPostDetailActivity) {

    /**
     * Setting a listener replaces any earlier one on the same view, so calling this again rebinds
     * the same handlers rather than adding to them.
     */
    fun bindListeners() {
        activity.apply {
            back.setOnClickListener { onBackClick() }
            setting.clickWithDebounce { onTitleClick() }
            feedInput.forward.clickWithDebounce { onForwardClick() }
            feedInput.like.setOnClickListener { onLikeClick() }
            feedInput.send.clickWithDebounce { onSendClick() }
            feedInput.voicePanel.setOnLongClickListener { onVoicePanelLongClick() }
            feedInput.onSticker = { sendSticker(it) }
            feedInput.voiceListener = audioHelper
        }
    }

    private fun FeedPostDetailActivity.onBackClick() {
        onBackPressed()
    }

    private fun FeedPostDetailActivity.onTitleClick() {
        showSettingMenu()
    }

    private fun FeedPostDetailActivity.onForwardClick() {
        reportForwardClicked()
    }

    private fun FeedPostDetailActivity.onLikeClick() {
        likeFeedPost()
    }

    private fun FeedPostDetailActivity.onSendClick() {
        sendComment()
    }

    /**
     * Returning false leaves the long click unconsumed, so the panel's own handling still runs
     * after the input panel is hidden.
     */
    private fun FeedPostDetailActivity.onVoicePanelLongClick(): Boolean {
        hideInputPanel()
        return false
    }

    fun reportForwardClicked() {
        showToast("Input Forward Clicked")
    }

    fun likeFeedPost() {
        activity.apply {
            val items = listHelper.adapter.items
            // The post is expected at adapter index 0; the guard skips the whole action on a null
            // or empty list instead of failing on the cast below.
            if (!items.isNullOrEmpty() && listHelper.adapter.items.isNotEmpty()) {
                val message = listHelper.adapter.items[0] as Message
                listHelper.checkRemoved(message) {
                    // The current state goes in as a Boolean, and a missing dataFeedLike or
                    // likedByMe counts as false, so the repository is asked to like the post.
                    UniverseCommunityRepository.toggleFeedLikeState(message, message.content?.dataFeedLike?.likedByMe == true)
                    feedInput.updateLikeIcon(message.content?.dataFeedLike)
                    // The Message event lets other screens showing this post update their like
                    // state; index 0 is then rebound with a payload, not fully redrawn.
                    LiveEventBus.get("event_feed_post_item_like_update", Message::class.java).postDelay(message, 0L)
                    listHelper.adapter.notifyItemChanged(0, 0)
                }
            }
        }
    }

    fun sendComment() {
        activity.apply {
            val currentMsg = message
            // If the input is bound to this post, the comment targets the post; otherwise it
            // targets feedInput.bindingMsg, which may be another item or null.
            val msg = if (currentMsg.isSameMessage(feedInput.bindingMsg)) {
                currentMsg
            } else {
                feedInput.bindingMsg
            }
            listHelper.checkRemoved(msg) {
                msg ?: return@checkRemoved
                // This needs the activity's message and its chat to be non-null. The reply target
                // passed is feedInput.bindingMsg, not msg.
                UniverseCommunityRepository.sendComment(message!!.chat!!, resolveMentionText(feedInput.input.text.toString()), feedInput.bindingMsg, 0)
                feedInput.resetInput()
            }
        }
    }

    fun showSettingMenu() {
        activity.apply {
            // showAsDropDown puts the popup's left edge at the anchor's left plus xoff. With a
            // 120dp popup and a 24dp button, xoff = 24 − 120 − 5 = −101dp, so the popup's right
            // edge sits 5dp inside the button's right edge. The y offset lifts it 16dp.
            pop.showAsDropDown(setting, -pop.contentView.measuredWidth + setting.measuredWidth - 5.dp, (-16).dp)
        }
    }

    fun sendSticker(info: StickerQueryStickerInfo) {
        activity.apply {
            val currentMsg = message
            val msg = if (currentMsg.isSameMessage(feedInput.bindingMsg)) {
                currentMsg
            } else {
                feedInput.bindingMsg
            }
            listHelper.checkRemoved(msg) {
                msg ?: return@checkRemoved
                UniverseCommunityRepository.sendCommentSticker(message?.chat, info, msg, 0)
                // The input is cleared only when the text box is empty, so text typed before
                // picking a sticker is kept.
                if (feedInput.input.text.isNullOrEmpty()) {
                    feedInput.resetInput()
                }
            }
        }
    }

    fun hideInputPanel() {
        activity.feedInput.hideAllWithNoAnim()
    }

    /**
     * Without a mention manager the text comes back unchanged. For each segment of each mention
     * block, the contact's display name fills the reply pattern, and matches are searched in
     * block.text. A contact with no info ends that block's segment loop.
     */
    fun resolveMentionText(text: String): String = activity.feedInput.mentionManager?.let { mentionManager ->
        var tempString = text
        mentionManager.mentionBlocks?.forEach { (key, block) ->
            for (pair in block.segments) {
                Logger.d("mention send text key[$key], value[$block]")
                val contact = ConnectionRepository.fetchContactInfo(key)
                val regexMail = String.format(LinkTextView.FEED_REPLY_TO_PATTERN, RelationUtils.getContactDisplayName(contact))
                val matches = Regex(regexMail).findAll(block.text)
                contact ?: break
                // Each match overwrites tempString with the part of text after it, so the last
                // write wins. Because the matches run in reverse, that is the earliest match: a
                // match at 0..5 yields text.substring(6).
                matches.toList().reversed().forEach {
                    tempString = text.substring(it.range.last + 1, text.length)
                }
            }
        }
        tempString
    } ?: text
}
