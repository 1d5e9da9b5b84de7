/*
 * Receives location preview bytes on a worker thread, writes them to the given file, then loads
 * that file into the image view through Glide. The offload string is the Glide cache signature, so
 * a new value forces a fresh decode even when the file path is unchanged.
 */
package com.jalberio.im.component.message.receiver

import com.bumptech.glide.signature.ObjectKey
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.sdk.deso.OsnByteArrayReceiver
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File

@WorkerThread
class LocationImageBytesReceiver(
    val image: ImageView,
    val lifecycleOwner: LifecycleOwner,
    val file: File,
    val offload: String,
) : OsnByteArrayReceiver {

    override fun onData(data: ByteArray) {
        // Returns without writing or loading when hasNonNullBytes reports false, so the file keeps
        // its previous content.
        if (data.hasNonNullBytes() == false) return
        file.writeBytes(data)
        // Glide targets must be set on the UI thread, so the load is posted after the write
        // finishes.
        image.post {
            loadLocationImage(this)
        }
    }

    companion object {
        private fun loadLocationImage(receiver: LocationImageBytesReceiver) {
            Glide.with(receiver.image.context)
                .load(receiver.file)
                .signature(ObjectKey(receiver.offload))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(receiver.image)
        }
    }
}
