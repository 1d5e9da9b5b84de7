/*
 * Helpers for chat messages that do five jobs: choose a display width from the first media payload
 * present, fetch media bytes or a cached file by hash through the native offloaded loader,
 * validate hash strings by length and pattern, rewrite mention text before display, and scale
 * image sizes to a target box. Both loaders wrap the callback API in suspendCancellableCoroutine.
 * Data can arrive either as the call's return value or through onData, and a local completed flag
 * lets only the first one resume the continuation. The mention rewrite collects every match first
 * and then edits the text from last to first.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkItem
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import Peers.DownloadPriority
import Peers.NativeClassHolder
import app.res2.StringResourceIds
import java.io.File
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("unused")
fun Message.getMessageWidth(): Int {
    // Payloads are checked in a fixed order: complex feed-post image, multi-file, file, then
    // photo. The first non-null payload decides, even if its widths are 0. Each branch prefers the
    // preview width, then the raw width, then 0.
    val width = when {
        this.content?.dataComplexRaw != null -> {
            val preWidth = this.content?.dataComplexRaw?.dataFeedPost?.image?.pre?.width ?: 0
            if (preWidth == 0) {
                this.content?.dataComplexRaw?.dataFeedPost?.image?.raw?.width ?: 0
            } else {
                preWidth
            }
        }

        this.content?.dataFileMlt != null -> {
            val preWidth = this.content?.dataFileMlt?.preview?.width ?: 0
            if (preWidth == 0) {
                this.content?.dataFileMlt?.raw?.width ?: 0
            } else {
                preWidth
            }
        }

        this.content?.dataFile != null -> {
            val preWidth = this.content?.dataFile?.preview?.width ?: 0
            if (preWidth == 0) {
                this.content?.dataFile?.raw?.width ?: 0
            } else {
                preWidth
            }
        }

        else -> {
            val preWidth = this.content?.dataPhoto?.preview?.width ?: 0
            if (preWidth == 0) {
                this.content?.dataPhoto?.raw?.width ?: 0
            } else {
                preWidth
            }
        }
    }
    // A width of 0 means no usable size, so the screen width is used; for example, a message with
    // null content returns the screen width.
    return if (width == 0) DimensionUtils.getScreenWidth() else width
}

/**
 * abs makes a holder type and its negation count the same.
 */
fun Message.isCustomMsgType() = abs(MessageHolders.getMsgType(this)) == 350

suspend fun loadMessageImage(hash: String): ByteArray? = suspendCancellableCoroutine {
    // An empty hash cancels the continuation, so the awaiting caller gets a CancellationException
    // rather than a null result.
    if (hash.isEmpty()) {
        it.cancel()
        return@suspendCancellableCoroutine
    }
    // Set by whichever path delivers data first; resuming a continuation a second time would throw
    // IllegalStateException.
    var completed = false
    val result = NativeClassHolder.instance.osnOffloadedLoad(
        hash.stringToUtf8Bytes(),
        DownloadPriority.MESSAGE_MEDIA,
        object : OsnByteArrayReceiver {
            override fun onData(output: ByteArray) {
                if (output.hasNonNullBytes()) {
                    if (!completed) {
                        completed = true
                        // wait until the offloaded download has finished
                        while (!DownloadRepository.offloadComplete(hash)) {

                        }
                        Logger.d("image engine getMsgImage callback offload[${hash}] download complete")
                        it.resume(output)
                    }
                }
            }
        })
    // Bytes returned directly by osnOffloadedLoad are used only if the callback has not already
    // resumed. If neither path yields bytes, the coroutine stays suspended until the caller
    // cancels it.
    if (result.hasNonNullBytes() && !completed) {
        completed = true
        while (!DownloadRepository.offloadComplete(hash)) {
        }
        Logger.d("image engine getMsgImage immediate offload[${hash}] download complete")
        it.resume(result)
    }

}

/**
 * The length check runs before the regex. For example, a 104-character string containing an
 * uppercase letter or a dash passes the length check but fails the pattern.
 */
fun String?.isValidHash104(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    if (this.length != 104) {
        return false
    }
    val pattern = "^[0-9a-z]{104}$".toRegex()
    if (!pattern.matches(this)) {
        return false
    } else {
        return true
    }
}

/**
 * hash104 is only passed to getCachedImage to pick the cache file. A cached file with non-zero
 * length is returned without any load, and the empty-hash cancel applies only after a cache miss.
 */
suspend fun loadMessageFile(hash: String, hash104: Boolean = false): File? =
    suspendCancellableCoroutine {
        val file = FileCacheManager.instance.getCachedImage(hash, hash104)
        if (file.exists() && file.length() > 0L) {
            it.resume(file)
            return@suspendCancellableCoroutine
        }
        if (hash.isEmpty()) {
            it.cancel()
            return@suspendCancellableCoroutine
        }
        var completed = false
        val fileBytes = NativeClassHolder.instance.osnOffloadedLoad(
            hash.stringToUtf8Bytes(),
            DownloadPriority.MESSAGE_MEDIA,
            object : OsnByteArrayReceiver {
                override fun onData(output: ByteArray) {
                    if (output.hasNonNullBytes()) {
                        if (!completed) {
                            completed = true
                            file.writeBytes("".stringToUtf8Bytes())
                            // Downloaded bytes go into the same file that getCachedImage returned,
                            // so a later call with this hash is served from the cache check above.
                            file.writeBytes(output)
                            it.resume(file)
                        }
                    }
                }
            },
        )
        // Same write-then-resume sequence as the callback, for bytes returned synchronously.
        if (fileBytes.hasNonNullBytes() && !completed) {
            completed = true
            file.writeBytes("".stringToUtf8Bytes())
            file.writeBytes(fileBytes!!)
            it.resume(file)
        }
    }

