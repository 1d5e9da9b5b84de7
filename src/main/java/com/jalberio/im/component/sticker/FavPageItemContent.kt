/*
 * Renders the sticker at a grid index as a StickerImageItem and passes the click callback through
 * unchanged. The index must lie within stickerList.
 */
package com.jalberio.im.component.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo

class FavPageItemContent(
	private val stickerList: List<StickerQueryStickerInfo>,
	private val onStickerItemClick: (StickerQueryStickerInfo) -> Unit,
) {
	@Composable
	operator fun LazyGridItemScope.invoke(index: Int) {
		val bean = stickerList[index]
		StickerImageItem(bean, onStickerItemClick)
	}
}
