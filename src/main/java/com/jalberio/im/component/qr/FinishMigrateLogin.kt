package com.jalberio.im.component.qr

import com.jalberio.im.R
import com.jalberio.im.component.utils.extension.toast

fun CodeMigrateActivity.finishMigrateLogin() {
    if (isAllSet) {
        loginSuccess()
    } else {
        loginError()
        toast(getString(R.string.QR_LOGIN_FAILED))
    }
    // Re-enabled on both outcomes, undoing showLoginProgress.
    enter.isEnabled = true
}
