/*
 * Renders a group event message (creation, dissolution, members added or removed, a member
 * leaving, a revoke, a profile change) as one line of text in a chat list row. onBind picks the
 * text for the message's action. For member and profile events it routes the formatted string
 * through spannableAddRemoveAction or spannableName. Both use getRawUidBlocks to find uid tokens,
 * swap them for display names, and mark those names bold and clickable with GroupActionsClickSpan,
 * which opens a profile for the tapped peer inside the chat.
 */
package com.jalberio.im.component.message.viewholder

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.chat.data.Peer
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkItem
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.extension.getColor
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getMessageActionText
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isAvatarModified
import com.jalberio.im.component.utils.extension.isLocationModified
import com.jalberio.im.component.utils.extension.isNameModified
import com.jalberio.im.component.utils.extension.RelationUtils.pickUnescapedName
import com.jalberio.im.component.utils.extension.RelationUtils.resolveLocation
import Peers.AppConstants
import Peers.ChatConstants
import java.util.Objects
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds

/**
 * for Group Actions
 */
class GroupActionsViewHolder : AbsViewHolder<Message> {
    /**
     * Single text view that shows every action this holder renders; onBind rewrites its text and
     * movement method each time.
     */
    val actions: TextView = itemView.findViewById(ResourceIds.tv_msg_list_group_action)

    /**
     * 返回关键词索引和关键词信息
     */
    private fun getRawUidBlocks(rawText: String): ArrayList<LinkItem> {
        // Matches are added left to right in text order, and an empty list comes back when the
        // pattern finds nothing; callers rely on both.
        val found = ArrayList<LinkItem>()
        val mMatcher = LinkTextView.GROUP_ACTION_NAME_UID_PATTERN.matcher(rawText)
        while (mMatcher.find()) {
            found.add(
                LinkItem(
                    mMatcher.start(),
                    mMatcher.end(),
                    Objects.requireNonNull(mMatcher.group()),
                    AutoLinkMode.MODE_HASH_TAG
                )
            )
        }
        return found
    }

    @Deprecated("")
    constructor(itemView: View) : super(itemView)

    /**
     * The payload is accepted for the shared constructor signature but is not passed on or stored.
     */
    constructor(itemView: View, payload: Any?) : super(itemView)

    /**
     * Only the action types listed here set text. Any other action leaves the view's text empty.
     */
    override fun onBind(data: Message) {
        val sender = AppConstants.selfId
        // LinkMovementMethod is what routes taps to the ClickableSpans set below; without it the
        // names show bold but do not react.
        actions.movementMethod = LinkMovementMethod.getInstance()
        actions.setHintTextColor(getColorRes(ColorIds.transparent))
        // Cleared first so a recycled row does not keep the previous message's text when the
        // action has no branch or an early return fires.
        actions.text = ""
        when (data.action) {
            ChatConstants.GROUP_CREATED -> {
                actions.text = itemView.context.getString(StringResourceIds.GROUP_CHAT_CREATED_SUCCESSFULLY)
            }

            ChatConstants.GROUP_DISSOLVED -> {
                actions.text = itemView.context.getString(StringResourceIds.GROUP_DISSOLUTION_PROMPT)
            }

            ChatConstants.MEMBERS_ADDED -> {
                val action = spannableAddRemoveAction(data, ChatConstants.MEMBERS_ADDED)
                actions.text = action
            }

            ChatConstants.MEMBERS_REMOVED -> {
                val action = spannableAddRemoveAction(data, ChatConstants.MEMBERS_REMOVED)
                actions.text = action
            }

            ChatConstants.MEMBER_QUIT -> {
                val userUid =
                    if (data.sender != null && data.sender == sender) getStringOrEmpty(StringResourceIds.YOU_FIRST)
                    else "\"" + data.uid + "\u2004\""
                val tips = String.format(getStringOrEmpty(StringResourceIds.RETREAT_TIPS), userUid)
                val action = spannableName(tips, data)
                actions.text = action
            }

            ChatConstants.MESSAGE_REVOKED -> {
                val revokeTips: String = data.senderName
                if (data.sender != null && data.sender == sender) {
                    actions.text = "Debug: Revoke";
                } else {
                    actions.text = "Debug: Revoke";
                }
            }

            ChatConstants.PROFILE_CHANGED -> {
                // With no profileChanged payload the method returns and the row stays empty, as
                // set above.
                val changed = data.content?.profileChanged ?: return
                if (isNameModified(changed.modified)) {
                    // Another member's change gets the uid token, which spannableName turns into a
                    // clickable sender name; the current user's own change uses a separate string
                    // with no spans.
                    if (data.sender == null || data.sender != sender) {
                        val uid = "\"" + data.uid + "\u2004\""
                        val name = "\"" + changed.name.orEmpty() + "\""
                        var action = getStringOrEmpty(StringResourceIds.SETS_GROUP_NAME)
                        action = String.format(action, uid, name)
                        actions.text = spannableName(action, data)
                    } else {
                        var str: String = getStringOrEmpty(StringResourceIds.SETS_GROUP_NAME_BY_YOU)
                        val text = "\"" + changed.name.orEmpty() + "\""
                        str = String.format(str, text)
                        actions.text = str
                    }
                } else if (isLocationModified(changed.modified)) {
                    if (data.sender == null || data.sender != sender) {
                        val uid = "\"" + data.uid + "\u2004\""
                        var action = getStringOrEmpty(StringResourceIds.SETS_GROUP_LOCATION)
                        val location = resolveLocation(changed.location, changed.locationLocal)
                        val text = "\"" + location + "\""
                        action = String.format(action, uid, text)
                        actions.text = spannableName(action, data)
                    } else {
                        var str: String =
                            getStringOrEmpty(StringResourceIds.SETS_GROUP_LOCATION_BY_YOU)
                        val location = resolveLocation(changed.location, changed.locationLocal)
                        val text = "\"" + location + "\""
                        str = String.format(str, text)
                        actions.text = str
                    }
                } else if (isAvatarModified(changed.modified)) {
                }
            }
        }
    }

