/*
 * Connects the app's community and feed screens to the native layer, the local Room-style database
 * and JSON parsing, through one shared instance held in the companion object. Several entry points
 * return early, with false or without effect, when AppStatusManager reports the app invalid,
 * before any native call. ensureCommunityLoaded follows a check, load, recheck order against the
 * native community state. handleChildComments builds a flat, depth-tagged comment list by asking
 * the shared instance for each child's own children. A companion LongSparseArray caches message
 * lists per community for every caller.
 */
package com.jalberio.im.component.universe.repo

import logging.Logger

import androidx.collection.LongSparseArray

import com.squareup.moshi.JsonAdapter
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.db.data_base.JalbeRioDb
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.feed.data.FeedLikeData
import com.jalberio.im.component.message.data.ComplexData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.base64EncodeDefault
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isCommunityLoaded
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import com.jalberio.im.component.db.entity.SpaceEntity as ChatSession2

import Peers.NativeClassHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.LoginRepository

class UniverseCommunityRepository {

	// Flattens the child comments of a node into the result list, up to maxLimit entries.
	// Returns the result list and the collected third-level children.
	suspend fun handleChildComments(
		result: ArrayList<Message>,
		childComments: List<Message>?,
		nodeMessage: Message,
		maxLimit: Int
    ): Pair<ArrayList<Message>, List<Message>> {
        var nodeMessageChildrenList = ArrayList<Message>()
        if (childComments == null) {
            return Pair(result, nodeMessageChildrenList)
        }

        for (children in childComments) {
            // Each direct child is tagged one level deeper than nodeMessage, so
            // nodeMessage.commentNodeInfo must already be set or the !! throws.
            children.commentNodeInfo = FeedCommentNodeInfo(
                nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
            )
            result += children
            // Example with maxLimit 3: when result already holds 3 entries, the fourth child makes
            // size 4, so it is dropped and a load-more marker is appended, leaving 4 entries with
            // the marker last.
            if (result.size > maxLimit) {
                // replace the overflowing entry with a "load more" placeholder
                result.remove(result[result.size - 1])
                result += Message(isLoadMore = true, commentNodeInfo = FeedCommentNodeInfo(
                    nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
                ))
                // On truncation the collected third-level children are discarded and the caller
                // gets an empty second list.
                return Pair(result, emptyList())
            }
            children.commentNodeInfo!!.showed = true
            // Second-level replies are fetched through the shared instance with the same maxLimit,
            // after the child is marked shown.
            val childrenList = instance.fetchPostNodeChildComments(children, maxLimit)
            if (!childrenList.isNullOrEmpty()) {
                for (child in childrenList) {
                    // Second-level entries keep nodeMessage as their root but record the
                    // first-level child as parent, one level below it.
                    child.commentNodeInfo = FeedCommentNodeInfo(
                        nodeMessage,
                        children.commentNodeInfo!!.level + 1,
                        parent = children
                    )
                    result += child
                    if (result.size > maxLimit) {
                        result.remove(result[result.size - 1])
                        // The marker takes nodeMessage's level plus one, even when the overflow
                        // happens at the second level.
                        result += Message(isLoadMore = true, commentNodeInfo = FeedCommentNodeInfo(
                            nodeMessage, nodeMessage.commentNodeInfo!!.level + 1
                        ))
                        return Pair(result, emptyList())
                    }
                    child.commentNodeInfo?.showed = true
                    // Third-level replies are not added to result; a non-ArrayList answer is
                    // treated as no replies.
                    val childrenList2 = instance.fetchPostNodeChildComments(child, maxLimit) as? ArrayList<Message>
                        ?: ArrayList()
                    // Third-level replies gather across all children and come back as the second
                    // element for the caller to handle.
                    nodeMessageChildrenList = (nodeMessageChildrenList + childrenList2) as ArrayList<Message>
                }
            }
        }
        return Pair(result, nodeMessageChildrenList)
    }

