/*
 * Builds the list of stored login users on the IO dispatcher, checking indexes 0 until userCount
 * and optionally skipping the current user. An index is passed to removeUser instead of being
 * listed when its name is missing, its avatar has no non-null bytes, or its name equals one fixed
 * string. Returns null if the process is reported killed or any step throws.
 */
package com.jalberio.im.component.login.ui

import logging.Logger
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.LoginUser
import Peers.NativeClassHolder
import unnamed.LoginRepository

class FetchUsersCoroutine(private val userCount: Int, private val removeSelf: Boolean) {
    suspend fun run(): ArrayList<LoginUser>? = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }

        try {
            val users = ArrayList<LoginUser>()
            for (i in 0 until userCount) {
                // With removeSelf, currentUserIndex 1 and userCount 3, only indexes 0 and 2 are
                // examined.
                if (removeSelf && i == LoginRepository.currentUserIndex) {
                    continue
                }
                val user = LoginUser(i)
                val userName: String? = NativeClassHolder.instance.osnUserGetName(i).takeIf {
                    it != null
                }?.bytesToString()
                val avatar = LoginRepository.getUserAvatar(i)
                if (!avatar.hasNonNullBytes() || userName == null) {
                    LoginRepository.removeUser(i)
                } else {
                    user.name = userName
                    if (user.name == "lCF58qRUM9EKMdV6"
                    ) {
                        LoginRepository.removeUser(i)
                    } else {
                        Logger.d("login index ready to add user index[$i] name[${user.name}]")
                        users.add(user)
                    }
                }
            }
            users
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.f(e.message ?: "")
            // An exception discards any users collected so far.
            null
        }
    }
}
