/*
 * Backs the contact-chooser screen. It loads contact, space, group-member and greeting lists on
 * Dispatchers.IO and publishes them on the main thread through private MutableLiveData and public
 * LiveData pairs. It also sends forwarded messages, shared files, shared text and hyperlinks to
 * the chosen contacts. The loaders check AppStatusManager before launching and again inside the
 * coroutine, and they log any exception without rethrowing it. The sharing methods split peers by
 * unread count and community gender, send each group through a different MessageRepository call,
 * and report through sendResult, while the group and community methods run on the caller's thread
 * and return the repository's answer directly.
 */
package com.jalberio.im.component.connections.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.ContactsAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.TransferUtils
import com.jalberio.im.component.utils.extension.RelationUtils.hasUnreadCount
import com.jalberio.im.component.utils.extension.isCommunityGender
import com.jalberio.im.component.utils.extension.isEmptyArray

import logging.Logger

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import Peers.NativeClassHolder

/**
 * ConnectionsViewModel
 * 功能：Connections 联系人页面的数据管理与 IO
 * 角色：管理联系人列表、Space 列表、群成员、问候历史、消息转发与外部分享
 * 注意：联系人加载、问候删除、转发都在 IO 线程进行，App 状态无效时直接返回
 */
class ConnectionsViewModel : ViewModel() {
  /** 加载当前 Tab 的联系人列表，在 IO 线程加载后推到 LiveData */
  fun getContactList(type: Int, actionMode: ChooseContactUserActivity.Companion.MODE) {
    // This gate runs before any coroutine starts, and the process-killed check inside covers the
    // gap until the IO work actually begins. Only the eight listed modes make the repository load
    // by message type; every other mode passes false.
    if (AppStatusManager.isAppInvalid()) return

    // 以下模式按消息类型加载
    val isMessageType = actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_FORWARD
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_TAB_GROUP
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_SHARING
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_SHARING_OUTSIDE_APP
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_CREATE_FEED
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE
      || actionMode == ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE

    // 直接在 ViewModel 协程中执行联系人加载
    var contacts: List<Contact>? = null
    viewModelScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        // A repository exception skips the main-thread step, so neither spaceList nor contactList
        // changes on failure.
        contacts = ConnectionRepository.getContacts(type, isMessageType)
        withContext(Dispatchers.Main) {
          // The spaces list goes to its own stream, which only the spaces page reads.
          if (type == ContactsAdapter.VIEW_TYPE_SPACES) _spaceList.value = contacts else _contactList.value = contacts
        }
      } catch (e: Exception) {
        e.printStackTrace()
        // An exception whose message is null is logged as an empty string.
        Logger.error(e.message ?: "")
      }
    }
  }

  /** 加载群当前成员（IO 线程） */
  fun getGroupCurrentContactList(entityIds: IntArray) {
    if (AppStatusManager.isAppInvalid()) return
    viewModelScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        // The entity ids go to the repository unchanged, and the result replaces whatever
        // oldGroupContactList held.
        val groupContacts = ConnectionRepository.getGroupContacts(entityIds)
        withContext(Dispatchers.Main) {
          _oldGroupContactList.value = groupContacts
        }
      } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
      }
    }
  }

  /** 删除一条问候记录（IO 线程执行，结果回调在主线程） */
  fun deleteGreetingListItem(greeting: String) {
    // 如果 App 进程已被系统杀死则不操作
    viewModelScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        val result = ConnectionRepository.nukeGreetingItem(greeting)
        withContext(Dispatchers.Main) {
          // This check runs again on the main thread because the process state can change while
          // nukeGreetingItem runs on IO.
          if (AppStatusManager.isProcessKilled()) return@withContext
          try {
            // 通知 UI 回主线程
            _nukeGreetingHistoryResult.value = result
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

  /** 启动 IO 协程刷新问候列表 */
  fun updateGreetingHistory() {
    if (AppStatusManager.isAppInvalid()) return
    viewModelScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        // Each call replaces greetingHistoryList as a whole rather than appending to it.
        val history = ConnectionRepository.getGreetingHistory()
        withContext(Dispatchers.Main) {
          _greetingHistoryList.value = history
        }
      } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
      }
    }
  }

  /** 转发消息到群或 Space（预先排序，IO 线程执行） */
  fun forwardMessagesToGroupsOrSpaces(rawMessages: ArrayList<Message>, raw: List<Contact>, isSpaceTabSelected: Boolean) {
    if (rawMessages.isEmpty() || raw.isEmpty()) return
    // Sorting by id() fixes the forwarding order and makes the lowest id pick netMsg. For example,
    // ids 9, 3 and 5 are forwarded as 3, 5, 9, and message 3's chat supplies the entity id.
    val forwardMessageList: List<Message> = rawMessages.sortedBy { it.id() }
    // 取首条消息所在会话的 entityId
    val netMsg: Int = NativeClassHolder.instance.osnChatGetEntityId(forwardMessageList[0].chat ?: 0)
    // This runs on WmApp.appScope instead of viewModelScope, so clearing this ViewModel does not
    // cancel the send through viewModelScope.
    WmApp.appScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        val result = MessageRepository.forwardMessagesToGroups(forwardMessageList, raw, isSpaceTabSelected, netMsg)
        withContext(Dispatchers.Main) {
          _sendResult.value = result
        }
      } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
      }
    }
  }

  /** 转发消息到普通联系人（IO 线程执行） */
  fun forwardMessagesToRegularContacts(rawMessages: ArrayList<Message>, contacts: List<Contact>) {
    // Empty messages or contacts return before any work, leaving sendResult untouched.
    if (AppStatusManager.isAppInvalid() || rawMessages.isEmpty() || contacts.isEmpty()) return
    WmApp.appScope.launch(Dispatchers.IO) {
      if (AppStatusManager.isProcessKilled()) return@launch
      try {
        val result = MessageRepository.forwardMessagesToContacts(rawMessages, contacts)
        withContext(Dispatchers.Main) {
          _sendResult.value = result
        }
      } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e.message ?: "")
      }
    }
  }

  /** 更新选中联系人计数（UI 侧调用） */
  fun updateCheckedCount(count: Int) {
    // This sets value directly, so it must be called on the main thread, as LiveData requires.
    _checkedCount.value = count
  }

  /** 外部文件分享到联系人列表 */
  fun sharingContentToContacts(path: String?, peers: List<Contact>) {
    // The whole share runs on the calling thread, and a null path returns without touching
    // sendResult.
    if (path == null) return
    val contactList = ArrayList<Int>()
    // A contact with a community gender goes to feedList whatever its unread count. The batched list
    // only takes contacts that have neither an unread count nor a community gender.
    val greetingContactList = peers.filter { !hasUnreadCount(it) && !isCommunityGender(it.gender) }
    val peersChatList = peers.filter { hasUnreadCount(it) && !isCommunityGender(it.gender) }
    val feedList = peers.filter { isCommunityGender(it.gender) }
    // Contacts without a peerId are dropped from the batch here, but the per-chat and feed loops
    // below apply !! to peerId.
    greetingContactList.forEach { if (it.peerId != null) contactList.add(it.peerId!!) }
    val peerIds = contactList.toIntArray()
    if (!peerIds.isEmptyArray()) {
      // Example: for peers A (unread, normal gender), B (no unread, normal) and C (community
      // gender), B goes out in this one batched call, A in its own call below, and C through the
      // feed loop.
      MessageRepository.sendFile(peerIds, path)
    }
    peersChatList.forEach { MessageRepository.sendFile(it.peerId!!, path) }
    feedList.forEach { contact ->
      if (isCommunityGender(contact.gender)) {
        // The size check runs for the first feed contact, after the batched and per-chat sends
        // have already gone out. File.length() is 0 for a missing file.
        if (TransferUtils.isMlt(File(path).length())) {
          // 文件过大：发出提示事件后直接结束
          if (WmApp.isPermissionPending) {
            LiveEventBus.get("event_forward_message_result_oversize_to_space", Boolean::class.javaObjectType)
              .postDelay(true, 0)
          } else {
            LiveEventBus.get("event_forward_message_result_oversize_lfs_to_space", Boolean::class.javaObjectType)
              .postDelay(true, 0)
          }
          // This return leaves sharingContentToContacts itself, so the remaining feed contacts get
          // nothing and sendResult is not set to true.
          return
        }
        // isBannedInCommunity 为 true 时跳过
        if (!UniverseCommunityRepository.isBannedInCommunity(contact.peerId ?: -1)) {
          // A null peerId is checked for a ban as -1, and the !! is then applied when sending.
          MessageRepository.sendFile(contact.peerId!!, path)
        }
      } else {
        if (!UniverseCommunityRepository.isBannedInCommunity(contact.peerId ?: -1)) {
          MessageRepository.sendFile(contact.peerId!!, path)
        }
      }
    }
    // 通知 UI 发送结果
    _sendResult.value = true
  }

  /** 外部文本分享到联系人列表 */
  fun sharingTextToContacts(text: String?, peers: List<Contact>) {
    // Both null and empty text return early.
    if (text.isNullOrEmpty()) return
    val greetingContactList = peers.filter { !hasUnreadCount(it) && !isCommunityGender(it.gender) }
    val peersChatList = peers.filter { hasUnreadCount(it) && !isCommunityGender(it.gender) }
    val feedList = peers.filter { isCommunityGender(it.gender) }
    val contactList = greetingContactList.filter { it.peerId != null }.map { it.peerId!! }
    val contactIntArray = contactList.toIntArray()
    if (!contactIntArray.isEmptyArray()) {
      MessageRepository.sendText(contactIntArray, text)
    }
    // Each contact with an unread count gets its own sendText call instead of joining the batch.
    peersChatList.forEach { MessageRepository.sendText(it.peerId!!, text) }
    feedList.forEach { contact ->
      // isBannedInCommunity 为 true 时跳过
      if (!UniverseCommunityRepository.isBannedInCommunity(contact.peerId ?: -1)) {
        MessageRepository.sendText(contact.peerId!!, text)
      }
    }
    // 通知 UI 发送结果，随后复位
    _sendResult.value = true
    // Setting true and then null on the main thread delivers true to active observers at once. An
    // observer that attaches later sees only null, so the success is not replayed.
    _sendResult.value = null
  }

  // ── 数据状态 ──
  private val _spaceList = MutableLiveData<List<Contact>>()
  /**
   * This is written only by getContactList for the spaces view type and emptied by clearAll.
   */
  val spaceList: LiveData<List<Contact>> = _spaceList

  private val _contactList = MutableLiveData<List<Contact>>()
  val contactList: LiveData<List<Contact>> = _contactList

  private val _contactUserInfo = MutableLiveData<Pair<String, Contact>>()
  private val contactUserInfo: LiveData<Pair<String, Contact>> = _contactUserInfo

  private val _oldGroupContactList = MutableLiveData<List<Contact>>()
  val oldGroupContactList: LiveData<List<Contact>> = _oldGroupContactList

  private val _checkedCount = MutableLiveData<Int>()
  val checkedCount: LiveData<Int> = _checkedCount

  /**
   * It is nullable so that a finished share can reset it. sharingTextToContacts resets it to null,
   * while the forward and file paths leave it at true.
   */
  private val _sendResult = MutableLiveData<Boolean?>()
  val sendResult: LiveData<Boolean?> = _sendResult

  /**
   * It holds whatever nukeGreetingItem returned for the latest deletion.
   */
  private val _nukeGreetingHistoryResult = MutableLiveData<Boolean>()
  val nukeGreetingHistoryResult: LiveData<Boolean> = _nukeGreetingHistoryResult

  private val _greetingHistoryList = MutableLiveData<List<Message>>()
  val greetingHistoryList: LiveData<List<Message>> = _greetingHistoryList

  private val _greetingMoreHistoryList = MutableLiveData<List<Message>>()
  private val greetingMoreHistoryList: LiveData<List<Message>> = _greetingMoreHistoryList

  // ── 群/Space 操作 ──
  /** 创建 TinyGroup，在调用方线程执行 */
  fun createTinyGroup(peers: List<Contact>): Int {
    // Every peer must have a peerId, because here !! throws on a null one instead of skipping it
    // as the add and remove methods do.
    val groupMembers = ArrayList<Int>()
    peers.forEach { groupMembers.add(it.peerId!!) }
    val groupMembersArray = groupMembers.toIntArray()
    return ConnectionRepository.createGroup(groupMembersArray)
  }

  /** 添加群成员 */
  fun addTinyGroupMembers(groupId: Int, peers: List<Contact>): Boolean {
    val groupMembers = ArrayList<Int>()
    // Contacts without a peerId are skipped, so a list where no peer has a peerId passes an empty
    // array to the repository.
    peers.forEach { if (it.peerId != null) groupMembers.add(it.peerId!!) }
    val groupMembersArray = groupMembers.toIntArray()
    return ConnectionRepository.addGroupMember(groupId, groupMembersArray)
  }

  /** 移除群成员 */
  fun removeTinyGroupMembers(groupId: Int, peers: List<Contact>): Boolean {
    val groupMembers = ArrayList<Int>()
    peers.forEach { if (it.peerId != null) groupMembers.add(it.peerId!!) }
    val groupMembersArray = groupMembers.toIntArray()
    return ConnectionRepository.removeGroupMember(groupId, groupMembersArray)
  }

  // ── Space（社区）操作 ──
  /** 添加 Space 成员（isBannedInCommunity 为 true 时跳过） */
  fun addCommunityMember(peer: Contact, link: String, linkable: Boolean, desc: String, name: String): Boolean {
    // A banned peer returns true with nothing sent. Otherwise the type is fixed to "space" and
    // sendHyperLink's result is returned.
    if (UniverseCommunityRepository.isBannedInCommunity(peer.peerId ?: -1)) return true
    return MessageRepository.sendHyperLink(peer.peerId!!, link, linkable, desc, name, "space")
  }

  /** 添加 Space Feed 成员（逐个检查，isBannedInCommunity 为 false 才发送） */
  fun addCommunityFeedMember(peers: List<Contact>, link: String, linkable: Boolean, desc: String, name: String, type: String): Boolean {
    // Every peer needs a peerId, because !! throws here before any link is sent.
    val communityPeerIdList = peers.map { it.peerId!! }.toIntArray()
    communityPeerIdList.forEach { peerId ->
      if (!UniverseCommunityRepository.isBannedInCommunity(peerId)) {
        // Each allowed peer gets a separate call wrapped in a one-element array rather than one
        // batched array.
        MessageRepository.sendHyperLink(intArrayOf(peerId), link, linkable, desc, name, type)
      }
    }
    // It returns true whatever the individual sends returned.
    return true
  }

  /** 添加 Space 成员（逐个检查，isBannedInCommunity 为 false 才发送） */
  fun addCommunityMember(peers: List<Contact>, link: String, linkable: Boolean, desc: String, name: String, type: String): Boolean {
    val communityPeerIdList = peers.map { it.peerId!! }.toIntArray()
    communityPeerIdList.forEach { communityPeer ->
      if (!UniverseCommunityRepository.isBannedInCommunity(communityPeer)) {
        // This uses the single-Int overload of sendHyperLink, unlike the one-element array in
        // addCommunityFeedMember.
        MessageRepository.sendHyperLink(communityPeer, link, linkable, desc, name, type)
      }
    }
    return true
  }

  /** 清空联系人列表和 Space 列表 */
  fun clearAll() {
    // It assigns new empty lists rather than null, so observers receive an empty list. It must run
    // on the main thread.
    _contactList.value = ArrayList()
    _spaceList.value = ArrayList()
  }
}
