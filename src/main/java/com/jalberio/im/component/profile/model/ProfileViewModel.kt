/*
 * Loads profile and greeting data through ConnectionRepository on the IO dispatcher, then switches
 * to the main thread to apply each result, either by writing a state field or by calling
 * handleGreetingMessageList. All three methods follow the same order: check whether the process is
 * killed, fetch off the main thread, switch to Main, check again, then apply the result. Any
 * exception from fetching or applying is printed and logged but never rethrown, so callers always
 * get a normal return.
 */
package com.jalberio.im.component.profile.model

import logging.Logger

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.utils.AppStatusManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileViewModel : BaseViewModel() {
    suspend fun fetchContactUserSuspend(contact: Contact) =
        withContext(Dispatchers.IO) {
            // When the process is flagged as killed, the fetch is skipped and nothing is updated.
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                val result =
                    ConnectionRepository.fetchContactInfoProfile(
                        contact
                    )
                withContext(Dispatchers.Main) {
                    // Checked again after the fetch because the process state can change while the
                    // IO work runs.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        _contactUser.value = result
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

    suspend fun fetchGreetingUser(greeting: String) =
        withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
               val result= ConnectionRepository.fetchContactByGreeting(
                    greeting
                )
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // The field holds the fetched contact only between these two assignments,
                        // and it ends as null.
                        _greetingContactUser.value = result
                        _greetingContactUser.value = null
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

    suspend fun fetchGreetingsMessageListByBase64(greeting: String) {
        withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@withContext
            try {
                // Unlike the two methods above, the fetched history is not stored in a field but
                // is passed to handleGreetingMessageList on the main thread.
                val list= ConnectionRepository.fetchGreetingHistory(greeting)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        handleGreetingMessageList(list)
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
