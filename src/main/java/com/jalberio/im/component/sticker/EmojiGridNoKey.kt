/*
 * Key function that returns null for every emoji.
 */
package com.jalberio.im.component.sticker

import com.jalberio.im.component.message.data.EmojiIcon

object EmojiGridNoKey : (EmojiIcon) -> Nothing? {
	override fun invoke(emoji: EmojiIcon): Nothing? = null
}
