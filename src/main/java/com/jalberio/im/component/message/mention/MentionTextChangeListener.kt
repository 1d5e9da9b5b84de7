/*
 * Callbacks MentionManager uses to ask the host to insert or delete mention text and to forward
 * completed edits.
 */
package com.jalberio.im.component.message.mention

import android.text.Editable

interface MentionTextChangeListener {
    fun onMentionAddContact(content: String = "", start: Int, length: Int)
    fun onMentionAddUid(uid: String = "", start: Int, length: Int)
    fun afterTextChanged(s: Editable)
    fun onMentionDelete(start: Int, length: Int)
}
