/*
 * Backs the registration and passcode screens. Text-field callbacks update three validity flags
 * and publish them together as one form state. Register, login, reset and change requests run on
 * the IO dispatcher against LoginRepository and post their Boolean outcome to LiveData on the main
 * thread. Each request first checks AppStatusManager.isProcessKilled(), and most check again
 * before posting. An exception in a request is printed and logged and nothing is posted, so
 * observers get no value for that attempt.
 */
package com.jalberio.im.component.register.ui

import logging.Logger
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import unnamed.LoginRepository

class RegisterViewModel : ViewModel() {

    /**
     * Holds the latest combined validity; each on*Changed call replaces it with a new
     * RegisterFromState built from the three flags below.
     */
    private val formState = MutableLiveData<RegisterFromState>()
    val formStateData: LiveData<RegisterFromState> = formState
    /**
     * The three flags persist between calls and all start false, so a handler that checks one
     * field still republishes the last known result of the others.
     */
    var nameValid = false
    var passwordValid = false
    var passwordsMatch = false
    val registerResult = MutableLiveData<Boolean>()
    val registerResultData: LiveData<Boolean> = registerResult

    private val passwordResult = MutableLiveData<Boolean>()
    val passwordResultData: LiveData<Boolean> = passwordResult

    val loginResult = MutableLiveData<Boolean>()
    val loginResultData: LiveData<Boolean> = loginResult

    val netStatusSource = MutableLiveData<SystemStatusData>()
    /**
     * Built during construction, so SettingRepository.fetchSystemNetStatus() is called as soon as
     * the view model is created.
     */
    val systemNetStatus = getSystemNetStatusData()

    fun observeLoginResult(): LiveData<Boolean> {
        return loginResultData
    }

    fun observeFormState(): LiveData<RegisterFromState> {
        return formStateData
    }

    fun observeRegisterResult(): LiveData<Boolean> {
        return registerResultData
    }

    fun observePasswordResult(): LiveData<Boolean> {
        return passwordResult
    }

    fun getSystemNetStatusData(): LiveData<SystemStatusData> {
        // switchMap starts a fresh liveData block for every upstream status value and drops the
        // previous one, so only the newest status is re-emitted.
        return SettingRepository.fetchSystemNetStatus().switchMap {
            liveData {
                withContext(Dispatchers.Main) {
                    // A killed process makes the block return without emitting, leaving observers
                    // on the previous status.
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        emit(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            }
        }
    }

    fun isUsernameValid(username: String): Boolean {
        // Trimming first means a name of only spaces, such as "   ", counts as empty and fails.
        return !TextUtils.isEmpty(username.trim())
    }

    fun isPasswordValid(password: String): Boolean {
        Logger.debug("password=****** ,isPasswordValid:  + ${password.length >= 6}")
        // Counts every character, spaces included: "12345" fails and "123456" passes.
        return password.length >= 6
    }

    fun passwordsMatch(password: String, confirm: String): Boolean {
        // Either field empty gives false, so two blank fields never count as matching.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            return false
        }
        // Exact comparison with no trimming: "secret1" and "secret1 " do not match.
        return password == confirm
    }

    fun login(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // The repository gets the count minus one, so with 3 users index 2 is passed.
                val index: Int = NativeClassHolder.instance.osnUserCount()
                val loginSuccess = LoginRepository.performLogin(index - 1, password)
                // The result is moved to the main thread because LiveData.value may only be set
                // there.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        loginResult.value = loginSuccess
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e?.message ?: "")
            }
        }
    }

    /** Result of the last passcode change: true when the core took the new passcode. */
    val modifyRegisterResult = MutableLiveData<Boolean>()

    /** Changes the passcode from [oldPassword] to [newPassword]; a wrong old passcode gives false. */
    fun modifyRegister(oldPassword: String, newPassword: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val changed = LoginRepository.changePasscode(oldPassword, newPassword)
                withContext(Dispatchers.Main) {
                    // The result goes to its own LiveData rather than passwordResult, and there is
                    // no second process check before posting.
                    modifyRegisterResult.value = changed
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    fun stopMigrate() {
        // Uses isProcessInvalid rather than isProcessKilled, and calls the native stop on the
        // caller's thread.
        if (AppStatusManager.isProcessInvalid()) return
        NativeClassHolder.instance.osnMigrateStop()
    }

    fun register(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // An existing session is logged out first, so createUser runs only after the
                // current login is ended.
                if (LoginRepository.isLogin) {
                    LoginRepository.logout()
                }
                val registerSuccess = LoginRepository.createUser(password)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        registerResult.value = registerSuccess
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e?.message ?: "")
            }
        }
    }

    fun onPasswordFieldsChanged(password: String, password2: String) {
        // Recomputes both password checks, because a new password can make or break the match with
        // an unchanged confirmation.
        passwordValid = isPasswordValid(password)
        passwordsMatch = passwordsMatch(password, password2)
        formState.value = RegisterFromState(
            nameCorrect = nameValid,
            setPasswordCorrect = passwordValid,
            doubleCheckCorrect = passwordsMatch
        )
    }

    fun onConfirmFieldsChanged(password: String, password2: String) {
        // Only the match is rechecked; passwordValid keeps whatever the last password change set.
        passwordsMatch = passwordsMatch(password, password2)
        formState.value = RegisterFromState(
            nameCorrect = nameValid,
            setPasswordCorrect = passwordValid,
            doubleCheckCorrect = passwordsMatch
        )
    }

    fun onUsernameChanged(username: String) {
        // Leaves passwordValid and passwordsMatch unchanged.
        nameValid = isUsernameValid(username)
        formState.value = RegisterFromState(
            nameCorrect = nameValid,
            setPasswordCorrect = passwordValid,
            doubleCheckCorrect = passwordsMatch
        )
    }

    fun onPasswordChanged(password: String) {
        // Does not recheck the match, so passwordsMatch can still reflect the earlier password
        // until a confirm or fields-changed call.
        passwordValid = isPasswordValid(password)
        formState.value = RegisterFromState(
            nameCorrect = nameValid,
            setPasswordCorrect = passwordValid,
            doubleCheckCorrect = passwordsMatch
        )
    }

    fun resetPassword(password: String) {

        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val time = System.currentTimeMillis()
                val registerSuccess = LoginRepository.resetPasscode(password)
                val spend = System.currentTimeMillis() - time
                // A reset that returns in under 500 ms is held 800 ms more. A 200 ms call posts
                // its result after about 1000 ms, while a 600 ms call posts at once.
                if (spend < 500) {
                    delay(800)
                }
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        // Shares passwordResult with settingChangePassword, so an observer cannot
                        // tell which of the two requests produced a value.
                        passwordResult.value = registerSuccess
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e?.message ?: "")
            }
        }
    }

    fun settingChangePassword(oldPassword: String, newPassword: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Makes the same repository call as modifyRegister, but the outcome goes to
                // passwordResult and is not posted if the process was killed meanwhile.
                val registerSuccess = LoginRepository.changePasscode(oldPassword, newPassword)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        passwordResult.value = registerSuccess
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e?.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e?.message ?: "")
            }
        }
    }

}
