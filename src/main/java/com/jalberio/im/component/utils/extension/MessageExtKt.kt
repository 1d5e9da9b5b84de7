/*
 * Helpers over chat Message objects. They work out which content container a message carries
 * (complex data with a feed post, MLT file, HVS file, photo or audio) and read names, sizes,
 * dimensions and offload keys from it. They also turn native loaders into coroutines, bind
 * avatars, link previews and clickable text to views, and build summary and group-event lines.
 * Each reader tests the containers in its own fixed order and uses the first one that matches. The
 * suspend loaders share one rule: bytes may arrive directly or by callback, and a flag lets only
 * the first usable result resume. Many of the functions at the end are alternate names that
 * forward to these helpers.
 */
@file:JvmName("MessageExtKt")

package com.jalberio.im.component.utils.extension

import Peers.ProfileChangeType
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import Peers.AppConstants
import Peers.NativeClassHolder
import logging.Logger
import app.res2.DrawableIds
import app.sticker.StickerCache
import app.voip.VoipHeartbeat
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.HashUtils
import com.jalberio.sdk.deso.OsnReceiver
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.jalberio.im.component.commonui.textview.link.AutoLinkMode
import com.jalberio.im.component.commonui.textview.link.LinkItem
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.viewholder.MessageHolders
import com.jalberio.im.component.utils.ImageSize
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import Peers.DownloadPriority
import app.res2.StringResourceIds
import java.io.File
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.suspendCancellableCoroutine
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.view.MessageLinkPreview
import com.jalberio.im.component.utils.AppStatusManager
import imaging.BitmapCompressor
import app.res2.ColorIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.widget.TextView
import com.jalberio.im.component.message.view.MessageQuoteDetailView
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.NameGenderNewView
import com.jalberio.im.component.message.data.ChatContent
import kotlin.jvm.internal.Ref
import logging.AppLog
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.utils.AppEnv
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.core.BaseActivity
import Peers.ChatConstants
import Peers.DownloadState
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.chat.data.Peer
import com.jalberio.im.component.commonui.textview.link.TouchableSpan
import com.jalberio.im.component.commonui.textview.select.SelectableTextView
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.translate.TranslateDialog
import java.util.concurrent.ExecutionException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.video.repo.EpisodeRepo
import java.math.BigDecimal

/**
 * Justification: Compute image viewer type for a message
 * Cases: Maps feed type to viewer type and stores it on the message
 * @param message The message
 * @return The image viewer type
 */
fun computeImageViewerType(message: Message): Int {
    // Only the feed post type inside complex data decides the result. Type 10 and any unlisted
    // value, including whatever feedPostType yields when the post is missing, both give -1.
    val result = when (message.content?.dataComplexRaw?.dataFeedPost.feedPostType()) {
        10 -> -1
        20 -> 1
        30 -> 3
        40 -> 4
        else -> -1
    }
    // The result is also written back to the message, so later reads of imageViewerType agree with
    // the return value. For example, feed type 30 stores 3 and returns 3.
    message.imageViewerType = result
    return result
}


/**
 * Justification: Helper: Check if sender is self
 * Cases: Checks sender ID matches current user
 * @param message The message
 * @return True if sender is self
 */
fun isSenderSelf(message: Message): Boolean {
    // A message with no sender never counts as self. Otherwise the sender must equal
    // AppConstants.SELF_ID exactly.
    return message.sender != null && message.sender == AppConstants.SELF_ID
}


/**
 * Suspend until the SDK delivers the migrated account avatar bytes, either as its
 * direct result or through the callback, whichever comes first.
 * @return The migrated account avatar bytes
 */
suspend fun awaitMigrateAccountAvatar(): ByteArray = suspendCoroutine { cont ->
    var resumed = false
    // The native call can hand back the avatar bytes directly and can also invoke the callback.
    // Both paths check resumed, so the continuation resumes at most once; a second resume of a
    // suspendCoroutine continuation throws.
    val result = NativeClassHolder.instance.osnMigrateAccountAvatarOnNewDevice(object : OsnReceiver {
        override fun onCallback(bytes: ByteArray) {
            // Results that fail hasNonNullBytes are ignored. If neither path delivers usable
            // bytes, nothing resumes this coroutine.
            if (bytes.hasNonNullBytes() && !resumed) {
                resumed = true
                cont.resume(bytes)
            }
        }
    })
    // This check runs after the native call returns. If the callback already fired during the
    // call, resumed is set and the direct result is dropped.
    if (result.hasNonNullBytes() && !resumed) {
        resumed = true
        cont.resume(result)
    }
}

/**
 * Check if message comes from a space, or its sender or community contact has gender set
 * @param message The message
 * @return False for a null message
 */
fun isFromSpaceOrMember(message: Message?): Boolean {
    message ?: return false
    // Any one of three sources makes this true: the message's own fromSpace flag, a sender
    // contact's gender or a community contact's gender passing isGenderSet. A missing contact
    // reaches isGenderSet as null through the safe call.
    return message.fromSpace || message.senderContact?.gender.isGenderSet() || message.communityContact?.gender.isGenderSet()
}

/**
 * Get image height for message content
 * @param message The message
 * @return Image height in pixels
 */
fun getImageHeight(message: Message): Int {
    val content = message.content

    // Each branch prefers the preview height and falls back to the raw height only when the
    // preview's is 0 or missing. For example, preview 0 and raw 1080 gives 1080. Complex data is
    // checked first, then the MLT file, then the HVS file, then the photo; the first container
    // present wins, even if its heights are 0.
    var height = if (content?.dataComplexRaw != null) {
        (content.dataComplexRaw?.dataFeedPost?.image?.pre?.height ?: 0).takeIf { it != 0 }
            ?: (content.dataComplexRaw?.dataFeedPost?.image?.raw?.height ?: 0)
    } else if (content?.dataFileMlt != null) {
        (content.dataFileMlt?.preview?.height ?: 0).takeIf { it != 0 }
            ?: (content.dataFileMlt?.raw?.height ?: 0)
    } else if (content?.dataFile != null) {
        (content.dataFile?.preview?.height ?: 0).takeIf { it != 0 }
            ?: (content.dataFile?.raw?.height ?: 0)
    } else {
        (content?.dataPhoto?.preview?.height ?: 0).takeIf { it != 0 }
            ?: (content?.dataPhoto?.raw?.height ?: 0)
    }

    // When the chosen container has no height at all, the screen width is returned instead, so
    // callers never get 0.
    if (height == 0) height = DimensionUtils.getScreenWidth()
    return height
}

/**
 * Check if message has sticker content
 * @param message The message
 * @return True if contains sticker
 */
fun hasSticker(message: Message): Boolean {
    // This only checks that complex data carries a sticker object. Whether its id is usable is
    // decided by isValidStickerId.
    return message.content?.dataComplexRaw?.complexData?.sticker != null
}


/**
 * Get file icon resource for message
 * @param message The message
 * @return Icon resource ID for the file type
 */
fun getFileIconRes(message: Message?): Int {
    // A null message and a message without a file name both get the generic unknown icon.
    if (message == null) {
        return DrawableIds.ic_unknown
    }
    val fileName = getFileName(message)
    if (fileName.isEmpty()) {
        return DrawableIds.ic_unknown
    }
    // The icon comes from the String extension getFileIconRes applied to the name.
    return fileName.getFileIconRes()
}

/**
 * Check if sticker ID is valid and cached
 * @param message The message
 * @return True if sticker ID is valid and cached
 */
fun isValidStickerId(message: Message): Boolean {
    // The id lives inside the sticker of the complex data. A missing part anywhere in that chain
    // gives null here.
    val stickerId = message.content?.dataComplexRaw?.complexData?.sticker?.stickerId
    // A null or empty id returns false without asking the sticker cache. Otherwise the result is
    // whatever StickerCache.isStickerCached reports.
    return if (stickerId.isNullOrEmpty()) false
    else StickerCache.isStickerCached(stickerId)
}

/**
 * Get file name from message
 *
 * @param message The message to get file name from
 * @return The file name
 */
fun getFileName(message: Message?): String {
    // A null message yields "" rather than null, so callers such as getFileIconRes can simply test
    // isEmpty.
    if (message == null) return ""
    val content = message.content

    // Case 1: Feed post with file
    if (content?.dataComplexRaw?.dataFeedPost?.file != null) {
        // A feed-post file wins even when its name is null; that case returns "" and does not fall
        // through to the later cases.
        return content.dataComplexRaw?.dataFeedPost?.file?.name ?: ""
    }

    // Case 2: Feed post with image
    if (content?.dataComplexRaw?.dataFeedPost?.image != null) {
        // Feed-post images carry no stored name, so only an extension is returned: ".gif" for
        // animated messages and ".webp" otherwise. getFileIconRes and getSharedFile therefore
        // still receive something with an extension.
        return if (message.isAnimatedMessage()) ".gif" else ".webp"
    }

    // Case 3: MLT file
    if (content?.dataFileMlt != null) {
        // The MLT file name comes from its desc. A null name gives "" rather than falling back to
        // the photo or HVS file.
        return content.dataFileMlt?.desc?.name ?: ""
    }

    // Case 4: Photo
    if (content?.dataPhoto != null) {
        val isAnimated = content.dataPhoto?.metadata?.animated ?: false
        // For photos the result is not a display name. It is the absolute path of the cached HD
        // image file, located by the HD offload key from getPhotoHdOffloaded and the animated
        // flag.
        return FileCacheManager.getCachedImage(
            message.getPhotoHdOffloaded(),
            isAnimated
        ).absolutePath
    }

    // Case 5: Regular file
    return content?.dataFile?.desc?.name ?: ""
}

/**
 * Validate chat, time stamp and msgCrc
 * @param message The message to validate
 * @return True if chat, time stamp and msgCrc are all valid (>= 0)
 */
fun isValidMessageIds(message: Message?): Boolean {
    if (message == null) return false
    // Callers must pass a message whose chat, timeStamp and msgCrc are all set: the !! operators
    // throw NullPointerException on a null field instead of returning false. Zero counts as valid.
    return message.chat!! >= 0 && message.timeStamp!! >= 0 && message.msgCrc!! >= 0
}

/**
 * Extension: Get offloaded path from message content
 * Cases: Gets offloaded filePath
 * @return The offloaded path or empty string
 */
fun getOffloadedPath(message: Message): String {
    val content = message.content

    // The key is picked by container in this order: complex data, MLT file, photo, then HVS file.
    // Complex data yields a key only for feed or community contacts; every other complex message
    // ends with "".
    return when {
        // Complex data (feed post)
        content?.dataComplexRaw != null -> {
            val feedPost = content.dataComplexRaw?.dataFeedPost

            // Case: Feed/Community contact - OFFLOADED
            if (message.isFeedOrCommunityContact) {
                // Type 20 uses the HD photo offload. Types 30, 40 and 60 use the offload at the
                // feed file's index. Any other type, or a miss in either branch, leaves the when
                // and reaches the "" below.
                when (feedPost.feedPostType()) {
                    20 -> {
                        val offloaded = message.getPhotoHdOffloaded()
                        // An empty HD key is not returned here, so the branch falls through to "".
                        if (offloaded.isNotEmpty()) return offloaded
                    }
                    30, 40, 60 -> {
                        // -1 stands for a missing file or index. Index 2 with three offloads
                        // returns offloads[2].offloaded, while index 3 with three offloads returns
                        // "".
                        val index = feedPost?.file?.index ?: -1
                        if (index >= 0) {
                            val offloadArrSize = content.offloads?.size ?: 0
                            // The size test comes first so that the !! access and the index below
                            // stay within bounds.
                            if (offloadArrSize > index) {
                                return content.offloads!![index].offloaded ?: ""
                            }
                        }
                    }
                }
            }
            ""
        }

        // MLT file
        content?.dataFileMlt != null -> {
            // MLT files always use their raw offload, whoever the contact is.
            content.dataFileMlt?.raw?.offloaded ?: ""
        }

        // Photo
        content?.dataPhoto != null -> {
            // Photos take the same HD key that the feed type-20 branch uses, read here straight
            // from dataPhoto.
            message.getPhotoHdOffloaded()
        }

        // Regular file
        else -> {
            content?.dataFile?.raw?.offloaded ?: ""
        }
    }
}

