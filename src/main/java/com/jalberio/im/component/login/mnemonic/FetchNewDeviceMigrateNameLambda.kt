/*
 * Puts a name received as bytes into the mnemonic login screen's name field and stores the field's
 * text as LoginRepository.migrateName. It does nothing once the process is reported killed.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import unnamed.LoginRepository

class FetchNewDeviceMigrateNameLambda(
    private val bytes: ByteArray,
    private val activity: MnemonicLoginActivity
) {
    fun run() {
        if (AppStatusManager.isProcessKilled()) {
            return
        }

        try {
            Logger.d("migrate mne name by remote:[${bytes.bytesToString()}]")
            activity.nameView.text = bytes.bytesToString()
            // The name is read back from the view rather than from the bytes, so the stored value
            // matches the displayed text.
            LoginRepository.migrateName = activity.nameView.text.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
        }
    }
}
