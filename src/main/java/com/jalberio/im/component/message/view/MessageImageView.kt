package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The picture of a message bubble (photo, video cover, sticker, file or location icon); the
 * helpers shape and fill it (rounded outline, message image loaders).
 */
class MessageImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr)
