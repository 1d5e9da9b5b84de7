/*
 * Exposes community, discovery, explore and feed data to the UI as LiveData, pairing each private
 * mutable holder with a read-only public view. The public methods check their preconditions on the
 * calling thread. They then launch a coroutine on Dispatchers.IO in viewModelScope, so the work is
 * cancelled with the ViewModel, and hand off to a matching Body function. The feed-notification
 * path fetches one page from UniverseCommunityRepository and sorts it newest first. It records the
 * oldest timestamp as the paging cursor, then classifies each entry and purges every entry whose
 * type is not normal.
 */
package com.jalberio.im.component.universe.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.adapter.FeedNotificationsListAdapter
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isCommunityGender
import com.jalberio.im.component.utils.extension.isCommunityMessage
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.isMessageDeleted
import feed.FeedNotiPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import Peers.GenericResourceCloser
import unnamed.LoginRepository

class UniverseViewModel : ViewModel() {

    /**
     * Holds null until first set and again after clearAll, as does _alritixList, while the lists
     * below start with no value assigned.
     */
    private val _yoursList = MutableLiveData<List<Chat>?>(null)
    val yoursList: LiveData<List<Chat>?> = _yoursList

    private val _alritixList = MutableLiveData<List<Chat>?>(null)
    val alritixList: LiveData<List<Chat>?> = _alritixList

    private val _communityList = MutableLiveData<List<Chat>>()
    val communityList: LiveData<List<Chat>> = _communityList

    private val _discoList = MutableLiveData<List<Contact>>()
    val discoList: LiveData<List<Contact>> = _discoList

    private val _discoListNSFW = MutableLiveData<List<Contact>>()
    val discoListNSFW: LiveData<List<Contact>> = _discoListNSFW

    private val _exploreList = MutableLiveData<List<Contact>>()
    val exploreList: LiveData<List<Contact>> = _exploreList

    private val _feedListLatest = MutableLiveData<List<Message>>()
    val feedListLatest: LiveData<List<Message>> = _feedListLatest

    /**
     * Exposed as ArrayList rather than List, so observers receive a mutable list type.
     */
    private val _feedList = MutableLiveData<ArrayList<Message>>()
    val feedList: LiveData<ArrayList<Message>> = _feedList

    private val _feedListMore = MutableLiveData<List<Message>>()
    val feedListMore: LiveData<List<Message>> = _feedListMore

    private val _feedComments = MutableLiveData<List<Message>>()
    val feedComments: LiveData<List<Message>> = _feedComments

    private val _feedMoreComments = MutableLiveData<List<Message>>()
    val feedMoreComments: LiveData<List<Message>> = _feedMoreComments

    private val _feedNotiList = MutableLiveData<List<FeedNotificationData>>()
    val feedNotiList: LiveData<List<FeedNotificationData>> = _feedNotiList

    private val _feedMoreNotiList = MutableLiveData<List<FeedNotificationData>>()
    val feedMoreNotiList: LiveData<List<FeedNotificationData>> = _feedMoreNotiList

    private val _followState = MutableLiveData<Boolean>()
    private val followState: LiveData<Boolean> = _followState


    /**
     * Uses value, so it must run on the main thread; only yoursList is reset and the other lists
     * keep their contents.
     */
    fun clearAll() {
        _yoursList.value = null
    }

    fun fetchCommunityChatList(updateUnreadOnly: Boolean = false, loadSpaces: Boolean = false) {

        // Returns before launching anything while the app is invalid or no user is logged in, so
        // no LiveData changes. The other community and discovery entry points use the same guard,
        // but the feed entry points below do not.
        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        // Dispatchers.IO keeps repository work off the main thread, and viewModelScope cancels it
        // when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // Arguments are passed in the reverse order of this method's parameters: loadSpaces
            // first, then updateUnreadOnly.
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

    fun fetchCommunityChatListById(peerId: Int?, greeting: String?) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchCommunityChatListByIdBody(peerId, greeting)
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

    fun updateDiscoveryListNsfwFlagOnly(items: ArrayList<Contact>) {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            updateDiscoveryListNsfwFlagOnlyBody(items)
        }
    }

