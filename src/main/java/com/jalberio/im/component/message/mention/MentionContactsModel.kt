/*
 * Tracks the members mentioned in edited text, one block per uid in a HashMap. Adding a mention or
 * a reply appends a segment to that uid's block. Each insert or delete shifts every block and
 * drops the ones no longer valid. As a result, getMentionGroupMember returns only uids whose
 * mentions survive.
 */
package com.jalberio.im.component.message.mention

import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.getStringOrEmpty

class MentionContactsModel {
    val mentionBlocks = HashMap<String, MentionBlock>()

    /**
     * A uid already present keeps its first name, and the new start becomes another segment of
     * that block.
     */
    fun addMentionMember(uid: String, name: String, start: Int) {
        val block = mentionBlocks[uid] ?: MentionBlock(name).let {
            mentionBlocks[uid] = it
            it
        }
        block.addSegment(start)
    }

    /**
     * Reply targets get a segment at position 0. The text is set to the name only when the block
     * is new.
     */
    fun addReplyToMember(uid: String, name: String) {
        val block = mentionBlocks[uid] ?: MentionBlock(name).let {
            it.text = name
            mentionBlocks[uid] = it
            it
        }
        block.addSegment(0)
    }

    /**
     * Returns the first match in HashMap order, with its start shifted by the index of the last
     * '@' or reply marker in that block's text. For example, a last match at index 3 adds 3 to
     * start.
     */
    fun findMentionSegmentByEndPos(start: Int): MentionBlock.MentionSegment? {
        mentionBlocks.keys.forEach { uid ->
            val block = mentionBlocks[uid]!!
            val regex = "@|${StringResourceIds.REPLY.getStringOrEmpty()}".toRegex()
            val lastAtSignIndex = regex.findAll(block.text).last()
            val segment = block.findLastSegmentByEnd(start)
            segment?.apply {
                this.start += lastAtSignIndex.range.first
                return segment
            }
        }
        return null
    }

    fun getMentionBlock(uid: String): MentionBlock? {
        return mentionBlocks[uid]
    }

    fun getMentionGroupMember(): List<String> {
        val list = mutableListOf<String>()
        for (uid in mentionBlocks.keys) {
            val block = mentionBlocks[uid]!!
            if (block.valid()) {
                list.add(uid)
            }
        }
        return list
    }

    fun onDeleteText(start: Int, length: Int) {
        // Removing through the key iterator drops the map entry without a
        // ConcurrentModificationException.
        val iterator: MutableIterator<String> = mentionBlocks.keys.iterator()
        while (iterator.hasNext()) {
            val uid = iterator.next()
            val block = mentionBlocks[uid]!!
            block.moveLeft(block.text, start, length)
            if (!block.valid()) {
                iterator.remove()
            }
        }
    }

    fun onInsertText(start: Int, changeText: String) {
        val iterator: MutableIterator<String> = mentionBlocks.keys.iterator()
        while (iterator.hasNext()) {
            val uid = iterator.next()
            val block = mentionBlocks[uid]!!
            block.moveRight(start, changeText, block)
            if (!block.valid()) {
                iterator.remove()
            }
        }
    }

    fun reset() {
        mentionBlocks.clear()
    }
}
