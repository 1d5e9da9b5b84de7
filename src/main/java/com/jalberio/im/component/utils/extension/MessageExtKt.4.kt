package com.jalberio.im.component.utils.extension

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume
import Peers.AppConstants
import Peers.DownloadPriority
import Peers.NativeClassHolder
import app.res2.StringResourceIds

private const val DUR_MS_THRESHOLD_ONE_SECOND = 1_000L
private const val DUR_MS_THRESHOLD_ONE_MINUTE = 60_000L
private const val DUR_MS_THRESHOLD_ONE_HOUR = 3_600_000L
private const val QUOTE_EXTRA_WIDTH_MARGIN_DP = 5
private const val DEFAULT_AVATAR_SIZE = 10

suspend fun loadFile(sha: String): File =
    suspendCancellableCoroutine { continuation ->
        val out = FileCacheManager.getCachedFile(sha)
        val previewOut = FileCacheManager.getCachedPreviewFile(sha)
        // A non-empty cached file is returned without starting a load; a zero-length file counts
        // as missing.
        if (out.exists() && out.length() > 0) {
            continuation.resume(out)
            continuation.cancel()
            return@suspendCancellableCoroutine
        }
        // The loader may return the bytes directly and still fire the callback;
        // only the first result resumes the continuation.
        var resumed = false
        // An empty hash cancels the continuation, so the caller gets a CancellationException
        // rather than a file.
        if (sha.isEmpty()) {
            continuation.cancel()
        } else {
            val bSync =
                NativeClassHolder.instance.osnOffloadedLoad(
                    stringToUtf8Bytes(sha),
                    DownloadPriority.HIGH,
                    object : OsnByteArrayReceiver {
                        // The callback ignores data without a non-null byte and waits for another
                        // delivery.
                        override fun onData(data: ByteArray) {
                            if (data.hasNonNullBytes()) {
                                if (!resumed) {
                                    resumed = true
                                    out.writeBytes(data)
                                    continuation.resume(resolveFile(out, previewOut, data))
                                    continuation.cancel()
                                }
                            }
                        }
                    },
                )
            // When the load call returns the bytes itself they are written and resumed here; the
            // shared flag keeps the later callback from writing or resuming a second time.
            if (bSync.hasNonNullBytes()) {
                if (!resumed) {
                    resumed = true
                    out.writeBytes(bSync!!)
                    continuation.resume(resolveFile(out, previewOut, bSync))
                    continuation.cancel()
                }
            }
        }
    }

fun MessageLinkPreview.openLinkPreview(
    view: View,
    message: Message,
) {
    // A tag that is not a String opens an empty URL.
    val capturedUrl = (this.tag as? String) ?: ""
    view.context.openUrl(capturedUrl, message.chat)
}

/**
 * Loads (or downloads) the offloaded blob associated with the message.
 */
suspend fun Message.loadOffloadedFile(): File? =
    suspendCancellableCoroutine { continuation ->
        val key = this.getOffloadedKey()
        val f =
            FileCacheManager.getVoiceFile(
                this.chat,
                key,
            ) ?: return@suspendCancellableCoroutine
        if (f.exists() && f.length() > 0) {
            continuation.resume(f)
            return@suspendCancellableCoroutine
        }
        // An empty key cancels the continuation, so no load is started for a message without an
        // offload.
        if (key.isEmpty()) {
            continuation.cancel()
            return@suspendCancellableCoroutine
        }
        var sb = false
        val bSync =
            NativeClassHolder.instance.osnOffloadedLoad(
                stringToUtf8Bytes(key),
                DownloadPriority.HIGH,
                object : OsnByteArrayReceiver {
                    override fun onData(data: ByteArray) {
                        if (data.hasNonNullBytes()) {
                            if (!sb) {
                                sb = true
                                f.writeBytes(data)
                                continuation.resume(f)
                            }
                        }
                    }
                },
            )
        // Bytes returned by the load call itself are handled here; the flag stops the callback
        // from resuming again.
        if (bSync.hasNonNullBytes()) {
            if (!sb) {
                sb = true
                f.writeBytes(bSync!!)
                continuation.resume(f)
            }
        }
    }

