/*
 * Renders a community invite card off-screen. A layout is inflated and filled with the contact
 * name, an optional avatar and a QR code for the link, then measured and drawn into a new bitmap.
 * The bitmap is handed back through a Ref holder, and createCommunityShareBitmap turns that into a
 * plain return value. The holder stays null when the process is marked killed or drawing throws.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import logging.Logger
import app.binding.CusCommunityShareQrViewBinding
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.utils.AppStatusManager
import kotlin.jvm.internal.Ref
import qrcode.QrCodeGenerator

internal fun drawCommunitySharingCard(
    card: Ref.ObjectRef<Bitmap?>,
    contact: Contact?,
    avatarBytes: ByteArray?,
    avatarBitmap: Bitmap?,
    httpLink: String
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val binding = CusCommunityShareQrViewBinding.inflate(LayoutInflater.from(WmApp.appContext))
        binding.inviteName.text = RelationUtils.pickUnescapedName(contact?.name, contact?.displayName)
        binding.run {
            // The avatar is set only for a non-empty byte array that is not a default generated
            // image. Otherwise the layout's own avatar stays.
            if (avatarBytes.isNotNullOrEmpty() && !avatarBytes!!.isDefaultGeneratedImage()) {
                inviteAvatar.setImageBitmap(avatarBitmap)
            }
        }
        binding.inviteQrImage.background = QrCodeGenerator.generate(
            HttpLinkSupplier(httpLink),
            whiteLogoQrStyle
        )
        // Measuring with UNSPECIFIED lets the content choose its own height. That height sizes the
        // bitmap, whose width is fixed at 360dp.
        binding.root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        card.element = Bitmap.createBitmap(
            360.dpToPx(),
            binding.root.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(card.element!!)
        binding.root.layout(0, 0, 360.dpToPx(), binding.root.measuredHeight)
        binding.root.draw(canvas)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.f(e.message ?: "")
    }
}

/** The community share card drawn for [httpLink], or null when it could not be drawn. */
internal fun createCommunityShareBitmap(
    contact: Contact?,
    avatarBytes: ByteArray?,
    avatarBitmap: Bitmap?,
    httpLink: String
): Bitmap? {
    val card = Ref.ObjectRef<Bitmap?>()
    drawCommunitySharingCard(card, contact, avatarBytes, avatarBitmap, httpLink)
    return card.element
}
