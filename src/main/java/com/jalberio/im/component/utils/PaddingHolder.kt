package com.jalberio.im.component.utils

/** A view's padding as it was before window insets were added to it (WindowInsetsUtils). */
data class PaddingHolder(val left: Int, val top: Int, val right: Int, val bottom: Int)
