package com.jalberio.im.component.album.tools

object StringUtils {
    /** Length counting a character outside Latin-1 (Chinese and the like) as two. */
    @JvmStatic
    fun accurateLength(text: String?): Int {
        if (text.isNullOrEmpty()) return 0
        var length = 0
        text.forEach { length += if (it.code > 0xFF) 2 else 1 }
        return length
    }
}
