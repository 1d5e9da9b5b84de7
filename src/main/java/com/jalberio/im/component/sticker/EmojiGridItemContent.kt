/*
 * Renders the emoji at a grid index as an EmojiItem. Its click handler is remembered per callback
 * and emoji, so recomposition reuses the same handler instance.
 */
package com.jalberio.im.component.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalberio.im.component.message.data.EmojiIcon

class EmojiGridItemContent(
	private val emojiList: List<EmojiIcon>,
	private val onEmojiClick: (EmojiIcon) -> Unit,
) {
	@Composable
	operator fun LazyGridItemScope.invoke(index: Int) {
		// The index must lie within emojiList or this throws.
		val emojiIcon = emojiList[index]

		// 使用 remember 仅在 onEmojiClick 或 emojiIcon 变化时重新创建
		val onClick = remember(onEmojiClick, emojiIcon) {
			EmojiClickHandler(onEmojiClick, emojiIcon)
		}

		EmojiItem(emojiIcon, onClick)
	}
}