/**
 * Same checks as isValidHash104, but for a length of 52.
 */
fun String?.isValidHash52(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    if (this.length != 52) {
        return false
    }
    val pattern = "^[0-9a-z]{52}$".toRegex()
    if (!pattern.matches(this)) {
        return false
    } else {
        return true
    }
}

/**
 * Replaces @uid mentions with contact names and normalizes the spacing of other mentions.
 */
suspend fun String.preprocessMentionDataText(): String {
    // Text without '@' is returned as is, without passing through replaceThinSpaces.
    if (!this.contains("@")) return this
    var newContent = this
    if (newContent.isNotEmpty()) {
        val mentionUidPattern = LinkTextView.MENTION_UID_PATTERN
        val mentionUidMatchResult = mentionUidPattern.matcher(newContent)
        val mentionUidSpans = mutableListOf<LinkItem>()
        // All matches are collected before any edit, so their start and end offsets refer to the
        // unmodified text.
        while (mentionUidMatchResult.find()) {
            val mentionText = mentionUidMatchResult.group()
            mentionUidSpans.add(
                LinkItem(
                    mentionUidMatchResult.start(),
                    mentionUidMatchResult.end(),
                    mentionText,
                    AutoLinkMode.MODE_MENTION
                )
            )
        }
        // Going from the last span to the first keeps earlier offsets valid. For example,
        // replacing a 54-character mention at offset 20 with "@Ann " shortens the text only after
        // offset 20, so a span at offset 0 is unaffected.
        for (mentionSpan in mentionUidSpans.reversed()) {
            // "@" followed by a 52-character uid
            if (mentionSpan.matchedText.length == 54) {
                // Indices 1 through 52 inclusive drop the leading '@' and the final character of
                // the 54-character match.
                val uid = mentionSpan.matchedText.substring(1..52)
                val originContact = ConnectionRepository.fetchContactInfo(uid)
                val contact = ConnectionRepository.fetchContactInfoProfile(originContact)

                Logger.d("mention uid[$uid], fetch deso contact[$originContact], profile contact[${contact}]")
                // The displayName is preferred and the name is the fallback. If the profile has no
                // name, the uid mention is left unchanged. Each replacement ends with a space.
                if (!contact?.name.isNullOrEmpty()) {
                    val name =
                        if (contact?.displayName.isNullOrEmpty()) contact?.name else contact?.displayName
                    val replace = "@${name} "
                    val startIndex = mentionSpan.startPoint
                    val endIndex = mentionSpan.endPoint
                    newContent = newContent.replaceRange(
                        startIndex,
                        endIndex,
                        replace
                    )
                }
            } else if (mentionSpan.matchedText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                val replace = "@${getStringOrEmpty(StringResourceIds.EVERYONE)} "
                val startIndex = mentionSpan.startPoint
                val endIndex = mentionSpan.endPoint
                newContent = newContent.replaceRange(
                    startIndex,
                    endIndex,
                    replace
                )
            } else {
                // Replace U+2004 spaces with regular spaces.
                val replace = mentionSpan.matchedText.replace("\u2004", " ")
                val startIndex = mentionSpan.startPoint
                val endIndex = mentionSpan.endPoint
                newContent = newContent.replaceRange(
                    startIndex,
                    endIndex,
                    replace
                )
            }
        }
    }
    // replaceThinSpaces runs once on the fully rewritten text.
    return newContent.replaceThinSpaces()
}

/**
 * A complex payload takes priority over the photo; a missing value becomes an empty string. The
 * preview variant below follows the same rule.
 */
fun Message.getPhotoHdOffloaded(): String = when {
    content?.dataComplexRaw != null -> getComplexHdOffloaded()
    else -> content?.dataPhoto?.hd?.offloaded
} ?: ""

fun Message.getPhotoPreviewOffloaded(): String = when {
    content?.dataComplexRaw != null -> getComplexPreviewOffloaded()
    else -> content?.dataPhoto?.preview?.offloaded
} ?: ""

/**
 * Fits a width and height to a target square while keeping the aspect ratio, with the shorter side
 * rounded up.
 */
fun scaleSize(width: Int, height: Int, target: Int): ImageSize {
    var resultWidth: Int
    var resultHeight: Int
    // When both sides fit, the image is scaled up so its longer side equals the target. For
    // example, (100, 50, 200) gives width 200 and height ceil(50 × 2.0) = 100, and a square gives
    // target × target.
    if (width <= target && height <= target) {
        resultWidth = width
        resultHeight = height
        if (width == height) {
            resultWidth = target
            resultHeight = target
        } else if (width < height) {
            resultWidth = ceil(width * (target * 1.0f / height)).toInt()
            resultHeight = target
        } else if (width > height) {
            resultHeight = ceil(height * (target * 1.0f / width)).toInt()
            resultWidth = target
        }
        return ImageSize(resultWidth, resultHeight)
    }
    // Reached when either side exceeds the target. The longer side becomes the target and the
    // other side is scaled down; for example, (400, 100, 200) gives (200, ceil(100 × 0.5) = 50),
    // and equal sides give (200, 200).
    resultWidth = target
    resultHeight = target
    if (width > height) {
        resultHeight = ceil(height * (target * 1.0f / width)).toInt()
    } else if (width < height) {
        resultWidth = ceil(width * (target * 1.0f / height)).toInt()
    }
    return ImageSize(resultWidth, resultHeight)
}