/**
 * Query the call offer and check whether it carries a video track
 */
fun hasVideoTrack(swap: Int?): Boolean {
    // swap is passed to VoipHeartbeat.queryOffer as it is. A null value skips the query and
    // reports no video.
    if (swap != null) {
        Logger.d("fcm fireNormalVoip ready to query offer")
        val offerStr = VoipHeartbeat.queryOffer(swap)
        Logger.d("fcm fireNormalVoip query offer finished : $offerStr")
        // The offer counts as video if its text contains either the marker "wm_video_track" or the
        // SDP media line prefix "m=video". This is a plain substring test, so a match anywhere in
        // the text is enough.
        return offerStr.contains("wm_video_track") || offerStr.contains("m=video")
    } else {
        return false
    }
}

/**
 * Extension: Get file size from message content
 * Cases: Gets fileSize from content
 * @return The file size in bytes
 */
fun getFileSize(message: Message?): Long {
    if (message == null) {
        return 0L
    }
    val content = message.content

    // Only a complex feed-post file, an MLT file or an HVS file carries a size. Complex data
    // without a feed file gives 0 even if dataFile is set, because the first branch has already
    // matched. Photo-only messages also end at 0.
    return when {
        // Complex data (feed post)
        content?.dataComplexRaw != null -> {
            val feedPost = content.dataComplexRaw?.dataFeedPost
            feedPost?.file?.fileSize ?: 0L
        }

        // MLT file
        content?.dataFileMlt != null -> {
            content.dataFileMlt?.desc?.fileSize ?: 0L
        }

        // Regular file
        else -> {
            content?.dataFile?.desc?.fileSize ?: 0L
        }
    }
}

fun isRtcFlagSet(message: Message?): Boolean {
    // The comparison with == true makes a missing complex part, missing RTC data and a null video
    // flag all give false.
    return message?.content?.dataComplexRaw?.desoRtcJsonData?.video == true
}

/**
 * Extension: Get file URI from message file path
 * Cases: Creates proper URI from file path
 * @return The file URI string
 */
fun getFileUri(message: Message): String {
    val content = message.content

    return when {
        // Complex data (feed post)
        content?.dataComplexRaw != null -> {
            val file = FileCacheManager.getSharedFile(
                getOffloadedPath(message),
                getFileName(message)
            )
            // Check if download is completed (progress == 1000) and file exists with correct size
            val progress = message.downloadState?.progress
            // For example, progress 1000 with a 5,000-byte file where getFileSize says 6,000
            // returns "". Any progress other than 1000 also returns "", whatever the file's
            // length.
            if (progress != null && progress == 1000 &&
                file.length() == getFileSize(message)
            ) {
                android.net.Uri.fromFile(file).toString()
            } else {
                ""
            }
        }

        // MLT file
        content?.dataFileMlt != null -> {
            // An empty mltFilePath gives "" without touching the file system. A non-empty path
            // becomes a URI whether or not the file exists.
            val mltPath = message.mltFilePath
            if (mltPath.isNotEmpty()) {
                val file = java.io.File(mltPath)
                android.net.Uri.fromFile(file).toString()
            } else ""
        }

        // Regular file
        else -> {
            // This is the same check as the complex branch, so getPlayableUrl stays empty for an
            // HVS file until its download has finished.
            val file = FileCacheManager.getSharedFile(
                getOffloadedPath(message),
                getFileName(message)
            )
            val progress = message.downloadState?.progress

            // Return URI only if download completed (progress == 1000) with correct size
            if (progress != null && progress == 1000 && file.length() == getFileSize(message)) {
                android.net.Uri.fromFile(file).toString()
            } else ""
        }
    }
}

/**
 * Check if message is from this app
 * Compares message app ID with AppConstants.APP_ID
 * @param message The message to check
 * @return True if message is from this app
 */
fun isMessageFromApp(message: Message?): Boolean {
    if (message == null) {
        return false
    }
    // The app field must be set and equal AppConstants.APP_ID; a null app is never treated as this
    // app.
    return message.app != null && message.app == AppConstants.APP_ID
}

@Suppress("unused")
fun Message.getMessageWidth(): Int {
    // This mirrors getImageHeight: the same container order, preview width before raw width, and
    // the screen width when nothing is set.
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
    // A width of 0 from every source is replaced by the screen width, so callers of getImageWidth
    // never get 0.
    return if (width == 0) DimensionUtils.getScreenWidth() else width
}

/**
 * getMsgType returns signed types, and the paired ± cases elsewhere in this file treat both signs
 * as one kind. abs does the same here before comparing with 350.
 */
fun Message.isCustomMsgType() = abs(MessageHolders.getMsgType(this)) == 350

/**
 * An empty hash cancels the continuation instead of resuming it, so the caller gets a
 * CancellationException rather than a null result.
 */
suspend fun loadMessageImage(hash: String): ByteArray? = suspendCancellableCoroutine {
    if (hash.isEmpty()) {
        it.cancel()
        return@suspendCancellableCoroutine
    }
    // completed keeps the direct result and the callback from both resuming, in the same pattern
    // as the other native loaders in this file.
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
    // This is the direct-result path. It runs after osnOffloadedLoad returns, and is skipped if
    // the callback already completed.
    if (result.hasNonNullBytes() && !completed) {
        completed = true
        while (!DownloadRepository.offloadComplete(hash)) {
        }
        Logger.d("image engine getMsgImage immediate offload[${hash}] download complete")
        it.resume(result)
    }

}

/**
 * Accepts exactly 104 characters, each a digit or a lowercase ASCII letter. Uppercase letters or
 * any other symbol fail the regex.
 */
fun String?.isValidHash104(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    // The cheap length test rejects most inputs before the regex is compiled and run.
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
 * hash104 is passed on to FileCacheManager.getCachedImage to pick the cache file. The load itself
 * only uses the hash.
 */
suspend fun loadMessageFile(hash: String, hash104: Boolean = false): File? =
    suspendCancellableCoroutine {
        val file = FileCacheManager.getCachedImage(hash, hash104)
        // A cached file with content is returned at once, before the empty-hash check. So an empty
        // hash still succeeds if a cache file for it already exists.
        if (file.exists() && file.length() > 0L) {
            it.resume(file)
            return@suspendCancellableCoroutine
        }
        // With no usable cache file and no hash there is nothing to load, so the caller gets a
        // CancellationException.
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
                            // writeBytes replaces the whole file content, so the cache file ends
                            // up holding exactly the loaded bytes before it is returned.
                            file.writeBytes(output)
                            it.resume(file)
                        }
                    }
                }
            },
        )
        // The direct result is written and returned only if the callback has not already done so
        // during the call.
        if (fileBytes.hasNonNullBytes() && !completed) {
            completed = true
            file.writeBytes("".stringToUtf8Bytes())
            file.writeBytes(fileBytes!!)
            it.resume(file)
        }
    }

/**
 * This is the 52-character form of isValidHash104, with the same alphabet of digits and lowercase
 * ASCII letters.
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
    // Text without any "@" is returned unchanged, and even the thin-space replacement at the end
    // is skipped.
    if (!this.contains("@")) return this
    var newContent = this
    if (newContent.isNotEmpty()) {
        // All uid-pattern matches are collected first, with offsets into the original text, before
        // anything is rewritten.
        val mentionUidPattern = LinkTextView.MENTION_UID_PATTERN
        val mentionUidMatchResult = mentionUidPattern.matcher(newContent)
        val mentionUidSpans = mutableListOf<LinkItem>()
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
        // Spans are replaced from last to first. A replacement can change the text's length, and
        // working backwards keeps the stored offsets of earlier spans valid; replacing a mention
        // near the end shifts nothing before it.
        for (mentionSpan in mentionUidSpans.reversed()) {
            // "@" followed by a 52-character uid
            if (mentionSpan.matchedText.length == 54) {
                // The match is 54 characters: the "@", the 52-character uid taken by
                // substring(1..52), and one final character that is replaced along with the rest.
                val uid = mentionSpan.matchedText.substring(1..52)
                // The contact is fetched and then turned into its profile form. The mention is
                // rewritten only when that profile has a non-empty name; otherwise the raw uid
                // mention stays in the text.
                val originContact = ConnectionRepository.fetchContactInfo(uid)
                val contact = ConnectionRepository.fetchContactInfoProfile(originContact)

                Logger.d("mention uid[$uid], fetch deso contact[$originContact], profile contact[${contact}]")
                if (!contact?.name.isNullOrEmpty()) {
                    // The display name wins over the name when it is set. The replacement always
                    // ends with a plain space.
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
    // Every path that reaches here passes through replaceThinSpaces; only the no-"@" early return
    // skips it.
    return newContent.replaceThinSpaces()
}

/**
 * Complex messages get the HD key through the feed image's index into offloads; other messages
 * read the photo's HD key directly. A null from either side becomes "".
 */
fun Message.getPhotoHdOffloaded(): String = when {
    content?.dataComplexRaw != null -> getComplexHdOffloaded()
    else -> content?.dataPhoto?.hd?.offloaded
} ?: ""

/** The offloaded key a feed post image part points at through its index into the offloads. */
private fun Message.complexOffloadedAt(index: Int?): String {
    // Without an offloads list there is nothing to index, so the result is "".
    val offloads = content?.offloads ?: return ""
    // The index must satisfy 0 ≤ index < offloads.size. A null index, -1 or an index that is too
    // large gives "". For example, index 1 with one offload gives "".
    return if (index != null && index > -1 && index < offloads.size) offloads[index].offloaded ?: "" else ""
}

fun Message.getComplexHdOffloaded(): String =
    complexOffloadedAt(content?.dataComplexRaw?.dataFeedPost?.image?.hd?.index)

fun Message.getComplexPreviewOffloaded(): String =
    complexOffloadedAt(content?.dataComplexRaw?.dataFeedPost?.image?.pre?.index)

fun Message.getPhotoPreviewOffloaded(): String = when {
    content?.dataComplexRaw != null -> getComplexPreviewOffloaded()
    else -> content?.dataPhoto?.preview?.offloaded
} ?: ""

/**
 * The result always has target as its longer side, so small images are scaled up and large ones
 * scaled down, and ceil rounds the shorter side up. For example, 100x50 with target 200 gives
 * 200x100, 400x300 gives 200x150, and a square gives target x target.
 */
fun scaleSize(width: Int, height: Int, target: Int): ImageSize {
    var resultWidth: Int
    var resultHeight: Int
    // The initial copies are overwritten in every case, because equal, smaller and larger width
    // cover all cases.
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
    resultWidth = target
    resultHeight = target
    if (width > height) {
        resultHeight = ceil(height * (target * 1.0f / width)).toInt()
    } else if (width < height) {
        resultWidth = ceil(width * (target * 1.0f / height)).toInt()
    }
    return ImageSize(resultWidth, resultHeight)
}

