package com.jalberio.im.component.universe

import android.net.Uri
import android.util.Size
import logging.Logger
import compress.CompressListener
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.saveBackgroundThumb
import com.jalberio.im.component.utils.extension.setSpaceBackgroundPath
import com.jalberio.im.library.qrcode.zxing.data.PhotoData
import java.io.File

class CompressCallback(private val data: PhotoData, private val activity: SpaceInfoActivity) :
    CompressListener {

    override fun onStart() {
    }

    override fun onSuccess(compressFile: File?) {
        // A null result is dropped; the photo data and stored background stay as they were.
        if (compressFile != null) {
            // Repoints the photo data at the compressed file so later readers use it instead of
            // the source.
            data.path = compressFile.absolutePath
            data.uri = Uri.fromFile(compressFile)
            saveBackgroundThumb(
                activity.getBackgroundThumb(),
                compressFile,
                Size(35.dpToPx(), 35.dpToPx())
            )
            val file: File = File(data.path)
            Logger.debug("compressed file size:" + file.length())
            // Stores the compressed path, not the original, as this peer's space background.
            setSpaceBackgroundPath(compressFile.absolutePath, activity.peerId)
        }
    }

    override fun onError(e: Throwable?) {
    }
}
