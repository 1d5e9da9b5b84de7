/*
 * Gives the app one place to look up contacts, groups and greeting history, and to act on them, by
 * calling the native layer through NativeClassHolder and parsing the JSON bytes it returns with
 * Moshi. Lookups by peer id, uid and greeting each have their own in-memory map, and each map is
 * locked on itself when read or written. Peer-id lookups can be enriched with profile data by
 * fetchContactInfoProfile, which is also the only method here that fills cacheContacts one contact
 * at a time. Most methods first check AppStatusManager and return null, "", 0, -1 or false when
 * the process or app is invalid, without calling native code.
 */
package com.jalberio.im.component.connections.model

import android.util.ArrayMap
import androidx.annotation.WorkerThread
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.ContactsAdapter
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.getHvsFileExtension
import com.jalberio.im.component.utils.extension.getHvsFilename
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.hasMoreThanTwoBytes
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isEmptyArray
import com.jalberio.im.component.utils.extension.isMultipleLinesText
import com.jalberio.im.component.utils.extension.isPlainText
import com.jalberio.im.component.utils.extension.isRelationFlagged
import com.jalberio.im.component.utils.extension.isValidAddress
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import Peers.CommunityTypeIds
import Peers.ContactIds
import Peers.NativeClassHolder
import app.res2.StringResourceIds
import unnamed.LoginRepository

object ConnectionRepository {

    /**
     * One Moshi instance shared by every parse and serialization here; each method builds its own
     * adapter from it.
     */
    private val moshi: Moshi = Moshi.Builder().build()

    var cacheMessages: ArrayList<Message> = arrayListOf()
    /**
     * Keyed by peer id (nullable, since fetchContactList stores it.peerId as is). ArrayMap is not
     * thread-safe, so every access here is wrapped in synchronized(cacheContacts).
     */
    val cacheContacts = ArrayMap<Int?, Contact>(64)
    private val cacheContactsUid = ArrayMap<String, Contact>(64)
    /**
     * A key mapped to null records a greeting that resolved to no contact; containsKey, not a null
     * check, tells such a cached miss apart from an uncached greeting.
     */
    val cacheContactsGreeting = ArrayMap<String, Contact?>(64)

    /**
     * Cache hit returns the stored contact without touching native code; on a miss
     * fetchContactInfoAwait fetches, enriches and caches the contact.
     */
    suspend fun fetchContactInfoAwaitCacheFirst(peerId: Int?): Contact? {
        if (peerId == null) {
            return null
        }

        val value = synchronized(cacheContacts) { cacheContacts[peerId] }

        if (value == null) {
            return fetchContactInfoAwait(peerId)
        }

        return value
    }

    /**
     * Reads straight from native code with no cache and no profile enrichment, so the result lacks
     * the fields fetchContactInfoProfile fills in.
     */
    fun fetchContactInfo(peerId: Int?): Contact? {
        if (peerId == null) {
            return null
        }

        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        val jsonAdapter = moshi.adapter(Contact::class.java)
        val bytes = NativeClassHolder.instance.osnContactInfo(peerId)

        var contact: Contact? = null

        // Parsing is attempted only when hasMoreThanTwoBytes passes; otherwise the method returns
        // null.
        if (bytes.hasMoreThanTwoBytes()) {
            Logger.info("contactUser : " + bytes.bytesToString())
            contact = jsonAdapter.fromJson(bytes.bytesToString())
            // isProtected is the inverse of the binding setting: a contact bound to normal mode
            // comes back with isProtected false.
            contact?.isProtected = !SettingRepository.isContactBindToNormalMode(peerId)
        }

        return contact
    }

