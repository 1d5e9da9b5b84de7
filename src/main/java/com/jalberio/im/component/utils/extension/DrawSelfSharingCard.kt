/*
 * Renders the user's own share card into a bitmap. Location, display name, a circular white-backed
 * avatar, a QR code for the link and an expiry line are filled into an inflated layout. The layout
 * is then measured and drawn at 360dp wide. The result comes back in a Ref holder.
 * createSelfShareBitmap wraps a plain link string in a holder and returns the bitmap, which is
 * null if the process is marked killed or an exception was caught.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import logging.Logger
import app.binding.SelfShareQrBinding
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.db.entity.UserEntity
import java.util.Date
import kotlin.jvm.internal.Ref
import imaging.BitmapCompressor
import qrcode.QrCodeGenerator
import app.res2.ColorIds
import app.res2.StringResourceIds

internal fun drawSelfSharingCard(
    card: Ref.ObjectRef<Bitmap?>,
    rawProfile: ProfileData?,
    contact: Contact?,
    avatarBitmap: Bitmap?,
    userEntity: UserEntity?,
    link: Ref.ObjectRef<String>
) {
    if (AppStatusManager.isProcessKilled()) {
        return
    }
    try {
        val binding = SelfShareQrBinding.inflate(LayoutInflater.from(WmApp.appContext))
        binding.run {
            // The location row is hidden when the profile, or its local location, is null or
            // empty.
            locationContainer.setVisibleIf(!rawProfile?.locationLocal.isNullOrEmpty())
            location.text = rawProfile?.locationLocal.takeIf { !it.isNullOrEmpty() } ?: ""
            nameContainer.text = RelationUtils.getContactDisplayName(contact)
            // white circular background behind the avatar
            val whiteBitmap = BitmapCompressor.drawableToBitmap(getDrawable(ColorIds.white))
            val drawable = RoundedBitmapDrawableFactory.create(WmApp.appContext.resources, whiteBitmap)
            drawable.isCircular = true
            avatar.background = drawable
            avatar.setImageBitmap(avatarBitmap)
            // The QR content comes from the link holder through LinkRefSupplier.
            qrImage.background =QrCodeGenerator.generate(
                LinkRefSupplier(link),
                whiteLogoQrStyle
            )

            // A ttlQrCode equal to Int.MAX_VALUE marks a code that never expires. In that case the
            // prefix is hidden and the permanent-validity text is shown.
            validTimePrefix.setVisibleIf(!(userEntity != null && userEntity.ttlQrCode == Int.MAX_VALUE))
            validTime.text = if (userEntity != null && userEntity.ttlQrCode == Int.MAX_VALUE) {
                // permanent validity
                getStringOrEmpty(StringResourceIds.PERMANENT_VALIDITY)
            } else {
                val now = System.currentTimeMillis()
                // Otherwise ttlQrCode is taken as seconds from now, so 86400 gives a date one day
                // ahead. With a null userEntity this line throws. The catch below logs the error
                // and no card is produced.
                val timeStamp = now + (userEntity!!.ttlQrCode * 1000L)
                " " + DateFormatter.format(
                    Date(timeStamp),
                    DateFormatter.Template.STRING_MONTH_DOT_YEAR_FULL
                )
            }

            validTime.apply {
                // This pins validTime's layout params to its own measured size before the whole
                // card is measured, so the text keeps its natural width.
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val width = measuredWidth
                val height = measuredHeight
                layoutParams = LinearLayout.LayoutParams(width, height)
            }
        }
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

/** The self share card drawn for [link], or null when it could not be drawn. */
internal fun createSelfShareBitmap(
    rawProfile: ProfileData?,
    contact: Contact?,
    avatarBitmap: Bitmap?,
    userEntity: UserEntity?,
    link: String
): Bitmap? {
    val card = Ref.ObjectRef<Bitmap?>()
    drawSelfSharingCard(card, rawProfile, contact, avatarBitmap, userEntity, Ref.ObjectRef<String>().apply { element = link })
    return card.element
}
