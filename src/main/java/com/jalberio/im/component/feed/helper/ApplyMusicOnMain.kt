/*
 * Shows a picked audio file as the post's single attachment on the main thread. It switches the
 * media area to the music row, hides the photo, video, voice and file views, and disables the
 * camera, album and voice entry points. It then stores a FeedDataFile for the path on the
 * activity, draws a circular icon from the thumbnail or a default drawable, fills the name and
 * size labels and asks the helper to refresh the send button.
 */
package com.jalberio.im.component.feed.helper

import android.graphics.Bitmap
import app.res2.DrawableIds
import com.bumptech.glide.Glide
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setEllipsizedText
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import java.io.File

fun applyMusicOnMain(activity: FeedNewPostActivity, path: String, helper: FeedNewPostInitHelper, thumb: Bitmap?) {
    // Returns before touching any view once the process is reported killed.
    if (AppStatusManager.isProcessKilled()) return
    try {
        // Evaluates to 3, whereas applyVideoOnMain sets 2.
        activity.flag = 2 + 1
        activity.mediaContainer.setVisibleIf(true)
        activity.photoClose.setVisibleIf(false)
        activity.photo.setVisibleIf(false)
        activity.videoDuration.setVisibleIf(false)
        activity.videoPlayContainer.setVisibleIf(false)
        activity.voiceContainer.setVisibleIf(false)
        activity.filesContainer.setVisibleIf(false)
        activity.musicContainer.setVisibleIf(true)
        val fileName = FileCacheManager.getLastPathSegment(path)
        // File.length() gives 0 when the path does not exist, and that 0 is what gets stored and
        // formatted.
        val fileSize = File(path).length()
        helper.setCameraEnabled(false)
        helper.setAlbumEnabled(false)
        helper.setVoiceEnabled(false)
        // Audio is stored with duration 0, unlike the video path, which keeps the measured
        // duration.
        activity.feedDataFile = (
            FeedDataFile(
                duration = 0L,
                fileSize = fileSize,
                index = 0,
                name = fileName,
                realPath = path
            )
        )
        if (thumb != null) {
            Glide.with(helper.activity).load(thumb).placeholder(DrawableIds.ic_music_icon_tiny_new)
                .apply(RequestOptions.bitmapTransform(CircleCrop())).into(activity.musicIcon)
        } else {
            Glide.with(helper.activity).load(DrawableIds.ic_music_icon_tiny_new)
                .apply(RequestOptions.bitmapTransform(CircleCrop())).into(activity.musicIcon)
        }
        activity.musicIcon.setRoundCornerOutline(24.dpToPx())
        activity.musicIcon.tag = path
        // The name is ellipsized to the screen width minus 228 dp; for example, a 1080 px screen
        // at 3x density leaves 1080 - 684 = 396 px.
        activity.musicName.setEllipsizedText(fileName, DimensionUtils.getScreenWidth() - 228.dpToPx())
        activity.musicSize.text = FileCacheManager.formatBinarySize(fileSize)
        helper.refreshSendButton()
    } catch (e: Exception) {
        // Any failure is logged and swallowed, so views already changed above stay changed.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
