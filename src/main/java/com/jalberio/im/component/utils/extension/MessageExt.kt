/*
 * Helpers that read and reshape chat Message data: which chat is on top, thumbnail sizing,
 * message-type checks, expiry, duration text, episode details for video messages and cover
 * bitmaps. Thumbnail sizing runs in two stages: computeThumbnailSize shrinks to a base bound and
 * then hands off to createScaledSize, which enlarges to a minimum, and both clamp the ratio to
 * 3:1. The avatar and wallpaper fetchers wrap a native call that may hand back bytes directly or
 * later through an OsnReceiver, and a local flag lets only the first non-empty result resume the
 * coroutine. Episode getters all go through getVideoEpisodeDataBo, which picks the data field by
 * complexType.
 */
package com.jalberio.im.component.utils.extension

import logging.Logger
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.im.component.video.repo.EpisodeRepo
import com.jalberio.sdk.deso.OsnReceiver
import app.res2.StringResourceIds
import java.math.BigDecimal
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.suspendCancellableCoroutine
import Peers.ChatConstants
import Peers.NativeClassHolder

// Chat message helper functions: checking which chat is on top, sizing
// thumbnails, fetching avatars and wallpapers, episode details for video
// messages, and loading cover images.

internal fun isChatPeerOnTop(peerId: Int): Boolean {
    // With fewer than two activities the peer is counted as on top, whatever its id.
    val activities = AppStatusManager.activities
    if (activities.size < 2) return true

    // Only the last activity in the list is checked, and it must be a ChatActivity showing this
    // peer.
    if (activities[activities.size - 1] is ChatActivity) {
        return (activities[activities.size - 1] as ChatActivity).getPeerId() == peerId
    }
    return false
}

internal fun computeThumbnailSize(
    w: Int,
    h: Int,
    base: Int,
    min: Int
): ImageSize {
    // Shrinks the longer side to base, scales the other side by the same factor, and then passes
    // the result to createScaledSize for the minimum. Example: 1200x300 with base 400 gives
    // f≈0.333 and 400x100; 400 > 100*3, so h becomes 133, and with min 100 the result is 400x133.
    var w = w
    var h = h
    if (w > base || h > base) {
        if (w > h) {
            val f = base * 1.0f / w
            h = (h * f).roundToInt()
            w = base
        } else if (w < h) {
            val f = base * 1.0f / h
            w = (w * f).roundToInt()
            h = base
        } else {
            w = base
            h = base
        }

        // Keep the aspect ratio within 3:1
        if (w > h * 3) {
            h = w / 3
        } else if (h > w * 3) {
            w = h / 3
        }
    }
    return createScaledSize(w, h, min)
}

internal val Message?.isWalletRelatedLink: Boolean
    get() = if (this == null) {
        true
    } else {
        val dataHyperLink =
            this.content?.dataHyperLink
        val type =
            dataHyperLink?.textData?.type
        val isWalletRelated =
            type == "ln" || type == "receive_eth" || type == "wallet_address_remind"
        isWalletRelated
    }

internal fun createScaledSize(w: Int, h: Int, min: Int): ImageSize {
    var w = w
    var h = h
    // A negative min turns off the minimum step and the ratio clamp, returning the size as given.
    if (min < 0) {
        return ImageSize(w, h)
    } else if (w >= min && h >= min) {
        return ImageSize(w, h)
    } else if (w > h) {
        val f = min * 1.0f / h
        w = (w * f).roundToInt()
        h = min
    } else if (h > w) {
        val f = min * 1.0f / w
        h = (h * f).roundToInt()
        w = min
    } else {
        w = min
        h = min
    }

    // Keep the aspect ratio within 3:1
    if (w > h * 3) {
        h = w / 3
    } else if (h > w * 3) {
        w = h / 3
    }

    return ImageSize(w, h)
}

internal fun Message?.isInvalidChatMessage(): Boolean =
    if (this == null) {
        false
    } else {
        // A negative chat id or missing content marks a message as invalid, while null counts as
        // valid.
        this.chat!! < 0 || this.content == null
    }

