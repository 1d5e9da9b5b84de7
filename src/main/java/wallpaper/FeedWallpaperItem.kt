package wallpaper

import viewer.MediaItem

/**
 * One picture shown alone in the viewer: a feed space's wallpaper file, or an owner's image
 * (avatar, QR card) as base64 text, cached under the owner's id.
 */
data class FeedWallpaperItem(
    val ownerId: Long = 0,
    val imageBase64: String? = null,
    val filePath: String? = null
) : MediaItem {
    override fun id(): Long = ownerId

    // 1 = photo page
    override fun itemType(): Int = 1
}
