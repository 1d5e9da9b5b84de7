/*
 * Manages the quoted-message bar above the chat input box. The helper registers itself on the
 * activity lifecycle, and on ON_CREATE it caches the quote views, hides the bar and wires its
 * close button to hideQuote. showQuote opens the bar for a message, hideQuote closes it and drops
 * the message, and isQuoteMode reports whether a quote is pending for the next send.
 */
package com.jalberio.im.component.message.chat

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.ChatInputQuoteView
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.*

/**
 * 会话页面引用消息输入处理工具
 */
class ChatQuoteHelper(
    val activity: ChatActivity
) : LifecycleEventObserver {
    private var quote: ChatInputQuoteView? = null
    private var detailQuote: MessageQuoteDetailView? = null
    private var closeQuote: View? = null
    // Set only in initQuote; until then showQuote returns without doing anything and isQuoteMode
    // is false.
    @Volatile
    private var isQuoteInflated = false

    var quotedMessage: Message? = null // 引用的消息

    init {
        // LifecycleRegistry replays the events up to its current state to a newly added observer,
        // so ON_CREATE still reaches initQuote when the helper is built after the activity was
        // created.
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> initQuote()
            else -> Unit
        }
    }

    private fun initQuote() = activity.binding.quoteStub.also { quote ->
        isQuoteInflated = true
        this@ChatQuoteHelper.quote = quote
        quote?.setVisibleIf(false)

        detailQuote = quote?.binding?.quoteDetail
        closeQuote = quote?.binding?.quoteClose
        closeQuote?.setThrottledClick { hideQuote() } // 点击消除引用
    }

    private fun updateQuote(message: Message) {
        quotedMessage = message
        detailQuote?.updateQuote(message)
    }

    // 取消输入消息的引用模式
    fun hideQuote() {
        quote?.setVisibleIf(false)
        // Dropping the message as well as hiding the bar makes isQuoteMode false through two of
        // its checks.
        quotedMessage = null
    }

    // 检查是否有消息处于输入消息的引用模式, 即准备发送引用消息
    fun isQuoteMode(): Boolean = isQuoteInflated
            && quote?.isVisible() == true
            && quotedMessage != null

    fun showQuote(quotedMessage: Message) {
        activity.binding.editBox.also { input ->
            if (!isQuoteInflated) return@also
            // 引用模式输入消息, 隐藏其它输出区域
            if (input.isBlockedMode) return@also
            input.hideAttachBar()
            input.hideEmoji()
            input.hideVoice()

            quote?.setVisibleIf(true)
            updateQuote(quotedMessage)

            KeyboardUtils.showKeyboard(input.input)
            // When the keyboard is already open, the scroll is posted to the quote view so it runs
            // after the newly shown bar is laid out, keeping the latest messages visible above it.
            if (input.activity.binding.root.keyBoardObservable.isKeyboardOpen()) {
                quote?.post { input.activity.adapter.scrollToBottom(true) }
            }
        }
    }
}
