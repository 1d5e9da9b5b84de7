/*
 * Receives chat image bytes on a worker thread, writes them to the file and, unless the message
 * list reports itself busy, posts a Glide load of that file into the image view. Both render paths
 * share a black placeholder, center crop with CENTER_OUTSIDE downsampling and the offload string
 * as cache signature. The quote style decodes a bitmap at Glide's default target size. The normal
 * style decodes a drawable whose size is taken from the view's layout params.
 */
package com.jalberio.im.component.message.receiver

import com.bumptech.glide.signature.ObjectKey
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.jalberio.im.component.message.adapter.MessageAdapter
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import app.res2.ColorIds
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import java.io.File

@WorkerThread
class MessageImageBytesReceiver(
    val image: ImageView,
    val lifecycleOwner: LifecycleOwner,
    val file: File,
    val offload: String,
    val quoteStyle: Boolean = false,
) : OsnByteArrayReceiver {

    override fun onData(data: ByteArray) {
        if (data.hasNonNullBytes() == false) return
        file.writeBytes(data)

        // While MessageAdapter.isBusy is true, the bytes are still stored on disk but no load is
        // posted, so this receiver leaves the view unchanged.
        if (!MessageAdapter.isBusy) {
            image.post {
                loadMessageImage(this)
            }
        }
    }

    companion object {
        private fun loadMessageImage(receiver: MessageImageBytesReceiver) {
            val image = receiver.image
            if (receiver.quoteStyle) {
                Glide.with(image.context)
                    .asBitmap()
                    .load(receiver.file)
                    .placeholder(ColorIds.black)
                    .centerCrop()
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .signature(ObjectKey(receiver.offload))
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(receiver.image)
            } else {
                // The requested size is the layout size plus 1dp on each axis; for example, 200 by
                // 150 px on a screen where 1dp is 3 px requests 203 by 153.
                Glide.with(image.context)
                    .load(receiver.file)
                    .override(
                        receiver.image.layoutParams.width + 1.dpToPx(),
                        receiver.image.layoutParams.height + 1.dpToPx(),
                    )
                    .placeholder(ColorIds.black)
                    .centerCrop()
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .signature(ObjectKey(receiver.offload))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(receiver.image)
            }
        }
    }
}