fun LifecycleOwner.setContactAvatar(
    avatar: ImageView,
    peerId: Int?,
    isGroup: Boolean = false,
    radius: Int = dpToPx(10)
) {
    // Without a peer id there is nothing to load, and the view keeps its current image.
    if (peerId == null) return
    var imageData: ByteArray? = null
    // The work runs on IO inside the owner's lifecycleScope, so it stops with the owner. Only the
    // Glide call switches to Main.
    lifecycleScope.launch(Dispatchers.IO) {
        // Process and app state are checked on the IO thread just before the native avatar fetch.
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            if (AppStatusManager.isAppInvalid()) return@launch
            // fetchContactAvatar returns an empty array at once for negative ids. Results that
            // fail hasNonNullBytes end the coroutine and leave the view unchanged.
            imageData = fetchContactAvatar(peerId)
            if (!imageData.hasNonNullBytes()) return@launch
            imageData?.let {
                // The cache name comes from an MD5 of the hex form of the bytes. Identical avatars
                // map to the same file, which is reused without being rewritten, and a changed
                // avatar gets a new file.
                val fileName = "avatar_" + HashUtils.toHex(it).md5() + ".webp"
                val file = FileCacheManager.getUserDataFile(peerId, fileName)
                val exists = file.exists()
                Logger.debug("job is null outSide path:[${file.absolutePath}] exists:[${exists}]")
                if (!exists) file.writeBytes(it)
                // Single contacts are cropped to a circle, groups get rounded corners
                val options = if (!isGroup) {
                    RequestOptions.bitmapTransform(CircleCrop())
                } else {
                    RequestOptions.bitmapTransform(RoundedCorners(radius))
                }
                val bitmap = BitmapCompressor.createSolidBitmap(getColorRes(ColorIds.white))
                withContext(Dispatchers.Main) {
                    // Glide is given the cached file, not the bytes, with the crop or corner
                    // options chosen above.
                    Glide.with(avatar).load(file).apply(options).into(avatar)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}

fun getOffloadedUrl(message: Message): String {
    // Complex messages use the feed image preview key through getImageOffloadUrl. HVS files use
    // their raw key. Animated photos use the raw photo key, and other photos the HD key.
    return when {
        message.content?.dataComplexRaw != null -> {
            message.getImageOffloadUrl()
        }
        message.content?.dataFile != null -> {
            message.content?.dataFile?.raw?.offloaded ?: ""
        }
        message.content?.dataFileMlt != null -> {
            message.content?.dataFileMlt?.preview?.offloaded
            ""
        }
        message.isAnimatedMessage() -> {
            message.content?.dataPhoto?.raw?.offloaded ?: ""
        }
        else -> {
            message.content?.dataPhoto?.hd?.offloaded ?: ""
        }
    }
}

/**
 * A feed-post image is resolved through its preview index into offloads. Otherwise a file
 * container gives its preview key, with MLT preferred over HVS by the elvis on the first line.
 */
fun Message.getImageOffloadUrl(): String {
    val file = content?.dataFileMlt ?: content?.dataFile
    if (content?.dataComplexRaw?.dataFeedPost?.image != null) {
        val image = content?.dataComplexRaw?.dataFeedPost?.image ?: return ""
        val offloads = content?.offloads ?: return ""
        val index = image.pre?.index ?: return ""
        // The index must be in bounds for offloads; -1 or a too-large index gives "".
        if (index > -1 && index < offloads.size) {
            return offloads[index].offloaded ?: ""
        }
        return ""
    } else if (file != null) {
        return file.preview?.offloaded ?: ""
    }
    return ""
}

fun setLinkPreviewImage(itemView: View, message: Message, preview: MessageLinkPreview) {
    val dataComplexRaw = message.content?.dataComplexRaw
    var imageData = dataComplexRaw?.complexData?.image
    val msg = dataComplexRaw?.complexData?.text ?: ""
    // The first match returned by findMentions is the preview link. It is also stored as the
    // view's tag, which openLinkPreview reads later.
    val link = msg.findMentions().firstOrNull() ?: ""
    preview.tag = link
    preview.binding.title.text = dataComplexRaw?.complexData?.linkPreviewData?.title
    // When the link has no host, the whole link text is shown as the domain.
    preview.binding.domain.text = android.net.Uri.parse(link).host ?: link

    val binding = preview.binding
    // The preview image is decoded from the base64 blob of the complex data. The offload key only
    // ends up in the icon's tag.
    val byteArray = dataComplexRaw?.blob?.base64DecodeBytes()
    var offloaded = ""
    val offloads = message.content?.offloads
    // With no offloads the function returns before the click handler and the image are bound, so
    // the view keeps its earlier click and image state.
    if (offloads.isNullOrEmpty()) return
    var index = imageData?.pre?.index
    if (index != null && index > -1 && index < offloads.size) {
        offloaded = offloads[index].offloaded ?: ""
    }
    preview.setThrottledClick {
        preview.openLinkPreview(itemView, message)
    }
    (itemView.getActivityOfView()?.lifecycleScope ?: return).launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            // Glide's submit().get() blocks, which is why it runs on IO here. Any decoding failure
            // turns into null through runCatching.
            val result = runCatching {
                Glide.with(itemView.context).asDrawable().load(byteArray)
                    .submit().get()
            }.getOrNull()
            // Fall back to a plain background colour when the preview image can't be decoded
            val drawable = result ?: ColorDrawable(getColorRes(ColorIds.primary_bg_color))
            // post moves the image update onto the view's UI thread from the IO coroutine.
            binding.icon.post {
                binding.icon.setImageDrawable(drawable)
                binding.icon.tag = offloaded
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }
}

/**
 * These three are millisecond thresholds used by formatDuration.
 */
private const val DUR_MS_THRESHOLD_ONE_SECOND = 1_000L
private const val DUR_MS_THRESHOLD_ONE_MINUTE = 60_000L
private const val DUR_MS_THRESHOLD_ONE_HOUR = 3_600_000L
/**
 * Extra width in dp added to a measured quote width in adjustQuoteWidth.
 */
private const val QUOTE_EXTRA_WIDTH_MARGIN_DP = 5
/**
 * A dp value, used as the default avatar corner radius by showImage and avatarCornerRadius.
 */
private const val DEFAULT_AVATAR_SIZE = 10

suspend fun loadFile(sha: String): File =
    suspendCancellableCoroutine { continuation ->
        val out = FileCacheManager.getCachedFile(sha)
        val previewOut = FileCacheManager.getCachedPreviewFile(sha)
        // A non-empty cached file resumes at once. The cancel() after each resume does not change
        // the result, because the continuation is already complete.
        if (out.exists() && out.length() > 0) {
            continuation.resume(out)
            continuation.cancel()
            return@suspendCancellableCoroutine
        }
        // The loader may return the bytes directly and still fire the callback;
        // only the first result resumes the continuation.
        var resumed = false
        // An empty sha cancels without calling the native loader.
        if (sha.isEmpty()) {
            continuation.cancel()
        } else {
            val bSync =
                NativeClassHolder.instance.osnOffloadedLoad(
                    stringToUtf8Bytes(sha),
                    DownloadPriority.HIGH,
                    object : OsnByteArrayReceiver {
                        override fun onData(data: ByteArray) {
                            if (data.hasNonNullBytes()) {
                                if (!resumed) {
                                    resumed = true
                                    out.writeBytes(data)
                                    // The bytes are written to out first, and resolveFile then
                                    // returns out if it now has content, or the preview file
                                    // otherwise.
                                    continuation.resume(resolveFile(out, previewOut, data))
                                    continuation.cancel()
                                }
                            }
                        }
                    },
                )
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
    // This reads the link that setLinkPreviewImage stored in the tag. A missing or non-string tag
    // opens "".
    val capturedUrl = (this.tag as? String) ?: ""
    view.context.openUrl(capturedUrl, message.chat)
}

/**
 * Loads (or downloads) the offloaded blob associated with the message.
 */
suspend fun Message.loadOffloadedFile(): File? =
    suspendCancellableCoroutine { continuation ->
        val key = this.getOffloadedKey()
        // The voice file is located by chat and the key from getOffloadedKey, so feed files and
        // plain audio share this path.
        val f =
            FileCacheManager.getVoiceFile(
                this.chat,
                key,
            ) ?: return@suspendCancellableCoroutine
        // An existing non-empty file is returned before the key is checked, so no native call is
        // made for cached audio.
        if (f.exists() && f.length() > 0) {
            continuation.resume(f)
            return@suspendCancellableCoroutine
        }
        if (key.isEmpty()) {
            continuation.cancel()
            return@suspendCancellableCoroutine
        }
        // sb plays the same first-result-only role as resumed and completed in the other loaders.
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
    remainMs: Long,
) {
    message ?: return
    // Complex content decides the target even when its feed post has no file. In that case the
    // write is skipped, and dataAudio is not touched.
    if (message.content?.dataComplexRaw != null) {
        message.content?.dataComplexRaw?.dataFeedPost?.file?.remainMs = remainMs
    } else {
        message.content?.dataAudio?.remainMs = remainMs
    }
}

fun Message.getMessageDuration(): Long {
    // Complex content reads only the feed file's duration and gives 0 when it is absent, without
    // falling back to dataAudio.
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
    // f is the pixel width the quoted text would need in this TextView's paint.
    val f = view.paint.measureText(view.text.toString())
    val lp = view1.layoutParams
    // Text wider than the maximum clamps to the maximum. Narrower text starts at the minimum,
    // otherwise at the text width. In those two cases the quote view's raw measured width can take
    // over: above the maximum it clamps, and between the current width and the maximum it becomes
    // measured plus 5 dp. For example, min 100, max 300, text 50, measured 150 gives 150 + 5 dp.
    when {
        f > view1.maxWidthCus -> lp.width = view1.maxWidthCus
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
    // A message without content has no key.
    val content = this.content ?: return ""
    val feedPost = content.dataComplexRaw
    // Unlike getOffloadedPath, this needs no feed or community contact and ignores the feed post
    // type: any complex message with an indexed file resolves.
    if (feedPost != null) {
        // Feed post: take the offload at the file's index.
        val fileIndex = content.dataComplexRaw?.dataFeedPost?.file?.index ?: -1
        if (fileIndex >= 0) {
            val offloads = content.offloads
            if (!offloads.isNullOrEmpty() && offloads.size > fileIndex) {
                return offloads[fileIndex].offloaded ?: ""
            }
        }
        return ""
    }
    // Plain audio message.
    return content.dataAudio?.raw?.offloaded ?: ""
}

/**
 * Shows the default avatar id through setContactAvatar, so it goes through the same fetch and
 * cache path as a real peer.
 */
fun showImage(
    owner: LifecycleOwner,
    view: ImageView,
    isGroup: Boolean = false,
    radius: Int = dpToPx(DEFAULT_AVATAR_SIZE),
) = setContactAvatar(owner, view, AppConstants.defaultAvatar, isGroup, radius)

/**
 * Null gives the SECONDS format with 0. Up to 1,000 ms gives one second. Under a minute gives
 * whole seconds. Exactly one minute or one hour gives the singular unit. Longer values give the
 * larger unit plus one remainder part.
 */
fun formatDuration(durationMs: Long?): String {
    fun unit(key: Int): String = getStringOrEmpty(key)
    return when {
        durationMs == null ->
            unit(StringResourceIds.SECONDS).format(0)
        durationMs <= DUR_MS_THRESHOLD_ONE_SECOND ->
            unit(StringResourceIds.SEC).format(1)
        durationMs < DUR_MS_THRESHOLD_ONE_MINUTE -> {
            val seconds = durationMs / DUR_MS_THRESHOLD_ONE_SECOND
            val s = unit(StringResourceIds.SECS).format(seconds)
            // If the plural format of 1 reads the same as the computed text, the singular form is
            // used. Seconds are truncated, so 1,999 ms gives 1 and therefore SEC.
            if (unit(StringResourceIds.SECS).format(1) == s) {
                unit(StringResourceIds.SEC).format(1)
            } else {
                s
            }
        }
        durationMs == DUR_MS_THRESHOLD_ONE_MINUTE ->
            unit(StringResourceIds.MIN).format(1)
        durationMs in
            (DUR_MS_THRESHOLD_ONE_MINUTE + 1) until DUR_MS_THRESHOLD_ONE_HOUR -> {
            val t01 = durationMs / DUR_MS_THRESHOLD_ONE_MINUTE
            // s is the millisecond remainder below one minute. For example, 125,000 ms gives t01 =
            // 2 and s = 5,000.
            var s = durationMs - (t01 * DUR_MS_THRESHOLD_ONE_MINUTE)
            val s2 =
                if (t01 == 1L) {
                    unit(StringResourceIds.MIN).format(t01)
                } else {
                    unit(StringResourceIds.MINS).format(t01)
                }
            when {
                s < 1L -> s2
                // A remainder from 1 to 1,000 ms is shown as one second, so 60,500 ms reads as one
                // minute and one second.
                s in 1L until (DUR_MS_THRESHOLD_ONE_SECOND + 1) ->
                    "$s2 ${unit(StringResourceIds.SEC).format(1)}"
                s in (DUR_MS_THRESHOLD_ONE_SECOND + 1) until DUR_MS_THRESHOLD_ONE_MINUTE -> {
                    // Remainder seconds are truncated. 125,000 ms ends as the two-minute text
                    // followed by the five-second text.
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
        durationMs == DUR_MS_THRESHOLD_ONE_HOUR ->
            unit(StringResourceIds.HR).format(1)
        durationMs > DUR_MS_THRESHOLD_ONE_HOUR -> {
            // The hour remainder is shown as either seconds or minutes, never both. For example,
            // 3,725,000 ms gives 1 hour with t = 125,000 and reads as one hour and two minutes,
            // dropping the 5 seconds.
            val t01 = durationMs / DUR_MS_THRESHOLD_ONE_HOUR
            val t = durationMs - (t01 * DUR_MS_THRESHOLD_ONE_HOUR)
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
                // A remainder of exactly one minute takes the singular MIN form.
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

fun LifecycleOwner.setSelfName(tv: TextView) {
    // An invalid app state returns before any coroutine starts.
    if (AppStatusManager.isAppInvalid()) return
    lifecycleScope.launch(Dispatchers.IO) {  // 缓存优先
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            val selfPeerId = AppConstants.selfPeerId
            // The self contact is read on IO and handed to setSelfNameOnMain on Main, so the
            // TextView is touched only on the main thread.
            val contactInfo = ConnectionRepository.fetchContactInfoAwaitCacheFirst(selfPeerId)
            withContext(Dispatchers.Main) {
                setSelfNameOnMain(tv, contactInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.message?:"")
        }
    }
}

/**
 * Only strings that pass isValidHash52 are shortened. The first four and last four characters are
 * kept around "...", so a 52-character value becomes 11 characters. Anything else is returned as
 * it is.
 */
fun ellipsizeMiddle(s: String): String =
    if (!s.isValidHash52()) s
    else s.replaceRange(4, s.lastIndex - 3, "...")

/**
 * 在 NameGenderNewView 上显示自己的名字和性别。
 */
fun LifecycleOwner.setSelfNameGender(targetView: NameGenderNewView) {
    if (AppStatusManager.isAppInvalid()) return
    lifecycleScope.launch(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            val selfPeerId = AppConstants.selfPeerId
            // Same flow as setSelfName, but with fetchContactInfo instead of the cache-first
            // fetch.
            val contactInfo = ConnectionRepository.fetchContactInfo(selfPeerId)
            withContext(Dispatchers.Main) {
                setSelfNameGenderOnMain(targetView, contactInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.message ?: "")
        }
    }
}

fun previewContent(content: ChatContent?): String {
    if (content == null) return ""
    // The content is wrapped in a throwaway Message with Int.MIN_VALUE as its first argument, so
    // that getMessageSummary can classify it by content.
    return Message(Int.MIN_VALUE, content = content).getMessageSummary()
}

fun LifecycleOwner.setSpaceListContactAvatarById(
    imageView: ImageView,
    contactId: Int?,
    appRadius: Int,
    isFeed:Boolean,
    contact: Contact? = null
) {
    // 使用协程设置头像（包括默认头像！）
    lifecycleScope.launch(Dispatchers.Main) {
        if (AppStatusManager.isProcessKilled()) return@launch
        try {
            if (AppStatusManager.isAppInvalid()) return@launch  // 重检（异步调用前）

            // 始终应用圆角选项（包括默认头像）
            val options = if(isFeed){
                RequestOptions.bitmapTransform(CircleCrop())
            }else{
                RequestOptions.bitmapTransform(RoundedCorners(appRadius))
            }

            // 有 avatarCachePath 时加载真实头像，否则设置默认头像（带圆角）
            if (!contact?.avatarCachePath.isNullOrEmpty()) {
                // Disk caching is off, and the path is the Glide signature, so a new path reloads
                // while the same path can come from memory. Each side is requested at no less than
                // 30 dp, which also covers views whose width and height are still 0 before layout.
                Glide.with(imageView)
                    .load(contact?.avatarCachePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(options)
                    .override(
                        imageView.width.coerceAtLeast(30.dpToPx()),
                        imageView.height.coerceAtLeast(30.dpToPx())
                    )
                    .signature(ObjectKey(contact?.avatarCachePath.toString()))
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(imageView)
            } else {
                Glide.with(imageView)
                    .load(ThemeUtils.getThemeDrawable(DrawableIds.ic_item_space_default))
                    .apply(options)
                    .into(imageView)
            }

            if(contactId==null){ // 没有 id 时不再查找缓存文件
                return@launch
            }
            // 尝试从缓存文件加载
            val result = ArrayList<Any>()
            val glideAvatar = Ref.ObjectRef<File>()
            val avatarFile = Ref.ObjectRef<File>()

            // fetchSpaceListAvatarFile fills the Ref holders on IO, and only avatarFile is read
            // afterwards.
            withContext(Dispatchers.IO) {
                fetchSpaceListAvatarFile(
                    objectRef = glideAvatar,
                    contactId = contactId,
                    avatarFile = avatarFile
                )
            }

            // Only a found, non-empty file is loaded. Its path is stored on the contact, so the
            // next call for the same contact takes the first load branch above.
            if (avatarFile.element != null && avatarFile.element!!.isNonEmptyFile()) {
                // 已经是同一个文件时不再重复加载
                if (!contact?.avatarCachePath.isNullOrEmpty() && contact?.avatarCachePath == avatarFile.element?.absolutePath) {
                    return@launch
                }
                // 更新 contact 的 avatarCachePath（如果可能）
                contact?.avatarCachePath = avatarFile.element?.absolutePath

                Glide.with(imageView)
                    .load(avatarFile.element)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(options)
                    .override(
                        imageView.width.coerceAtLeast(30.dpToPx()),
                        imageView.height.coerceAtLeast(30.dpToPx())
                    )
                    .signature(ObjectKey(avatarFile.element!!.absolutePath.toString()))
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(imageView)
            }
            // 如果 file 不存在，保持已经设置的头像
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.message ?: "")
        }
    }
}

internal fun saveBitmapFiles(small: File, large: File, data: ByteArray): File {
    // Glide's submit().get() blocks, so this must run off the main thread. The decoded bitmap is
    // scaled once, and both outputs come from that scaled bitmap.
    val bitmap = BitmapCompressor.scale(
        Glide.with(WmApp.appContext).asBitmap().load(data).submit().get()
    )
    val compressed = BitmapCompressor.compress(bitmap, 100)
    // small receives the scaled image. large receives a blurred copy, and small is returned.
    small.writeBytes(compressed)

    // Falls back to the unblurred bitmap when blurring fails.
    val blur = runCatching { BitmapCompressor.blur(WmApp.appContext, bitmap, 25) }.getOrDefault(
        bitmap
    )
    val blurCompressed = BitmapCompressor.compress(blur, 100)
    large.writeBytes(blurCompressed)
    return small
}
fun Message?.getMessageSummary(): String {
    if (this == null) return ""
    // Messages without chat, action and app have no summary.
    if (this.chat == -1 &&
        this.action == -1 &&
        this.app == -1
    ) {
        return ""
    }
    // Both signs of a type give the same summary. Text types return the text. Media and card types
    // return a bracketed label from string resources, for example "[" plus the photo label plus
    // "]". Types not listed give "" unless MessageHolders counts them as cloud kvs4.
    val msgType = MessageHolders.getMsgType(this)
    return when(msgType) {
        -361, -140, -130, 130, 140, 361 -> {
            text()
        }
        -230, 230 -> {
            when (this.action) {
                // Silent notices have no summary line.
                ChatConstants.SILENT_NOTICE -> {
                    getSenderName()
                    ""
                }
                ChatConstants.GROUP_CREATED -> {
                    getStringOrEmpty(StringResourceIds.GROUP_CHAT_CREATED_SUCCESSFULLY)
                }
                ChatConstants.GROUP_DISSOLVED -> {
                    getStringOrEmpty(StringResourceIds.GROUP_DISSOLUTION_PROMPT)
                }
                // Only name and location changes produce text. A self sender gets the by-you
                // format with one argument; anyone else gets the format with the quoted sender
                // name first.
                ChatConstants.PROFILE_CHANGED -> {
                    val gpTitle = this.content?.profileChanged
                    gpTitle?.let { profile ->
                        when (profile.modified) {
                            ProfileChangeType.NAME -> {
                                if (this@getMessageSummary.sender == AppConstants.SELF_SENDER) {
                                    String.format(
                                        getStringOrEmpty(StringResourceIds.SETS_GROUP_NAME_BY_YOU),
                                        "\"" + (profile.name ?: "") + "\""
                                    )
                                } else {
                                    String.format(
                                        getStringOrEmpty(StringResourceIds.SETS_GROUP_NAME),
                                        "\"" + getSenderName() + "\"",
                                        "\"" + (profile.name ?: "") + "\""
                                    )
                                }
                            }
                            ProfileChangeType.LOCATION -> {
                                if (this@getMessageSummary.sender == AppConstants.SELF_SENDER) {
                                    String.format(
                                        getStringOrEmpty(StringResourceIds.SETS_GROUP_LOCATION_BY_YOU),
                                        "\"" + RelationUtils.resolveLocation(profile.location, profile.locationLocal) + "\""
                                    )

                                } else {
                                    String.format(
                                        getStringOrEmpty(StringResourceIds.SETS_GROUP_LOCATION),
                                        "\"" + getSenderName() + "\"",
                                        "\"" + RelationUtils.resolveLocation(profile.location, profile.locationLocal) + "\""
                                    )
                                }
                            }
                            else -> {
                                ""
                            }
                        }
                    } ?: ""
                }
                ChatConstants.MEMBERS_ADDED -> {
                    this.buildGroupEventText(ChatConstants.MEMBERS_ADDED)
                }
                // If the sender is the current user, YOU_FIRST fills the quit notice; otherwise
                // the quoted sender name does.
                ChatConstants.MEMBER_QUIT -> {
                    val senderName = "\"" + getSenderName() + "\""
                    val quitter = if (this.sender == AppConstants.SELF_SENDER) {
                        getStringOrEmpty(StringResourceIds.YOU_FIRST)
                    } else {
                        senderName
                    }
                    String.format(getStringOrEmpty(StringResourceIds.RETREAT_TIPS), quitter)
                }
                ChatConstants.MEMBERS_REMOVED -> {
                    this.buildGroupEventText(ChatConstants.MEMBERS_REMOVED)
                }
                else -> {
                    ""
                }
            }
        }
        -210, -180, 180, 210 -> {
            val format = "[%s]"
            val fileName = String.format(getStringOrEmpty(StringResourceIds.FILE_BUTTON))
            String.format(format, fileName)
        }
        -170, 170 -> {
            val format = "[%s]"
            val location = String.format(getStringOrEmpty(StringResourceIds.LOCATION_BUTTON))
            String.format(format, location)
        }
        -200, 200 -> {
            val format = "[%s]"
            val audio = getStringOrEmpty(StringResourceIds.MESSAGE_TYPE_AUDIO)
            val audioTitle = String.format(audio)
            String.format(format, audioTitle)
        }
        -220, 220 -> {
            val format = "[%s]"
            val image = if (isAnimatedMessage()) {
                StringResourceIds.GIF
            } else {
                StringResourceIds.MESSAGE_TYPE_PHOTO
            }
            val imageTitle = String.format(AppEnv.locale, getStringOrEmpty(image))
            String.format(format, imageTitle)
        }
        -190, 190 -> {
            val format = "[%s]"
            val video = getStringOrEmpty(StringResourceIds.VIDEO)
            val videoTitle = String.format(video)
            String.format(format, videoTitle)
        }
        -160, 160 -> {
            val format = "[%s]"
            val voice = getStringOrEmpty(StringResourceIds.MESSAGE_TYPE_AUDIO)
            val voiceTitle = String.format(voice)
            String.format(format, voiceTitle)
        }
        -150, 150 -> {
            val format = "[%s]"
            // Photos count as GIF when the raw type is "gif" or the metadata marks them animated.
            // The ±220 case decides this with isAnimatedMessage instead.
            val imageTitle = if (content?.dataPhoto?.raw?.type == "gif" ||
                content?.dataPhoto?.metadata?.animated == true) {
                String.format(AppEnv.locale, getStringOrEmpty(StringResourceIds.GIF))
            } else {
                String.format(getStringOrEmpty(StringResourceIds.MESSAGE_TYPE_PHOTO))
            }
            String.format(format, imageTitle)
        }
        -110, 110 -> {
            String.format(
                "[%s]",
                String.format(AppEnv.locale, getStringOrEmpty(StringResourceIds.UNRECOGNIZED_MESSAGE))
            )
        }
        -372, 372 -> {
            val format = "[%s]"
            val stickerName =
                content?.dataComplexRaw?.complexData?.sticker?.meta?.stickerName
            // The generic sticker label is used when the sticker name is null, empty, blank or the
            // single U+2004 character.
            val sticker = if (stickerName.isNullOrEmpty() || stickerName == "\u2004" ||
                stickerName.isBlank()) {
                getStringOrEmpty(StringResourceIds.STICKER)
            } else {
                stickerName
            }
            String.format(format, sticker)
        }
        -371, 371 -> {
            // getEpisodeLabel falls back to the plain episode word when the show title is empty.
            this.getEpisodeLabel().let { lable ->
                String.format("[%s]", lable)
            }
        }
        -370, 370 -> {
            val format = "[%s]"
            val episode = getStringOrEmpty(StringResourceIds.EPISODE)
            String.format(format, episode)
        }
        -362, 362 -> {
            val format = "[%s]"
            val transfer = getStringOrEmpty(StringResourceIds.TRANSFER)
            String.format(format, transfer)
        }
        -340, 340 -> {
            // The ±340 and ±330 cases build the same link and invitation line from the same
            // resources, with the hyperlink's name in the last slot.
            val format = "[%s] %s: %s"
            val link = getStringOrEmpty(StringResourceIds.LINK)
            val spaceInvitationAbbr = getStringOrEmpty(StringResourceIds.SPACE_INVITATION)
            String.format(format, link, spaceInvitationAbbr, content?.dataHyperLink?.textData?.name)
        }
        -330, 330 -> {
            val format = "[%s] %s: %s"
            val space = getStringOrEmpty(StringResourceIds.LINK)
            val tmp = getStringOrEmpty(StringResourceIds.SPACE_INVITATION)
            String.format(format, space, tmp, content?.dataHyperLink?.textData?.name)
        }
        -350, 350 -> {
           // Call records pick the video or voice label from the RTC video flag through
           // isRtcFlagSet.
           if(isRtcFlagSet(this))
               "[${getStringOrEmpty(StringResourceIds.VIDEO_CALL_LOWERCASE)}]"
           else
               "[${getStringOrEmpty(StringResourceIds.VOICE_CALL)}]"
        }

        else -> {
            if (MessageHolders.isCloudKvs4Message(msgType)) {
                val format = "[%s]"
                val kvs4 = getStringOrEmpty(StringResourceIds.KVS4)
                String.format(format, kvs4)
            } else {
                ""
            }
        }
    }
}
internal fun Message?.shouldDownloadFeedAe(useUrl: Boolean = false): Boolean {
    this?.let { m ->
        if (m.isFeedOrCommunityContact) {
            if (WmApp.isActivityVisible) return false
            if (m.isHvsAeWarning) return true
            if (m.hasFileMlt()) return false
            if (m.downloadState?.progress == 1000) return false

            val mediaPath = m.getOffloadedPath()
            // The offload record for the message's path decides the rest: 1000 or a P2P-sized file
            // gives false, and only progress -1 gives true.
            val data = DownloadRepository.getOffloadDownloadData(mediaPath)
            Logger.d("feed ae debug: (${FileCacheManager.formatBinarySize(data?.size)}) -> $data")

            val size = data?.size ?: 0L
            // -2 when there is no offload record
            val state = data?.progress ?: -2

            if (state == 1000) return false
            if (TransferUtils.isP2P(size)) return false
            return (state == -1)

        }
    }
    return false
}
internal fun Message?.shouldDownloadAe(useUrl: Boolean = false): Boolean {
    this?.let { m ->
        if (m.isFeedOrCommunityContact) {
            // Feed and community contacts are handed to the feed variant with the same useUrl.
            return shouldDownloadFeedAe(useUrl)
        }
        if (WmApp.isActivityVisible) return false
        if (m.isHvsAeWarning) return true
        if (m.hasFileMlt()) return false
        if (m.downloadState?.progress == 1000) return false
        // Only HVS file and photo messages reach the offload record. It is keyed by the offload
        // URL when useUrl is set and by the offload path otherwise, and only progress -1 gives
        // true.
        if (m.isFileOrPhotoMessage()) {
            val mediaPath = if (useUrl) m.getOffloadedUrl() else m.getOffloadedPath()
            val data = DownloadRepository.getOffloadDownloadData(mediaPath)
            Logger.d("chat ae debug: (${FileCacheManager.formatBinarySize(data?.size)}) -> $data")

            val size = data?.size ?: 0L
            // -2 when there is no offload record
            val state = data?.progress ?: -2

            if (TransferUtils.isP2P(size)) return false
            return (state == -1)
        }
    }
    return false

}
fun handleQrLink(context: BaseActivity, message: Message, scene: Int? = -1) {
    message.qrLink?.let { qrLink ->
        if (qrLink.isNotEmpty() && message.isQrImage) {
            if (!message.isQrValid) {
                showToast(StringResourceIds.INVALID_QR_CODE_POPUP)
                return
            }
            if (message.isQrExpired) {
                showToast(StringResourceIds.QR_CODE_EXPIRED)
                return
            }
            // The link prefix decides the route: greeting links open the profile screen with
            // intent_from 2, mg links the account migrate screen, community, feed and space links
            // the scan handler, and the invite base URL handleInviteLink. Any other link does
            // nothing.
            if (qrLink.startsWith("[[wire.greeting")) {
                val intent = Intent(context, ProfileActivity::class.java).apply {
                    putExtra("intent_string_link", qrLink)
                    putExtra(
                        "intent_from",
                        2
                    )
                }
                context.startActivity(intent)
            } else if (qrLink.startsWith("[[wire.mg")) {
                AccountMigrateActivity.start(context, qrLink)
            } else if (qrLink.startsWith("[[wire.community") || qrLink.startsWith("[[wire.cmmt.feed") || qrLink.startsWith(
                    "[[wire.cmmt.space"
                )) {
                handleCommunityInviteLinkWithScan(context, context, qrLink, scene ?: -1)
            } else if (qrLink.startsWith(inviteBaseUrl())) {
                context.handleInviteLink(context, qrLink, scene ?: -1)
            }
        }
    }
}
fun Message?.toggleMltDownload(useUrl: Boolean) {
    if (this == null) return
    // The download is toggled only when the transfer is waiting or paused, or is uploaded and
    // ExtensionRunner says it is not this device's own message. No mltInfo, or any other state,
    // does nothing.
    if (this.mltInfo != null &&
        ((this.mltInfo?.state == DownloadState.WAITING) ||
                (this.mltInfo?.state == DownloadState.PAUSED) ||
                ((this.mltInfo?.state == DownloadState.UPLOADED) && !ExtensionRunner.isOwnDeviceMessage(this)))
    ) {
        // The task is found by the MLT metadata hash, which may be null.
        val url = this.content?.dataFileMlt?.metaDataInfo?.hash
        DownloadRepository.toggleDownloadTask(url, useUrl)
    }
}
internal fun Message.onAutoLinkClick(
    context: FragmentActivity, autoLinkEnabled: Boolean, mode: AutoLinkMode, matchText: String,
) {
    // URL, email, phone and in-app links open directly. Mentions need autoLinkEnabled and must not
    // be @everyone.
    when (mode) {
        AutoLinkMode.MODE_URL -> openUrl(context, matchText, this.chat)
        AutoLinkMode.MODE_EMAIL -> sendEmail(context, matchText)
        AutoLinkMode.MODE_PHONE -> context.dialPhone(matchText)
        AutoLinkMode.MODE_JALBERIO_LINK -> ProfileActivity.startByLink(
            context,
            matchText
        )
        AutoLinkMode.MODE_MENTION -> {
            if (!autoLinkEnabled) return
            if (matchText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) return
            val match = this.mentions.find {
                it.mention == matchText
            }
            // The mention text is matched against the message's mentions to find its uid. An
            // unknown contact does nothing; a known one opens the profile in this chat with 5 as
            // the second argument.
            val sender = ConnectionRepository.fetchContactInfo(match?.uid) ?: return
            ProfileActivity.startInGroup(context, 5, sender.peerId ?: -1, this.chat ?: -1)
        }
        else -> return
    }
}

fun Message?.highlightOfficialChatLink(linkTextView: LinkTextView) {
    //如果是官方聊天 则把 linkTextView 的text 设置高亮,点击后可继续跳转
    if (this == null || chat != AppConstants.OFFICIAL_CHAT_ID || text().isNullOrEmpty()) {
        return
    }
    val s = getStringOrEmpty(StringResourceIds.JALBERIO_OFFICIAL_CHAT_SPACE)
    if (!text()!!.contains(s)) {
        return
    }
    val ss = SpannableString(text())
    // The span's click opens a fixed community invite link through handleCommunityInviteLink.
    // linkTextView.context must be a BaseActivity for the cast.
    val span = object : TouchableSpan(
        getColorRes(ColorIds.high_light_link_text_msg), 0, 0, false
    ) {
        override fun onClick(view: View) {
            (linkTextView.context as BaseActivity).handleCommunityInviteLink(
                linkTextView.context,
                "[[wire.community::3PuumRvscKmE4gfw7EMqWO/DYKimP5SQbMofKYlGUXO5XIBmczERTadqA0u1k320JWBvEA+fiYdf0VbDMeFkABExk+SAVTLFavuJTz2P7XLU8xn+lKIvTqb92waU5wj4]]"
            )
        }
    }
    // indexOf finds the first occurrence, so only that one is clickable and coloured; later
    // repeats stay plain.
    ss.setSpan(span, text()!!.indexOf(s), text()!!.indexOf(s) + s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    ss.setSpan(
        ForegroundColorSpan(getColorRes(ColorIds.high_light_link_text_msg)),
        text()!!.indexOf(s),
        text()!!.indexOf(s) + s.length,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    linkTextView.text = ss
}

fun Message.runDeferredMessage(withLink2: Boolean = false) {
    // toggleMltDownload is run through executeInBackground; withLink2 becomes its useUrl.
    executeInBackground {
        this.toggleMltDownload(withLink2)
    }
}

// 点击事件分发
private fun onAutoLinkClick2(
    activity: FragmentActivity,
    message: Message,
    withLink: Boolean,
    mode: AutoLinkMode,
    matchedText: String
) {
    // On a mention, the loading indicator is shown while it is resolved, and every exit from that
    // branch hides it again.
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(activity, matchedText, message.chat)
        }
        AutoLinkMode.MODE_PHONE -> {
            activity.dialPhone(matchedText)
        }
        AutoLinkMode.MODE_EMAIL -> {
            sendEmail(activity, matchedText)
        }
        AutoLinkMode.MODE_JALBERIO_LINK -> {
            ProfileActivity.startByLink(activity, matchedText)
        }
        AutoLinkMode.MODE_MENTION -> {
            if (!withLink) {
                return
            }
            (activity as? BaseActivity)?.showLoading()
            if (matchedText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                (activity as? BaseActivity)?.hideLoading()
                return
            }
            var uid = message.mentions.firstOrNull { it.mention == matchedText }
            // Space messages map the short uid to a profile uid through an MMKV entry. When none
            // is stored, the greeting is fetched by the uid; otherwise it is fetched by that
            // profile link.
            if (message.fromSpace) {
                val entryKey = "profile_uid_map_to_long_uid_${uid?.uid}"
                val kvType = KvType.DEFAULT
                // kvType is fixed to DEFAULT, so the default store is the one read.
                val kv: MMKV = when (kvType) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                val profileUid = kv.getString(entryKey, "") as String
                Logger.info("kv cache getKV[$entryKey, $profileUid] type[$kvType]")
                val greeting = ProfileRepository.getGreetingByLink(profileUid)?.greeting
                val userGreeting =
                    if (profileUid.isNullOrEmpty()) (ProfileRepository.getGreetingByUid(uid?.uid)?.greeting
                        ?: "") else greeting ?: ""
                (activity as? BaseActivity)?.hideLoading()
                ProfileActivity.startWithUid(
                    activity, userGreeting, communityId = message.chat, uid = profileUid
                )
            } else {
                val contactInfo = ConnectionRepository.fetchContactInfo(uid?.uid)
                (activity as? BaseActivity)?.hideLoading()
                if (contactInfo == null) return
                ProfileActivity.startInGroup(
                    activity, 5, contactInfo.peerId?.toInt() ?: -1, message.chat?.toInt() ?: -1
                )
            }
        }
        else -> {}
    }
}

// 绑定消息点击事件到LinkTextView
fun bindAutoLinkText(
    activity: FragmentActivity?,
    view: LinkTextView,
    message: Message,
    withLink: Boolean = true
) {
    // A null activity binds nothing.
    activity?: return
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL,
            AutoLinkMode.MODE_PHONE,
            AutoLinkMode.MODE_EMAIL,
            AutoLinkMode.MODE_JALBERIO_LINK
        )
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setPhoneModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setEmailModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setCustomModeColor(getColorRes(ColorIds.black))
        // With withLink false, mentions are drawn black, and the click handler ignores them too.
        if (!withLink) {
            this.setMentionModeColor(getColorRes(ColorIds.black))
        }
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick2(activity, message, withLink, autoLinkMode, matchedText)
        }
        // seeMore is on only for an HVS file that has a text preview.
        this.seeMore = message.content?.dataFile?.desc?.textPreview?.isNotEmpty() == true
        // 设置文本内容
        setText(message.text())
    }
}

private fun onAutoLinkClick(
    activity: FragmentActivity,
    message: Message,
    mode: AutoLinkMode,
    matchedText: String
) {
    // Hyperlink messages react only to URLs; every other mode is ignored.
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(activity, matchedText, message.chat)
        }
        else -> {}
    }
}

fun bindMessageText(
    activity: FragmentActivity?,
    view: LinkTextView,
    message: Message,
    text: String,
    withLink: Boolean
) {
    activity?: return
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_MENTION,
            AutoLinkMode.MODE_URL,
            AutoLinkMode.MODE_PHONE,
            AutoLinkMode.MODE_EMAIL,
            AutoLinkMode.MODE_JALBERIO_LINK
        )
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setPhoneModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        this.setEmailModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        // Unlike bindAutoLinkText, mentions and custom links use the secondary text colour, and
        // seeMore is always off.
        this.setCustomModeColor(getColorRes(ColorIds.secondary_text_color_3))
        this.setMentionModeColor(getColorRes(ColorIds.secondary_text_color_3))
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick(activity, message, withLink, autoLinkMode, matchedText)
        }
        this.seeMore = false
        // 设置文本内容
        setText(
            if (message.isFileOrPhotoMessage()) text.replaceThinSpaces() else message.text()
                .replaceThinSpaces()
        )
    }
}

private fun onAutoLinkClick(
    activity: FragmentActivity,
    message: Message,
    withLink: Boolean,
    mode: AutoLinkMode,
    matchedText: String
) {
    // The same dispatch as onAutoLinkClick2, including the loading indicator around mention
    // lookups.
    when (mode) {
        AutoLinkMode.MODE_URL -> {
            openUrl(
                activity, matchedText, message.chat
            )
        }
        AutoLinkMode.MODE_PHONE -> {
            activity.dialPhone(matchedText)
        }
        AutoLinkMode.MODE_EMAIL -> {
            sendEmail(activity, matchedText)
        }
        AutoLinkMode.MODE_JALBERIO_LINK -> {
            ProfileActivity.startByLink(activity, matchedText)
        }
        AutoLinkMode.MODE_MENTION -> {
            if (!withLink) {
                return
            }
            (activity as? BaseActivity)?.showLoading()
            if (matchedText == LinkTextView.MENTION_EVERYONE_PATTERN.pattern()) {
                (activity as? BaseActivity)?.hideLoading()
                return
            }
            var uid = message.mentions.firstOrNull { it.mention == matchedText }
            if (message.fromSpace) {
                val entryKey = "profile_uid_map_to_long_uid_${uid?.uid}"
                val kvType = KvType.DEFAULT
                val kv: MMKV = when (kvType) {
                    KvType.DEFAULT -> defaultKv
                    KvType.OPEN_GRAPH -> openGraphKv
                }
                val profileUid = kv.getString(entryKey, "") as String
                Logger.info("kv cache getKV[$entryKey, $profileUid] type[$kvType]")
                val greeting = ProfileRepository.getGreetingByLink(profileUid)?.greeting
                val userGreeting =
                    if (profileUid.isNullOrEmpty()) (ProfileRepository.getGreetingByUid(uid?.uid)?.greeting
                        ?: "") else greeting ?: ""
                (activity as? BaseActivity)?.hideLoading()
                ProfileActivity.startWithUid(
                    activity, userGreeting, communityId = message.chat, uid = profileUid
                )
            } else {
                val contactInfo = ConnectionRepository.fetchContactInfo(uid?.uid)
                (activity as? BaseActivity)?.hideLoading()
                if (contactInfo == null) return
                ProfileActivity.startInGroup(
                    activity, 5, contactInfo.peerId?.toInt() ?: -1, message.chat?.toInt() ?: -1
                )
            }
        }
        else -> {}
    }
}

fun Message.buildGroupEventText(i: Int): String {
    // Peer names are joined into one quoted, comma-separated list, with the display name
    // preferred. Peers A and B give "A, B" in quotes, and an empty or missing list gives two quote
    // marks.
    val possibleList = content?.peerList as? ArrayList<Peer>
    var userId = "\"${senderName}\""
    var name = ""
    possibleList?.run {
        forEachIndexed { index, user ->
            user.apply {
                // If the current user appears in the list, the whole text so far is replaced by
                // the you word and the loop stops there.
                if (peerId == AppConstants.SELF_ID) {
                    name = "${getStringOrEmpty(StringResourceIds.YOU_NOT_FIRST)}"
                    return@run
                }
            }
            val peer = if (user.displayName.isNullOrEmpty()) user.name else user.displayName
            name += "${if (index == 0) "\"" else ""}${peer}${if (index == possibleList.size - 1) "\"" else ", "}"
        }
    }
    if (name.isEmpty()) name = "\"\""

    // Only EVENT_MEMBERS_JOINED and EVENT_MEMBERS_REMOVED produce text; any other i gives "". A
    // self sender gets the by-you formats with only the names, and anyone else gets the quoted
    // sender name first.
    return when (i) {
        ChatConstants.EVENT_MEMBERS_JOINED -> { // 邀请成员
            if (sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT_YOU),
                    name,
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT),
                    userId,
                    name,
                )
            }
        }
        ChatConstants.EVENT_MEMBERS_REMOVED -> {
            if (sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT_BY_YOU),
                    name
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT),
                    userId,
                    name
                )
            }
        }
        else -> ""
    }
}

