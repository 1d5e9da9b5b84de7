package com.jalberio.im.component.utils

import android.content.Context

/**
 * The installed app's version name, or null when the package cannot be read.
 */
object AppVersionUtil {

    fun getVersionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