    private fun spannableAddRemoveAction(
        data: Message,
        action: Int
    ): SpannableString {
        // A matched uid token is useLength - 1 = 53 characters, and the first 52 must equal a
        // member uid; both checks below and the sender cut at index 1 depend on this value.
        val useLength = 54
        // Without a peer list the result is an empty string, so the row shows nothing.
        val items = data.content?.peerList as? ArrayList<Peer> ?: return SpannableString("")
        val sender = AppConstants.selfId
        var newText = getMessageActionText(data, action)
        if (data.sender == null || data.sender != sender) {
            // For another sender's action, characters 1 up to 54 (the sender's token after the
            // leading character) become data.senderName. That is why the sender span at the end
            // covers index 1 to senderName.length + 1.
            if (newText.length > useLength) {
                newText = newText.replaceRange(1, useLength, data.senderName).toString()
            }
        }
        var spannable = SpannableString(newText)
        val found = getRawUidBlocks(newText)
        // Blocks are walked from last to first so each replacement only shifts text before the
        // blocks already handled.
        for (link in found.reversed()) {
            for (member in items) {
                // Together these conditions accept only a 53-character block whose first 52
                // characters equal member.uid; every other pair of block and member is skipped.
                if (link.matchedText.length < useLength - 1 || link.matchedText.length != useLength - 1 || link.matchedText.substring(
                        0,
                        useLength - 2
                    ) != member.uid
                ) {
                    continue
                }
                val name = pickUnescapedName(member.name, member.displayName)
                // replace the uid with the peer name
                if (link.startPoint < newText.length && link.startPoint >= 0 && link.startPoint < link.endPoint) {
                    newText = newText.replaceRange(link.startPoint, link.endPoint, name).toString()
                    spannable = SpannableString(newText)
                    // startPoint is switched to a distance from the end of the text. Example: a
                    // name starting at 40 in a 120-character text stores 80. Later replacements
                    // earlier in the text leave that distance unchanged, and the span loop
                    // recovers the start as newText.length - 80.
                    link.startPoint = newText.length - link.startPoint
                    link.peerName = name
                    // A member with no peerId gets -1, which is still passed to the click span.
                    link.peerId = member.peerId ?: -1
                }
            }
        }
        // Spans are set only after every replacement, because each replacement above builds a new
        // SpannableString and would drop spans set earlier.
        found.forEach {
            if (it.startPoint < newText.length && it.startPoint >= 0) {
                val peerId = it.peerId
                spannable.setSpan(
                    GroupActionsClickSpan(peerId, data.chat!!),
                    newText.length - it.startPoint,
                    newText.length - it.startPoint + it.peerName.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // set bold
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    newText.length - it.startPoint,
                    newText.length - it.startPoint + it.peerName.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        if (data.sender == null || data.sender != sender) {
            // The sender span is applied only when the text is longer than the name plus its
            // leading character, so the end index stays inside the string.
            if (data.senderName.length + 1 < spannable.length) {
                spannable.setSpan(
                    GroupActionsClickSpan(data.sender ?: -1, data.chat!!),
                    1,
                    data.senderName.length + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    1,
                    data.senderName.length + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    /**
     * Handles a single actor. Only a 53-character block whose first 52 characters equal data.uid
     * is replaced with data.senderName and made bold and clickable at the block's original start.
     */
    private fun spannableName(text: String, data: Message): SpannableString {
        var spannable = SpannableString(text)
        val found = getRawUidBlocks(text)
        for (link in found) {
            if (link.matchedText.length != 53 || link.matchedText.substring(
                    0,
                    52
                ) != data.uid
            ) {
                continue
            }
            val name = data.senderName
            val replaced = text.replaceRange(link.startPoint, link.endPoint, name).toString()
            // Each match rebuilds from the unmodified text, so the result carries the replacement
            // and spans of the last matching block only.
            spannable = SpannableString(replaced)
            spannable.setSpan(
                GroupActionsClickSpan(data.sender ?: -1, data.chat!!), link.startPoint,
                link.startPoint + name.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                link.startPoint,
                link.startPoint + name.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {}

    override fun onBindRecyclerView(recyclerView: RecyclerView) {}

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

    /**
     * Clickable name inside an action line. peerId is the tapped member (or -1 when unknown) and
     * groupId is the message's chat id.
     */
    internal inner class GroupActionsClickSpan(
        val peerId: Int,
        val groupId: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            val ctx = widget.context
            ProfileActivity.startInGroup(ctx, 5, peerId, groupId)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overrides the default link look: names use the highlight color and have no
            // underline.
            ds.color =
                getColor(ColorIds.msg_list_tip_bubble_text_highlight_color)
            ds.isUnderlineText = false
        }
    }
}
