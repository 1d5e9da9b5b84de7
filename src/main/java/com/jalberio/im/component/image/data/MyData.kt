package com.jalberio.im.component.image.data

import viewer.MediaItem

/**
 * A single picture for the viewer: its url or its base64 bytes, under the owner's id.
 */
data class MyData(
    val url: String? = null,
    val id: Int = 0,
    var base64Bytes: String? = null
) : MediaItem {
    override fun id(): Long = id.toLong()

    // 1 = photo item type
    override fun itemType(): Int = 1
}
