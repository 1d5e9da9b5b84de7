/*
 * Keeps per-user boolean settings in the default MMKV store, each under a key that embeds
 * LoginRepository.uid, and adds small checks on install source, build type and system status. Each
 * getter goes through readFlag with its own default, and each setter writes the same key through
 * putKv. Because the uid is read at every access, a flag read after the uid changes sees the new
 * user's value, not the old one.
 */
package com.jalberio.im.component.utils.extension

import android.os.Build
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.setting.data.SystemStatusData
import java.util.UUID
import logging.Logger
import unnamed.LoginRepository

var isBiometricEnableShown: Boolean
    get() = readFlag("kv_biometric_enable_showed_${LoginRepository.uid}", false)
    set(value) = putKv("kv_biometric_enable_showed_${LoginRepository.uid}", value)

var isBiometricPromptShown: Boolean
    get() = readFlag("kv_biometric_prompt_showed_${LoginRepository.uid}", false)
    set(value) = putKv("kv_biometric_prompt_showed_${LoginRepository.uid}", value)

var isBiometricEnabled: Boolean
    get() = readFlag("kv_biometric_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_biometric_enable_by_user_${LoginRepository.uid}", value)

/**
 * Defaults to true when nothing is stored, unlike the biometric and cloud-dev flags, so a user who
 * never changed this setting has it on.
 */
var isLimitDataUsageEnabled: Boolean
    get() = readFlag("kv_limit_data_usage_enable_by_user_${LoginRepository.uid}", true)
    set(value) = putKv("kv_limit_data_usage_enable_by_user_${LoginRepository.uid}", value)

var isMobileEnabled: Boolean
    get() = readFlag("kv_mobile_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_mobile_enable_by_user_${LoginRepository.uid}", value)

/**
 * Also defaults to true when unset, as does the media enhancement flag below.
 */
var isSuperNodeEnabled: Boolean
    get() = readFlag("kv_super_node_enable_by_user_${LoginRepository.uid}", true)
    set(value) = putKv("kv_super_node_enable_by_user_${LoginRepository.uid}", value)

var isMediaAvailableEnhancementEnabled: Boolean
    get() = readFlag("kv_media_available_enhancement_enable_by_user_${LoginRepository.uid}", true)
    set(value) = putKv("kv_media_available_enhancement_enable_by_user_${LoginRepository.uid}", value)

var isCloudDevAllEnabled: Boolean
    get() = readFlag("kv_cloud_dev_all_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_cloud_dev_all_enable_by_user_${LoginRepository.uid}", value)

var isCloudDevNoneEnabled: Boolean
    get() = readFlag("kv_cloud_dev_none_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_cloud_dev_none_enable_by_user_${LoginRepository.uid}", value)

var isCloudDevLeechEnabled: Boolean
    get() = readFlag("kv_cloud_dev_leech_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_cloud_dev_leech_enable_by_user_${LoginRepository.uid}", value)

var isCloudDevCloudEnabled: Boolean
    get() = readFlag("kv_cloud_dev_cloud_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_cloud_dev_cloud_enable_by_user_${LoginRepository.uid}", value)

var isCloudDevP2pEnabled: Boolean
    get() = readFlag("kv_cloud_dev_p2p_enable_by_user_${LoginRepository.uid}", false)
    set(value) = putKv("kv_cloud_dev_p2p_enable_by_user_${LoginRepository.uid}", value)

/**
 * Reads a boolean flag from the default MMKV store and logs the cached value.
 */
private fun readFlag(key: String, defaultValue: Boolean): Boolean {
    // The type is fixed to DEFAULT, so the OPEN_GRAPH branch is never taken here.
    val type = KvType.DEFAULT
    val mmkv = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    // When the key is absent, the caller's default is returned, so a missing flag and a stored
    // default read the same.
    val value = mmkv.getBoolean(key, defaultValue)
    // Every read is logged at verbose level, including the plain boolean value.
    Logger.verbose("kv cache getKV[$key, $value] type[$type]")
    return value
}

/**
 * Reset the stored biometric state of the current user
 */
fun resetBiometricState() {
    // Clears the three biometric flags for the current uid only; flags stored under other users'
    // uids keep their values.
    isBiometricPromptShown = false
    isBiometricEnabled = false
    isBiometricEnableShown = false
}

/** A random token, used for the push config when no FCM token is had. */
fun generateUuid(): String = UUID.randomUUID().toString()

/** Whether this install came from Google Play (its installer is the Play Store). */
fun isGooglePlay(): Boolean {
    val context = WmApp.appContext
    val installer = try {
        // API 30 and later use getInstallSourceInfo; older releases fall back to the deprecated
        // getInstallerPackageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    } catch (e: Exception) {
        // Any failure, such as the package not being found, yields null and so reports false.
        null
    }
    // A null installer compares unequal here, so it gives false.
    return installer == "com.android.vending"
}

/** A release build, as opposed to a debug one. */
fun isJalbeRioRelease(): Boolean = !WmApp.isDebugBuild

/** With the override on, only the system's own cell state is reported to the core (setNetworkState). */
fun isCellOverride(): Boolean = defaultKv.getBoolean("kv_cell_override", false)

/**
 * A null status counts as not ready, as does false, because only an explicit true passes.
 */
fun SystemStatusData.isInternetReady(): Boolean = internetOk == true

/**
 * The same rule holds here: a null sync state reads as not synced.
 */
fun SystemStatusData.isNetTimeSynced(): Boolean = netTimeSync == true
