/*
 * Maps a grid position to the key of the list element there.
 */
package com.jalberio.im.component.sticker

class FavPageKey<T>(
	private val key: (T) -> Any,
	private val list: List<T>,
) : (Int) -> Any {
	override fun invoke(position: Int): Any {
		return key(list[position])
	}
}