    fun fetchDiscoveryList() {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchDiscoveryListBody()
        }
    }

    fun fetchExploreHotList() {

        if (AppStatusManager.isAppInvalid() || !LoginRepository.isLogin) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            fetchExploreHotListBody()
        }
    }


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

    fun getMoreNotiList(beginTime: Long?) {
        // A null cursor launches nothing.
        if (beginTime == null) return

        viewModelScope.launch(Dispatchers.IO) {
            getMoreNotiListBody(beginTime)
        }
    }

    fun getStartPostDetailParentsCommentList(message: Message?) {
        // A null message launches nothing, so the Body function always receives a non-null
        // Message.
        if (message == null) return

        viewModelScope.launch(Dispatchers.IO) {
            getStartPostDetailParentsCommentListBody(message)
        }
    }

    fun getLatestFeedList(entityId: Int, oldTimestamp: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            getLatestFeedListBody(entityId, oldTimestamp)
        }
    }

    fun getMoreFeedList(entityId: Int, beginTime: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            getMoreFeedListBody(entityId, beginTime)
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
            toggleFollowStateBody(communityId)
        }
    }

    // Notifications that are not of the normal type are deleted and left out of the result.
    private suspend fun getFeedNotificationsInternal(timestamp: Long?): FeedNotiPair {

        // A null or 0 timestamp yields an empty list with cursor 0 without calling the repository,
        // and an empty or null fetch below returns the same pair.
        if (timestamp == null || timestamp == 0L) {
            return FeedNotiPair(arrayListOf(), 0L)
        }

        var lastTimestamp = 0L
        // Fixed page size sent with every request.
        val pageSize = 16
        val feedNotiList = UniverseCommunityRepository.fetchFeedNotifications(timestamp, 0L, pageSize)

        if (feedNotiList.isNullOrEmpty()) {
            return FeedNotiPair(arrayListOf(), 0L)
        }

        // Copied into a new ArrayList so it can be sorted and pruned in place without changing the
        // list the repository returned.
        val filterList = ArrayList(feedNotiList)
        if (filterList.isNotEmpty()) {
            // Sorts newest first; a single entry needs no sort.
            if (filterList.size > 1) {
                filterList.sortByDescending { it.timestamp }
            }

            // The cursor is the oldest timestamp in the fetched page, taken before filtering, so
            // it still moves past entries removed below. For example, timestamps 300, 200 and 100
            // give cursor 100 even if the entry at 100 is dropped. A null timestamp on that entry
            // gives 0.
            lastTimestamp = filterList.last().timestamp ?: 0L
        }

        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for loop would raise.
        val itr = filterList.iterator()
        while (itr.hasNext()) {
            val data = itr.next()
            // Each dropped entry is also deleted in the repository by its feed id, timestamp and
            // CRC before it leaves the local list.
            if (getFeedNotificationsType(data) != FeedNotificationsListAdapter.normalType()) {
                // remove
                UniverseCommunityRepository.deleteNotification(data.feedId, data.timestamp, data.msgCrc)
                itr.remove()
            }
        }

        return FeedNotiPair(filterList, lastTimestamp)
    }

    /**
     * Returns the type of the first rule that matches, so the order of checks decides the result.
     * The order is community sender, then community post for comment, reply and post actions, then
     * a comment or reply whose message is not deleted, then a post whose postMessage is not
     * deleted; anything else is normal.
     */
    private fun getFeedNotificationsType(data: FeedNotificationData): Int {

        val msgA = data.message
        val msgB = data.postMessage

        val msgAGender = msgA?.communityContact?.gender
        if (isCommunityGender(msgAGender)) {
            // A missing contact gives peer id -1 for the isCommunityPeer check.
            val msgAPeerId = msgA?.communityContact?.peerId ?: -1
            if (isCommunityPeer(msgAPeerId)) {
                return FeedNotificationsListAdapter.communityType()
            }
        }

        // The checks at this line, the next block and the ACTION_POST block all test postMessage,
        // so any comment, reply or post action on a community message returns postType before
        // message deletion is looked at.
        if (data.action == GenericResourceCloser.ACTION_COMMENT_TO_ME || data.action == GenericResourceCloser.ACTION_REPLY_TO_ME) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postType()
            }
        }

        if (data.action == GenericResourceCloser.ACTION_COMMENT || data.action == GenericResourceCloser.ACTION_REPLY) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postType()
            }
        }

        if (data.action == GenericResourceCloser.ACTION_POST) {
            if (isCommunityMessage(data.postMessage)) {
                return FeedNotificationsListAdapter.postType()
            }
        }

        // Reached only after the community checks fail. For example, ACTION_COMMENT with a message
        // that is not deleted returns commentType and is purged by getFeedNotificationsInternal.
        // The same action with a deleted message falls through to normalType and is kept.
        if (data.action == GenericResourceCloser.ACTION_COMMENT && !isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentType()
        }
        if (data.action == GenericResourceCloser.ACTION_COMMENT_TO_ME && !isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.commentType()
        }
        if (data.action == GenericResourceCloser.ACTION_REPLY_TO_ME && !isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.replyType()
        }
        if (data.action == GenericResourceCloser.ACTION_REPLY && !isMessageDeleted(msgA)) {
            return FeedNotificationsListAdapter.replyType()
        }
        // For posts the decision uses postMessage (msgB), not message (msgA): a deleted post gives
        // normalType, so the notification survives filtering.
        if (data.action == GenericResourceCloser.ACTION_POST) {
            return if (!isMessageDeleted(msgB)) {
                FeedNotificationsListAdapter.postType()
            } else {
                FeedNotificationsListAdapter.normalType()
            }
        }

        // Unknown actions, and comments or replies whose message is deleted, end here as normal.
        return FeedNotificationsListAdapter.normalType()
    }
}
