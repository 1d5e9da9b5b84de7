package com.jalberio.im.component.message.emoji

import com.jalberio.im.component.message.data.EmojiIcon

/** The emoji the input panel offers, grouped by kind: faces first, then hands, hearts and gestures. */
object DisplayRules {
    /** Unicode ranges of each kind, in the order the panel shows them. */
    private val ranges = listOf(
        0x1F600..0x1F644, // faces and emoticons
        0x1F910..0x1F92F, // more faces
        0x1F970..0x1F97A,
        0x1F44A..0x1F450, // hands
        0x1F493..0x1F49F, // hearts
        0x1F645..0x1F64F, // gestures
    )

    private val all: List<EmojiIcon> by lazy {
        ranges.flatMap { range -> range.map { EmojiIcon(String(Character.toChars(it))) } }.distinct()
    }

    fun getAllByType(): List<EmojiIcon> = all
}
