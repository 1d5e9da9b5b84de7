/*
 * Sends a file as a complex chat post: it reads the file's media description through the native
 * holder, then routes videos to sendComplexVideo, audio and documents to sendComplexMusicBlock,
 * and anything else straight to osnChatSendComplex. All work runs on Dispatchers.Default. The
 * result has three states: null when the process is flagged as killed or an exception is caught,
 * false when the path or media description is unusable, and otherwise whatever the chosen send
 * reports.
 */
package com.jalberio.im.component.universe.repo

import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.img.ComplextImageDataHd
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import com.jalberio.im.component.message.data.ContentFileDescData
import com.jalberio.im.component.message.data.ContentFileDesoDescData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.decodeBitmap
import com.jalberio.im.component.utils.extension.getVideoThumbnail
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isNonNegative
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import imaging.BitmapCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.ChatConstants
import Peers.ChatParams
import Peers.NativeClassHolder
import Peers.PreviewFlags

suspend fun UniverseCommunityRepository.sendComplexFile(
    fileData: FeedDataFile,
    entityIds: IntArray,
    text: String,
    locationData: ComplexLocationData?,
    countdown: Int
):Boolean? = withContext(Dispatchers.Default)
{
    // Checked before any other work, so a killed process yields null rather than false.
    if (AppStatusManager.isProcessKilled()) {
        return@withContext null
    }

    try {
        val fileOsnPath = fileData.realPath
        if(fileOsnPath.isEmpty()) return@withContext false

        // A null media-info result rejects the file with false, and only element 0, the
        // description JSON, is read.
        val mediaInfo = NativeClassHolder.instance.osnMediaInfo(
            fileOsnPath.stringToUtf8Bytes()
        ) ?: return@withContext false

        // If element 0 is not a ByteArray, the cast throws and the catch below turns it into null.
        val descDataJson = mediaInfo[0] as ByteArray
        if (!descDataJson.hasNonNullBytes()) return@withContext false
        val fileDesc = SettingRepository.moshi.adapter(ContentFileDesoDescData::class.java)
            .fromJson(descDataJson.bytesToString())
            ?: return@withContext false
        // A missing fileSize rejects the file with false, even for videos, which never read the
        // parsed description.
        if(fileDesc.fileSize == null) return@withContext false

        val isGif = FeedFileTypeUtils.isGif(fileOsnPath);
        // Videos go straight to sendComplexVideo: the file, and its first frame as the cover
        // (preview and hd both name the frame's slot).
        if (FeedFileTypeUtils.isVideo(fileOsnPath)) {
            val frame = getVideoThumbnail(fileOsnPath)
            val cover = ComplextImageDataHd(height = frame?.height ?: 0, width = frame?.width ?: 0)
            return@withContext sendComplexVideo(entityIds, text, ComplexImgData(cover, cover.copy(index = 1)),
                fileData, locationData, BitmapCompressor.compress(frame, 50), countdown)
        } else {
            val contentDesc = SettingRepository.moshi.adapter(ContentFileDescData::class.java)
                .toJson(
                    ContentFileDescData(
                        name = FileCacheManager.getLastPathSegment(fileOsnPath),
                        duration = fileDesc.duration,
                        format = fileDesc.format,
                        fileSize = fileDesc.fileSize,
                    )
                )
            Logger.d("descJson:[" + contentDesc + "]")

            var graphThumb: ByteArray
            var width = 0
            var height = 0

            // The thumbnail comes from a plain bitmap decode first. On a null decode, a GIF is
            // decoded through Glide and compressed with 50, and any other file keeps an empty
            // thumbnail with width and height left at 0. The elvis branch runs only on a null
            // decode, because the let block returns Unit.
            fileOsnPath.decodeBitmap()?.let {
                graphThumb = BitmapCompressor.toByteArray(it)
                width = it.width
                height = it.height
            } ?: let {
                if (isGif){
                    // submit() without a size loads the bitmap at its own dimensions, and get()
                    // blocks this Default-dispatcher thread until it is ready.
                    val bitmap = Glide
                        .with(WmApp.appContext)
                        .asBitmap()
                        .load(fileOsnPath)
                        .submit()
                        .get()
                    graphThumb = BitmapCompressor.compress(bitmap,50)
                    width = bitmap.width
                    height = bitmap.height
                } else {
                    graphThumb = byteArrayOf()
                }
            }
            // Only the preview slot is filled, at index 1, with the thumbnail's dimensions; for
            // example, a non-GIF file that failed to decode gives 0 by 0.
            val data = ComplexImgData(
                pre = ComplextImageDataHd( width = width, height = height, index = 1)
            )
            return@withContext when {
                // Audio and documents take the same branch with identical arguments.
                FeedFileTypeUtils.isAudio(fileOsnPath) -> {
                    sendComplexMusicBlock(fileData, data, locationData, text, graphThumb, entityIds, countdown)
                }

                FeedFileTypeUtils.isDocument(fileOsnPath) -> {
                    sendComplexMusicBlock(fileData, data, locationData, text, graphThumb, entityIds, countdown)
                }

                else -> {
                    // Sets index 0 on the caller's FeedDataFile object before it is serialized
                    // into the post.
                    fileData.index = 0

                    val feedData = FeedDataPost(
                        image = data,
                        file = fileData,
                        location = locationData,
                        text = text,
                    )

                    // Serialized with the repository's own moshi instance, unlike the description
                    // parsing above, which uses SettingRepository.moshi.
                    val contentText = moshi.adapter(FeedDataPost::class.java).toJson(feedData)
                    Logger.d("post send ready")

                    val start = System.currentTimeMillis()
                    var messageIndex: Long
                    with(NativeClassHolder.instance) {
                        // The one PreviewFlags.fileType flag lines up with the one path in the
                        // next array; the body carries the serialized post, while the other byte
                        // arrays are sent empty.
                        messageIndex = this.osnChatSendComplex(
                            entityIds,
                            ChatParams.contentType,
                            ChatConstants.chatType,
                            -1,
                            contentText.stringToUtf8Bytes(),
                            byteArrayOf(),
                            intArrayOf(PreviewFlags.fileType),
                            arrayOf(
                                fileData.realPath.stringToUtf8Bytes(),
                            ),
                            countdown,
                            0L,
                            0L,
                            byteArrayOf(),
                        ).toLong()
                    }
                    Logger.d("post send consume[" + (System.currentTimeMillis() - start) + " ms]")
                    // The native result is widened to Long, and the send counts as successful only
                    // when isNonNegative holds for it.
                    return@withContext messageIndex.isNonNegative()
                }
            }
        }
    } catch (e: Exception) {
        // Any Exception lands here, including a coroutine CancellationException, and execution
        // falls through to the null below, since every other path has already returned.
        e.printStackTrace()
        Logger.f(e.message?:"")
    }
    null
}