    /**
     * The order of checks matters: the placeholder uid is answered before the process-state and
     * address checks, so it gets a contact even when isValidAddress would reject it.
     */
    fun fetchContactInfo(uid: String?): Contact? {
        if (uid.isNullOrEmpty()) {
            return null
        }

        // placeholder uid that stands for everyone
        if (uid == "\u2002") {
            // Peer id -1 on this contact means fetchContactInfoProfile would not cache it if it
            // were passed there.
            return Contact(-1, uid, StringResourceIds.EVERYONE.getStringOrEmpty())
        }

        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        if (!uid.isValidAddress()) {
            return null
        }

        var contact: Contact? = cacheContactsUid[uid]
        val jsonAdapter = moshi.adapter(Contact::class.java)

        if (contact != null) {
            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                try {
                    val bytes = NativeClassHolder.instance.osnContactInfoByAddress(uid.stringToUtf8Bytes())
                    if (bytes.hasMoreThanTwoBytes()) {
                        Logger.info("contactUser json: " + bytes.bytesToString())
                        contact = jsonAdapter.fromJson(bytes.bytesToString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(e.message ?: "")
                }
            }

            return contact
        }

        // Cache miss path: a synchronous native lookup by address, whose result is returned
        // without being stored in cacheContactsUid.
        val bytes = NativeClassHolder.instance.osnContactInfoByAddress(uid.stringToUtf8Bytes())
        if (bytes.hasMoreThanTwoBytes()) {
            Logger.info("contactUser json: " + bytes.bytesToString())
            contact = jsonAdapter.fromJson(bytes.bytesToString())
        }

        return contact
    }

    /**
     * Same native read as fetchContactInfo(peerId), then passed through fetchContactInfoProfile,
     * so a successful result carries profile fields and is stored in cacheContacts when its peer
     * id is at least 0.
     */
    suspend fun fetchContactInfoAwait(peerId: Int?): Contact? {
        if (peerId == null) {
            return null
        }

        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        val jsonAdapter = moshi.adapter(Contact::class.java)
        val bytes = NativeClassHolder.instance.osnContactInfo(peerId)

        var contact: Contact? = null

        if (bytes.hasMoreThanTwoBytes()) {
            Logger.info("contactUser : " + bytes.bytesToString())
            contact = jsonAdapter.fromJson(bytes.bytesToString())
            contact?.isProtected = !SettingRepository.isContactBindToNormalMode(peerId)
        }

        return fetchContactInfoProfile(contact)
    }

    /**
     * Not a suspend function despite the name: on a miss it falls back to the blocking
     * fetchContactInfo(uid).
     */
    fun fetchContactInfoAwaitCacheFirst(uid: String?): Contact? {
        if (uid == null) {
            return null
        }

        val value = cacheContactsUid[uid]

        if (value == null) {
            return fetchContactInfo(uid)
        }

        return value
    }

    @WorkerThread
    suspend fun fetchContactInfoProfile(contact: Contact?): Contact? {
        if (contact == null) {
            return null
        }

        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        val profile = ProfileRepository.fetchProfile(
            peerId = contact.peerId!!
        )

        if (profile != null) {
            // A profile with no name keeps the contact's existing name; all other copied fields
            // are overwritten even when the profile value is null.
            contact.name = profile.name ?: contact.name
            contact.gender = profile.gender
            contact.genderLocal = ProfileRepository.getGenderById(contact.gender)
            contact.location = profile.location
            contact.locationLocal = ProfileRepository.getLocationById(contact.location)
            contact.ownerGreeting = profile.ownerGreeting
            contact.communityFlag = profile.communityFlag
            contact.description = profile.communityDesc
            contact.hvsMaxSize = profile.hvsMaxSize
            contact.createTimestamp = profile.createTimestamp
            contact.createTimezone = profile.createTimezone

            // A non-empty owner greeting is first resolved through fetchContactByGreeting with its
            // default skipCache = true, so a fresh native lookup is made each time.
            contact.ownerGreeting?.apply {
                if (this.isNotEmpty()) {
                    contact.feedOwnerContact = fetchContactByGreeting(
                        greeting = this
                    )
                    // A missing owner becomes -1 here, so the fuller lookup below runs only for an
                    // owner with a non-negative peer id; otherwise the greeting result stays as
                    // feedOwnerContact.
                    val peerId = contact.feedOwnerContact?.peerId ?: -1
                    if (peerId >= 0) {
                        // This goes back through fetchContactInfoAwait and so through this method
                        // again for the owner, enriching and caching the owner too.
                        val tempContact = fetchContactInfoAwaitCacheFirst(
                            peerId = contact.feedOwnerContact?.peerId!!
                        )
                        // The fuller contact replaces the greeting result only when its
                        // relationship is not flagged; a flagged owner keeps the greeting-based
                        // contact.
                        if (!tempContact?.relationship.isRelationFlagged()) {
                            contact.feedOwnerContact = tempContact
                        }
                    }
                }
            }
        }

        // Only contacts with peer id 0 or more are cached; for example, peer id -1 is returned but
        // never stored.
        if (contact.peerId!! >= 0) {
            synchronized(cacheContacts) { cacheContacts[contact.peerId!!] = contact }
        }

        return contact
    }

    suspend fun sendMessageToContact(from: Int, msg: Message, to: Int): Boolean {
        return sendMessageToContact(from, msg, intArrayOf(to))
    }

    /**
     * The when branches are checked in order, so a message that is plain text never reaches the
     * multi-line or forward branch. It returns true whenever no exception escapes; errors from the
     * repository calls or the file read propagate to the caller.
     */
    suspend fun sendMessageToContact(from: Int, msg: Message, entityIds: IntArray): Boolean {
        when {
            msg.isPlainText() -> {
                val text = msg.content!!.dataText!!
                MessageRepository.sendText(entityIds, text)
            }

            msg.isMultipleLinesText() -> {
                val hvsFilename = msg.getHvsFilename()
                val hvsFileExtension = msg.getHvsFileExtension()

                // Multi-line text is not taken from the message itself but from a shared cached
                // file named by the message's HVS filename and extension.
                val file = FileCacheManager.getSharedFile(
                    hvsFilename,
                    hvsFileExtension
                )

                val textContent = file.readText()
                // Mention data in the file's text is preprocessed before sending, unlike the
                // plain-text branch, which sends dataText as is.
                val handledContent = MessageRepository.preprocessMentionDataText(textContent)
                MessageRepository.sendTextHvs(entityIds, handledContent)
            }

            else -> {
                val timestamp = System.currentTimeMillis()

                // Any other message is forwarded by reference to the sender, timestamp and CRC; a
                // missing timestamp or CRC is sent as 0L.
                MessageRepository.forward(
                    from, entityIds, msg.timeStamp ?: 0L, msg.msgCrc ?: 0L
                )

                // The logged duration covers only the forward call, measured from the timestamp
                // taken just before it.
                Logger.info(
                    "forward from[$from] duration[${System.currentTimeMillis() - timestamp} ms]"
                )
            }
        }

        return true
    }

    /**
     * Serializes the given contact with the shared Moshi instance; returns null only when the
     * process is invalid.
     */
    fun fetchContactJson(contact: Contact?): String? {
        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        val jsonAdapter = moshi.adapter(Contact::class.java)
        val json = jsonAdapter.toJson(contact)
        return json
    }

    /**
     * Returns null when the app is invalid, no user is logged in, the type is negative, native
     * code returns no data, or parsing fails.
     */
    fun fetchContactList(type: Int): List<Contact>? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        if (!LoginRepository.checkUserLoggedIn()) {
            return null
        }

        if (type < 0) {
            return null
        }

        val listParameterizedType: ParameterizedType = Types.newParameterizedType(
            List::class.java,
            Contact::class.java
        )

        var result: List<Contact>? = null
        // runCatching swallows native and parse errors, leaving result null. The return inside the
        // lambda leaves fetchContactList itself, because runCatching is inline.
        runCatching {
            val jsonAdapter = moshi.adapter<List<Contact>>(listParameterizedType)
            val bytes = NativeClassHolder.instance.osnContactPopulateInfo(type)
            if (!bytes.hasNonNullBytes()) {
                return null
            }

            val json = bytes.bytesToString()
            result = jsonAdapter.fromJson(json)
            Logger.info("connections list json:$json")
        }

        // Only the CONTACTS and GROUPS list types refresh cacheContacts; other types are parsed
        // and returned without caching.
        if (type == CommunityTypeIds.CONTACTS || type == CommunityTypeIds.GROUPS) {
            result?.forEach {
                synchronized(cacheContacts) { cacheContacts[it.peerId] = it }
            }
        }

        return result
    }

