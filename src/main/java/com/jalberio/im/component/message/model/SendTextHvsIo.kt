/*
 * Builds a text message with a preview capped at 500 UTF-8 bytes and sends it as a file to each
 * target entity, but only while the process is not marked as killed. It first collects every
 * mention span in sourceText and trims the preview so that no mention is cut in half. It then
 * writes the full sourceText to a cached file and wraps the file name, size and preview in a JSON
 * descriptor. One native send per entity follows. Any exception stops the rest of the work and is
 * only logged.
 */
package com.jalberio.im.component.message.model

import logging.Logger
import app.connection.ConnectionLookup
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkItem
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.message.data.ContentFileDescData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.utils.extension.substringByCodePoints
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder

/**
 * 通过HVS发送文本消息
 */
suspend fun sendTextHvsIo(
        sourceText: String,
        content: String,
        entityIds: IntArray,
        quotedMsg: Message?
) {

    if (!AppStatusManager.isProcessKilled()) {
        try {

            // The preview starts as the caller's content; it is replaced by a prefix of sourceText
            // only when one of the limits below applies.
            var fixContent = content
            val mentionMatcher = LinkTextView.MENTION_UID_PATTERN.matcher(sourceText)

            // These are the mention spans, as start and end char offsets in sourceText, that a cut
            // must not split.
            val shouldNotTruncateEntity = ArrayList<LinkItem>()

            while (mentionMatcher.find()) {
                shouldNotTruncateEntity.add(
                        LinkItem(
                                mentionMatcher.start(),
                                mentionMatcher.end(),
                                mentionMatcher.group(),
                                AutoLinkMode.MODE_MENTION
                        )
                )
            }

            val maxCharLength: Int = try {
                // Yields char index min(length, 500); the fallback gives the full length if the
                // lookup throws.
                sourceText.offsetByCodePoints(sourceText.length.coerceAtMost(500), 0)
            } catch (ex: Exception) {
                sourceText.length
            }

            // If a mention ends past the limit, the preview becomes the text before that mention's
            // start. For example, with a 500 limit and a mention at 495..505, the preview becomes
            // the first 495 positions.
            for (at in shouldNotTruncateEntity.reversed()) {
                if (at.endPoint > maxCharLength) {
                    fixContent = sourceText.substringByCodePoints(0, at.startPoint)
                }
            }
            // This is a hard cap for when no mention forced an earlier cut.
            if (fixContent.length > maxCharLength) {
                fixContent = sourceText.substringByCodePoints(0, maxCharLength)
            }

            // Each pass lowers index by one and re-cuts, so the loop stops once the UTF-8 size is
            // at most 500 or index reaches 0.
            var index = fixContent.length

            // 内容的UTF-8字节数不超过500
            while (fixContent.stringToUtf8Bytes().size > 500 && index > 0) {
                try {
                    // The decrement comes before anything that can throw, so a failing pass still
                    // makes progress and cannot loop forever.
                    index -= 1
                    for (at in shouldNotTruncateEntity.reversed()) {
                        if (at.endPoint > index) {
                            fixContent = sourceText.substringByCodePoints(0, at.startPoint)
                        }
                    }

                    fixContent = sourceText.substringByCodePoints(0, index)
                } catch (e: Exception) {
                    Logger.e(e)
                }
            }

            val file = FileCacheManager.createTextFile()

            // The file always holds the full text; only the JSON carries the truncated preview.
            file.writeText(sourceText)

            val contentFileDescDataJsonAdapter = SettingRepository.moshi.adapter(ContentFileDescData::class.java)
            val data = contentFileDescDataJsonAdapter.toJson(
                    ContentFileDescData(
                            FileCacheManager.getLastPathSegment(file.absolutePath),
                            fileSize = file.length(), textPreview = fixContent
                    )
            )


            // Each entity gets its own call with a one-element array and its own connection ttl,
            // which is 0 when no connection is found.
            entityIds.forEach { entityId ->

                val headerVariablePart: Int =
                        ConnectionLookup.getConnection(entityId)?.ttl ?: 0
                val ret = NativeClassHolder.instance.osnChatSendFileByHvs(
                        intArrayOf(entityId),
                        ChatParams.value,
                        ChatConstants.value,
                        -1,
                        file.absolutePath.stringToUtf8Bytes(),
                        data.stringToUtf8Bytes(), 0, 0, ByteArray(0),
                        headerVariablePart,
                        quotedMsg?.timeStamp ?: 0L,
                        quotedMsg?.msgCrc ?: 0L,
                        quotedMsg?.uid?.stringToUtf8Bytes() ?: ByteArray(0)
                )

                // Only the sign of the result is logged; a failed send does not stop the loop.
                Logger.d("sendTextHvs result[${ret.isNonNegative()}]")

            }

        } catch (e: Exception) {
            // An exception here also skips any remaining entities.
            e.printStackTrace()
            Logger.w(e.message ?: "")
        }
    }
}
