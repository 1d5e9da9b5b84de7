package viewer

/**
 * The album loader's name for a viewer item.
 */
typealias MediaContentItem = MediaItem