internal suspend fun fetchContactAvatar(peerId: Int): ByteArray? =
    suspendCoroutine { continuation ->
        if (peerId < 0) continuation.resume(ByteArray(0))
        // The native call can return bytes at once and also invoke the callback. The flag lets
        // only the first non-empty result resume the continuation, and empty results from either
        // path are ignored.
        var flag = false
        var bytes = NativeClassHolder.instance.osnContactAvatar(
            peerId,
            object : OsnReceiver {
                override fun onCallback(bytes: ByteArray) {
                    if (bytes.isNotNullOrEmpty() && !flag) {
                        flag = true
                        continuation.resume(bytes)
                    }
                }
            })
        // This covers the case where the native call returns the avatar synchronously.
        if (bytes.isNotNullOrEmpty() && !flag) {
            flag = true
            continuation.resume(bytes)
        }
    }

internal val Message?.isFeedOrCommunityContact: Boolean
    get() = if (this == null) false else this.fromFeed || this.senderContact?.gender.isCommunityType() || this.communityContact?.gender.isCommunityType()

internal suspend fun fetchContactLinkAvatar(link: String): ByteArray? =
    suspendCancellableCoroutine { continuation ->
        var flag = false
        if (link.isEmpty()) {
            // An empty link cancels the continuation, so the caller gets a CancellationException
            // instead of null.
            continuation.cancel()
        } else {
            // The link is passed to the native layer as UTF-8 bytes, and results are delivered
            // through the same flag-guarded path as fetchContactAvatar.
            val bytes = NativeClassHolder.instance.osnContactLinkAvatar(
                link.stringToUtf8Bytes(),
                object : OsnReceiver {
                    override fun onCallback(bytes: ByteArray) {
                        if (bytes.isNotNullOrEmpty() && !flag) {
                            flag = true
                            continuation.resume(bytes)
                        }
                    }
                })
            if (bytes.isNotNullOrEmpty() && !flag) {
                flag = true
                continuation.resume(bytes)
            }
        }
    }

internal fun Message?.checkGreeting(): Boolean =
    if (this == null) false else when (action) {
        // Only the four greeting actions count, and only when the greeting text is non-empty.
        ChatConstants.ACTION_GREETING, ChatConstants.ACTION_GREETING_REPLY, ChatConstants.ACTION_GREETING_ACCEPT, ChatConstants.ACTION_GREETING_LINK -> !greeting.isNullOrEmpty()
        else -> false
    }

internal fun Message.formatAmount(): String {
    val complexTransaction =
        this.content?.dataComplexRaw?.complexData?.transaction
    val category = BeepayUtils.parseCategory(
        complexTransaction?.token
    )
    // BigDecimal.toPlainString writes the amount without exponent notation, so "1.5E+2" becomes
    // "150". If parsing throws, the raw amount text is used with the token category.
    return kotlin.runCatching {
        BigDecimal(complexTransaction?.amount ?: "").toPlainString() + " " + category
    }.getOrDefault("${complexTransaction?.amount} $category")
}

internal val Message?.isGroupMessage: Boolean
    get() = if (this == null) false else this.fromGroup

internal val Message?.complexType: Int
    get() = if (this == null) 0 else this.content?.dataComplexRaw?.complexData?.type
        ?: 0

internal val Message?.isFileOrImageMessage: Boolean
    get() = if (this == null) false else this.content?.dataFile != null || this.isImageMessage

internal val Message?.isImageMessage: Boolean
    get() = this?.content?.dataPhoto != null

internal val Message?.videoEpisodeDataBoList: List<*>?
    get() = getVideoEpisodeDataBo(this)?.endPoints

internal val Message?.episodeCount: Int
    get() = maxOf(
        EpisodeRepo.getInstance().getSavedEpisodeCount(this.showId),
        getVideoEpisodeDataBo(this)?.episodeCount ?: 1
    )

internal val Message?.showId: String
    get() = getVideoEpisodeDataBo(this)?.showId ?: ""

internal val Message?.hasFileDesc: Boolean
    get() = !this?.content?.dataFile?.desc?.textPreview.isNullOrEmpty()

