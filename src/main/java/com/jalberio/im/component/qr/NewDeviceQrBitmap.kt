/*
 * Turns the migration link from LoginRepository.startMigrationOnNewDevice into a QR bitmap for the
 * new device, drawn with white and the blue_common color. Returns null when there is no link.
 */
package com.jalberio.im.component.qr

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import app.res2.ColorIds
import app.res2.DimenRes
import com.jalberio.im.library.qrcode.zxing.common.BitmapUtils
import timber.log.Timber
import unnamed.LoginRepository

fun CodeMigrateActivity.createNewDeviceQrBitmap(): Bitmap? {
    val link = LoginRepository.startMigrationOnNewDevice()
    Timber.d("migrate link: $link")
    var codeBitmap: Bitmap? = null
    // TextUtils.isEmpty also catches null, and both cases leave the bitmap null.
    if (!TextUtils.isEmpty(link)) {
        // The dp260 dimension is converted to pixels for the square size.
        val codeSize = resources.getDimensionPixelSize(DimenRes.dp260)
        codeBitmap = BitmapUtils.createQRCode(link, codeSize, Color.WHITE, getColor(ColorIds.blue_common))
    }

    return codeBitmap
}
