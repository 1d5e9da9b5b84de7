/*
 * Hides the QR view and shows its spinner, the reverse of showNewDeviceQr.
 */
package com.jalberio.im.component.qr

import android.view.View

fun CodeMigrateActivity.showNewDeviceQrLoading() {
    code.visibility = View.GONE
    progressQr.visibility = View.VISIBLE
}
