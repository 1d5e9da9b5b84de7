/*
 * Extends the incoming text holder with a quoted-message preview shown above the text. The preview
 * is visible only when the quote carries a positive CRC. It is filled at once with whatever quoted
 * message the content already holds. If that message counts as empty, a coroutine on the
 * activity's lifecycle scope preprocesses the quote off the main thread. It then switches back to
 * Main to refresh the preview. boundMessage remembers the last bound message, so a late result is
 * dropped once the holder shows something else.
 */
package com.jalberio.im.component.message.viewholder

import logging.Logger

import android.view.View

import androidx.lifecycle.lifecycleScope

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.adjustQuoteWidth
import com.jalberio.im.component.utils.extension.isQuoteEmpty
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.res2.ResourceIds

open class IncomingQuoteMessageViewHolder(itemView: View, payload: Any?) :
    IncomingTextMessageViewHolder(itemView, payload) {

    var quote: MessageQuoteDetailView = itemView.findViewById(ResourceIds.cus_msg_list_left_item_quote)

    /**
     * Set on every bind and read back on the main thread after background work, to detect that the
     * holder was rebound meanwhile.
     */
    private var boundMessage: Message? = null

    override fun onBind(data: Message) {
        super.onBind(data)
        boundMessage = data

        // A missing quote or a CRC of 0 or below hides the preview; for example, a CRC of 0 gives
        // false.
        val haveQuote = (data.content?.quote?.msgCrc ?: 0L) > 0L
        quote.setVisibleIf(haveQuote)
        val msg = data.content?.quote?.quotedMessage
        // Called even when hidden, possibly with null, so old quote content from a reused holder
        // is replaced.
        quote.updateQuote(msg)
        Logger.d("quote:(1) name[${userName?.text}], quotedMessage:crc[${msg?.msgCrc}] content[${msg?.text()}]")
        adjustQuoteWidth(text, quote)
        if (msg.isQuoteEmpty()) {
            // Preprocess the quote in the background, then refresh the quote view on the main thread
            (itemView.context as BaseActivity).lifecycleScope.launch(Dispatchers.Default) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    // A null chat throws here and ends in the outer catch, which only logs it.
                    MessageRepository.preprocessQuote(true, true, data, data.chat!!)
                    Logger.d("quote:(2) name[${userName?.text}], quotedMessage:crc[${msg?.msgCrc}] content[${msg?.text()}]")
                    // Read again from data, so a quoted message attached during preprocessing is
                    // picked up.
                    val fetched = data.content?.quote?.quotedMessage
                    if (!fetched.isQuoteEmpty()) {
                        withContext(Dispatchers.Main) {
                            // Identity check: if the holder was bound to a different message while
                            // fetching, this result belongs to another row and is skipped.
                            if (AppStatusManager.isProcessKilled() || boundMessage !== data) {
                                return@withContext
                            }
                            try {
                                quote.updateQuote(fetched)
                                adjustQuoteWidth(text, quote)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.error(e.message ?: "")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }
}
