/*
 * A relative layout that inflates its bubble layout into itself when constructed and exposes the
 * binding, so callers fill in the child views themselves.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.binding.MltDownloadBubbleBinding

class ChatMltBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0 ) : RelativeLayout(context, attrs, defStyleAttr) {

    val binding = MltDownloadBubbleBinding.inflate(LayoutInflater.from(context), this, true);
}
