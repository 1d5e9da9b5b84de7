/*
 * After a 200 ms pause, decodes any QR code in the bitmap currently drawn by the photo view
 * holder. It stores the outcome on the Message and shows or hides the customizer's qr view on the
 * main thread. The decoded text is matched against fixed prefixes to set qrValid. Greeting links
 * also fetch a profile to decide qrExpired, while community, feed and space links are marked not
 * expired. Detection time and total run time are logged.
 */
package com.jalberio.im.component.message.viewer

import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.extension.detectQr
import com.jalberio.im.component.utils.extension.inviteSchemeHead
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.library.imageviewer.core.Photo
import com.jalberio.im.library.imageviewer.viewholders.PhotoViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import timber.log.Timber

class QrDetectingTask(
    private val lifecycleOwner: Fragment, private val viewHolder: RecyclerView.ViewHolder,
    private val data: Photo, private val customizer: MessageViewerCustomizer
) {
    suspend fun run() {
        delay(200L)
        val start = System.currentTimeMillis()
        val result = detectQr(
            lifecycleOwner, (viewHolder as PhotoViewHolder).photoView
                .drawable.toBitmap()
        )
        Timber.d("qr detect link time[${System.currentTimeMillis() - start}ms], result:${result}")

        // A null or empty result both count as no code, e.g. null gives qrImage false and qrLink
        // "".
        val qrResult = result?.isNotEmpty() ?: false
        (data as Message).qrImage = qrResult
        // Set even when nothing was found, recording that this image has been scanned.
        data.qrImageDetected = true
        data.qrLink = result ?: ""

        if (qrResult) {
            // Valid means one of six prefixes matches; a "[[wire.mg" link is valid but leaves
            // qrExpired unchanged.
            data.qrValid = (result?.startsWith("[[wire.greeting") ?: false)
                    || (result?.startsWith("[[wire.mg") ?: false)
                    || (result?.startsWith("[[wire.community") ?: false)
                    || (result?.startsWith("[[wire.cmmt.feed") ?: false)
                    || (result?.startsWith("[[wire.cmmt.space") ?: false)
                    || (result?.startsWith(inviteSchemeHead) ?: false)

            if (result?.startsWith("[[wire.greeting") ?: false) {
                val start = System.currentTimeMillis()
                val profile = ProfileRepository.fetchProfileByLink(data.qrLink)
                Timber.d("qr detect profile time[${System.currentTimeMillis() - start}ms]")
                // If no profile is returned, qrExpired keeps its previous value. A null expiry
                // counts as 0, which is always before now and so reads as expired.
                if (null != profile)
                    data.qrExpired = (profile.expired ?: 0L) < System.currentTimeMillis()
            } else if ((result?.startsWith("[[wire.community") ?: false)
                || (result?.startsWith("[[wire.cmmt.feed") ?: false)
                || (result?.startsWith("[[wire.cmmt.space") ?: false)
            ) {
                data.qrExpired = false
            }
        }

        withContext(Dispatchers.Main) {
            customizer.qr?.setVisible(qrResult)
        }

        // Measured from after the initial delay, so the pause is not included.
        Timber.d("qr detect time[${System.currentTimeMillis() - start}ms], result[${qrResult}]")
    }
}
