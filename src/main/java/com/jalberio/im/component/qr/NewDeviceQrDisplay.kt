/*
 * Loads the QR bitmap into the code view and shows it in place of the loading spinner.
 */
package com.jalberio.im.component.qr

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.Glide

fun CodeMigrateActivity.showNewDeviceQr(codeBitmap: Bitmap?) {
    Glide.with(this).load(codeBitmap).into(code)
    // With a null bitmap, the spinner stays visible and the view stays hidden.
    if (codeBitmap != null) {
        code.visibility = View.VISIBLE
        progressQr.visibility = View.GONE
    }
}
