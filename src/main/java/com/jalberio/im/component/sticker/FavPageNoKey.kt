/*
 * Key function that returns null for every sticker.
 */
package com.jalberio.im.component.sticker

import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo

object FavPageNoKey : (StickerQueryStickerInfo) -> Nothing? {
	override fun invoke(sticker: StickerQueryStickerInfo): Nothing? = null
}
