/*
 * Sends log messages to Logcat, splitting any message of 2048 characters or more into several
 * Logcat entries, with ASSERT priority routed through wtf and every other priority through
 * println.
 */
package app.logs

import logging.Logger

// 长消息分块打印到 Logcat
internal class AndroidLogTree : Logger.Tree() {

    /** 单条分块长度上限 */
    private val maxLength = 2048

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Only messages strictly shorter than maxLength are logged whole, so a message of exactly
        // 2048 characters takes the chunked path.
        if (message.length < maxLength) {
            if (priority == android.util.Log.ASSERT) {
                android.util.Log.wtf(tag, message)
            } else {
                android.util.Log.println(priority, tag, message)
            }
            return
        }

        // 按行扫描, 单行超限才硬切 maxLength
        val total = message.length
        var start = 0
        while (start < total) {
            var nl = message.indexOf('\n', start)
            if (nl == -1) nl = total
            // Each newline-delimited line is emitted in slices of at most maxLength, so a
            // 5000-character line becomes slices 0–2048, 2048–4096 and 4096–5000, and an empty
            // line between two newlines still emits one empty entry.
            do {
                val end = minOf(nl, start + maxLength)
                val part = message.substring(start, end)
                if (priority == android.util.Log.ASSERT) {
                    android.util.Log.wtf(tag, part)
                } else {
                    android.util.Log.println(priority, tag, part)
                }
                start = end
            } while (start < nl)
            // After the last line nl equals total, so start becomes total + 1 and the outer loop
            // ends.
            start++ // 跳过分隔符本身
        }
    }
}