	/**
	 * Returns false when the app is invalid; otherwise it returns the result of marking the user
	 * blocked, with opt set to true.
	 */
	fun setUserBlocked(posterPublicKeyBase58Check: String?, userName: String?, uid: Int?): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        return SettingRepository.setSomeoneBlocked(uid=uid,
            posterPublicKeyBase58Check=posterPublicKeyBase58Check,
            username=userName, opt=true
        )
    }

	/**
	 * A null community or an invalid app gives false without any native call.
	 */
	fun isFollowing(community: Int?): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        var result = false
        if (community != null) {
            val native = NativeClassHolder.instance
            result = native.osnFeedGetFollowState(community)
        }
        return result
    }

	fun isUidBlocked(uid: Int): Boolean {
        return isUserBlocked(uid)
    }

	/**
	 * A null community gives false; an already loaded community returns true at once without a
	 * native query.
	 */
	suspend fun ensureCommunityLoaded(community: Int?): Boolean {
        var isCommunityOk = false
        if (community == null) {
            return isCommunityOk
        }
        if (isCommunityLoaded(community)) {
            return true
        }

        val startTime = System.currentTimeMillis()
        Logger.debug("message init time consume 1 native.osnCommunityState() start:$startTime")
        val nativeClassHolder = NativeClassHolder.instance
        // The timing logs measure milliseconds from startTime across the state query, the load and
        // the recheck.
        isCommunityOk = nativeClassHolder.osnCommunityState(community)
        Logger.debug("message init time consume 1 native.osnCommunityState() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]")
        if (!isCommunityOk) {
            // The load runs only when the first state query reports the community as not ready.
            nativeClassHolder.osnCommunityLoad(community, true)
        }

        Logger.debug("message init time consume 2 native.osnCommunityLoad() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]ms")
        // The state is queried again even if the first query succeeded, so the returned value
        // reflects the state after any load.
        isCommunityOk = nativeClassHolder.osnCommunityState(community)

        Logger.debug("message init time consume 3 native.osnCommunityState() end:" + System.currentTimeMillis() + " gap:[" + (System.currentTimeMillis() - startTime) + "]ms")
        return isCommunityOk
    }

	/**
	 * Negative ids are ignored; a valid id is wrapped in a one-element list for the batch loader.
	 */
	fun loadCommunity(community: Int) {
        if (!AppStatusManager.isAppInvalid() && community >= 0) {
            loadCommunitiesAndActive(arrayListOf(community))
        }
    }

	fun loadCommunitiesAndActive(communities: List<Int>) {
        if (!AppStatusManager.isAppInvalid() && communities.isNotEmpty()) {
            // The native load runs on the IO dispatcher, so this returns at once and reports no
            // result.
            WmApp.mainHandler.launch(Dispatchers.IO) {
                NativeClassHolder.instance.osnCommunityLoads(communities, true)
            }
        }
    }

	fun saveCommunityData(community: Int, data: ByteArray?) {
        // Data is stored Base64-encoded; when hasNonNullBytes is false an empty string is stored
        // instead.
        val dataStr = if (data.hasNonNullBytes()) data!!.base64EncodeDefault() else ""
        var wm: ChatSession2? = null
        // A failed lookup is swallowed and handled like a missing row, so a new entity is
        // inserted.
        try {
            wm = JalbeRioDb.getDatabase().spaceDao().getSource(community)
        } catch (ex: Exception) {
        }
        try {
            // Both branches write through insertEntity; an existing row keeps its fetched entity
            // with only data replaced.
            if (wm == null) {
                wm = ChatSession2(community, dataStr)
                JalbeRioDb.getDatabase().spaceDao().insertEntity(wm)
            }
            else {
                wm.data = dataStr
                JalbeRioDb.getDatabase().spaceDao().insertEntity(wm)
            }
        }
        catch (ex: Exception) {
            Logger.error(ex)
        }
    }

	/**
	 * Builds a Moshi adapter per call; malformed JSON is logged and yields null instead of
	 * throwing.
	 */
	fun parseComplexData(jsonString: String?): ComplexData? {
        val messageAdapter: JsonAdapter<ComplexData> = MessageRepository.moshi.adapter(ComplexData::class.java)
        var feedResponse: ComplexData? = null
        try {
            feedResponse = messageAdapter.fromJson(jsonString)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return feedResponse
    }

	fun cacheCommunityList(community: Int, list: List<Message>) {
        val communityKey = community.toLong()
        // Any earlier list for the community is replaced; the Int id is widened to Long for the
        // sparse array key.
        if (cache.containsKey(communityKey)) {
            cache.remove(communityKey)
        }
        cache.put(communityKey, list)
    }

	/**
	 * Same parsing pattern as parseComplexData, for a single feed post.
	 */
	fun parseFeedPost(jsonString: String?): FeedDataPost? {
        val messageAdapter: JsonAdapter<FeedDataPost> = MessageRepository.moshi.adapter(FeedDataPost::class.java)
        var feedResponse: FeedDataPost? = null
        try {
            feedResponse = messageAdapter.fromJson(jsonString)
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return feedResponse
    }

	fun updateCommunityTimestamp(community: Int?, timStamp: Long?) {
        // The community id only gates the write; the timestamp goes into the logged-in user's row,
        // with null stored as 0.
        if (community != null && community >= 0) {
            try {
                var ue = JalbeRioDb.getDatabase().userDao().findUserByUID(LoginRepository.uid)
                ue.communityTimestamp = timStamp ?: 0L
                JalbeRioDb.getDatabase().userDao().insert(ue)
            } catch (ex: Exception) {
                // Any database failure is logged and the method returns normally.
                Logger.error(ex)
            }
        }
    }

	fun loadFeedLikeStatus(message: Message?) {
        if (!AppStatusManager.isAppInvalid() && message != null) {
            // Messages without a sender public key are skipped; chat, timeStamp and msgCrc must be
            // non-null, since the !! calls sit outside the try.
            if (!message.senderContact?.publicKeyBase58Check.isNullOrEmpty()) {
                val messageAdapter: JsonAdapter<FeedLikeData> = MessageRepository.moshi.adapter(FeedLikeData::class.java)
                val nativeClassHolder = NativeClassHolder.instance
                // chat id, timestamp, crc, sender public key Base58Check
                val likeJsonStr = nativeClassHolder.osnFeedGetLikeStatus(
                    message.chat!!, message.timeStamp!!, message.msgCrc!!,
                    (message.senderContact?.publicKeyBase58Check ?: "").stringToUtf8Bytes())
                // When the native answer fails hasNonNullBytes, the message is left unchanged.
                if (!likeJsonStr.hasNonNullBytes()) {
                    return
                }

                try {
                    val feedLikeData = messageAdapter.fromJson(likeJsonStr.bytesToString())
                    Logger.debug("feed like crc[${message.msgCrc}], like json:${likeJsonStr.bytesToString()}")
                    // The parsed like data is attached to the message content; a null content
                    // skips it silently.
                    message.content?.setDataFeedLike(feedLikeData)
                } catch (ex: Exception) {
                    Logger.error(ex)
                }
            }
        }
    }

	fun cleanFeedNotifications() {
        // Does nothing when the app is invalid.
        if (AppStatusManager.isAppInvalid()) return
        val native = NativeClassHolder.instance
        native.osnFeedCleanNotification()
    }

    companion object {
        @JvmStatic
        val instance: UniverseCommunityRepository = UniverseCommunityRepository()

        private val moshi = com.jalberio.im.component.message.model.MessageRepository.moshi

        /**
         * Per-community message lists keyed by Long, shared by all callers through the companion
         * object.
         */
        private val cache:LongSparseArray<List<Message>> = LongSparseArray<List<Message>>()
    }
}
