package com.jalberio.im.component.commonui.textview

import android.content.Context
import android.util.AttributeSet
import appcompat.widget.SkinCompatTextView

/** The notice on the chat tab about the account being used on several devices; its colours follow the skin. */
class MultiDevicesBubble @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : SkinCompatTextView(context, attrs, defStyleAttr)
