/*
 * Shows a sent text message together with the message it quotes, hiding the quote panel unless the
 * quote carries a positive crc. Binding runs the text holder's bind, records the bound message,
 * draws whatever quoted data is present and sizes the quote against the text. When that quoted
 * data fails isQuoteValid, a coroutine in the activity's lifecycle scope runs
 * MessageRepository.preprocessQuote on Dispatchers.Default. It then switches to the main thread
 * and redraws the quote only if the holder still shows the same message. boundMessage is the state
 * shared by the two phases.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.adjustQuoteWidth
import com.jalberio.im.component.utils.extension.isQuoteValid
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SendingQuoteMessageViewHolder(itemView: View, payload: Any?) :
        SendingTextMessageViewHolder(itemView, payload) {
    var quote: MessageQuoteDetailView = itemView.findViewById(ResourceIds.cus_msg_list_right_item_quote)
    /**
     * Compared by identity on the main thread, so a late result for a message this recycled holder
     * no longer shows is dropped.
     */
    private var boundMessage: Message? = null

    override fun onBind(data: Message) {
        super.onBind(data)
        boundMessage = data
        // A missing content or quote gives 0, so the quote is hidden; for example crc 0 hides it
        // and crc 42 shows it.
        val quoteId = data.content?.quote?.msgCrc ?: 0L
        setVisibleIf(quote, quoteId > 0)
        val quotedMessage = data.content?.quote?.quotedMessage
        quote.updateQuote(quotedMessage)
        Logger.d("quote:(1) name[${userName?.text}]," +
                " quotedMessage:crc[${quotedMessage?.msgCrc}] content[${quotedMessage?.text()}]")
        // Called again after every quote update, since new quote content can change the width to
        // match.
        adjustQuoteWidth(text, quote)
        // The quoted message is not ready yet: preprocess it off the main thread, then refresh the quote view
        if (!quotedMessage.isQuoteValid()) {
            (itemView.context as BaseActivity).lifecycleScope.launch(Dispatchers.Default) {
                // Checked before the repository work and again before any view is touched.
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    // data.chat!! throws when the message has no chat; the outer catch logs that,
                    // and the quote stays as first drawn.
                    MessageRepository.preprocessQuote(true, true, data, data.chat!!)
                    Logger.d("quote:(2) name[${userName?.text}]," +
                            " quotedMessage:crc[${quotedMessage?.msgCrc}] content[${quotedMessage?.text()}]")
                    // Reads the quote as preprocessQuote left it; if it is still not valid, the view
                    // is left unchanged.
                    val fetched = data.content?.quote?.quotedMessage
                    if (!fetched.isQuoteValid()) return@launch
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        // The holder may have been rebound to another message meanwhile.
                        if (boundMessage !== data) return@withContext
                        try {
                            quote.updateQuote(fetched)
                            adjustQuoteWidth(text, quote)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.f(e.message ?: "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.f(e.message ?: "")
                }
            }
        }
    }
}
