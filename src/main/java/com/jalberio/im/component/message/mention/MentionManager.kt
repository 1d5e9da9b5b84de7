/*
 * Tracks mention segments in an editable message as the user types. The three TextWatcher
 * callbacks record whether an edit removed text, plus its start and length; afterTextChanged then
 * feeds each insert or delete to a MentionContactsModel so that stored mention offsets follow the
 * text. It also posts a trigger event when "@" is typed at the start or after a non-alphanumeric
 * character. Insert methods, and a backspace on a mention's end, ask the MentionTextChangeListener
 * to edit the text while ignoreTextChange is raised. insert places mentions at curPos, the caret
 * position saved by the last edit.
 */
package com.jalberio.im.component.message.mention

import android.text.Editable
import android.text.TextWatcher

import logging.Logger
import app.res2.StringResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.utils.extension.getStringOrEmpty

class MentionManager : TextWatcher {
    private val mentionContactsModel = MentionContactsModel()
    private var listener: MentionTextChangeListener? = null
    private var editTextStart = 0
    private var editTextCount = 0
    private var curPos = 0
    /**
     * Set only while a listener callback runs; afterTextChanged returns early while it is set,
     * after it has already updated curPos.
     */
    private var ignoreTextChange = false
    private var delete = false
    private var editTextBefore: Int = 0

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // An edit that removes more characters than it adds counts as a deletion, so replacing two
        // characters with one takes the delete path.
        delete = count > after
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        editTextStart = start
        editTextCount = count
        editTextBefore = before
    }

    override fun afterTextChanged(s: Editable) {
        // For a deletion the length passed is the number of removed characters; otherwise it is
        // the number inserted.
        afterTextChanged(
            s,
            editTextStart,
            if (delete) editTextBefore else editTextCount,
            delete
        )
        listener?.afterTextChanged(s)
    }

    private fun afterTextChanged(
        s: Editable,
        start: Int,
        count: Int,
        isDelete: Boolean
    ) {
        // Caret after the edit: typing "ab" at 3 gives 5, while deleting from 3 gives 3.
        curPos = if (isDelete) start else start + count
        // input mention to EditText
        if (ignoreTextChange) return
        if (isDelete) {
            // When no whole mention is removed, the model only shifts its offsets for the deleted
            // range.
            if (!deleteSegment(start + count, count)) {
                mentionContactsModel.onDeleteText(start + count, count)
            }
        } else {
            val seg = s.subSequence(start, start + count)
            if (seg != null) {
                if (seg.toString() == "@") {
                    // The trigger fires for "@" at index 0, or when the character just before it
                    // is not an ASCII letter or digit: "hi @" fires, but "a@" does not.
                    if (start == 0) {
                        Logger.d("mention : trigger by type @ at position 0")
                        LiveEventBus.get("event_mention_contact_trigger", Boolean::class.javaObjectType)
                            .postDelay(true, 0)
                    } else if (s.subSequence(start - 1, start - 1 + count)
                            .contains("[^a-zA-Z0-9]".toRegex())
                    ) {
                        Logger.d("mention : trigger by type @ at position behind 0")
                        LiveEventBus.get("event_mention_contact_trigger", Boolean::class.javaObjectType)
                            .postDelay(true, 0)
                    }
                }
                // Every inserted run, whether "@" or not, is passed to the model so that later
                // mention offsets move.
                mentionContactsModel.onInsertText(start, seg.toString())
            }
        }
    }

    fun setTextChangeListener(listener: MentionTextChangeListener?) {
        this.listener = listener
    }

    // Deleting the last character of a mention removes the whole mention.
    private fun deleteSegment(start: Int, count: Int): Boolean {
        // Only single-character deletions can remove a whole mention.
        if (count != 1) {
            return false
        }
        val segment = mentionContactsModel.findMentionSegmentByEndPos(start) ?: return false
        // Example: a mention starting at 4 and found by end position 10 gives a count of 6, which
        // is handed to the listener from 4.
        var deletCount = start - segment.start
        listener?.apply {
            ignoreTextChange = true
            onMentionDelete(segment.start, deletCount)
            ignoreTextChange = false
        }
        mentionContactsModel.onDeleteText(start, deletCount)
        return true
    }

    fun insert(id: String, text: String, isFromMentionBtn: Boolean) {
        insertMentionContactInner(id, text, curPos, isFromMentionBtn)
    }

    fun getAitGroupMember() = mentionContactsModel.getMentionGroupMember()

    val mentionBlocks: HashMap<String, MentionBlock>
        get() = mentionContactsModel.mentionBlocks

    /**
     * Adds a contact mention at start and prefixes "@" when the caller has not typed one. The
     * member is stored at start - 1 when the "@" is already in the text, so its position points at
     * the mark in either case.
     */
    fun insertMentionContactInner(
        uid: String,
        name: String,
        start: Int,
        needInsertMentionMarkInText: Boolean
    ) {
        // A four-per-em space terminates the mention text.
        var displayName = "$name\u2004"
        if (needInsertMentionMarkInText) {
            displayName = "@$displayName"
        }
        listener?.apply {
            ignoreTextChange = true
            onMentionAddContact(displayName, start, displayName.length)
            ignoreTextChange = false
        }
        mentionContactsModel.onInsertText(start, displayName)
        mentionContactsModel.addMentionMember(
            uid,
            "$name\u2004", if (!needInsertMentionMarkInText) start - 1 else start
        )
    }

    fun insertMentionUidInner(
        uid: String,
        name: String,
        start: Int,
        needInsertMentionMarkInText: Boolean
    ) {
        // Shows the uid in brackets followed by an ordinary space, while the model stores the
        // plain name for the member.
        var displayName = "[$uid] "
        if (needInsertMentionMarkInText) {
            displayName = "@$displayName"
        }
        listener?.apply {
            ignoreTextChange = true
            onMentionAddUid(uid, start, displayName.length)
            ignoreTextChange = false
        }
        mentionContactsModel.onInsertText(start, displayName)
        mentionContactsModel.addMentionMember(
            uid,
            name, if (!needInsertMentionMarkInText) start - 1 else start
        )
    }

    fun insertReplyToInner(uid: String, name: String) {
        // Builds the reply-to text from a string resource and the name, adds it at curPos, and
        // registers it through addReplyToMember with the full display text.
        val displayName = String.format(getStringOrEmpty(StringResourceIds.REPLY_TO), name) + "\u2004"
        listener?.apply {
            ignoreTextChange = true
            onMentionAddContact(displayName, curPos, displayName.length)
            ignoreTextChange = false
        }
        mentionContactsModel.addReplyToMember(uid, displayName)
    }

    /**
     * Clears the model, the suppression flag and the caret, so the next message starts with no
     * mentions.
     */
    fun reset() {
        mentionContactsModel.reset()
        ignoreTextChange = false
        curPos = 0
    }
}
