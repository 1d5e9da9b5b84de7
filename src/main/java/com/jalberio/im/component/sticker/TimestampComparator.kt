/*
 * Orders stickers by timestamp, newest first.
 */
package com.jalberio.im.component.sticker

import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo

class TimestampComparator : Comparator<StickerQueryStickerInfo> {
	override fun compare(o1: StickerQueryStickerInfo, o2: StickerQueryStickerInfo): Int {
		// The arguments are swapped, so timestamp 200 sorts before 100.
		return compareValues(o2.timestamp, o1.timestamp) // 降序
	}
}
