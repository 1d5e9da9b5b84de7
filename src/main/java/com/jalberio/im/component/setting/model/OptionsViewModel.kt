/*
 * Loads the current user record on the IO dispatcher, publishes it through read-only LiveData, and
 * writes edited records back on IO; both jobs run in viewModelScope and are cancelled when the
 * ViewModel is cleared.
 */
package com.jalberio.im.component.setting.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.db.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OptionsViewModel : ViewModel() {

    private val _userEntity = MutableLiveData<UserEntity>()

    val userEntity: LiveData<UserEntity>
        get() = _userEntity

    fun fetchUserEntity() {
        viewModelScope.launch {
            val userEntity = withContext(Dispatchers.IO) {
                SettingRepository.currentUserEntityInDb
            }

            // LiveData.value may only be assigned on the main thread, so the result is published
            // there.
            withContext(Dispatchers.Main) {
                _userEntity.value = userEntity
            }
        }
    }

    fun updateUserEntity(userEntity: UserEntity) {
        viewModelScope.launch {
            // This write leaves userEntity unchanged; it refreshes only when fetchUserEntity runs
            // again.
            withContext(Dispatchers.IO) {
                Timber.d("update user entity: allow?:${userEntity.notificationAllow}, preview?:${userEntity.messagePreview}, sounds?:${userEntity.notificationSounds}")
                SettingRepository.updateUserEntityToDb(userEntity)
            }
        }
    }

}
