/*
 * Exposes device-management operations to observers as LiveData: each of the five public methods
 * launches a coroutine on Dispatchers.IO, calls one SettingRepository function, then switches to
 * Dispatchers.Main to publish the result into its own private MutableLiveData. Each method checks
 * AppStatusManager.isProcessKilled() twice, once before the repository call and again after the
 * thread switch, and silently drops the work if it returns true. Failures are printed and logged
 * but never published, so observers keep the last value they received. The coroutines run in
 * viewModelScope and are cancelled when the ViewModel is cleared.
 */
package com.jalberio.im.component.setting.model

import logging.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.setting.data.DevicesItemData
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicesViewModel() : ViewModel() {

    /**
     * Only fetchDevicesList writes this, and it replaces the whole list in one assignment.
     */
    private val _devices = MutableLiveData<List<DevicesItemData>>()
    val devices: LiveData<List<DevicesItemData>> = _devices

    private val _device = MutableLiveData<DevicesItemData>()
    val device: LiveData<DevicesItemData> = _device

    /**
     * Each operation has its own result holder, so an archive answer never overwrites a logout or
     * cancel-logout answer that an observer has not yet read.
     */
    private val _archiveResult = MutableLiveData<Boolean>()
    val archiveResult: LiveData<Boolean> = _archiveResult

    private val _logoutResult = MutableLiveData<Boolean>()
    val logoutResult: LiveData<Boolean> = _logoutResult


    private val _cancelLogoutResult = MutableLiveData<Boolean>()
    val cancelLogoutResult: LiveData<Boolean> = _cancelLogoutResult




    /**
     * Publishes the record returned for deviceId into device; overlapping calls race, and
     * whichever finishes last decides the value observers see.
     */
    fun deviceLoginState(deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val data = SettingRepository.deviceLoginState(deviceId)
                // LiveData.value may only be set on the main thread, which is why the result is
                // assigned only after this switch.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _device.value = data
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A null exception message is logged as an empty string.
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun deviceLoginOut(deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val result = SettingRepository.deviceLoginOut(deviceId)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _logoutResult.value = result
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

    /**
     * The password goes straight to the repository; this ViewModel neither checks it nor keeps it.
     */
    fun cancelLogout(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val result = SettingRepository.userCancelDeviceLogout(password)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _cancelLogoutResult.value = result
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

    /**
     * The Boolean returned by the repository is posted unchanged, whether it is true or false.
     */
    fun deviceArchive(deviceId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val result = SettingRepository.deviceArchive(deviceId)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _archiveResult.value = result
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

    fun fetchDevicesList() {
        viewModelScope.launch(Dispatchers.IO) {
            // 进程已被回收时不再继续
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val list = SettingRepository.fetchDevicesList()
                withContext(Dispatchers.Main) {
                    // 切回主线程后再次检查进程状态
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _devices.value = list
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // On failure nothing is posted. A fetch that throws leaves devices at its previous
                // list, or with no value at all if no fetch has succeeded yet.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
