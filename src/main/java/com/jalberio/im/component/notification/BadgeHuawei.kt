/*
 * Sets the launcher badge count on Huawei devices by calling the Huawei launcher's content
 * provider with the app package, its launcher activity class name and the count.
 */
package com.jalberio.im.component.notification

import android.net.Uri
import android.os.Bundle
import com.jalberio.im.component.application.WmApp

object BadgeHuawei {

    /**
     * 华为桌面未读消息数量
     * @param number 未读消息数量
     */
    fun setBadgeNumber(number: Int) {
        // Negative counts are clamped, so -3 is sent as 0.
        val badgenumber = if (number < 0) 0 else number
        val bundle = Bundle()
        bundle.putString("package", WmApp.appContext.packageName)
        // If the package has no launch intent or the intent has no component, the method returns
        // without calling the provider.
        val launcherClassName: String =
            WmApp.appContext.packageManager
                .getLaunchIntentForPackage(WmApp.appContext.packageName)
                ?.component
                ?.className
                ?: return
        bundle.putString("class", launcherClassName)
        bundle.putInt("badgenumber", badgenumber)
        WmApp.appContext.contentResolver.call(
            Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
            "change_badge",
            null,
            bundle
        )
    }
}
