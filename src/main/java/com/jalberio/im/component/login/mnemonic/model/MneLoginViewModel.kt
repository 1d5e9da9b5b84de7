/*
 * Backs the mnemonic login screen: repository calls run on the IO dispatcher and their results are
 * published to LiveData on the main thread. Word suggestions flow from SettingRepository into
 * mnemonicWordsLive, and the migration outcome flows from LoginRepository into migrateResultLive.
 * Each coroutine path checks AppStatusManager.isProcessKilled first and returns without publishing
 * when it is true, and exceptions are logged rather than rethrown.
 */
package com.jalberio.im.component.login.mnemonic.model

import logging.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.qr.model.CodeViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import unnamed.LoginRepository

class MneLoginViewModel : CodeViewModel() {
    /**
     * 使用助记词登录的结果
     */
    private val migrateResultMutable = MutableLiveData<Boolean>()
    /**
     * Receives the Boolean returned by the migration call, or false when that call throws.
     */
    val migrateResultLive: LiveData<Boolean> = migrateResultMutable

    private val mnemonicWordsMutable = MutableLiveData<Collection<String>>()
    /**
     * Declared var, so assigning a different LiveData leaves observers that subscribed earlier on
     * the old source.
     */
    var mnemonicWordsLive: LiveData<Collection<String>> = mnemonicWordsMutable

    // migrate status
    private val migrateSyncProgress: LiveData<Int> = getMigrateSyncProgress()

    private val migrateStatusMutable = MutableLiveData<Any?>()
    val migrateStatus: LiveData<Any?> = migrateStatusMutable

    /**
     * Runs once during construction through the field initializer; for each progress value,
     * switchMap builds a fresh liveData block that emits just that value and drops the previous
     * inner source.
     */
    fun getMigrateSyncProgress(): LiveData<Int> {
        return SettingRepository.fetchMigrateSyncProgress().switchMap { progress ->
            liveData {
                withContext(Dispatchers.Main) {
                    // When the process is killed, that progress value is skipped and nothing is
                    // emitted.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        emit(progress)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            }
        }
    }

    fun getMneAutoCompleteWords(prefix: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Falls back to an empty list when there are no suggestions
                var list: List<String> = ArrayList()
                val data = SettingRepository.mneAutoComplete(prefix)
                // A null result and an empty result are treated alike, so observers receive an
                // empty collection rather than null.
                if (!data.isNullOrEmpty()) {
                    list = data
                }
                // LiveData.value may only be set on the main thread, hence the switch from IO.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext

                    try {
                        mnemonicWordsMutable.value = list
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }

    fun migrateMnemonicStartOnNewDevice(mnemonic: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // If this throws, the outer catch logs it and migrateResultLive gets a failure
                // result.
                val result = LoginRepository.startMigrationWithMnemonic(mnemonic)
                Logger.d("mne login result[$result]")
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext

                    try {
                        migrateResultMutable.value = result
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e(e.message ?: "")
                // postValue is used because this catch still runs on the IO thread, where setting
                // value directly would throw.
                migrateResultMutable.postValue(false)
            }
        }
    }

    fun stopMigration() {
        if (AppStatusManager.isProcessInvalid()) return
        // Runs synchronously on the caller's thread, guarded by isProcessInvalid rather than the
        // isProcessKilled check used by the coroutine paths.
        NativeClassHolder.instance.osnMigrateStop()
    }

    fun cancelMigration() {
        this.migrateCancelled = true
    }

    private var migrateCancelled: Boolean = false
}
