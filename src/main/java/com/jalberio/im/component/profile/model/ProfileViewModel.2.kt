/*
 * Holds profile-screen state as LiveData and fills it by calling ProfileRepository,
 * ConnectionRepository and SettingRepository from coroutines in viewModelScope. Most public
 * methods follow one path. They return early when AppStatusManager.isAppInvalid() is true, launch
 * a coroutine and return again if AppStatusManager.isProcessKilled() is true. They then do the
 * repository work, mostly on Dispatchers.IO, and switch to Dispatchers.Main to set the private
 * MutableLiveData behind a read-only public LiveData. Exceptions are caught, printed and logged,
 * and the LiveData keeps its old value, so observers see no update on failure. Jobs are neither
 * cancelled nor serialized, so repeated calls that write the same LiveData race, and the last one
 * to set it wins.
 */
package com.jalberio.im.component.profile.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.db.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel : ViewModel() {
    //profile
    private val _profile = MutableLiveData<ProfileData?>()
    val profile: LiveData<ProfileData?> = _profile

    private val _userEntity = MutableLiveData<UserEntity>()
    val userEntity: LiveData<UserEntity> = _userEntity

    private val _link = MutableLiveData<String>()
    val link: LiveData<String> = _link

    private val _locationList = MutableLiveData<Array<String>>()
    val locationList: LiveData<Array<String>> = _locationList

    private val _greetingDetailList = MutableLiveData<List<Message>>()
    val greetingDetailList: LiveData<List<Message>> = _greetingDetailList

    private val _genderList = MutableLiveData<Array<String>>()
    val genderList: LiveData<Array<String>> = _genderList

    /**
     * Nullable because fetchContactUser posts whatever fetchContactInfo returns, including null.
     * For a non-null contact it is set a second time by fetchContactUserSuspend.
     */
    private val _contactUser = MutableLiveData<Contact?>()
    val contactUser: LiveData<Contact?> = _contactUser

    /**
     * Only ever receives non-null values, because fetchGreetingUser skips the update when no
     * contact comes back and an earlier value stays visible.
     */
    private val _greetingContactUser = MutableLiveData<Contact>()
    val greetingContactUser: LiveData<Contact> = _greetingContactUser

    /**
     * Carries the Boolean from ProfileRepository.saveAvatarToFile, and nothing is posted if that
     * call throws.
     */
    private val _downloadResult = MutableLiveData<Boolean>()
    val downloadResult: LiveData<Boolean> = _downloadResult

    private val _isContactBindToNormalMode = MutableLiveData<Boolean>()
    val isContactBindToNormalMode: LiveData<Boolean> = _isContactBindToNormalMode

    /**
     * Launched on Dispatchers.Main rather than IO, so SettingRepository.bindToNormalMode starts on
     * the main thread. Nothing is published, so the UI learns the new state only by calling
     * isContactBindToNormalMode again.
     */
    fun bindToNormalMode(peerId: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.Main) {
            // Checked inside the coroutine as well as before the launch, because the check before
            // launch runs earlier than the coroutine body.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                Logger.debug("ProfileActivity master mode bindToNormalMode peerId:${peerId}")
                SettingRepository.bindToNormalMode(peerId)
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception with no message is logged as an empty string.
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Only the profile LiveData is reset, and every other LiveData keeps its last value.
     */
    fun clearAll() {
        _profile.value = null
    }

    fun fetchContactUser(peerId: Int) {
        // A peerId of -1 is ignored without launching anything.
        if (AppStatusManager.isAppInvalid() || peerId == -1) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val contact = ConnectionRepository.fetchContactInfo(peerId)
                // The profile is attached only to a non-null contact, so a null result skips the
                // second repository call.
                if (contact != null) {
                    val profile = ProfileRepository.fetchProfile(peerId)
                    contact.profile = profile
                }

                // Null is still posted, which clears a contact shown before. A non-null contact is
                // then passed on to fetchContactUserSuspend, so observers get contactUser twice
                // for one call.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    // This inner try keeps a failure while posting or starting the follow-up from
                    // reaching the outer catch, which logs the same way.
                    try {
                        _contactUser.value = contact
                        if (contact != null) {
                            fetchContactUserSuspend(contact)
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

    /**
     * Called from fetchContactUser on the main thread. It launches its own IO coroutine and
     * returns at once, so the second contactUser update arrives later.
     */
    fun fetchContactUserSuspend(contact: Contact) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // The same Contact object is posted again after this call, so any fields it fills
                // in on that object reach observers. LiveData notifies on every set, even for an
                // identical reference.
                ConnectionRepository.fetchContactInfoProfile(contact)
                withContext(Dispatchers.Main) {
                    _contactUser.value = contact
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    //greeting user
    fun fetchGreetingUser(greeting: String) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val contact = ConnectionRepository.fetchContactByGreeting(greeting)
                withContext(Dispatchers.Main) {
                    if (contact != null) {
                        _greetingContactUser.value = contact
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Posts the greeting history list exactly as returned, with no empty check.
     */
    fun fetchGreetingsMessageListByBase64(greeting: String) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val messageList = ConnectionRepository.fetchGreetingHistory(greeting)
                withContext(Dispatchers.Main) {
                    _greetingDetailList.value = messageList
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * ttl is passed straight to ProfileRepository.fetchSelfLink, and the resulting string is
     * published on link.
     */
    fun fetchLink(ttl: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val link = ProfileRepository.fetchSelfLink(ttl)
                withContext(Dispatchers.Main) {
                    _link.value = link
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Publishes the whole current UserEntity read by SettingRepository, not a single TTL value.
     * updateTTLtoDb is the matching write.
     */
    fun fetchLinkTTLFromDb() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val userEntity = SettingRepository.getCurrentUserEntityInDb()
                withContext(Dispatchers.Main) {
                    _userEntity.value = userEntity
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * A null link is ignored before launching, so the profile LiveData is not touched.
     */
    fun fetchProfileByLink(link: String?) {
        if (AppStatusManager.isAppInvalid() || link == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val profile = ProfileRepository.fetchProfileByLink(link)
                withContext(Dispatchers.Main) {
                    _profile.value = profile
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * The array from the repository is published unchanged, and on failure genderList keeps its
     * previous array.
     */
    fun fetchGenderList() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val genders = ProfileRepository.fetchGenderList()
                withContext(Dispatchers.Main) {
                    _genderList.value = genders
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Same flow as fetchGenderList, publishing to locationList.
     */
    fun fetchLocationList() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val locations = ProfileRepository.fetchLocationList()
                withContext(Dispatchers.Main) {
                    _locationList.value = locations
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Shares _profile with fetchProfileByLink. With both in flight, whichever sets the value last
     * is what the screen shows.
     */
    fun getProfile(peerId: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val profile = ProfileRepository.fetchProfile(peerId)
                withContext(Dispatchers.Main) {
                    _profile.value = profile
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Reads the bound state into isContactBindToNormalMode. bindToNormalMode and
     * unbindToNormalMode do not refresh it themselves.
     */
    fun isContactBindToNormalMode(peerId: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val isBound = SettingRepository.isContactBindToNormalMode(peerId)
                withContext(Dispatchers.Main) {
                    _isContactBindToNormalMode.value = isBound
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Gated on the bytes rather than on AppStatusManager.isAppInvalid(). When
     * avatarBytes.hasNonNullBytes() is false, nothing is launched and downloadResult is not
     * updated.
     */
    fun saveAvatarToFile(avatarBytes: ByteArray, needToast: Boolean = true) {
        if (avatarBytes.hasNonNullBytes().not()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // needToast is forwarded unchanged and defaults to true. The Boolean result is
                // what downloadResult observers receive.
                val result = ProfileRepository.saveAvatarToFile(avatarBytes, needToast)
                withContext(Dispatchers.Main) {
                    _downloadResult.value = result
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Mirrors bindToNormalMode: it runs on Dispatchers.Main and publishes nothing.
     */
    fun unbindToNormalMode(peerId: Int) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                SettingRepository.unbindToNormalMode(peerId)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Writes the given UserEntity through SettingRepository without republishing userEntity, so
     * observers keep the old object until fetchLinkTTLFromDb runs again.
     */
    fun updateTTLtoDb(userEntity: UserEntity) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                SettingRepository.updateUserEntityToDb(userEntity)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