// 绑定消息点击事件到LinkTextView
fun bindHyperLinkMessage(activity: FragmentActivity, view: LinkTextView, message: Message) {
    view.run {
        // 添加需要处理的AutoLink类型
        addAutoLinkMode(
            AutoLinkMode.MODE_URL,
        )
        // Only URLs are linked here, drawn in the highlight colour and underlined.
        this.setUrlModeColor(getColorRes(ColorIds.high_light_link_text_msg))
        // 设置监听
        setAutoLinkOnClickListener { autoLinkMode, matchedText ->
            onAutoLinkClick(activity, message, autoLinkMode, matchedText)
        }
        this.enableUnderLine()
        message.content?.dataHyperLink
        // 设置文本内容
        setText(message.content?.dataHyperLink?.link ?: "")

        // The raw link text is shown only when textData marks it linkable.
        setVisibleIf(message.content?.dataHyperLink?.textData?.linkable ?: false)

        // 设置长按效果
        setNeedReply(false)
        // Long-press offers copy and forward, with forward as needForward decides; the other popup
        // items are turned off.
        setNeedCopy(true)
        setNeedForward(needForward())
        setNeedSelect(false)
        setNeedRecall(false)
        setNeedDelete(false)
        setNeedTranslate(false)

        addPopItemClickListener(object : SelectableTextView.TextMsgPopupWindowClickListener {
            override fun onTextMsgPopupWindowClick(index: Int, view: SelectableTextView) {
                when (index) {
                    // Popup item 4 forwards the link to a chosen contact, and item 10 opens
                    // translation of the hyperlink's description.
                    4 -> {
                        val link = message.content?.dataHyperLink?.link ?: ""
                        ChooseContactUserActivity.startToForward(
                            activity,
                            link
                        )
                    }
                    10 -> {
                        activity.supportFragmentManager.run {
                            TranslateDialog.show(
                                this,
                                message.content?.dataHyperLink?.textData?.desc
                            )
                        }
                    }
                    else -> {}
                }
            }
        })
    }
}

