/*
 * Shows a picked video as the post's attachment on the main thread. It reveals the photo, close
 * button, duration label and play overlay, hides the voice, file, music and GIF views, and
 * disables the file and voice entry points. The preview box is sized by calcImageSize from the
 * given dimensions. A FeedDataFile carrying the duration is then stored, and the thumbnail, or a
 * black fill when there is none, is drawn with 8 dp rounded corners.
 */
package com.jalberio.im.component.feed.helper

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import app.res2.ColorIds
import com.bumptech.glide.Glide
import com.jalberio.im.component.album.tools.DateUtils
import com.jalberio.im.component.feed.activity.FeedNewPostActivity
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.calcImageSize
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import logging.Logger
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File

fun applyVideoOnMain(activity: FeedNewPostActivity, duration: Int, photoWidth: Int, photoHeight: Int, helper: FeedNewPostInitHelper, path: String, thumb: Bitmap?) {
    // Skips all view changes once the process is reported killed, the same guard applyVideoOnIo
    // checks before loading.
    if (AppStatusManager.isProcessKilled()) return
    try {
        activity.flag = 2
        activity.mediaContainer.setVisibleIf(true)
        activity.photoClose.setVisibleIf(true)
        activity.photo.setVisibleIf(true)
        activity.gifTag.setVisibleIf(false)
        activity.videoDuration.setVisibleIf(true)
        activity.videoPlayContainer.setVisibleIf(true)
        activity.voiceContainer.setVisibleIf(false)
        activity.filesContainer.setVisibleIf(false)
        activity.musicContainer.setVisibleIf(false)
        Logger.debug("feed new post set video duration[${duration}ms] width[$photoWidth], height[$photoHeight]")
        // The photo and play container share this width and height, and the gradient takes the
        // same height, so overlay and preview line up.
        val size = photoWidth.calcImageSize(photoHeight)
        activity.photo.layoutParams.height = size.height
        activity.photo.layoutParams.width = size.width
        activity.videoPlayContainer.layoutParams.width = size.width
        activity.videoPlayContainer.layoutParams.height = size.height
        activity.videoPlayGradient.layoutParams.height = size.height
        helper.setFilesEnabled(false)
        helper.setVoiceEnabled(false)
        val fileSize = File(path).length()
        val fileName = FileCacheManager.getLastPathSegment(path)
        // The duration arrives in milliseconds, as the debug log labels it, and is widened to Long
        // for the FeedDataFile.
        activity.feedDataFile = (
            FeedDataFile(
                duration = duration.toLong(),
                fileSize = fileSize,
                index = 0,
                name = fileName,
                realPath = path
            )
        )
        if (thumb != null) {
            Glide.with(helper.activity).load(thumb).apply(RequestOptions.bitmapTransform(RoundedCorners(8.dpToPx()))).into(activity.photo)
        } else {
            // A solid black ColorDrawable fills the box so the rounded preview still shows at its
            // computed size.
            Glide.with(helper.activity)
                .load(ColorDrawable(activity.getColor(ColorIds.black)))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(8.dpToPx())))
                .into(activity.photo)
        }
        activity.photo.setRoundCornerOutline(8.dpToPx())
        activity.photo.tag = path
        activity.videoPlayContainer.setRoundCornerOutline(8.dpToPx())
        activity.videoDuration.text = DateUtils.formatDurationTime(duration)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