/**
 * Write `remainMs` onto whichever container the [message] keeps its audio
 * content in: the feed-post file for complex content, the audio data otherwise.
 */
fun setMessageRemainMs(
    message: Message?,
    l2: Long,
) {
    message ?: return
    // Complex content without a feed-post file writes nothing, and the audio data is left
    // unchanged.
    if (message.content?.dataComplexRaw != null) {
        message.content?.dataComplexRaw?.dataFeedPost?.file?.remainMs = l2
    } else {
        message.content?.dataAudio?.remainMs = l2
    }
}

fun Message.getMessageDuration(): Long {
    // As in setMessageRemainMs, complex content without a file gives 0 and never reads the audio
    // metadata.
    if (this.content?.dataComplexRaw != null) {
        return this.content?.dataComplexRaw?.dataFeedPost?.file?.duration ?: 0L
    }
    return this.content?.dataAudio?.metadata?.duration ?: 0L
}

/**
 * Sizes the quote bubble to the quoted text, clamped between the view's
 * minimum and maximum widths.
 */
fun adjustQuoteWidth(
    view: TextView,
    view1: MessageQuoteDetailView,
) {
    val f = view.paint.measureText(view.text.toString())
    val lp = view1.layoutParams
    when {
        f > view1.maxWidthCus -> lp.width = view1.maxWidthCus
        // The bubble never goes below the minimum width. If the raw measured width fits within the
        // maximum and is at least the width set so far, it is used with a 5 dp margin added.
        f < view1.minWidthCus -> {
            lp.width = view1.minWidthCus
            val measured =
                view1.getRawMeasuredWidth(MessageHolders.getMsgType(view1))
            when {
                measured > view1.maxWidthCus -> lp.width = view1.maxWidthCus
                measured >= lp.width && measured <= view1.maxWidthCus ->
                    lp.width = (measured + dpToPx(QUOTE_EXTRA_WIDTH_MARGIN_DP)).toInt()
                else -> Unit
            }
        }
        else -> {
            lp.width = f.toInt()
            val measured =
                view1.getRawMeasuredWidth(MessageHolders.getMsgType(view1))
            when {
                // A measured width over the maximum always clamps, even when the text itself fits.
                measured > view1.maxWidthCus -> lp.width = view1.maxWidthCus
                measured >= lp.width && measured <= view1.maxWidthCus ->
                    lp.width = (measured + dpToPx(QUOTE_EXTRA_WIDTH_MARGIN_DP)).toInt()
                else -> Unit
            }
        }
    }
    view1.layoutParams = lp
}

fun Message.getOffloadedKey(): String {
    val content = this.content ?: return ""
    val feedPost = content.dataComplexRaw
    // Complex content never falls back to the audio key. A missing index (-1) or an index past the
    // end of offloads gives an empty key.
    if (feedPost != null) {
        // Feed post: take the offload at the file's index.
        val d1 = content.dataComplexRaw?.dataFeedPost?.file?.index ?: -1
        if (d1 >= 0) {
            val offloads = content.offloads
            if (!offloads.isNullOrEmpty() && offloads.size > d1) {
                return offloads[d1].offloaded ?: ""
            }
        }
        return ""
    }
    // Plain audio message.
    return content.dataAudio?.raw?.offloaded ?: ""
}

fun showImage(
    owner: LifecycleOwner,
    view: ImageView,
    z1: Boolean = false,
    i1: Int = dpToPx(DEFAULT_AVATAR_SIZE),
) = setContactAvatar(owner, view, AppConstants.defaultAvatar, z1, i1)