fun buildGroupEventTextByUid(message: Message, i: Int): String {
    val possibleList = message.content?.peerList as? ArrayList<Peer>
    // Like buildGroupEventText, but each name is a uid followed by U+2004, the mark that
    // filterMentionUnicode turns into a space.
    var userId = "\"${message.uid}\u2004\""
    var name = ""
    possibleList?.run {
        forEachIndexed { index, user ->
            user.apply {
                if (peerId == AppConstants.SELF_ID) {
                    name = "${getStringOrEmpty(StringResourceIds.YOU_NOT_FIRST)}"
                    return@run
                }
            }
            val peer = user.uid
            name += "${if (index == 0) "\"" else ""}${peer}\u2004${if (index == possibleList.size - 1) "\"" else ", "}"
        }
    }
    if (name.isEmpty()) name = "\"\""

    return when (i) {
        ChatConstants.EVENT_MEMBERS_JOINED -> { // 邀请成员
            if (message.sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT_YOU),
                    name,
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.GROUP_ENTRY_PROMPT),
                    userId,
                    name,
                )
            }
        }
        ChatConstants.EVENT_MEMBERS_REMOVED -> {
            if (message.sender == AppConstants.SELF_ID) {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT_BY_YOU),
                    name
                )
            } else {
                return String.format(
                    getStringOrEmpty(StringResourceIds.REMOVE_MEMBER_PROMPT),
                    userId,
                    name
                )
            }
        }
        else -> ""
    }
}

