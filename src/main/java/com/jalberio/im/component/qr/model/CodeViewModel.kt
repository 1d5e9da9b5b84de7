/*
 * Exposes device-migration data from the native layer as LiveData: a once-a-second poll of the
 * migrate state, the new device's avatar and account name, and the result of starting migration on
 * the old device from a link. Each fetch checks process validity before launching, runs the native
 * call on the IO dispatcher, then rechecks app validity on Main before writing its LiveData. The
 * shared stopped flag links stopMigrate to the poll: once it is set, the loop exits and later
 * stopMigrate calls do nothing.
 */
package com.jalberio.im.component.qr.model

import logging.Logger
import Peers.NativeClassHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.fetchNewDeviceAvatar
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CodeViewModel : ViewModel() {
    /**
     * Set only through stopFetchState and never reset here; read by the poll loop and by
     * stopMigrate.
     */
    var stopped = false
        private set

    private val _avatarBytes: MutableLiveData<ByteArray> = MutableLiveData()
    val avatarBytes: LiveData<ByteArray> = _avatarBytes

    private val _name: MutableLiveData<String> = MutableLiveData()
    val name: LiveData<String> = _name

    private val _migrateState: MutableLiveData<Int> = MutableLiveData()
    /**
     * The liveData builder starts the loop when this gains an active observer; once the loop
     * breaks, the block completes and no further values arrive.
     */
    var migrateState: LiveData<Int> = observeMigrateState()
        private set
    private val _startMigrateOnOldDeviceResult: MutableLiveData<Boolean> = MutableLiveData()
    val startMigrateOnOldDeviceResult: LiveData<Boolean> = _startMigrateOnOldDeviceResult

    // Polls the native migrate state once a second until stopped.
    private fun observeMigrateState(): LiveData<Int> = liveData {
        while (true) {
            // Checked before every emit, so after stopFetchState the poll ends at its next
            // wake-up, up to one second later.
            if (stopped || AppStatusManager.isProcessInvalid()) {
                break
            }
            Logger.debug("loop observeMigrateState ${System.currentTimeMillis()}")
            emit(NativeClassHolder.instance.osnMigrateGetState())

            delay(1000)
        }
    }

    fun fetchNewDeviceMigrateAvatar(): Unit {
        if (AppStatusManager.isProcessInvalid()) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isAppInvalid()) {
                return@launch
            }
            try {
                val bytes = fetchNewDeviceAvatar()

                // The value setter must run on the main thread, hence the switch; the app check is
                // repeated because the app may have become invalid during the native call.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isAppInvalid()) {
                        return@withContext
                    }
                    try {
                        // A result failing hasNonNullBytes leaves the previous avatar unchanged
                        // rather than clearing it.
                        if (bytes.hasNonNullBytes()) {
                            _avatarBytes.value = bytes
                        }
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

    open fun fetchNewDeviceMigrateName(): Unit {
        if (AppStatusManager.isProcessInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isAppInvalid()) {
                return@launch
            }
            try {
                val bytes = NativeClassHolder.instance.osnMigrateAccountNameOnNewDevice()

                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isAppInvalid()) {
                        return@withContext
                    }
                    try {
                        if (bytes.hasNonNullBytes()) {
                            // Same rule as the avatar: only bytes passing hasNonNullBytes are
                            // decoded and replace the current name.
                            _name.value = bytes.bytesToString()
                        }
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

    public override fun onCleared() {
        super.onCleared()
        Logger.debug("view model CodeViewModel onCleared")
    }

    fun startMigrateOnOldDevice(link: String?) {

        if (AppStatusManager.isProcessInvalid()) {
            return
        }

        // A null or empty link returns without launching, so startMigrateOnOldDeviceResult
        // receives no value at all.
        if (link.isNullOrEmpty()) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isAppInvalid()) {
                return@launch
            }
            try {
                // The link is passed as UTF-8 bytes; the Boolean result is posted whether it is
                // true or false.
                val result = NativeClassHolder.instance.osnMigrateStartOnOldDevice(link.stringToUtf8Bytes())
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isAppInvalid()) {
                        return@withContext
                    }
                    try {
                        _startMigrateOnOldDeviceResult.value = result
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

    fun stopFetchState() {
        stopped = true
    }

    /**
     * Synchronized together with the stopped check, so concurrent stopMigrate calls reach
     * osnMigrateStop at most once; if stopFetchState was called directly first, the native stop is
     * skipped entirely.
     */
    @Synchronized
    open fun stopMigrate() {
        if (AppStatusManager.isProcessInvalid()) {
            return
        }
        if (stopped) {
            return
        }
        val now = System.currentTimeMillis()
        Logger.debug("time consume stopMigrate start")
        NativeClassHolder.instance.osnMigrateStop()
        // Setting stopped after the native stop also ends the state poll, so observers stop
        // receiving new states.
        stopFetchState()

        // Logs the elapsed milliseconds of the native stop call, measured from the timestamp taken
        // above.
        Logger.debug("time consume stopMigrate[${System.currentTimeMillis() - now}ms]")
    }
}
