/*
 * Ends a migration login based on isAllSet, which confirmMigrateOnOldDevice sets, and re-enables
 * the enter button in both cases.
 */
package com.jalberio.im.component.qr

import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.toast

fun CodeMigrateActivity.finishMigrateLogin() {
    if (isAllSet) {
        loginSuccess()
    } else {
        loginError()
        toast(getString(StringResourceIds.QR_LOGIN_FAILED))
    }
    // Undoes the disabling done by showLoginProgress.
    enter.isEnabled = true
}