fun Message.hasCloudKvs(): Boolean {
    return content?.dataComplexRaw?.complexData?.cloudKvs4 != null
}

fun computeThumbnailSize(
    inWidth: Int,
    inHeight: Int,
    targetSize: Int,
    minSize: Int
): ImageSize {
    // Non-positive input gives a minSize square, with 1 as the lowest side.
    if (inWidth <= 0 || inHeight <= 0) {
        return ImageSize(max(minSize, 1), max(minSize, 1))
    }
    val originWidth = inWidth.toFloat()
    val originHeight = inHeight.toFloat()
    /**
     * 最小尺寸限制因子
     */
    val minLimitFactor = if (minSize > 0) {
        val minSizeFloat = minSize.toFloat()
        minSizeFloat / min(originWidth, originHeight)
    } else {
        0f
    }
    /**
     * 最大尺寸因子
     */
    val maxSizeFactor = "".run {
        // maxSizeFactor scales the longer side down, or up, to targetSize.
        val maxSizeFactor = targetSize.toFloat() / originWidth.coerceAtLeast(originHeight)
        maxSizeFactor
    }
    // coerceIn needs min <= max, otherwise the max factor is kept as is
    val factor = when {
        // The factor would be 1 but is clamped between the two limits. When the limits conflict,
        // the maximum wins. For example, 1000x500 with target 400 and min 100 has limits 0.2 and
        // 0.4 and gives 400x200.
        minLimitFactor > maxSizeFactor -> maxSizeFactor
        else -> 1f.coerceIn(minLimitFactor, maxSizeFactor)
    }
    var finalWidth = originWidth * factor
    var finalHeight = originHeight * factor
    when {
        // The ratio is capped at 3:1 by raising the shorter side. For example, 1200x100 with
        // target 400 and min 100 scales to 400x33, then becomes 400x133.
        finalWidth > finalHeight * 3f -> {
            finalHeight = finalWidth / 3f
        }
        finalHeight > finalWidth * 3f -> {
            finalWidth = finalHeight / 3f
        }
    }
    when {
        minSize > 0 -> {
            finalWidth = finalWidth.coerceAtLeast(minSize.toFloat())
            finalHeight = finalHeight.coerceAtLeast(minSize.toFloat())
        }
    }
    // The target cap comes last, so no side exceeds targetSize after the 3:1 and minimum
    // adjustments.
    finalWidth = finalWidth.coerceAtMost(targetSize.toFloat())
    finalHeight = finalHeight.coerceAtMost(targetSize.toFloat())
    return ImageSize(finalWidth.roundToInt(), finalHeight.roundToInt())
}