fun formatDuration(l2: Long?): String {
    fun unit(key: StringResourceIds): String = getStringOrEmpty(key)
    return when {
        // Null is shown as zero seconds.
        l2 == null ->
            unit(StringResourceIds.SECONDS).format(0)
        // Zero and negative values also fall here and are shown as one second.
        l2 <= DUR_MS_THRESHOLD_ONE_SECOND ->
            unit(StringResourceIds.SEC).format(1)
        // Integer division truncates, so 1_999 ms gives 1. A result equal to the plural format of
        // 1 is swapped for the singular form.
        l2 < DUR_MS_THRESHOLD_ONE_MINUTE -> {
            val seconds = l2 / DUR_MS_THRESHOLD_ONE_SECOND
            val s = unit(StringResourceIds.SECS).format(seconds)
            if (unit(StringResourceIds.SECS).format(1) == s) {
                unit(StringResourceIds.SEC).format(1)
            } else {
                s
            }
        }
        l2 == DUR_MS_THRESHOLD_ONE_MINUTE ->
            unit(StringResourceIds.MIN).format(1)
        // For 90_000 ms this gives 1 minute and a 30_000 ms remainder, which is shown as 30
        // seconds.
        l2 in
            (DUR_MS_THRESHOLD_ONE_MINUTE + 1) until DUR_MS_THRESHOLD_ONE_HOUR -> {
            val t01 = l2 / DUR_MS_THRESHOLD_ONE_MINUTE
            var s = l2 - (t01 * DUR_MS_THRESHOLD_ONE_MINUTE)
            val s2 =
                if (t01 == 1L) {
                    unit(StringResourceIds.MIN).format(t01)
                } else {
                    unit(StringResourceIds.MINS).format(t01)
                }
            when {
                s < 1L -> s2
                // A remainder of 1 to 1_000 ms is shown as one second.
                s in 1L until (DUR_MS_THRESHOLD_ONE_SECOND + 1) ->
                    "$s2 ${unit(StringResourceIds.SEC).format(1)}"
                s in (DUR_MS_THRESHOLD_ONE_SECOND + 1) until DUR_MS_THRESHOLD_ONE_MINUTE -> {
                    s /= DUR_MS_THRESHOLD_ONE_SECOND
                    if (s == 1L) {
                        "$s2 ${unit(StringResourceIds.SEC).format(s)}"
                    } else {
                        "$s2 ${unit(StringResourceIds.SECS).format(s)}"
                    }
                }
                else -> unit(StringResourceIds.MINS).format(t01)
            }
        }
        l2 == DUR_MS_THRESHOLD_ONE_HOUR ->
            unit(StringResourceIds.HR).format(1)
        // For 3_725_000 ms this gives 1 hour and a 125_000 ms remainder, shown as 2 minutes.
        // Seconds are dropped once the remainder reaches a minute.
        l2 > DUR_MS_THRESHOLD_ONE_HOUR -> {
            val t01 = l2 / DUR_MS_THRESHOLD_ONE_HOUR
            val t = l2 - (t01 * DUR_MS_THRESHOLD_ONE_HOUR)
            val s2 =
                if (t01 == 1L) {
                    unit(StringResourceIds.HR).format(t01)
                } else {
                    unit(StringResourceIds.HRS).format(t01)
                }
            when {
                t < 1L -> s2
                t in 1L until (DUR_MS_THRESHOLD_ONE_SECOND + 1) ->
                    "$s2 ${unit(StringResourceIds.SEC).format(1)}"
                t in (DUR_MS_THRESHOLD_ONE_SECOND + 1) until DUR_MS_THRESHOLD_ONE_MINUTE -> {
                    val seconds = t / DUR_MS_THRESHOLD_ONE_SECOND
                    if (seconds == 1L) {
                        "$s2 ${unit(StringResourceIds.SEC).format(seconds)}"
                    } else {
                        "$s2 ${unit(StringResourceIds.SECS).format(seconds)}"
                    }
                }
                t == DUR_MS_THRESHOLD_ONE_MINUTE ->
                    "$s2 ${unit(StringResourceIds.MIN).format(1)}"
                t in (DUR_MS_THRESHOLD_ONE_MINUTE + 1) until DUR_MS_THRESHOLD_ONE_HOUR ->
                    "$s2 ${unit(StringResourceIds.MINS).format(t / DUR_MS_THRESHOLD_ONE_MINUTE)}"
                else -> unit(StringResourceIds.HRS).format(t01)
            }
        }
        else ->
            unit(StringResourceIds.SEC).format(1)
    }
}

/**
 * Start points of the message's video episode data, or `null` when it has none.
 */
fun Message.getEpisodeStartPoints() = getVideoEpisodeData(this)?.startPoints
