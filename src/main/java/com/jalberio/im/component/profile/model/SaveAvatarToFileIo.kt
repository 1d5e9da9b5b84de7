/*
 * Turns raw avatar bytes into a bitmap, saves it as a JPEG through MediaSaver with the application
 * context, and then signals completion through publishDownloadResult on the main dispatcher.
 */
package com.jalberio.im.component.profile.model

import logging.Logger
import com.bumptech.glide.c_2
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.MediaSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProfileViewModel.saveAvatarToFileIo(avatarBytes: ByteArray, needToast: Boolean) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        val bitmap = c_2.t(WmApp.appContext).b().W0(avatarBytes).a1().get()

        // needToast goes straight to MediaSaver, and a failure here or in the bitmap step skips
        // the completion signal.
        MediaSaver.saveBitmapAsJpeg(WmApp.appContext, bitmap, needToast)

        withContext(Dispatchers.Main) {
            publishDownloadResult()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
