/*
 * Maps a grid position to the content type of the list element at that position.
 */
package com.jalberio.im.component.sticker

class EmojiGridItemType<T>(
	private val contentType: (T) -> Any?,
	private val list: List<T>,
) : (Int) -> Any? {
	override fun invoke(position: Int): Any? {
		return contentType(list[position])
	}

}