    /** A list tab's rows: the spaces tab lists yours; other tabs list contacts, secret groups included when asked. */
    fun getContacts(type: Int, containSecretGroup: Boolean): List<Contact>? {
        if (type == ContactsAdapter.VIEW_TYPE_SPACES) {
            return fetchContactList(CommunityTypeIds.YOURS)
        }
        return fetchContactList(if (containSecretGroup) CommunityTypeIds.WITH_SECRET_GROUP else CommunityTypeIds.WITHOUT_SECRET_GROUP)
    }

    /** Contacts of the given ids; ids with no contact are skipped. */
    fun getGroupContacts(entityIds: IntArray): List<Contact> = entityIds.toList().mapNotNull { fetchContactInfo(it) }

    /**
     * Delegates to fetchAllGreetingHistory, so it returns the full greeting history, reversed.
     */
    suspend fun getGreetingHistory(): List<Message>? = fetchAllGreetingHistory()

    /**
     * Prefers a non-empty displayName and falls back to name. It returns "" when the app is
     * invalid or no contact is found, and a contact with a null name throws on name!!.
     */
    fun fetchContactNameSync(peerId: Int): String {
        if (AppStatusManager.isAppInvalid()) {
            return ""
        }

        fetchContactInfo(peerId = peerId)?.let {
            if (!it.displayName.isNullOrEmpty()) {
                return it.displayName!!
            }
            return it.name!!
        }

        return ""
    }