// Chat message helper functions: checking which chat is on top, sizing
// thumbnails, fetching avatars and wallpapers, episode details for video
// messages, and loading cover images.

internal fun isChatPeerOnTop(peerId: Int): Boolean {
    val activities = AppStatusManager.activities
    // With fewer than two tracked activities the result is true, whatever the peer id.
    if (activities.size < 2) return true

    // Only a ChatActivity on top of the stack with this peer id counts.
    if (activities[activities.size - 1] is ChatActivity) {
        return (activities[activities.size - 1] as ChatActivity).peerId == peerId
    }
    return false
}

internal val Message?.isWalletRelatedLink: Boolean
    get() = if (this == null) {
        // A null message counts as wallet related.
        true
    } else {
        val dataHyperLink =
            this.content?.dataHyperLink
        val type =
            dataHyperLink?.textData?.type
        // Otherwise the hyperlink's text type must be one of these three exact values.
        val isWalletRelated =
            type == "ln" || type == "receive_eth" || type == "wallet_address_remind"
        isWalletRelated
    }

internal fun createScaledSize(w: Int, h: Int, min: Int): ImageSize {
    var w = w
    var h = h
    // A negative min, or both sides already at least min, returns the size unchanged, without the
    // 3:1 cap.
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
        // A null message is not treated as invalid.
        false
    } else {
        // chat must be non-null, because !! throws. A negative chat or missing content makes the
        // message invalid.
        this.chat!! < 0 || this.content == null
    }

internal suspend fun fetchContactAvatar(peerId: Int): ByteArray? =
    suspendCoroutine { continuation ->
        if (peerId < 0) {
            // Negative peer ids resume at once with an empty array and never reach the native
            // side.
            continuation.resume(ByteArray(0))
            return@suspendCoroutine
        }
        // flag lets only the first non-empty result, direct or by callback, resume the
        // continuation.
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
            // An empty link cancels, so the caller gets a CancellationException.
            continuation.cancel()
        } else {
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
        // Only the four greeting actions count, and only when the message carries a non-empty
        // greeting.
        ChatConstants.ACTION_GREETING, ChatConstants.ACTION_GREETING_REPLY, ChatConstants.ACTION_GREETING_ACCEPT, ChatConstants.ACTION_GREETING_LINK -> !greeting.isNullOrEmpty()
        else -> false
    }