internal val Message.episodeDisplayText: String
    get() {
        val msgType = this.complexType
        val episodeTitle = getVideoEpisodeDataBo(this)?.title
        val episodeContent =
            getVideoEpisodeDataBo(this)?.note
        // Complex type 4 shows "title: note", and any other type shows only the note, or an empty
        // string.
        return if (msgType == 4) "$episodeTitle: $episodeContent" else episodeContent ?: ""
    }

internal val Message?.episodeText: String
    get() {
        val count = this.episodeCount
        // A count of 1 uses the singular resource with the number placed before it. Other counts
        // are passed as "$count " into the plural format string.
        return if (count == 1) count.toString() + "  " + getLocalizedString(StringResourceIds.EPISODE) else String.format(
            getLocalizedString(
                StringResourceIds.EPISODES
            ), "$count "
        )
    }

internal fun Message?.deleteIfExpired(): Boolean {
    if (this == null) return false
    // A countdown of zero or missing means the message never expires.
    val countdown = this.content?.countdown ?: 0
    if (countdown == 0) return false
    // The countdown is in seconds and the timestamp in milliseconds. Example: timestamp 10_000 and
    // countdown 5 give an expiry of 15_000.
    val expireTime = this.timeStamp!! + countdown * 1000
    val now = SettingRepository.getSystemCurrentTime()
    val expired = expireTime < now
    // Deletion runs asynchronously, so a true result only means the delete was requested.
    if (expired) MessageRepository.deleteMessageAsync(this)
    return expired
}

internal val Message?.isRecalled: Boolean
    get() = if (this == null) false else this.recalled

internal fun isSamePreMessage(currentMsg: Message?, preMsg: Message?): Boolean {
    if (currentMsg == null) return false
    else if (preMsg == null) return false
    else return currentMsg.timeStamp == preMsg.timeStamp && currentMsg.msgCrc == preMsg.msgCrc
}

internal suspend fun fetchGreetingWallpaper(link: String): ByteArray? =
    suspendCancellableCoroutine { continuation ->
        var flag = false
        if (link.isEmpty()) {
            continuation.cancel()
        } else {
            var bytes = NativeClassHolder.instance.osnContactGreetingWallpaper(
                link.stringToUtf8Bytes(),
                object : OsnReceiver {
                    override fun onCallback(bytes: ByteArray) {
                        if (bytes.isNotNullOrEmpty() && !flag) {
                            flag = true
                            continuation.resume(bytes)
                        }
                    }
                })
            if (bytes.isNotNullOrEmpty() && !flag) {
                flag = true
                continuation.resume(bytes)
            }
        }
    }

internal val Message?.hasFile: Boolean
    get() = this?.content?.dataFileMlt != null

internal fun getVideoEpisodeDataBo(message: Message?): ComplexVideoEpisodeData? =
    if (message.complexType == 4) message?.content?.dataComplexRaw?.complexData?.episodes
    else message?.content?.dataComplexRaw?.complexData?.episode

internal fun getDefaultTimeDurationStr(time: Long): String {
    // Takes the largest whole unit and truncates the value. Example: 5_400_000 ms gives "1h" and
    // 90_000 ms gives "1m".
    var durationStr =
        if (time >= 60 * 60 * 1000) {
            (time / (60 * 60 * 1000)).toString() + "h"
        } else if (time >= 60 * 1000) {
            (time / (60 * 1000)).toString() + "m"
        } else if (time >= 1000) {
            (time / 1000).toString() + "s"
        } else {
            (time / 1000).toString() + "s"
        }
    // Durations under one second would show "0s", so they are raised to "1s".
    if (durationStr == "0s") durationStr = "1s"
    return durationStr
}

internal fun isBeepayCardMessage(message: Message): Boolean =
    abs(MessageHolders.getMsgType(message)) == MessageHolders.VIEW_TYPE_INCOMING_BEEPAY_CARD