    /**
     * Native or parse errors are logged and give null, the same as an empty native reply, so
     * callers cannot tell failure from no data.
     */
    suspend fun fetchGreetingHistory(greetingBase64: String): List<Message>? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        if (greetingBase64.isEmpty()) {
            return null
        }

        try {
            val bytes = NativeClassHolder.instance.osnChatGetGreetingHistory(
                greetingBase64.stringToUtf8Bytes()
            )

            if (!bytes.hasNonNullBytes()) {
                return null
            }

            val json = bytes.bytesToString()
            return MessageRepository.parseGreetingMessageList(json)
        } catch (e: Exception) {
            Logger.error(e)
        }

        return null
    }

    /**
     * The list is parsed in the first try; the second try only logs the raw JSON, so a logging
     * failure never discards an already parsed list.
     */
    suspend fun fetchMoreGreetingHistory(
        entityId: Int,
        beginTime: Long,
        endTime: Long,
        maxNum: Int,
        mediaFilter: Boolean
    ): List<Message>? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        var list: List<Message>? = null
        var bytes: ByteArray? = null

        try {
            bytes = NativeClassHolder.instance.osnChatGetHistory(
                entityId, beginTime, endTime, maxNum, mediaFilter
            )

            if (!bytes.hasNonNullBytes()) {
                return null
            }

            list = MessageRepository.parseGreetingMessageList(bytes!!.bytesToString())
        } catch (e: Exception) {
            Logger.error(e)
            return null
        }

        try {
            Logger.info("more greeting list json: " + bytes?.bytesToString())
        } catch (e: Exception) {
            Logger.error(e)
        }

        return list
    }

    /**
     * Returns 0 without calling native code when the app is invalid, so 0 can mean either that
     * state or no unread greetings.
     */
    fun getUnreadGreetingCount(): Int {
        if (AppStatusManager.isAppInvalid()) {
            return 0
        }

        val count = NativeClassHolder.instance.osnChatGetUnreadGreetingCount()
        Logger.debug("unread greeting count : $count")
        return count
    }

    /**
     * An empty greeting returns false without any native call; otherwise the native result is
     * passed through unchanged.
     */
    fun nukeGreetingItem(greeting: String): Boolean {
        if (greeting.isEmpty()) {
            return false
        }

        return NativeClassHolder.instance.osnChatNukeGreetingHistory(
            greeting.stringToUtf8Bytes()
        )
    }

    /**
     * Duplicate ids from native code are dropped, keeping first-seen order: [4, 2, 4] becomes [4,
     * 2]. An empty native array gives null rather than an empty array.
     */
    fun participantOfGroup(peerId: Int): IntArray? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        val entityIds = NativeClassHolder.instance.osnGroupParticipants(peerId)
        if (entityIds.isEmptyArray()) {
            return null
        }

        return entityIds.distinct().toIntArray()
    }

    /**
     * Returns -1 without a native call when the app is invalid; any other value is the native
     * result, passed through unchanged.
     */
    fun addByGreeting(name: String, time: Long, greeting: String): Int {
        if (AppStatusManager.isAppInvalid()) {
            return -1
        }

        val result = NativeClassHolder.instance.osnContactAddByGreeting(
            name.stringToUtf8Bytes(), time, greeting.stringToUtf8Bytes()
        )

        Logger.debug("addByGreeting result $result")
        return result
    }

    /**
     * Ids that are already participants are filtered out before the native add. For example, with
     * participants [3, 5] and a request of [5, 7, 5], only [7] is sent. If the participant lookup
     * returns null, the request is sent unchanged.
     */
    fun addGroupMember(peerId: Int, entityIds: IntArray): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        val ids = participantOfGroup(peerId)
        val list = entityIds.toMutableList()

        ids?.forEach { id ->
            val iterator = list.iterator()
            // The inner loop removes every occurrence of a participant id, not only the first, so
            // repeated ids in the request are all dropped.
            while (iterator.hasNext()) {
                if (id == iterator.next()) {
                    iterator.remove()
                }
            }
        }

        val result = NativeClassHolder.instance.osnGroupMemberAdd(
            peerId, list.toIntArray()
        )

        Logger.debug("group action add result[$result]")
        return result
    }

    /**
     * Returns -1 when the app is invalid. Otherwise it calls native code with the ids in ascending
     * order.
     */
    fun createGroup(entityIds: IntArray): Int {
        if (AppStatusManager.isAppInvalid()) {
            return -1
        }

        // sort() reorders the caller's array in place, so the caller sees the sorted ids after
        // this call.
        entityIds.sort()

        return NativeClassHolder.instance.osnGroupCreateTinyGroup(entityIds)
    }

    suspend fun fetchAllGreetingHistory(): List<Message>? {
        if (AppStatusManager.isAppInvalid()) {
            return null
        }

        // beginTime is 2^60 - 1 and endTime is 0; these bounds, with entityId -2 and a cap of 1000
        // messages, are passed as they stand to fetchMoreGreetingHistory.
        val beginTime = 1L.shl(60) - 1
        val endTime = 0L

        val data = fetchMoreGreetingHistory(
            entityId = -2,
            beginTime = beginTime,
            endTime = endTime,
            maxNum = 1000,
            mediaFilter = false,
        )

        if (data != null) {
            // asReversed returns a reversed view over the parsed list rather than a copy.
            return data.asReversed()
        }

        return null
    }

    /**
     * With the default skipCache = true, any cached entry is removed first, so the lookup always
     * runs fetchContactByGreetingSync in the caller's thread. With skipCache = false and a cached
     * key, the cached value is returned at once, even if it is null, and a background refresh
     * runs.
     */
    fun fetchContactByGreeting(greeting: String?, skipCache: Boolean = true): Contact? {
        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        if (greeting.isNullOrEmpty()) {
            return null
        }

        if (skipCache) {
            synchronized(cacheContactsGreeting) { cacheContactsGreeting.remove(greeting) }
        }

        // The key is checked, read and later written in separate synchronized blocks, so another
        // thread may change the entry between these steps.
        if (synchronized(cacheContactsGreeting) { cacheContactsGreeting.containsKey(greeting) }) {
            val value = synchronized(cacheContactsGreeting) { cacheContactsGreeting[greeting] }

            WmApp.appScope.launch(Dispatchers.IO) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                try {
                    val data = fetchContactByGreetingSync(greeting)
                    if (data != null) {
                        // The background refresh writes only non-null results back here;
                        // fetchContactByGreetingSync also stores its own result under its rule.
                        synchronized(cacheContactsGreeting) { cacheContactsGreeting[greeting] = data }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.warn(e.message ?: "")
                }
            }

            return value
        }

        return fetchContactByGreetingSync(greeting)
    }

    /**
     * Tries the uid cache and uid lookup first. Only if that yields nothing does it look up a
     * greeting for the uid and resolve that greeting, passing skipCache through.
     */
    fun fetchContactByUid(uid: String?, skipCache: Boolean = true): Contact? {
        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        val contact = fetchContactInfoAwaitCacheFirst(uid)

        if (contact == null) {
            val greetingData = ProfileRepository.getGreetingByUid(uid)
            return fetchContactByGreeting(greetingData?.greeting, skipCache)
        }

        return contact
    }

    /**
     * Builds the contact from the greeting intro JSON, then, if the intro carries peerInfo,
     * overlays peerInfo fields when native code returns a value of 0 or more for the greeting.
     */
    private fun fetchContactByGreetingSync(greeting: String?): Contact? {
        if (AppStatusManager.isProcessInvalid()) {
            return null
        }

        if (greeting.isNullOrEmpty()) {
            return null
        }

        var contact: Contact? = null
        val jsonAdapter = moshi.adapter(Contact::class.java)

        val bytes = NativeClassHolder.instance.osnContactGreetingIntro(
            greeting.stringToUtf8Bytes()
        )

        if (bytes.hasNonNullBytes()) {
            Logger.info("fetchGreetingIntro greeting[$greeting] intro: ${bytes.bytesToString()}")
            contact = jsonAdapter.fromJson(bytes.bytesToString())
        }

        if (contact?.peerInfo != null) {
            val value = NativeClassHolder.instance.osnContactGetByGreeting(
                greeting.stringToUtf8Bytes()
            )

            // Each field is copied only when peerInfo has a usable value: peer id 0 or more,
            // gender and location above 0, relationship 0 or more, and non-empty strings.
            // Otherwise the intro's value stays.
            if (value >= 0 && contact.peerInfo != null) {
                contact.peerInfo!!.apply {
                    this.peer?.toInt()?.apply {
                        if (this@apply >= 0) {
                            contact.peerId = this@apply
                        }
                    }

                    if (!this.uid.isNullOrEmpty()) {
                        contact.uid = this.uid
                    }

                    if (!this.displayName.isNullOrEmpty()) {
                        contact.displayName = this.displayName
                    }

                    this.gender?.toInt()?.apply {
                        if (this@apply > 0) {
                            contact.gender = this@apply
                        }
                    }

                    if (!this.genderLocal.isNullOrEmpty()) {
                        contact.genderLocal = this.genderLocal
                    }

                    this.location?.toInt()?.apply {
                        if (this@apply > 0) {
                            contact.location = this@apply
                        }
                    }

                    if (!this.locationLocal.isNullOrEmpty()) {
                        contact.locationLocal = this.locationLocal
                    }

                    this.relationship?.apply {
                        if (this.toInt() >= 0) {
                            contact.relationship = this.toInt()
                        }
                    }
                }
            }
        }

        // Null results are cached too, unless a contact is already cached for the greeting, which
        // fetchContactByGreeting reads back as a hit.
        synchronized(cacheContactsGreeting) {
            // A null result does not replace a non-null cached contact for the same greeting; any
            // other result is stored.
            if (contact != null || cacheContactsGreeting[greeting] == null) {
                cacheContactsGreeting[greeting] = contact
            }
        }

        return contact
    }

    /**
     * Does nothing unless the contact can still be fetched by peer id, because its uid is needed
     * to clear cacheContactsUid.
     */
    fun removeContact(peerId: Int?) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }

        if (peerId == null) {
            return
        }

        fetchContactInfo(peerId = peerId)?.let {
            try {
                // Native removal comes before cache cleanup, so if it throws, the caches keep the
                // contact and the error is only logged.
                NativeClassHolder.instance.osnContactRemove(peerId, ContactIds.REMOVE_FLAG)
                synchronized(cacheContacts) { cacheContacts.remove(peerId) }
                cacheContactsUid.remove(it.uid)
                synchronized(cacheContactsGreeting) {
                    // Greeting entries are matched by the contact's peer id, so every greeting
                    // cached for this contact is dropped; cached null entries are kept.
                    cacheContactsGreeting.entries.removeIf { entity ->
                        entity.value?.peerId == it.peerId
                    }
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }

    /**
     * Returns false when the app is invalid; otherwise it returns the native result without
     * checking membership first, unlike addGroupMember.
     */
    fun removeGroupMember(peerId: Int, entityIds: IntArray): Boolean {
        if (AppStatusManager.isAppInvalid()) {
            return false
        }

        return NativeClassHolder.instance.osnGroupMemberRemove(peerId, entityIds)
    }
}
