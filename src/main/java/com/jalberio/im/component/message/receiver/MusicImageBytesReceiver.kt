/*
 * Receives music cover bytes on a worker thread and produces two files: the decoded, normalized
 * bitmap and a blurred copy, each compressed at quality 100. Decoding uses a blocking Glide
 * submit().get(), so onData must stay off the main thread. Once both files are written, a
 * circle-cropped load of the unblurred file is run on the hosting activity's main thread. The
 * blurred file is written here but is not loaded by this class.
 */
package com.jalberio.im.component.message.receiver

import com.bumptech.glide.signature.ObjectKey
import logging.Logger
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.getActivityFromView
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.runOnMain
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import app.res2.DrawableIds
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import imaging.BitmapCompressor
import java.io.File

@WorkerThread
class MusicImageBytesReceiver(
    val image: ImageView,
    val lifecycleOwner: LifecycleOwner,
    val file: File,
    val blurFile: File,
    val offload: String,
) : OsnByteArrayReceiver {

    override fun onData(data: ByteArray) {
        Logger.d("message list music cover receiver bytes valid?[${data.hasNonNullBytes()}]")
        if (data.hasNonNullBytes() == false) return

        Logger.d("message list music cover receiver ready to write bytes")
        // get() blocks until decoding finishes and throws if the bytes cannot be decoded, in which
        // case neither file is written.
        val bitmap = BitmapCompressor.normalize(
            Glide.with(image).asBitmap().load(data).submit().get()
        )
        file.writeBytes(BitmapCompressor.compress(bitmap, 100))

        // Falls back to the unblurred bitmap when blurring fails
        val blurBitmap = runCatching {
            BitmapCompressor.blur(
                WmApp.appContext, bitmap, 25
            )
        }.getOrDefault(bitmap)
        blurFile.writeBytes(BitmapCompressor.compress(blurBitmap, 100))

        // If no activity can be resolved from the view, the load is skipped, but both files have
        // already been written.
        image.getActivityFromView()?.runOnMain {
            loadMusicCover(this)
        }
    }

    companion object {
        private fun loadMusicCover(receiver: MusicImageBytesReceiver) {
            Logger.d("message list music cover receiver ready to load image")
            Glide.with(receiver.image)
                .load(receiver.file)
                .placeholder(DrawableIds.ic_music_icon_small_new)
                .signature(ObjectKey(receiver.offload))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(receiver.image)
        }
    }
}
