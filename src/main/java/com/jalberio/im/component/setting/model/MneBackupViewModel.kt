/*
 * Loads the mnemonic for a given password off the main thread and publishes it through LiveData.
 * The repository call runs on IO, then the result is set on Main; both stages stop if
 * AppStatusManager reports the process as killed, and failures are printed and logged, not
 * rethrown.
 */
package com.jalberio.im.component.setting.model

import logging.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MneBackupViewModel : ViewModel() {
    val _mnemonic = MutableLiveData<String>()
    val mnemonic: LiveData<String> = _mnemonic

    fun fetchMnemonic(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled())
                return@launch
            try {
                val mnemonic = SettingRepository.fetchMnemonic(password)


                // LiveData.value may only be set on the main thread, hence the switch.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled())
                        return@withContext

                    try {
                        // A null result is published as an empty string, so observers always
                        // receive a String.
                        _mnemonic.value = mnemonic ?: ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