internal suspend fun fetchGreetingAvatar(link: String): ByteArray? =
    suspendCancellableCoroutine { continuation ->
        var flag = false
        if (link.isEmpty()) {
            continuation.cancel()
        } else {
            var bytes = NativeClassHolder.instance.osnContactGreetingAvatar(
                link.stringToUtf8Bytes(),
                object : OsnReceiver {
                    override fun onCallback(bytes: ByteArray) {
                        if (bytes.isNotNullOrEmpty() && !flag) {
                            flag = true
                            continuation.resume(bytes)
                        }
                    }
                })
            if (bytes.isNotNullOrEmpty() && !flag) {
                flag = true
                continuation.resume(bytes)
            }
        }
    }

internal val Message.hasContent: Boolean
    get() = this.content != null

internal fun Message?.isRecentSendingMessage(ignored: Boolean): Boolean {
    if (this == null) return false
    // VoIP message types are excluded from the recent-sending check in either sign.
    if (!isBeepayCardMessage(this) && isRecentTime(this.timeStamp) && this.isSendingMessage && abs(
            MessageHolders.getMsgType(this)
        ) != MessageHolders.VIEW_TYPE_INCOMING_VOIP_TYPE
    ) {
        // Recent and still sending, but not a Beepay card or a call, not a community chat, below the
        // action limit, and not ignored by the caller.
        if (this.action!! < ChatConstants.ACTION_LIMIT && !ignored && !this.chat.isCommunityChat()) return true
    }
    return false
}

// True when the time lies within the last five minutes
internal fun isRecentTime(time: Long?): Boolean =
    time != null && System.currentTimeMillis() - time < 300000L

/**
 * Images load through Glide with a blocking get, so this must not run on the main thread.
 */
internal fun loadCover(path: String): Bitmap? {
    val begin = System.currentTimeMillis()
    try {
        var bitmap: Bitmap?
        if (FeedFileTypeUtils.isImage(path)) {
            bitmap = (Glide.with(WmApp.appContext)
                .asBitmap().load(path).d() as RequestBuilder<Bitmap>).submit()
                .get()
        } else if (FeedFileTypeUtils.isMedia(path)) {
            val metadataRetriever = MediaMetadataRetriever()
            try {
                metadataRetriever.setDataSource(path)
                // For media, a frame is taken first, and the embedded picture is decoded only when
                // no frame is available.
                bitmap = metadataRetriever.frameAtTime
                if (bitmap == null && metadataRetriever.embeddedPicture != null)
                    bitmap = BitmapFactory.decodeByteArray(
                        metadataRetriever.embeddedPicture!!,
                        0,
                        metadataRetriever.embeddedPicture?.size ?: 0
                    )
            } finally {
                // The retriever is released even if reading the source throws.
                metadataRetriever.release()
            }
        } else bitmap = null
        // When neither branch yields a bitmap, the code falls back to a video thumbnail of the
        // path.
        return bitmap ?: ThumbnailUtils.createVideoThumbnail(path, 2)
    } catch (th: Throwable) {
        // Any failure, including from Glide or the retriever, gives null and not an exception.
        return null
    } finally {
        // Runs on both success and failure, logging how long the call took.
        Logger.d("cover processing time[" + (System.currentTimeMillis() - begin) + "ms]")
    }
}

internal val Message?.isText: Boolean
    get() {
        val content = this?.content?.dataText
        // A message counts as text only when it has non-empty text and no file attachment.
        return if (!content.isNullOrEmpty() && this?.content?.dataFile == null) true
        else false
    }

internal fun checkViewerType(message: Message): Int {
    // Writes the chosen viewer type onto the message and also returns it. Any other message type
    // returns -1 and leaves the field unchanged.
    when (MessageHolders.getMsgType(message)) {
        -200, 200 -> {
            message.imageViewerType = 4
            return 4
        }
        190, -190 -> {
            message.imageViewerType = 3
            return 3
        }
        -220, 220, 150, -150 -> {
            // For these types, an extreme aspect picks viewer type 2 and anything else picks 1.
            if (isExtremeAspectMessage(message)) {
                message.imageViewerType = 2
                return 2
            }
            message.imageViewerType = 1
            return 1
        }
    }
    return -1
}
