/*
 * Handles the result of a Luban compression run for a picked background photo. On success it
 * points the shared PhotoData at the compressed file, shows a 35dp thumbnail in the activity's
 * background view, and stores the path as the wallpaper for the activity's peer.
 */
package com.jalberio.im.component.universe

import android.net.Uri
import android.util.Size
import logging.Logger
import top.zibin.luban.OnCompressListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.loadPathImage
import com.jalberio.im.component.utils.extension.storeWallpaper
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import java.io.File

class CompressCallback(private val data: PhotoData, private val activity: SpaceInfoActivity) :
    OnCompressListener {

    override fun onStart() {
    }

    /**
     * A null file is ignored, so the data and the UI are left unchanged.
     */
    override fun onSuccess(compressFile: File?) {
        if (compressFile != null) {
            data.path = compressFile.absolutePath
            data.uri = Uri.fromFile(compressFile)
            loadPathImage(
                activity.backgroundThumb,
                compressFile.absolutePath,
                Size(35.dpToPx(), 35.dpToPx())
            )
            // data.path was just set to the compressed path, so this logs the compressed size.
            val file: File = File(data.path)
            Logger.debug("compressed file size:" + file.length())
            storeWallpaper(compressFile.absolutePath, activity.peerId)
        }
    }

    override fun onError(e: Throwable?) {
    }
}
