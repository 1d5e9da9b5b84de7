/*
 * Click callback for one emoji cell. It ignores the emoji it is invoked with and always forwards
 * the icon captured at construction.
 */
package com.jalberio.im.component.sticker

import com.jalberio.im.component.message.data.EmojiIcon

class EmojiClickHandler(
	private val onEmojiClick: (EmojiIcon) -> Unit,
	private val icon: EmojiIcon,
) : (EmojiIcon) -> Unit {
	override fun invoke(emoji: EmojiIcon) {
		onEmojiSelected(emoji)
	}

	private fun onEmojiSelected(selected: EmojiIcon) {
		onEmojiClick(icon)
	}
}
