/*
 * Shows a quoted message above the chat input by inflating its layout into itself and passing the
 * quoted message to an inner detail view. The close button clears the quote through
 * updateQuote(null) and then hides the whole view.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import appcompat.widget.SkinCompatLinearLayout
import app.binding.QuoteInputBinding
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf

class ChatInputQuoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null ) : SkinCompatLinearLayout(context, attrs) {

    var binding : QuoteInputBinding;
    private var quotedMessage: Message? = null;

    init {
        binding = QuoteInputBinding.inflate(LayoutInflater.from(context), this, true)
        // Closing the quote clears it and hides this view
        setThrottledClick(binding.quoteClose) {
            updateQuote(null);
            setVisibleIf(this, false);
        };
    }

    /**
     * Keeps the message and hands it to quoteDetail; passing null is how the close button resets
     * it.
     */
    fun updateQuote(msg: Message?) {
        with(binding) {
            quotedMessage = msg
            quoteDetail.updateQuote(msg);
        }
    }
}
