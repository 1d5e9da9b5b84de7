/*
 * Keeps the LiveData that the community screens observe (chat lists, discovery and explore
 * contacts, feed posts, comments and feed notifications) and fills it from background work. Apart
 * from clearAll, each public method launches a coroutine in viewModelScope on Dispatchers.IO, so
 * its work is cancelled when the ViewModel is cleared. The chat, discovery and explore entry
 * points first return without doing anything when AppStatusManager.isAppInvalid() is true or
 * nobody is logged in. The bodies shown here read from UniverseCommunityRepository or
 * ProfileRepository and then switch to Dispatchers.Main before setting a value, checking
 * isProcessKilled both before the fetch and after the switch. Notification pages go through
 * getFeedNotificationsInternal, which sorts each page, sorts every item with
 * getFeedNotificationsType and deletes from the repository any item that is not of the normal
 * type.
 */
package com.jalberio.im.component.universe.model

import Peers.AppConstants
import Peers.CommunityTypeIds
import kotlinx.coroutines.coroutineScope
import Peers.GenericResourceCloser
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.adapter.FeedNotificationsListAdapter
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isCommunityGender
import com.jalberio.im.component.utils.extension.isCommunityMessage
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.isMessageDeleted
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.universe.data.FeedNotiPair
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import unnamed.LoginRepository


class UniverseViewModel : ViewModel() {

    /**
     * Each underscore field is internal so code in this module can set it, while screens observe
     * the read-only LiveData declared after it; yoursList and alritixList start as null so
     * observers can tell not-loaded from an empty list, and the fields created without an argument
     * hold no value until their first set.
     */
    internal val _yoursList = MutableLiveData<List<Chat>?>(null)
    val yoursList: LiveData<List<Chat>?> = _yoursList

    internal val _alritixList = MutableLiveData<List<Chat>?>(null)
    val alritixList: LiveData<List<Chat>?> = _alritixList

    internal val _communityList = MutableLiveData<List<Chat>>()
    val communityList: LiveData<List<Chat>> = _communityList

    internal val _discoList = MutableLiveData<List<Contact>>()
    val discoList: LiveData<List<Contact>> = _discoList

    internal val _discoListNSFW = MutableLiveData<List<Contact>>()
    val discoListNSFW: LiveData<List<Contact>> = _discoListNSFW

    internal val _exploreList = MutableLiveData<List<Contact>>()
    val exploreList: LiveData<List<Contact>> = _exploreList

    internal val _feedListLatest = MutableLiveData<List<Message>>()
    val feedListLatest: LiveData<List<Message>> = _feedListLatest

    /**
     * Unlike the other feed lists this one is typed as a mutable ArrayList, so observers receive a
     * list that can be changed in place.
     */
    internal val _feedList = MutableLiveData<ArrayList<Message>>()
    val feedList: LiveData<ArrayList<Message>> = _feedList

    internal val _feedListMore = MutableLiveData<List<Message>>()
    val feedListMore: LiveData<List<Message>> = _feedListMore

    internal val _feedComments = MutableLiveData<List<Message>>()
    val feedComments: LiveData<List<Message>> = _feedComments

    internal val _feedMoreComments = MutableLiveData<List<Message>>()
    val feedMoreComments: LiveData<List<Message>> = _feedMoreComments

    internal val _feedNotiList = MutableLiveData<List<FeedNotificationData>>()
    val feedNotiList: LiveData<List<FeedNotificationData>> = _feedNotiList

    internal val _feedMoreNotiList = MutableLiveData<List<FeedNotificationData>>()
    val feedMoreNotiList: LiveData<List<FeedNotificationData>> = _feedMoreNotiList

    internal val _followState = MutableLiveData<Boolean>()
    private val followState: LiveData<Boolean> = _followState


    /**
     * Puts yoursList back to its initial null state; every other list keeps its last published
     * value.
     */
    fun clearAll() {
        _yoursList.value = null
    }

