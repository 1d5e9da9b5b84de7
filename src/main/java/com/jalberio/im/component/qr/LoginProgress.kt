/*
 * Shows the login spinner and disables enter until finishMigrateLogin re-enables it.
 */
package com.jalberio.im.component.qr

import android.view.View

fun CodeMigrateActivity.showLoginProgress() {
    progressLogin.visibility = View.VISIBLE
    enter.isEnabled = false
}
