package util

import okio.utf8Size as okioUtf8Size

/** The number of bytes this text takes in UTF-8. */
fun String.utf8Size(): Long = okioUtf8Size()
