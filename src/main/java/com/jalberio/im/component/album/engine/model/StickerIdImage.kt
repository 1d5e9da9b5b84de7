package com.jalberio.im.component.album.engine.model

/**
 * Wraps a required id string; the sticker loader's ObjectKey relies on this data-class equality.
 */
data class StickerIdImage(var id: String)
