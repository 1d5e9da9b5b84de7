/*
 * Starts compression of a picked local image so it can serve as a space background. The media's
 * real path is wrapped in a PhotoData and given to Luban, and CompressCallback later updates the
 * same PhotoData and the activity. Nothing happens if the process is flagged as killed.
 */
package com.jalberio.im.component.universe

import android.annotation.SuppressLint
import android.net.Uri
import logging.Logger
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import java.io.File
import top.zibin.luban.Luban

@SuppressLint("CheckResult")
internal fun handleBgPhotoIo(localMedia: LocalMedia, activity: SpaceInfoActivity) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }

    try {
        val photoData = PhotoData(Uri.fromFile(File(localMedia.realPath)), localMedia.realPath)
        // Luban skips compressing files under the ignoreBy threshold, writes its output to the app
        // cache directory, and uses NotGifFilter to decide which paths get compressed.
        Luban.with(WmApp.appContext).load(photoData.path)
            .ignoreBy(1000)
            .setTargetDir(WmApp.appContext.cacheDir.absolutePath)
            .filter(com.jalberio.im.component.universe.NotGifFilter)
            .setCompressListener(com.jalberio.im.component.universe.CompressCallback(photoData, activity))
            .launch()
    } catch (e: Exception) {
        // Exceptions raised while setting up the job are only logged.
        e.printStackTrace()
        Logger.error(e.message ?: "")
    }
}
