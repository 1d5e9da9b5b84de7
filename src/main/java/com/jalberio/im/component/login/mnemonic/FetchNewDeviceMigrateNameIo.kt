/*
 * Fills nameView with an account name for mnemonic login and picks the name's source by the native
 * user index. An index of zero or more reads the name stored at that index and also records it in
 * LoginRepository.migrateName. A negative index uses the name migrated onto the new device, which
 * FetchNewDeviceMigrateNameLambda applies. Native calls run on the caller's dispatcher, view
 * updates run on Dispatchers.Main, and exceptions are logged and not rethrown.
 */
package com.jalberio.im.component.login.mnemonic

import logging.Logger
import Peers.NativeClassHolder
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

internal suspend fun MnemonicLoginActivity.fetchNewDeviceMigrateNameIo(){
    if (AppStatusManager.isProcessKilled()) return;
    try {
        val index = NativeClassHolder.instance.osnUserGetIndex()
        if (index >=0){
            //拿到了同索引的账户名
            val realBytes: ByteArray? = NativeClassHolder.instance.osnUserGetName(index)
            if(realBytes.hasNonNullBytes() ) {
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext;
                    try {
                        Logger.debug(msg = "migrate mne name by index:[${realBytes!!.bytesToString()}]")

                        nameView.text = realBytes.bytesToString()
                        // This value is read back from the view, so migrateName holds the text
                        // exactly as nameView stores it.
                        LoginRepository.migrateName = nameView.text.toString()
                    }catch (e:Exception){
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            }

        }else{
            //拿到了新设备上迁移的账户名
            val realBytes: ByteArray? = NativeClassHolder.instance.osnMigrateAccountNameOnNewDevice()
            if(realBytes.hasNonNullBytes() ) {
                withContext(Dispatchers.Main) {
                    FetchNewDeviceMigrateNameLambda(realBytes!!, this@fetchNewDeviceMigrateNameIo).run()
                }
            }

        }

    }catch (e:Exception){
        e.printStackTrace()
        Logger.error(e?.message ?: "")
    }
}