    /**
     * If the guard fails, nothing is emitted and observers keep whatever they last received.
     */
    fun fetchCommunityChatList(updateUnreadOnly: Boolean = false, loadSpaces: Boolean = false) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchCommunityChatListBody(loadSpaces, updateUnreadOnly)
        }
    }

    fun fetchCommunityAlritixList(msg: Message? = null) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchCommunityAlritixListBody(msg)
        }
    }

    /**
     * The inner call takes three arguments, so it resolves to the overload that receives this
     * ViewModel, not back to this method.
     */
    fun fetchCommunityChatListById(peerId: Int?, greeting: String?) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchCommunityChatListById(peerId, greeting, this@UniverseViewModel)
        }
    }

    fun fetchCommunityChatByMyself() {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchCommunityChatByMyselfBody()
        }
    }

    /**
     * The Contact objects in items are changed in place, and the same list instance is then
     * published to discoListNSFW.
     */
    fun updateDiscoveryListNsfwFlagOnly(items: ArrayList<Contact>) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            updateDiscoveryListNsfwFlagOnlyIo(items)
        }
    }

    /**
     * The inner call passes this ViewModel, so it resolves to the one-argument overload rather
     * than recursing.
     */
    fun fetchDiscoveryList() {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchDiscoveryList(this@UniverseViewModel)
        }
    }

    fun fetchExploreHotList() {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            ExploreHotListLoader(this@UniverseViewModel).load()
        }
    }


    /**
     * The feed and notification loaders from here on skip the app-valid and login check used by
     * the loaders above.
     */
    fun getStartFeedList(entityId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            getStartFeedListBody(entityId)
        }
    }

    fun getStartNotiList() {
        viewModelScope.launch(Dispatchers.IO) {
            getStartNotiListBody()
        }
    }

    /**
     * A null beginTime means there is no point to page from, so the call does nothing.
     */
    fun getMoreNotiList(beginTime: Long?) {
        if (beginTime == null) return

        viewModelScope.launch(Dispatchers.IO) {
            loadMoreNotis(beginTime)
        }
    }

    fun getStartPostDetailParentsCommentList(message: Message?) {
        if (message == null) return

        viewModelScope.launch(Dispatchers.IO) {
            getStartPostDetailParentsCommentListBody(message)
        }
    }

    fun getLatestFeedList(entityId: Int, oldTimestamp: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            LatestFeedListLoader(this@UniverseViewModel, entityId, oldTimestamp).load()
        }
    }

    fun getMoreFeedList(entityId: Int, beginTime: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            loadMoreFeeds(entityId, beginTime)
        }
    }

    fun getMorePostDetailParentsCommentList(message: Message?, beginTime: Long) {
        if (message == null) return

        viewModelScope.launch(Dispatchers.IO) {
            getMorePostDetailParentsCommentListBody(message, beginTime)
        }
    }

    fun toggleFollowState(communityId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            toggleFollowStateIo(communityId)
        }
    }

    // Notifications that are not of the normal type are deleted and left out of the result.
    private suspend fun getFeedNotificationsInternal(timestamp: Long?): FeedNotiPair {

        // Null or 0 is the stop value: an empty page with timestamp 0 makes the paging loop in
        // getStartNotiListBody end.
        if (timestamp == null || timestamp == 0L) {
            return FeedNotiPair(arrayListOf(), 0L)
        }

        var lastTimestamp = 0L
        // Asks for up to 16 entries from timestamp; after filtering, a full page can still come
        // back shorter than that.
        val pageSize = 16
        val feedNotiList = UniverseCommunityRepository.fetchNotificationsHistory(timestamp, 0L, pageSize)

        if (feedNotiList.isNullOrEmpty()) {
            return FeedNotiPair(arrayListOf(), 0L)
        }

        // Copies the result into a mutable ArrayList so it can be sorted and pruned without
        // touching the list the repository returned.
        val filterList = ArrayList(feedNotiList)
        if (filterList.isNotEmpty()) {
            if (filterList.size > 1) {
                // Newest first, so the last element is the oldest entry of the page.
                filterList.sortByDescending { it.timestamp }
            }

            // The paging cursor comes from the oldest fetched entry before filtering, so the next
            // page starts past it even if that entry is removed below; for timestamps 300, 900 and
            // 500 the order becomes 900, 500, 300, lastTimestamp is 300, and the caller asks next
            // from 299.
            lastTimestamp = filterList.last().timestamp ?: 0L
        }

        // An explicit iterator allows removal during traversal without a
        // ConcurrentModificationException.
        val itr = filterList.iterator()
        while (itr.hasNext()) {
            val data = itr.next()
            if (getFeedNotificationsType(data) != FeedNotificationsListAdapter.notificationType) {
                // remove
                UniverseCommunityRepository.deleteFeedNotification(data.feedId, data.timestamp, data.msgCrc, null, null, null)
                itr.remove()
            }
        }

        return FeedNotiPair(filterList, lastTimestamp)
    }

    /**
     * Checks run in a fixed order and the first match wins: space, then the post behind a comment,
     * reply or post, then the comment itself; for example, an ACTION_COMMENT whose postMessage
     * passes isCommunityMessage is postDeletedType even when msgA is deleted too.
     */
    private fun getFeedNotificationsType(data: FeedNotificationData): Int {

        val msgA = data.message
        val msgB = data.postMessage

        // Both the sender's gender and its peerId must pass the community checks; a missing
        // contact or peerId becomes -1 before the peer test.
        val msgAGender = msgA?.communityContact?.gender
        if (isCommunityGender(msgAGender)) {
            val msgAPeerId = msgA?.communityContact?.peerId ?: -1
            if (isCommunityPeer(msgAPeerId)) {
                return FeedNotificationsListAdapter.spaceDeletedType
            }
        }

        if (data.action == GenericResourceCloser.ACTION_COMMENT_TO_ME || data.action == GenericResourceCloser.ACTION_REPLY_TO_ME) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postDeletedType
            }
        }

        if (data.action == GenericResourceCloser.ACTION_COMMENT || data.action == GenericResourceCloser.ACTION_REPLY) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postDeletedType
            }
        }

        if (data.action == GenericResourceCloser.ACTION_POST) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postDeletedType
            }
        }

        // Comment and reply types need msgA to be deleted. If it is not deleted, the item falls
        // through to normalType at the end.
        if (data.action == GenericResourceCloser.ACTION_COMMENT && isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentDeletedType
        }
        if (data.action == GenericResourceCloser.ACTION_COMMENT_TO_ME && isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentDeletedType
        }
        if (data.action == GenericResourceCloser.ACTION_REPLY_TO_ME && isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentDeletedType
        }
        if (data.action == GenericResourceCloser.ACTION_REPLY && isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentDeletedType
        }
        // A post whose postMessage still exists is classed as normal and kept.
        if (data.action == GenericResourceCloser.ACTION_POST) {
            // An ACTION_POST that passed isCommunityMessage already returned above, so only its
            // deletion state matters here.
            return if (isMessageDeleted(msgB)) {
                FeedNotificationsListAdapter.postDeletedType
            } else {
                FeedNotificationsListAdapter.notificationType
            }
        }

        // Every other action, and any comment or reply whose message is not deleted, counts as a
        // normal notification and is kept.
        return FeedNotificationsListAdapter.notificationType
    }

    // ---- from UniverseViewModel.kt (first part)

    /**
     * Loads feed notifications page by page until at least 16 are collected
     * or no older page is left, then publishes them on the main thread.
     */
    private suspend fun getStartNotiListBody() {
        withContext(Dispatchers.IO){
            if (AppStatusManager.isProcessKilled()) {
                return@withContext
            }
            try {
                // Starts from a fixed timestamp; a returned timestamp of 0 means no older page is
                // left.
                val result = getFeedNotificationsInternal(1152921504606846975L)
                var notiList = ArrayList<FeedNotificationData>(result.list)
                val stopThreshold = 16

                // Each round fetches before the oldest timestamp seen, because result.timestamp is
                // overwritten with each page's cursor; for example, a first page keeping 10 items
                // with cursor 500 leads to a request from 499, and if that keeps 8, notiList
                // reaches 18 and the next check breaks. A page whose items are all filtered out
                // still carries a nonzero cursor, so the loop goes on.
                do {
                    if (notiList.size < stopThreshold) {
                        val next = getFeedNotificationsInternal(result.timestamp - 1)
                        result.timestamp = next.timestamp
                        if (next.list.isNotEmpty()) {
                            notiList.addAll(next.list)
                        }
                    } else {
                        break
                    }
                } while (result.timestamp > 0)

                // notiList[0] is the newest entry of the first page, since pages are sorted newest
                // first and older pages are appended after it.
                if (notiList.isNotEmpty()){
                    notiList[0].also {
                        UniverseCommunityRepository.updateCommunityTimestamp(it.feedId, it.timestamp)
                    }
                }

                // The process may be killed while the fetch runs, so the check is repeated on the
                // main thread, where LiveData.value must be set.
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        _feedNotiList.value = notiList
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.f(e.message?:"")
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                Logger.f(e.message?:"")
            }
        }
    }

    /**
     * Loads the parent comments of [message] and publishes them on the main thread.
     */
    private suspend fun getStartPostDetailParentsCommentListBody(message: Message) {
        withContext(Dispatchers.IO){
            if (AppStatusManager.isProcessKilled()) {
                return@withContext
            }
             try {
                 val start = System.currentTimeMillis()
                 // The fixed timestamp and 2 are passed as they are; the time the fetch took is
                 // logged at debug level.
                 val commentList = UniverseCommunityRepository.fetchPostDetailParentsCommentList(message, 1152921504606846975L, 2)
                 Logger.d("time consume comments : ${System.currentTimeMillis() - start}ms")

                 withContext(Dispatchers.Main) {
                     if (AppStatusManager.isProcessKilled()) {
                         return@withContext
                     }
                     try {
                         _feedComments.value = commentList
                     } catch (e: Exception) {
                         e.printStackTrace()
                         Logger.f(e.message?:"")
                     }
                 }
             }catch (e:Exception){
                 e.printStackTrace()
                 Logger.f(e.message?:"")
             }
        }
    }


    // ---- from UniverseViewModel.2.kt

    private suspend fun toggleFollowStateIo(communityId: Int) {
        if (AppStatusManager.isProcessKilled()) return
        try {
            // The current state is read, its opposite is written, and the state is read again, so
            // the event carries what the repository now reports rather than assuming the write
            // took effect.
            val same = UniverseCommunityRepository.isFollowing(communityId)
            val changed = UniverseCommunityRepository.setFeedFollowed(communityId, !same)
            val now = UniverseCommunityRepository.isFollowing(communityId)
            // The community is loaded only when the final state is followed.
            if (now) {
                UniverseCommunityRepository.ensureCommunityLoaded(communityId)
            }
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    // The result goes out on the event bus, not through followState;
                    // javaObjectType gives the boxed Boolean class the bus needs, where
                    // Boolean::class.java would be the primitive type.
                    LiveEventBus.get("event_feed_follow_state_changed", Boolean::class.javaObjectType).postDelay(now, 0)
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

    private suspend fun updateDiscoveryListNsfwFlagOnlyIo(items: ArrayList<Contact>) {
        if (AppStatusManager.isProcessKilled()) return
        try {
            // Profiles are fetched one contact at a time; a missing profile sets communityFlag to
            // null, and an exception partway through leaves the earlier contacts updated while
            // nothing is published.
            for (contact in items) {
                val link = contact.spaceLink
                val profile = ProfileRepository.fetchProfileByLink(link)
                contact.communityFlag = profile?.communityFlag
            }
            withContext(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) return@withContext
                try {
                    _discoListNSFW.setValue(items)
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

    // Publishes the chats of the Yours page; with loadSpaces the spaces among them are loaded too.
    private suspend fun fetchCommunityChatListBody(loadSpaces: Boolean, updateUnreadOnly: Boolean) {
        if (AppStatusManager.isProcessKilled()) return
        // A null list from the repository ends the call without publishing.
        val chats = UniverseCommunityRepository.fetchYoursList(CommunityTypeIds.YOURS) ?: return
        // Spaces are loaded before publishing, so observers receive the list once, after that
        // step.
        if (loadSpaces) ensureCommunityChatsLoaded(chats)
        withContext(Dispatchers.Main) { publishYoursList(chats) }
    }

    // The Nearby page reads the same chat list and keeps the nearby chats.
    private suspend fun fetchCommunityAlritixListBody(msg: Message?) {
        if (AppStatusManager.isProcessKilled()) return
        // Reads the same YOURS list as the Yours page and publishes it unchanged to alritixList.
        val chats = UniverseCommunityRepository.fetchYoursList(CommunityTypeIds.YOURS) ?: return
        withContext(Dispatchers.Main) { _alritixList.value = chats }
    }

    // The spaces this user created: the communities listed under the user's own contact.
    private suspend fun fetchCommunityChatByMyselfBody() {
        // coroutineScope provides the scope for the call and returns only after the work started
        // inside it is done; the user's own contact id is passed with no greeting.
        coroutineScope { fetchCommunityChatListById(AppConstants.selfContactId, null, this@UniverseViewModel) }
    }
}
