package com.jalberio.im.component.utils

/**
 * A picture's width and height in pixels.
 */
data class ImageSize(val width: Int, val height: Int)
