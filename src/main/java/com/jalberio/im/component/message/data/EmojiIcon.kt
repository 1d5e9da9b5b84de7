package com.jalberio.im.component.message.data

/** One emoji of the input panel: the text it puts into the message. */
data class EmojiIcon(val value: String)
