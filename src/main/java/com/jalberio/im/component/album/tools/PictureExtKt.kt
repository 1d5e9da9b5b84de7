/*
 * Shows a confirm dialog asking the user to grant permissions in system settings, and keeps
 * PictureSelectorActivity.isPicPermissionDialogShowing in step with it. The flag is set to true
 * before the dialog shows, and either button's handler clears it and dismisses the dialog. The
 * confirm button also opens this app's details page in system settings before closing the dialog.
 */
@file:JvmName("PictureExtKt")

package com.jalberio.im.component.album.tools

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.res2.StringResourceIds
import com.jalberio.im.component.album.PictureSelectorActivity
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.core.BaseActivity

fun showPermissionSettingDialog(mActivity: BaseActivity) {
    PictureSelectorActivity.isPicPermissionDialogShowing = true
    TextConfirmedDialog.showOnce(
        mActivity.supportFragmentManager,
        getStringOrEmpty(StringResourceIds.ALLOW_PERMISSIONS),
        getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
        confirmListener = {
            openAppSettings(mActivity, it)
        },
        cancelListener = {
            dismissPermissionDialog(mActivity, it)
        }
    )
}


fun openAppSettings(mActivity: BaseActivity, view: View) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The package: scheme URI tells the details-settings screen which app to show, here this app's
    // own package.
    val uri = Uri.parse("package:" + mActivity.packageName)
    intent.data = uri
    mActivity.startActivity(intent)
    PictureSelectorActivity.isPicPermissionDialogShowing = false
    mActivity.dismissTextConfirmedDialog()
}

fun dismissPermissionDialog(mActivity: BaseActivity, view: View) {
    PictureSelectorActivity.isPicPermissionDialogShowing = false
    mActivity.dismissTextConfirmedDialog()
}
