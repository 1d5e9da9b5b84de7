/*
 * Loads a contact for a peer id on an IO coroutine and publishes it through LiveData in two steps:
 * first from the cache or a fetch, then from a second fetch. Each publish switches to the main
 * thread and is skipped when the process is reported killed. Failures are logged, not thrown.
 */
package com.jalberio.im.component.personal.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class PersonalViewModel : ViewModel() {
    /**
     * Only this class writes it; observers read it through contactUser.
     */
    private val _contactUser = MutableLiveData<Contact?>()
    val contactUser: LiveData<Contact?> = _contactUser

    fun fetchContactUser(peerId: Int) {
        //appInvalid时返回
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Checked again on the IO thread because the state can change between launch and run.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                val cachedUser = ConnectionRepository.cacheContacts[peerId.toInt()]
                // A cache hit avoids waiting on the fetch for the first emission.
                val user = cachedUser ?: ConnectionRepository.fetchContactInfoAwait(peerId)
                // LiveData.value may only be set on the main thread, hence the switch.
                withContext(Dispatchers.Main) {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            _contactUser.value = user
                            _contactUser.value = null
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                }

                // Runs even after a cache hit, so observers get a refreshed contact.
                val freshUser = ConnectionRepository.fetchContactInfoAwait(peerId)
                withContext(Dispatchers.Main) {
                    if (!AppStatusManager.isProcessKilled()) {
                        try {
                            _contactUser.value = freshUser
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                }

            } catch (e: Exception) {
                // Catches failures from either fetch and logs them.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

}
