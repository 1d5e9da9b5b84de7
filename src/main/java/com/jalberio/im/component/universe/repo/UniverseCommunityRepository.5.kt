/*
 * Wraps a native community layer reached through NativeClassHolder.instance, plus one local
 * database lookup, behind a shared singleton. The synchronous getters check AppStatusManager first
 * and return 0 when the app is invalid. The suspend functions move their native calls onto
 * Dispatchers.IO. Native results that come back as serialized text are parsed through the
 * companion's moshi object, so it must be assigned before any list getter runs. Null parse results
 * and null strings become empty lists and empty strings rather than reaching the caller as null.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger
import com.squareup.moshi.t_2
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Peers.CommunityDataType
import Peers.NativeClassHolder
import unnamed.LoginRepository

class UniverseCommunityRepository {

    fun getCommunityFollowerCount(communityId: Int): Long {
        // The early 0 looks the same to callers as a community that really has no followers.
        if (AppStatusManager.isAppInvalid()) return 0
        return with(NativeClassHolder.instance) {
            osnCommunityGetNumber(communityId, CommunityDataType.FOLLOWER_COUNT)
        }.toLong()
    }

    fun getCommunityMemberCount(communityId: Int): Long {
        if (AppStatusManager.isAppInvalid()) return 0
        return with(NativeClassHolder.instance) {
            osnCommunityGetNumber(communityId, CommunityDataType.MEMBER_COUNT)
        }.toLong()
    }

    suspend fun getCommunityBlockedContacts(): List<Contact> =
        withContext(Dispatchers.IO) {
            // getCommunityBlockedContactsStr parses the output of the same native call; only the
            // target type given to cBean differs.
            val bean = moshi.cBean<List<Contact>>(
                NativeClassHolder.instance.osnCommunityBlockedContacts(),
                null
            )
            bean.bean ?: emptyList()
        }

    suspend fun setCommunityWallpaper(wallpaper: String, communityId: Int): Boolean =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.operatorOsnCommunityWallpaper(wallpaper, 0, communityId)
        }

    suspend fun getCommunityBlockedContactsStr(): List<String> =
        withContext(Dispatchers.IO) {
            val bean = moshi.cBean<List<String>>(
                NativeClassHolder.instance.osnCommunityBlockedContacts(),
                null
            )
            bean.bean ?: emptyList()
        }

    suspend fun setFeedFollowed(feedId: Int?, value: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.operatorOsnCommunityFeedFollowed(feedId, value)
        }

    suspend fun getCommunityDesc(communityId: Int?): String =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.osnCommunityDesc(communityId)
        } ?: ""

    /**
     * Unlike the suspend functions, this runs the native call on whatever thread calls it.
     */
    fun toggleFeedLikeState(message: Message, isLiked: Boolean) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        // The flag sent is the inverse of likedByMe: an already liked message sends false, while
        // false or absent like data sends true. chat, timeStamp and msgCrc must be non-null or
        // this throws NullPointerException. A missing sender uid is sent as an empty byte array.
        val result =
            if (message.content?.dataFeedLike?.likedByMe == true) NativeClassHolder.instance
                .osnFeedSetLike(
                    message.chat!!,
                    message.timeStamp!!,
                    message.msgCrc!!,
                    message.senderContact?.uid?.stringToUtf8Bytes()?: byteArrayOf(),
                    false
                ) else NativeClassHolder.instance.osnFeedSetLike(
                message.chat!!,
                message.timeStamp!!,
                message.msgCrc!!,
                message.senderContact?.uid?.stringToUtf8Bytes()?: byteArrayOf(),
                true
            )
        Logger.d("feed post toggleFeedLikeState result[${result}]")
        loadFeedLikeStatus(message)
    }

    suspend fun getCommunityFeedMaxHvsSize(communityId: Int): Long =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.osnCommunityFeedMaxHvsSize(communityId).toLong()
        }

    // Native feed size limit, scaled by the binary unit base.
    fun getCommunityFeedLimit(communityId: Int): Long {
        if (AppStatusManager.isAppInvalid()) return 0
        return with(
            NativeClassHolder.instance
        ) {
            // If the native value is 5 and getBinaryBase returns 1024, the limit comes out as
            // 5120.
            osnCommunityGetNumber(communityId, CommunityDataType.FEED_SIZE_LIMIT) * FileCacheManager.instance.getBinaryBase()
        }
    }

    suspend fun getCommunityFeedPostTTL(communityId: Int): Long =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.osnCommunityFeedPostTTL(communityId)
        }

    suspend fun getCommunityName(communityId: Int): String =
        withContext(Dispatchers.IO) {
            NativeClassHolder.instance.osnCommunityName(communityId)
        } ?: ""

    fun getLastReadTime(): Long {
        return try {
            // Reads the current user's row on the calling thread. A missing user, or any exception
            // after it is logged, yields 0L.
            JalbeRioDb.getDatabase().userDao().findUserByUID(LoginRepository.uid)?.lastReadTime ?: 0L
        } catch (e: Exception) {
            Logger.logException(e)
            0L
        }
    }

    suspend fun getLatestSpeakers(communityId: Int): List<Contact> =
        withContext(Dispatchers.IO) {
            val bean = moshi.cBean<List<Contact>>(
                NativeClassHolder.instance.osnCommunityLatestSpeakers(
                    communityId
                ), null
            )
            bean.bean ?: emptyList()
        }

    companion object {
        /**
         * One eagerly created instance that all callers of the companion share.
         */
        val instance = UniverseCommunityRepository()

        /**
         * Has to be assigned before any parsing getter runs, otherwise reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var moshi: t_2
    }
}
