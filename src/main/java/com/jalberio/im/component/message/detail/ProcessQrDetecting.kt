package com.jalberio.im.component.message.detail

import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.viewer.holder.PhotoViewHolder
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.sharePrefix
import com.jalberio.im.component.utils.extension.detectQrLink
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
        // A holder that is not a PhotoViewHolder throws here; the outer catch logs it and data is
        // left unchanged.
        val result = (holder as PhotoViewHolder).let {
            lifecycleOwner.detectQrLink(it.photoView.drawable.toBitmap())
        }
        Logger.debug("qr detect link time[${System.currentTimeMillis() - startTime}ms], result:$result")
        val isQrCode =
            !result.isNullOrEmpty()
        data as Message
        data.qrImage = isQrCode
        // Marked as detected even when no code is found, in which case qrLink is set empty.
        data.qrImageDetected = true
        data.qrLink = result.orEmpty()
        result?.takeIf { it.isNotEmpty() }?.let {
            // qrValid is set only for a non-empty result; otherwise it keeps its earlier value.
            data.qrValid = it.startsWith("[[wire.greeting") ||
                it.startsWith("[[wire.mg") ||
                it.startsWith("[[wire.community") ||
                it.startsWith("[[wire.cmmt.feed") ||
                    it.startsWith("[[wire.cmmt.space") ||
                it.startsWith(sharePrefix())
            if (it.startsWith("[[wire.greeting")) {
                val startProfileTime = System.currentTimeMillis()
                val profile = ProfileRepository.fetchProfileByLink(data.qrLink)
                Logger.debug("qr detect profile time[${System.currentTimeMillis() - startProfileTime}ms]")
                // A null expiry counts as 0, so it is treated as expired; a null profile leaves
                // qrExpired unchanged.
                profile?.let { data.qrExpired = (it.expired ?: 0L) < System.currentTimeMillis() }
            } else if (it.startsWith("[[wire.community") || it.startsWith("[[wire.cmmt.feed")
                || it.startsWith("[[wire.cmmt.space")
            ) {
                // Other prefixes leave qrExpired as it was.
                data.qrExpired = false
            }
        }
        withContext(Dispatchers.Main) {
            // Checked again because detection and the profile fetch can take a while.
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