internal fun Message.formatAmount(): String {
    val complexTransaction =
        this.content?.dataComplexRaw?.complexData?.transaction
    // The token is mapped to a category by parseCategory and appended after a space.
    val category = parseCategory(
        complexTransaction?.token
    )
    // BigDecimal.toPlainString writes the amount without an exponent, so "1E+3" becomes "1000". A
    // missing or unparsable amount falls back to the raw text and the category.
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

/**
 * The end points of the message's episode data, or null without it.
 */
internal val Message?.videoEpisodeDataBoList: List<*>?
    get() = getVideoEpisodeDataBo(this)?.endPoints

internal val Message?.episodeCount: Int
    get() = maxOf(
        EpisodeRepo.getSavedEpisodeCount(this.showId),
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
        // Complex type 4, which also selects the episodes list in getVideoEpisodeDataBo, shows
        // title and note. Other types show just the note.
        return if (msgType == 4) "$episodeTitle: $episodeContent" else episodeContent ?: ""
    }

internal val Message?.episodeText: String
    get() {
        val count = this.episodeCount
        // A count of 1 puts the singular label after two spaces. Other counts fill the plural
        // format with the count and a trailing space.
        return if (count == 1) count.toString() + "  " + getStringOrEmpty(StringResourceIds.EPISODE) else String.format(
            getStringOrEmpty(
                StringResourceIds.EPISODES
            ), "$count "
        )
    }

internal fun Message?.deleteIfExpired(): Boolean {
    if (this == null) return false
    val countdown = this.content?.countdown ?: 0
    // A zero or missing countdown never expires.
    if (countdown == 0) return false
    // countdown is multiplied by 1000 before being added to the millisecond timestamp. Timestamp
    // 1,000,000 with countdown 30 expires once the time passes 1,030,000.
    val expireTime = this.timeStamp!! + countdown * 1000
    val now = SettingRepository.getSystemCurrentTime()
    val expired = expireTime < now
    // Calling this deletes an expired message, asynchronously, so it is not a pure check.
    if (expired) MessageRepository.deleteMessageAsync(this)
    return expired
}

internal val Message?.isRecalled: Boolean
    get() = if (this == null) false else this.recalled

internal fun isSamePreMessage(currentMsg: Message?, preMsg: Message?): Boolean {
    // If either message is null the result is false. Otherwise equality uses only timestamp and
    // CRC, not chat.
    if (currentMsg == null) return false
    else if (preMsg == null) return false
    else return currentMsg.timeStamp == preMsg.timeStamp && currentMsg.msgCrc == preMsg.msgCrc
}

internal suspend fun fetchGreetingWallpaper(link: String): ByteArray? =
    suspendCancellableCoroutine { continuation ->
        var flag = false
        if (link.isEmpty()) {
            // An empty link cancels without calling the native side.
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
    // Only the largest whole unit is shown, truncated: 5,400,000 ms gives "1h" and 90,000 ms gives
    // "1m".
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
    // Values that truncate to "0s", such as 0 or 400 ms, are shown as "1s".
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
    // The five-minute window comes from isRecentTime. The call type is compared after abs, so both
    // signs are excluded.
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

internal fun loadCover(path: String): Bitmap? {
    val begin = System.currentTimeMillis()
    try {
        var bitmap: Bitmap? = null
        // Images are decoded with Glide, which blocks the thread. Media files try the frame from
        // frameAtTime first, then the embedded picture.
        if (FeedFileTypeUtils.isImage(path)) {
            bitmap = Glide.with(WmApp.appContext)
                .asBitmap().load(path).submit()
                .get()
        } else if (FeedFileTypeUtils.isMedia(path)) {
            val metadataRetriever = MediaMetadataRetriever()
            try {
                metadataRetriever.setDataSource(path)
                bitmap = metadataRetriever.frameAtTime
                if (bitmap == null && metadataRetriever.embeddedPicture != null)
                    bitmap = BitmapFactory.decodeByteArray(
                        metadataRetriever.embeddedPicture!!,
                        0,
                        metadataRetriever.embeddedPicture?.size ?: 0
                    )
            } finally {
                // The retriever is released in finally, even when setDataSource throws.
                metadataRetriever.release()
            }
        } else bitmap = null
        // If no bitmap was found, or the path is neither image nor media,
        // ThumbnailUtils.createVideoThumbnail is tried with 2 as its kind.
        return bitmap ?: ThumbnailUtils.createVideoThumbnail(path, 2)
    } catch (th: Throwable) {
        // Any Throwable gives null. The finally block logs the elapsed time on every path.
        return null
    } finally {
        Logger.d("cover processing time[" + (System.currentTimeMillis() - begin) + "ms]")
    }
}

internal val Message?.isText: Boolean
    get() {
        val content = this?.content?.dataText
        // Text counts only when there is no HVS file, so long texts sent as files are excluded.
        return if (!content.isNullOrEmpty() && this?.content?.dataFile == null) true
        else false
    }

internal fun checkViewerType(message: Message): Int {
    // Type ±200 sets 4 and ±190 sets 3. Photo types ±220 and ±150 set 2 for extreme-aspect
    // messages and 1 otherwise. Other types return -1 without writing to the message, unlike
    // computeImageViewerType.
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
            if (message.isExtremeAspectMessage()) {
                message.imageViewerType = 2
                return 2
            }
            message.imageViewerType = 1
            return 1
        }
    }
    return -1
}

/** Same message: equal timestamp and CRC. */
fun Message?.isSameMessage(other: Message?): Boolean = isSamePreMessage(this, other)

fun Message?.getVideoEpisodeData(): ComplexVideoEpisodeData? = getVideoEpisodeDataBo(this)

/**
 * The JvmName is needed because the nullable extension above compiles to the same static signature
 * as this function.
 */
@JvmName("getVideoEpisodeDataOf")
fun getVideoEpisodeData(message: Message?): ComplexVideoEpisodeData? = getVideoEpisodeDataBo(message)

fun Message?.getEpisodeData(): ComplexVideoEpisodeData? = getVideoEpisodeDataBo(this)

fun View.bindLinkPreview(message: Message, preview: MessageLinkPreview) = setLinkPreviewImage(this, message, preview)

/**
 * Both this name and fetchNewDeviceAvatar forward to awaitMigrateAccountAvatar.
 */
suspend fun getMigrateAvatarBytes(): ByteArray = awaitMigrateAccountAvatar()

suspend fun fetchNewDeviceAvatar(): ByteArray = awaitMigrateAccountAvatar()

suspend fun fetchAvatar(peerId: Int): ByteArray? = fetchContactAvatar(peerId)

suspend fun fetchAvatarBytes(peerId: Int): ByteArray? = fetchContactAvatar(peerId)

suspend fun loadAvatarBytes(peerId: Int): ByteArray? = fetchContactAvatar(peerId)

/** The bytes of a picked avatar image file, as the core takes them (osnUserSetAvatar). */
fun loadAvatarBytes(path: String): ByteArray = File(path).readBytes()

suspend fun fetchAvatarByLink(link: String): ByteArray? = fetchContactLinkAvatar(link)

suspend fun fetchGreetingBytes(link: String): ByteArray? = fetchGreetingAvatar(link)

suspend fun fetchFeedWallpaper(link: String): ByteArray? = fetchGreetingWallpaper(link)

fun Message?.getMsgFileName(): String = getFileName(this)

/**
 * The JvmName is needed because Message?.getMsgFileName compiles to the same static signature.
 */
@JvmName("getMsgFileNameOf")
fun getMsgFileName(message: Message?): String = getFileName(message)

fun Message?.getMsgFileSize(): Long = getFileSize(this)

/**
 * The JvmName keeps this apart from the extension with the same JVM signature.
 */
@JvmName("getMsgFileSizeOf")
fun getMsgFileSize(message: Message?): Long = getFileSize(message)

/**
 * cornerRadius is passed to loadAvatar as radius, and circle is passed unchanged.
 */
fun LifecycleOwner.loadPeerAvatar(imageView: ImageView, peerId: Int?, circle: Boolean = false, cornerRadius: Int = 0) =
    loadAvatar(imageView, peerId, circle = circle, radius = cornerRadius)

fun ImageView.loadPeerAvatar(peerId: Int?) = loadAvatar(peerId)

/** Size of a message image: [targetSize] bounds the longer side, [minSize] (when > 0) the shorter. */
fun scaleImageSize(width: Int, height: Int, targetSize: Int, minSize: Int): ImageSize =
    computeThumbnailSize(width, height, targetSize, minSize)

/**
 * Delegates to the three-argument scaleSize, so the longer side always becomes target.
 */
fun calcImageSize(width: Int, height: Int, target: Int): ImageSize = scaleSize(width, height, target)

/** Size of a photo of this width and [height], the longer side made [target] (200 dp by default). */
@JvmName("calcImageSizeOf")
fun Int.calcImageSize(height: Int, target: Int = 200.dpToPx()): ImageSize = scaleSize(this, height, target)

/** Text without the mention marks: U+2004 after a name and U+2002 for everyone become spaces. */
fun String?.filterMentionUnicode(): String? = this?.replace('\u2004', ' ')?.replace('\u2002', ' ')

/**
 * The JvmName keeps this apart from the String? extension, which compiles to the same signature.
 */
@JvmName("filterMentionUnicodeOf")
fun filterMentionUnicode(text: String?): String? = text.filterMentionUnicode()

/** Whether the call with this peer is a video call (its offer carries a video track). */
fun isVideoCall(peerId: Int?): Boolean = hasVideoTrack(peerId)

/** Whether this call record is of a video call. */
fun Message?.isVideoCall(): Boolean = this?.content?.dataComplexRaw?.desoRtcJsonData?.video == true

/**
 * The JvmName keeps this apart from the nullable extension. isVideoCall(Int?) needs none because
 * its parameter type differs.
 */
@JvmName("isVideoCallOf")
fun isVideoCall(message: Message?): Boolean = message.isVideoCall()

/**
 * The JvmName is needed because isSelfDevice(message) below would otherwise share this static
 * signature.
 */
@JvmName("isSelfDeviceOf")
fun Message.isSelfDevice(): Boolean = isSenderSelf(this)

fun isSelfDevice(message: Message): Boolean = isSenderSelf(message)

fun Message.isSelfSent(): Boolean = isSenderSelf(this)

/** A file message sent as an MLT transfer (mlt_file_data). */
fun Message?.isMltMessage(): Boolean = this?.content?.dataFileMlt != null

/** A file message sent as an HVS transfer (hvs_file_data). */
fun Message?.isHvsMessage(): Boolean = this?.content?.dataFile != null

/** Preview size of a message image: at most 200 dp, at least 80 dp on the shorter side. */
fun previewSize(width: Int, height: Int): ImageSize = scaleImageSize(width, height, 200.dpToPx(), 80.dpToPx())

/**
 * This tests only dataPhoto, so feed-post images in complex data do not count.
 */
fun Message?.isPhotoMessage(): Boolean = this?.content?.dataPhoto != null

/**
 * The JvmName keeps this apart from the extension above.
 */
@JvmName("isPhotoMessageOf")
fun isPhotoMessage(message: Message?): Boolean = message.isPhotoMessage()

/** A file message, sent either way (HVS or MLT). */
fun Message?.isFileMessage(): Boolean = isHvsMessage() || isMltMessage()

/**
 * The JvmName keeps this apart from the extension above.
 */
@JvmName("isFileMessageOf")
fun isFileMessage(message: Message?): Boolean = message.isFileMessage()

/** A call record. */
fun Message?.isCallMessage(): Boolean = this?.content?.dataComplexRaw?.desoRtcJsonData != null

fun thumbnailSize(width: Int, height: Int, targetSize: Int, minSize: Int): ImageSize =
    computeThumbnailSize(width, height, targetSize, minSize)

/**
 * This and getOffloadKey forward to getOffloadedPath, which needs a feed or community contact for
 * complex messages.
 */
fun Message.getMsgFileOffload(): String = getOffloadedPath(this)

fun Message.getOffloadKey(): String = getOffloadedPath(this)

fun Message?.toEpisodeData(): ComplexVideoEpisodeData? = getVideoEpisodeData()

fun Message?.toVideoEpisodeData(): ComplexVideoEpisodeData? = getVideoEpisodeData()

/**
 * Forwards to getOffloadedKey, which also covers plain audio and complex files without any contact
 * check.
 */
fun Message.getMessageOffloadKey(): String = getOffloadedKey()

/**
 * Goes through loadAvatarBytes to fetchContactAvatar, so negative ids give an empty array.
 */
suspend fun loadSelfAvatarBytes(peerId: Int): ByteArray? = loadAvatarBytes(peerId)

fun fileName(message: Message?): String = getFileName(message)

/** The preview a photo (or feed-post image) shows first, before its HD image loads. */
fun Message.getImageUrl(): String = getPhotoPreviewOffloaded()

fun Message.getMsgImageOffload(): String = getOffloadedPath(this)

fun Message?.getVideoData(): ComplexVideoEpisodeData? = getVideoEpisodeData()

fun Message?.getComplexVideoData(): ComplexVideoEpisodeData? = getVideoEpisodeData()

fun episodeData(message: Message?): ComplexVideoEpisodeData? = getVideoEpisodeData(message)

fun Message?.isGreeting(): Boolean = checkGreeting()

/**
 * The JvmName is needed because the LifecycleOwner extension compiles to the same parameter list.
 */
@JvmName("setContactAvatarOf")
fun setContactAvatar(owner: LifecycleOwner, avatar: ImageView, peerId: Int?, isGroup: Boolean = false, radius: Int = dpToPx(10)) =
    owner.setContactAvatar(avatar, peerId, isGroup, radius)

/**
 * This, isUnsent and isRemoved all read the same recalled flag.
 */
fun Message.isMessageRecalled(): Boolean = recalled

/** A text message carried inline (text_data). */
fun Message.isPlainText(): Boolean = !content?.dataText.isNullOrEmpty()

/** A long text sent as an HVS file; its text preview is set. */
fun Message.isMultipleLinesText(): Boolean = !content?.dataFile?.desc?.textPreview.isNullOrEmpty()

/** Key of the HVS file in the shared cache (FileCacheManager.getSharedFile's url). */
fun Message.getHvsFilename(): String = content?.dataFile?.raw?.offloaded ?: ""

/** File name of the HVS file, whose extension names the cached copy. */
fun Message.getHvsFileExtension(): String = content?.dataFile?.desc?.name ?: ""

/** A uid in address form: 52 characters of [0-9a-z], as mentions carry it (MENTION_UID_PATTERN). */
fun String.isValidAddress(): Boolean = isValidHash52()

/** The key a message's episode data is stored under: its show id. */
fun getMessageKey(message: Message?): String = message.getVideoData()?.showId ?: ""

/**
 * The JvmName keeps this apart from getMessageKey(message), which has the same static signature.
 */
@JvmName("getMessageKeyOf")
fun Message?.getMessageKey(): String = getMessageKey(this)


// The names the media viewer, file detail and text detail screens call these message helpers by.

/** Key of the message's file in the offload store and the shared cache. */
fun Message.getDataFilePath(): String = getOffloadedPath(this)

/**
 * The JvmName keeps this apart from getOffloadedPath(message), which it forwards to.
 */
@JvmName("getOffloadedPathExt")
fun Message.getOffloadedPath(): String = getOffloadedPath(this)

fun Message.getMessageHash(): String = getOffloadedPath(this)

fun Message.downloadKey(): String = getOffloadedPath(this)

/**
 * The JvmName keeps this apart from getFileName(message).
 */
@JvmName("getFileNameExt")
fun Message?.getFileName(): String = getFileName(this)

/** The file name, whose extension names the cached copy. */
fun Message?.getFileSuffix(): String = getFileName(this)

fun Message?.getTotalSize(): Long = getFileSize(this)

fun Message?.getMessageSize(): Long = getFileSize(this)

/** No size in the message: the size the offload status reports stands in for it. */
fun Message?.hasUnknownSize(): Boolean = getFileSize(this) <= 0L

/**
 * Readiness is whatever mltFileValid reports.
 */
fun Message?.isFileReady(): Boolean = mltFileValid()

fun Message.isUnsent(): Boolean = recalled

fun Message.isRemoved(): Boolean = recalled

/** A big file whose local copy is not (yet) there. */
fun Message?.isUnavailable(): Boolean = !isMessageAvailable

/**
 * This deletes the message when it has expired, as deleteIfExpired does; it is not a pure check.
 */
fun Message?.isDisappearing(): Boolean = deleteIfExpired()

/**
 * Progress 1000 is the value getFileUri also treats as finished.
 */
fun Message?.isHvsFinished(): Boolean = this?.downloadState?.progress == 1000

/** The big file was opened in the viewer: a waiting or paused download goes on. */
fun Message?.setMltSelected() = toggleMltDownload(false)

/**
 * Returns true when shouldDownloadAe would start the download.
 */
fun Message?.shouldShowAeOff(useUrl: Boolean = false): Boolean = shouldDownloadAe(useUrl)

/** Cover of a video or music file (its preview offload). */
fun Message.getMediaKey(): String = getImageOffloadUrl()

/**
 * Stays "" until the download has finished at the expected size, as getFileUri requires.
 */
fun Message.getPlayableUrl(): String = getFileUri(this)

fun Message.getMltFilePath(): String = mltFilePath

/**
 * The JvmName keeps this apart from getOffloadedUrl(message).
 */
@JvmName("getOffloadedUrlExt")
fun Message.getOffloadedUrl(): String = getOffloadedUrl(this)

/**
 * Forwards to isAnimatedMessage.
 */
fun Message.isSquareIcon(): Boolean = isAnimatedMessage()

fun Message.getImageWidth(): Int = getMessageWidth()

/** Sets the viewer type (which page kind shows it) on a message the list has not bound yet. */
fun Message.prepareForViewer() {
    // The viewer type is stored on the message; other types are left unset.
    checkViewerType(this)
}

/**
 * The JvmName keeps this apart from getImageHeight(message).
 */
@JvmName("getImageHeightExt")
fun Message.getImageHeight(): Int = getImageHeight(this)

/**
 * Both this and debouncedClicks install a throttled click listener through setThrottledClick;
 * neither posts the action.
 */
fun View.postAction(action: () -> Unit) = setThrottledClick(action = action)

fun View.debouncedClicks(action: () -> Unit) = setThrottledClick(action = action)

/** Shows [text] as a link that runs [onClick] when tapped. */
fun TextView.setClickableLinkText(text: String, onClick: () -> Unit) {
    // The text is set first and then underlined, and a tap anywhere on the view runs onClick
    // through setThrottledClick.
    this.text = text
    underlineText()
    setThrottledClick(action = onClick)
}

/** The message image stored under [hash]. */
fun ImageView.loadInto(hash: String, placeholder: android.graphics.drawable.Drawable? = null) =
    loadMessageImage(this, hash, placeholder)

/** The message image stored under [hash], decoded at [radius] pixels and stretched, which blurs it. */
fun ImageView.loadBlurred(hash: String, radius: Int) {
    // Nothing happens for an empty hash or when isContextAlive rejects the context.
    if (hash.isEmpty() || !context.isContextAlive()) return
    // Glide's override(radius) asks for a radius x radius image, and the current drawable serves
    // as the placeholder.
    Glide.with(context).load(com.jalberio.im.component.album.engine.model.MessageImage(hash))
        .override(radius).placeholder(drawable).into(this)
}

/** The sender's display name. */
fun Message.getSenderName(): String = RelationUtils.getContactDisplayName(senderContact)

/** An episode message's label: its show title, else the word for an episode. */
fun Message.getEpisodeLabel(): String =
    getVideoData()?.title?.takeIf { it.isNotEmpty() } ?: getStringOrEmpty(StringResourceIds.EPISODE)

/** The message carries a big (MLT) file. */
fun Message.hasFileMlt(): Boolean = content?.dataFileMlt != null

/**
 * This covers HVS files and photos but not MLT files or feed-post content.
 */
fun Message.isFileOrPhotoMessage(): Boolean = content?.dataFile != null || content?.dataPhoto != null

fun inviteBaseUrl(): String = getInviteBaseUrl()

/** A message of a chat kept out of normal mode, while normal mode is on: it is not shown or notified. */
fun isHiddenMessage(message: Message?): Boolean {
    // A message without a chat is never hidden. Otherwise it is hidden when isNightModeSet is
    // false and the chat is not bound to normal mode.
    val chat = message?.chat ?: return false
    return !WmApp.isNightModeSet && !SettingRepository.isContactBindToNormalMode(chat)
}

/** The corner radius of a chat's avatar. */
fun avatarCornerRadius(): Int = dpToPx(DEFAULT_AVATAR_SIZE)

/** [width] x [height] scaled to fit within [maxWidth] x [maxHeight], keeping its aspect ratio. */
fun scaleSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): ImageSize {
    // Non-positive sides return the whole box.
    if (width <= 0 || height <= 0) return ImageSize(maxWidth, maxHeight)
    // The smaller ratio makes the image fit, and small images are scaled up as well. For example,
    // 400x300 in 200x200 gives 200x150, and 100x50 gives 200x100.
    val scale = min(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
    return ImageSize(ceil(width * scale).toInt(), ceil(height * scale).toInt())
}

/** The file holding the loaded bytes: [out], or [preview] when [out] could not be written. */
private fun resolveFile(out: File, preview: File, data: ByteArray?): File =
    if (out.length() > 0L) out else preview

/** The list line of a message: its summary. */
fun handleMessageSquare(message: Message?): String = message.getMessageSummary()

/** The list line of a message's content. */
fun handleMessageSquare(content: ChatContent?): String = previewContent(content)
