/*
 * Builds a relative layout that inflates the processing bubble layout into itself and exposes the
 * generated binding so callers can reach its views.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.binding.HvsProcessingBubbleBinding

/**
 * 气泡视图的简单包装
 */
class ChatHvsBubbleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :  RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent and attach set to true adds the views as children during
     * construction.
     */
    val binding = HvsProcessingBubbleBinding.inflate(LayoutInflater.from(context), this, true)
}
