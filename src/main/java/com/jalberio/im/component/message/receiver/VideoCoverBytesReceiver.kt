/*
 * Receives video preview bytes on a worker thread and writes them to the cover file. Unless the
 * message list is busy, it then posts a Glide load into the image view with a black placeholder,
 * center crop and the preview offload string as cache signature. The file name appears only in log
 * lines.
 */
package com.jalberio.im.component.message.receiver

import com.bumptech.glide.signature.ObjectKey
import logging.Logger
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import app.res2.ColorIds
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File

@WorkerThread
class VideoCoverBytesReceiver(
    val lifecycleOwner: LifecycleOwner,
    val image: ImageView,
    val file: File,
    val previewOffloadStr: String,
    val fileName: String = "",
) : OsnByteArrayReceiver {

    override fun onData(data: ByteArray) {
        Logger.d("message list video cover receiver bytes valid?[${data.hasNonNullBytes()}]")
        if (data.hasNonNullBytes() == false) return

        Logger.d("message list video cover name:[$fileName] receiver ready to write bytes")
        file.writeBytes(data)
        if (!MessageAdapter.isBusy) {
            image.post {
                loadVideoCover(this)
            }
        }
    }

    companion object {
        /**
         * Unlike the private loaders in the other receivers, this one is public. A caller holding
         * a receiver can therefore reload the cover from the already written file, provided the
         * call is made on the main thread.
         */
        fun loadVideoCover(receiver: VideoCoverBytesReceiver) {
            Logger.d("message list video cover name:[${receiver.fileName}] receiver ready to load image")
            Glide.with(receiver.image.context)
                .load(receiver.file)
                .placeholder(ColorIds.black)
                .centerCrop()
                .signature(ObjectKey(receiver.previewOffloadStr))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(receiver.image)
        }
    }
}
