/*
 * Reads a QR code from the bitmap shown in a photo holder, stores the outcome on the message, and
 * then shows or hides the viewer's QR control on the main thread. Detection runs on the IO
 * dispatcher. The message fields are written before the UI step, so the control matches the stored
 * flags. Any failure, including a holder or item of another type, is logged and leaves the control
 * unchanged.
 */
package com.jalberio.im.component.message.detail

import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.viewer.holder.PhotoViewHolder
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.getShareBaseUrl
import com.jalberio.im.component.utils.extension.detectQr
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import viewer.MediaItem

suspend fun processQrDetecting(
    lifecycleOwner: Fragment,
    holder: RecyclerView.ViewHolder,
    data: MediaItem,
    qrCodeViewerCustomizer: MessageViewerCustomizer
) = withContext(Dispatchers.IO) {
    try {
        if (AppStatusManager.isProcessKilled()) return@withContext
        delay(200)
        val startTime = System.currentTimeMillis()
        val result = (holder as PhotoViewHolder).let {
            lifecycleOwner.detectQr(it.photoView.drawable.toBitmap())
        }
        Logger.debug("qr detect link time[${System.currentTimeMillis() - startTime}ms], result:$result")
        // A null or empty result means no QR code, and the stored link is then an empty string.
        val isQrCode =
            !result.isNullOrEmpty()
        data as Message
        data.isQrImage = isQrCode
        data.isQrImageDetected = true
        data.qrLink = result.orEmpty()
        // Validity holds for the listed prefixes or the share base URL. Only greeting links fetch
        // a profile to check expiry. Community, feed and space links are marked unexpired, and
        // other links keep their previous expiry flag.
        result?.takeIf { it.isNotEmpty() }?.let {
            data.isQrValid = it.startsWith("[[wire.greeting") ||
                it.startsWith("[[wire.mg") ||
                it.startsWith("[[wire.community") ||
                it.startsWith("[[wire.cmmt.feed") ||
                    it.startsWith("[[wire.cmmt.space") ||
                it.startsWith(getShareBaseUrl())
            if (it.startsWith("[[wire.greeting")) {
                val startProfileTime = System.currentTimeMillis()
                val profile = ProfileRepository.fetchProfileByLink(data.qrLink)
                Logger.debug("qr detect profile time[${System.currentTimeMillis() - startProfileTime}ms]")
                // A missing expiry time is read as 0, so the link counts as expired; a null
                // profile leaves the flag unchanged.
                profile?.let { data.isQrExpired = (it.expired ?: 0L) < System.currentTimeMillis() }
            } else if (it.startsWith("[[wire.community") || it.startsWith("[[wire.cmmt.feed")
                || it.startsWith("[[wire.cmmt.space")
            ) {
                data.isQrExpired = false
            }
        }
        withContext(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                qrCodeViewerCustomizer.qr?.setVisibleIf(isQrCode)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
        Logger.debug("qr detect time[${System.currentTimeMillis() - startTime}ms], result[$isQrCode]")
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message.orEmpty())
    }
}
