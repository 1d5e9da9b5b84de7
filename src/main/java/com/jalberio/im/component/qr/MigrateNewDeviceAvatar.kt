/*
 * Loads the migrated account's avatar on the new device into the avatar view. The native call can
 * return the bytes directly and can also pass them to a callback. The callback stores them in the
 * shared CodeMigrateActivity.job. The main-thread block then awaits that job and uses its bytes
 * instead of the direct result when they are valid.
 */
package com.jalberio.im.component.qr

import com.bumptech.glide.Glide
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.bytesValid
import Peers.NativeClassHolder
import com.jalberio.sdk.deso.OsnReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun CodeMigrateActivity.migrateNewDeviceAvatar() {
    var avatarData: ByteArray? = NativeClassHolder.instance.osnMigrateAccountAvatarOnNewDevice(object : OsnReceiver {
        override fun onCallback(data: ByteArray) {
            // async only wraps bytes already received, so await returns them without waiting on
            // other work.
            CodeMigrateActivity.job = WmApp.appScope.async(Dispatchers.IO) { data }
        }
    })

    withContext(Dispatchers.Main) {
        Timber.d("migrate avatar job is null?[${CodeMigrateActivity.job == null}]")
        // A null job gives null, so the direct return value stays in use.
        val data = CodeMigrateActivity.job?.await()
        if (data.bytesValid()) {
            avatarData = data
        }

        // If neither source is valid, nothing is loaded and the view keeps its current image.
        if (avatarData.bytesValid()) {
            Glide.with(this@migrateNewDeviceAvatar).load(avatarData).into(avatar)
        }
    }
}
