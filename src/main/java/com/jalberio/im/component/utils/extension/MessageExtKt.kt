package com.jalberio.im.component.utils.extension

import Peers.AppConstants
import Peers.NativeClassHolder
import core.SenderConstants
import logging.Logger
import app.res2.DrawableIds
import app.sticker.StickerCache
import app.voip.VoipHeartbeat
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.sdk.deso.OsnReceiver
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Justification: Compute image viewer type for a message
 * Cases: Maps feed type to viewer type and stores it on the message
 * @param message The message
 * @return The image viewer type
 */
fun computeImageViewerType(message: Message): Int {
    // Feed type 10 and any unknown type both map to -1; for example, type 30 gives 3. The result
    // is also written onto the message.
    val result = when (getFeedType(message.content?.dataComplexRaw?.dataFeedPost)) {
        10 -> -1
        20 -> 1
        30 -> 3
        40 -> 4
        else -> -1
    }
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
    return message.sender != null && message.sender == SenderConstants.SELF_ID
}


/**
 * Suspend until the SDK delivers the migrated account avatar bytes, either as its
 * direct result or through the callback, whichever comes first.
 * @return The migrated account avatar bytes
 */
suspend fun awaitMigrateAccountAvatar(): ByteArray = suspendCoroutine { cont ->
    var resumed = false
    // If both paths deliver bytes, this flag lets only the first resume the continuation, since a
    // second resume of a suspendCoroutine continuation throws IllegalStateException.
    val result = NativeClassHolder.instance.osnMigrateAccountAvatarOnNewDevice(object : OsnReceiver {
        override fun onCallback(bytes: ByteArray) {
            if (bytes.hasNonNullBytes() && !resumed) {
                resumed = true
                cont.resume(bytes)
            }
        }
    })
    // The direct result is checked after registration, so a callback that fired during the call
    // has already set the flag and this branch is skipped.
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
    return message.fromSpace || message.senderContact?.gender.isGenderSet() || message.communityContact?.gender.isGenderSet()
}

/**
 * Get image height for message content
 * @param message The message
 * @return Image height in pixels
 */
fun getImageHeight(message: Message): Int {
    val content = message.content

    // The first non-null content field wins, so complex data takes priority over MLT, file and
    // photo data. Within each kind the preview height is used, and the raw height only when the
    // preview height is 0 or missing.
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

    // With no usable height from either source, the screen width is used.
    if (height == 0) height = DimensionUtils.getScreenWidth()
    return height
}

/**
 * Check if message has sticker content
 * @param message The message
 * @return True if contains sticker
 */
fun hasSticker(message: Message): Boolean {
    return message.content?.dataComplexRaw?.complexData?.sticker != null
}


/**
 * Get file icon resource for message
 * @param message The message
 * @return Icon resource ID for the file type
 */
fun getFileIconRes(message: Message?): Int {
    if (message == null) {
        return DrawableIds.ic_unknown
    }
    val fileName = getFileName(message)
    if (fileName.isEmpty()) {
        return DrawableIds.ic_unknown
    }
    return getFileIconRes(fileName)
}

/**
 * Check if sticker ID is valid and cached
 * @param message The message
 * @return True if sticker ID is valid and cached
 */
fun isValidStickerId(message: Message): Boolean {
    val stickerId = message.content?.dataComplexRaw?.complexData?.sticker?.stickerId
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
    if (message == null) return ""
    val content = message.content

    // Case 1: Feed post with file
    if (content?.dataComplexRaw?.dataFeedPost?.file != null) {
        return content.dataComplexRaw?.dataFeedPost?.file?.name ?: ""
    }

    // Case 2: Feed post with image
    if (content?.dataComplexRaw?.dataFeedPost?.image != null) {
        // For a feed image only an extension is returned, which is enough for getFileIconRes to
        // pick an icon from the file name.
        return if (message.isAnimatedMessage()) ".gif" else ".webp"
    }

    // Case 3: MLT file
    if (content?.dataFileMlt != null) {
        return content.dataFileMlt?.desc?.name ?: ""
    }

    // Case 4: Photo
    if (content?.dataPhoto != null) {
        val isAnimated = content.dataPhoto?.metadata?.animated ?: false
        // For photos the result is the absolute path of the cached image rather than a bare name.
        return FileCacheManager.getCachedImage(
            getPhotoHdOffloaded(message),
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
    return message.chat!! >= 0 && message.timeStamp!! >= 0 && message.msgCrc!! >= 0
}

/**
 * Extension: Get offloaded path from message content
 * Cases: Gets offloaded filePath
 * @return The offloaded path or empty string
 */
fun getOffloadedPath(message: Message): String {
    val content = message.content

    return when {
        // Complex data (feed post)
        content?.dataComplexRaw != null -> {
            val feedPost = content.dataComplexRaw?.dataFeedPost

            // Case: Feed/Community contact - OFFLOADED
            if (isFeedOrCommunityContact(message)) {
                // Type 20, or an empty offloaded value for it, falls through to the empty string
                // below, as does any complex content not from a feed or community contact.
                when (getFeedType(feedPost)) {
                    20 -> {
                        val offloaded = getPhotoHdOffloaded(message)
                        if (offloaded.isNotEmpty()) return offloaded
                    }
                    // Types 30, 40 and 60 locate the offloaded path through file.index into
                    // content.offloads; for example, index 2 needs at least 3 offloads, and a
                    // missing index defaults to -1 and is rejected.
                    30, 40, 60 -> {
                        val index = feedPost?.file?.index ?: -1
                        if (index >= 0) {
                            val offloadArrSize = content.offloads?.size ?: 0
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
            content.dataFileMlt?.raw?.offloaded ?: ""
        }

        // Photo
        content?.dataPhoto != null -> {
            getPhotoHdOffloaded(message)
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
    // With a null swap no offer is queried and the result is false.
    if (swap != null) {
        Logger.d("fcm fireNormalVoip ready to query offer")
        val offerStr = VoipHeartbeat.queryOffer(swap)
        Logger.d("fcm fireNormalVoip query offer finished : $offerStr")
        // "m=video" is the SDP media line for a video stream; the other marker is matched as a
        // plain substring.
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

    // Any missing size yields 0, so callers comparing lengths see 0 for unknown.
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
    // Comparing with true makes a missing flag or missing data read as false.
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
            // A matching length guards against a file that is still partial or stale under the
            // same name; a missing progress value counts as not downloaded.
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
            val mltPath = message.mltFilePath
            // Unlike the other branches, this returns the MLT path without checking download
            // progress or size.
            if (mltPath.isNotEmpty()) {
                val file = java.io.File(mltPath)
                android.net.Uri.fromFile(file).toString()
            } else ""
        }

        // Regular file
        else -> {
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
    return message.app != null && message.app == AppConstants.APP_ID
}
