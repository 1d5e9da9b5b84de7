package com.jalberio.im.component.message.mention

/**
 * The mentions of one contact in the text being typed: the mention text ("@" + name + U+2004,
 * or the reply text) and where it stands, once per [MentionSegment]. A segment covers
 * [start, end], end being the index of the mention's last character.
 */
class MentionBlock(name: String) {
    var text: String = "@$name"

    val segments = mutableListOf<MentionSegment>()

    class MentionSegment(var start: Int, var end: Int)

    fun addSegment(start: Int) {
        segments.add(MentionSegment(start, start + text.length - 1))
    }

    /** The last segment whose mention ends right before [end] (a delete of its last character). */
    fun findLastSegmentByEnd(end: Int): MentionSegment? = segments.lastOrNull { it.end + 1 == end }

    fun valid(): Boolean = segments.isNotEmpty()

    /**
     * [length] characters before [end] were deleted: a mention losing any of them is gone, and
     * the ones after the deleted text move left.
     */
    fun moveLeft(text: String, end: Int, length: Int) {
        val start = end - length
        val iterator = segments.iterator()
        while (iterator.hasNext()) {
            val segment = iterator.next()
            if (segment.start < end && segment.end >= start) {
                iterator.remove()
            } else if (segment.start >= end) {
                segment.start -= length
                segment.end -= length
            }
        }
    }

    /**
     * [changeText] was inserted at [start]: text typed inside a mention breaks it, and the
     * mentions after it move right.
     */
    fun moveRight(start: Int, changeText: String, block: MentionBlock) {
        val length = changeText.length
        val iterator = block.segments.iterator()
        while (iterator.hasNext()) {
            val segment = iterator.next()
            if (start > segment.start && start <= segment.end) {
                iterator.remove()
            } else if (start <= segment.start) {
                segment.start += length
                segment.end += length
            }
        }
    }
}
