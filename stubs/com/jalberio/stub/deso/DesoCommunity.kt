// Stand-in for the native deso-lib core: spaces (chat and feed communities) and their feeds — create, links, join, data, flags, discovery, posts, comments, likes, follows, notifications.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import osn.Gender
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * The network's copy of every space, by address (0x + 40 hex, as uids), and the feed
 * notifications waiting for each account. Every device that belongs to a space also keeps it in
 * its own saved state ("spaces"), so a space outlives a restart of the process.
 */
object DesoSpaces {
    val spaces = ConcurrentHashMap<String, JSONObject>()
}

/**
 * A space: {addr, owner, feed, public, linkable, freely, nsfw, dismissed, created, data {key: base64},
 * numbers {key: n}, members [uid], followers [uid], banned [uid], posts [message], likes {"time:crc": [uid]},
 * liked [like]}: a like is a message of its liker, timed when given, with the liked message's crc and a quote of it.
 * Its local id on a device is the peer id [DesoChats.peerFor] hands its address, so the chat
 * calls reach it by that id. A post or comment is a message with "sender_uid"; a comment quotes
 * the post or comment it answers. Per account the device keeps "community:<uid>":
 * {flags {addr: {flag: value}}, hidden [addr], notes [notification]}.
 * Contact JSON of a space: gender [Gender.MALE] for a chat space, [Gender.FEMALE] for a feed space; relationship 8 when joined, plus 256 for its owner.
 */
class DesoCommunity(private val e: DesoEngine) {
    companion object {
        /** Longest space name, in UTF-8 bytes. */
        const val NAME_LIMIT = 63

        /** osnChatPopulateInfo type of the spaces the account is in (the app's CommunityTypeIds.YOURS). */
        const val POPULATE_YOURS = 5

        // CommunityDataType keys with a meaning here
        private const val NAME = 0
        private const val AVATAR = 1
        private const val DESCRIPTION = 2
        private const val CREATE_TIME = 6
        private const val TIME_ZONE = 5
        private const val MEMBER_COUNT = 7
        private const val FOLLOWER_COUNT = 8
        private const val FEED_POST_TTL = 10
        private const val FEED_MAX_HVS_SIZE = 11
        private const val FEED_SIZE_LIMIT = 12

        // CommunityFlag
        private const val FLAG_NSFW = 0 // CommunityFlag.FAVORITE: what the app's content-warning toggle writes
        private const val FLAG_ADMIN = 1
        private const val FLAG_BANNED = 4
        private const val FLAG_PUBLIC = 6
        private const val FLAG_LINKABLE = 7
        private const val FLAG_FREELY_EDIT = 8

        // FeedNotificationAction
        private const val NOTE_LIKE_POST = 2
        private const val NOTE_LIKE_COMMENT = 3
        private const val NOTE_COMMENT_POST = 4
        private const val NOTE_REPLY_COMMENT = 5

        private const val GENDER_CHAT_SPACE = Gender.MALE
        private const val GENDER_FEED_SPACE = Gender.FEMALE
        private const val REL_JOINED = 8
        private const val REL_OWNER = 256 // NetworkStatus.GROUP_OWNER: the space is the account's own

        /** Attachment and stored-file limits of a new feed space, in units of 1024 bytes (8 MB). */
        private const val DEFAULT_SIZE_LIMIT = 8 * 1024L

        /** The link of a space, its kind told by its beginning, as the app's checks read it. */
        fun link(s: JSONObject) = DesoLinks.spaceLink(s.getString("addr"), s.optBoolean("feed"))

        private fun withQuote(content: JSONObject, qTime: Long, qCrc: Long, qSender: ByteArray?): JSONObject {
            if (qTime != 0L || qCrc != 0L) content.put("quote", JSONObject().put("sender_uid", utf8(qSender)).put("timestamp", qTime).put("msg_crc", qCrc))
            return content
        }

        /** Content of a text post or comment, as the chats keep it. */
        @JvmStatic
        fun textContent(text: ByteArray?, qTime: Long, qCrc: Long, qSender: ByteArray?): JSONObject =
            withQuote(JSONObject().put("text_data", utf8(text)), qTime, qCrc, qSender)

        /** Content of a complex post or comment (its JSON and the tiny blob, both as Base64: the feed reader decodes the JSON), and the offloads of its objects. */
        @JvmStatic
        fun complexContent(json: ByteArray?, blob: ByteArray?, offloads: JSONArray, qTime: Long, qCrc: Long, qSender: ByteArray?): JSONObject {
            val data = JSONObject().put("json", Base64.getEncoder().encodeToString(json ?: ByteArray(0)))
            if (blob != null && blob.isNotEmpty()) data.put("blob", Base64.getEncoder().encodeToString(blob))
            val content = JSONObject().put("complex_data", data)
            if (offloads.length() > 0) content.put("offloads", offloads)
            return withQuote(content, qTime, qCrc, qSender)
        }
    }

    private fun user(): DesoUser? = e.activeUser()

    private fun local(u: DesoUser): JSONObject {
        val key = "community:" + u.uid
        return e.extra.optJSONObject(key) ?: JSONObject()
            .put("flags", JSONObject())
            .put("hidden", JSONArray())
            .put("notes", JSONArray())
            .also { e.extra.put(key, it) }
    }

    private fun mirror(): JSONObject = e.extra.optJSONObject("spaces") ?: JSONObject().also { e.extra.put("spaces", it) }

    private fun space(addr: String): JSONObject? =
        DesoSpaces.spaces[addr] ?: mirror().optJSONObject(addr)?.also { DesoSpaces.spaces.putIfAbsent(addr, it) }

    /** The space behind a local id, or null when the id names none. */
    private fun spaceOf(id: Int): JSONObject? {
        val addr = e.chats.uidOf(id) ?: return null
        return space(addr)
    }

    /** Saves a changed space on every device of its members, this one included. */
    private fun publish(s: JSONObject) {
        val addr = s.getString("addr")
        DesoSpaces.spaces[addr] = s
        val uids = HashSet<String>()
        list(s, "members").forEach { uids.add(it) }
        list(s, "followers").forEach { uids.add(it) }
        val devices = HashSet<DesoEngine>()
        uids.forEach { devices.addAll(DesoSwarm.devicesOf(it)) }
        devices.add(e)
        for (d in devices) synchronized(d) {
            val m = d.extra.optJSONObject("spaces") ?: JSONObject().also { d.extra.put("spaces", it) }
            m.put(addr, s)
            d.save()
        }
    }

    private fun list(s: JSONObject, key: String): List<String> {
        val a = s.optJSONArray(key) ?: return emptyList()
        return (0 until a.length()).map { a.optString(it) }
    }

    private fun has(s: JSONObject, key: String, uid: String) = list(s, key).any { it.equals(uid, true) }

    private fun add(s: JSONObject, key: String, uid: String) {
        if (!has(s, key, uid)) (s.optJSONArray(key) ?: JSONArray().also { s.put(key, it) }).put(uid)
    }

    private fun drop(s: JSONObject, key: String, uid: String) {
        val a = s.optJSONArray(key) ?: return
        for (i in a.length() - 1 downTo 0) if (a.optString(i).equals(uid, true)) a.remove(i)
    }

    private fun isAdmin(s: JSONObject, uid: String) = s.optString("owner").equals(uid, true)

    private fun data(s: JSONObject, key: Int): ByteArray =
        s.optJSONObject("data")?.optString(key.toString())?.takeIf { it.isNotEmpty() }?.let { Base64.getDecoder().decode(it) } ?: ByteArray(0)

    // ---- spaces

    fun osnCommunityCreate(name: ByteArray?, isPublic: Boolean, linkable: Boolean, freely: Boolean, feed: Boolean, nsfw: Boolean): Int = synchronized(e) {
        val u = user() ?: return -1
        val n = utf8(name).trim()
        if (n.isEmpty() || bytes(n).size > NAME_LIMIT) return -1
        val addr = DesoCrypto.newId()
        val s = JSONObject()
            .put("addr", addr).put("owner", u.uid).put("feed", feed).put("public", isPublic)
            .put("linkable", linkable).put("freely", freely).put("nsfw", nsfw).put("dismissed", false)
            .put("created", System.currentTimeMillis())
            .put("data", JSONObject().put(NAME.toString(), Base64.getEncoder().encodeToString(bytes(n))))
            .put("numbers", JSONObject().put(FEED_SIZE_LIMIT.toString(), DEFAULT_SIZE_LIMIT).put(FEED_MAX_HVS_SIZE.toString(), DEFAULT_SIZE_LIMIT))
            .put("members", JSONArray().put(u.uid))
            .put("followers", if (feed) JSONArray().put(u.uid) else JSONArray())
            .put("banned", JSONArray())
            .put("posts", JSONArray())
            .put("likes", JSONObject())
        val id = e.chats.peerFor(addr)
        publish(s)
        id
    }

    fun osnCommunityCreateLink(id: Int): ByteArray = synchronized(e) {
        val s = spaceOf(id) ?: return ByteArray(0)
        bytes(link(s))
    }

    fun osnCommunityAddByLink(link: ByteArray?): Int = synchronized(e) {
        val u = user() ?: return -1
        val (kind, addr) = DesoLinks.parse(utf8(link)) ?: return -1
        if (kind != "c") return -1
        val s = space(addr) ?: return -1
        if (s.optBoolean("dismissed") || has(s, "banned", u.uid)) return -1
        add(s, "members", u.uid)
        if (s.optBoolean("feed")) add(s, "followers", u.uid)
        val id = e.chats.peerFor(addr)
        publish(s)
        id
    }

    /** Contact JSON of the space behind a community link (with its local id, joined or not, so it can be viewed and followed), or null for any other link. */
    fun linkIntro(link: ByteArray?): ByteArray? = synchronized(e) {
        val (kind, addr) = DesoLinks.parse(utf8(link)) ?: return null
        if (kind != "c") return null
        val s = space(addr) ?: return ByteArray(0)
        user() ?: return ByteArray(0)
        bytes(contactJson(e.chats.peerFor(addr), s).toString())
    }

    /** Contact JSON (the app's Contact model) of a space as this account sees it. */
    fun contactJson(id: Int, s: JSONObject): JSONObject {
        val u = user()
        val joined = u != null && (has(s, "members", u.uid) || has(s, "followers", u.uid))
        return JSONObject()
            .put("peer", id)
            .put("uid", s.getString("addr"))
            .put("name", utf8(data(s, NAME)))
            .put("description", utf8(data(s, DESCRIPTION)))
            .put("gender", if (s.optBoolean("feed")) GENDER_FEED_SPACE else GENDER_CHAT_SPACE)
            .put("relationship", (if (joined) REL_JOINED else 0) or (if (u != null && isAdmin(s, u.uid)) REL_OWNER else 0))
            .put("owner_greeting", DesoContacts.greetingOf(s.optString("owner")))
            .put("community_flag", if (s.optBoolean("nsfw")) 1 else 0)
            .put("group_size", list(s, "members").size)
            .put("hvs_max_size", number(s, FEED_MAX_HVS_SIZE))
            .put("create_timestamp", number(s, CREATE_TIME).takeIf { it > 0 } ?: s.optLong("created"))
            .put("create_timezone", number(s, TIME_ZONE))
    }

    /** Contact JSON of a joined space by its local id, for the chat list; null for any other id. */
    fun contactOf(id: Int): JSONObject? = spaceOf(id)?.let { contactJson(id, it) }

    /** A space's picture: the one set for it, else the one the core makes from its address; null for no space. */
    fun avatarOf(id: Int): ByteArray? = synchronized(e) {
        val s = spaceOf(id) ?: return null
        data(s, AVATAR).takeIf { it.isNotEmpty() } ?: e.accounts.defaultAvatar(s.getString("addr"))
    }

    private fun number(s: JSONObject, key: Int): Long = when (key) {
        MEMBER_COUNT -> list(s, "members").size.toLong()
        FOLLOWER_COUNT -> list(s, "followers").size.toLong()
        else -> s.optJSONObject("numbers")?.optLong(key.toString()) ?: 0L
    }

    fun osnCommunityGetData(id: Int, key: Int): ByteArray = synchronized(e) {
        val s = spaceOf(id) ?: return ByteArray(0)
        data(s, key)
    }

    /** Only the owner changes a space, or anyone when it is freely editable; a name keeps to [NAME_LIMIT]. */
    fun osnCommunitySetData(id: Int, key: Int, value: ByteArray?): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        if (!isAdmin(s, u.uid) && !s.optBoolean("freely")) return false
        val v = value ?: ByteArray(0)
        if (key == NAME && (utf8(v).isBlank() || v.size > NAME_LIMIT)) return false
        s.getJSONObject("data").put(key.toString(), Base64.getEncoder().encodeToString(v))
        publish(s)
        true
    }

    fun osnCommunityGetNumber(id: Int, key: Int): Long = synchronized(e) {
        val s = spaceOf(id) ?: return 0L
        number(s, key)
    }

    fun osnCommunitySetNumber(id: Int, key: Int, num: Long): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        if (!isAdmin(s, u.uid) || key == MEMBER_COUNT || key == FOLLOWER_COUNT) return false
        s.getJSONObject("numbers").put(key.toString(), num)
        publish(s)
        true
    }

    /**
     * Flags are the account's own view of a space (muted, hidden); admin and banned come from the space, and so do
     * its content warning (set by its owner), public, linkable and freely editable.
     */
    fun osnCommunityGetFlag(id: Int, flag: Int): Int = synchronized(e) {
        val u = user() ?: return 0
        val s = spaceOf(id) ?: return 0
        when (flag) {
            FLAG_ADMIN -> if (isAdmin(s, u.uid)) 1 else 0
            FLAG_BANNED -> if (has(s, "banned", u.uid)) 1 else 0
            FLAG_NSFW -> if (s.optBoolean("nsfw")) 1 else 0
            FLAG_PUBLIC -> if (s.optBoolean("public")) 1 else 0
            FLAG_LINKABLE -> if (s.optBoolean("linkable")) 1 else 0
            FLAG_FREELY_EDIT -> if (s.optBoolean("freely")) 1 else 0
            else -> local(u).getJSONObject("flags").optJSONObject(s.getString("addr"))?.optInt(flag.toString()) ?: 0
        }
    }

    fun osnCommunitySetFlag(id: Int, flag: Int, value: Int): Int = synchronized(e) {
        val u = user() ?: return -1
        val s = spaceOf(id) ?: return -1
        if (flag == FLAG_ADMIN || flag == FLAG_BANNED || flag >= FLAG_PUBLIC) return -1
        if (flag == FLAG_NSFW) {
            if (!isAdmin(s, u.uid)) return -1
            s.put("nsfw", value != 0)
            publish(s)
            return value
        }
        val flags = local(u).getJSONObject("flags")
        val addr = s.getString("addr")
        (flags.optJSONObject(addr) ?: JSONObject().also { flags.put(addr, it) }).put(flag.toString(), value)
        e.save()
        value
    }

    /** Leaves a space; the owner's leave with dismiss_by_admin closes it for everyone. */
    fun osnCommunityLeave(id: Int, dismiss: Boolean): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        if (!has(s, "members", u.uid) && !has(s, "followers", u.uid)) return false
        if (dismiss && isAdmin(s, u.uid)) s.put("dismissed", true)
        drop(s, "members", u.uid)
        drop(s, "followers", u.uid)
        publish(s)
        true
    }

    fun osnCommunityState(id: Int): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        !s.optBoolean("dismissed") && (has(s, "members", u.uid) || has(s, "followers", u.uid))
    }

    fun osnCommunityLoad(id: Int, on: Boolean): Boolean = synchronized(e) { spaceOf(id) != null }

    /** Links of the open spaces of the network the account is not hiding, newest first. */
    fun osnCommunityDiscovery(recommended: Boolean, spaceOnly: Boolean, allowNsfw: Boolean): ByteArray = synchronized(e) {
        val u = user() ?: return bytes("[]")
        val hidden = local(u).getJSONArray("hidden").let { a -> (0 until a.length()).map { a.optString(it) } }
        val found = DesoSpaces.spaces.values
            .filter { it.optBoolean("public") && !it.optBoolean("dismissed") }
            .filter { !spaceOnly || !it.optBoolean("feed") }
            .filter { allowNsfw || !it.optBoolean("nsfw") }
            .filter { it.getString("addr") !in hidden && !has(it, "banned", u.uid) }
            .sortedByDescending { it.optLong("created") }
        bytes(JSONArray(found.map { link(it) }).toString())
    }

    /** Hides a space from the account's discovery. */
    fun hide(addr: String?): Boolean = synchronized(e) {
        val u = user() ?: return false
        if (addr == null || space(addr) == null) return false
        val a = local(u).getJSONArray("hidden")
        if ((0 until a.length()).none { a.optString(it) == addr }) a.put(addr)
        e.save()
        true
    }

    fun osnCommunityHideById(id: Int): Boolean = hide(e.chats.uidOf(id))

    fun osnCommunityHideByLink(link: ByteArray?): Boolean = hide(DesoLinks.parse(utf8(link))?.takeIf { it.first == "c" }?.second)

    fun osnCommunityHideByAddress(uid: ByteArray?): Boolean = hide(utf8(uid).lowercase())

    /** Links of the spaces a contact (or, by greeting, an account) owns; the account's own for id 0. */
    fun osnCommunityListByContact(contactId: Int): ByteArray = synchronized(e) {
        val uid = e.chats.uidOf(contactId) ?: return bytes("[]")
        ownedBy(uid)
    }

    fun osnCommunityListByGreeting(greeting: ByteArray?): ByteArray = synchronized(e) {
        val uid = DesoContacts.uidOfGreeting(utf8(greeting)) ?: return bytes("[]")
        ownedBy(uid)
    }

    private fun ownedBy(uid: String): ByteArray {
        val found = DesoSpaces.spaces.values.filter { isAdmin(it, uid) && !it.optBoolean("dismissed") }
        return bytes(JSONArray(found.map { link(it) }).toString())
    }

    /** Uids of the latest posters of a space, newest first, each once. */
    fun osnCommunityGetSpeaker(id: Int): ByteArray = synchronized(e) {
        val s = spaceOf(id) ?: return bytes("[]")
        val posts = s.getJSONArray("posts")
        val uids = LinkedHashSet<String>()
        for (i in posts.length() - 1 downTo 0) uids.add(posts.getJSONObject(i).optString("sender_uid"))
        bytes(JSONArray(uids.toList()).toString())
    }

    /** The ban state of the account in a space: {"data": {"is_banned", "updated_aclblob"}}. */
    fun osnCommunityAclRefresh(json: ByteArray?): ByteArray = synchronized(e) {
        val u = user() ?: return ByteArray(0)
        val req = try { JSONObject(utf8(json)) } catch (_: Exception) { return ByteArray(0) }
        val s = when {
            req.has("community_id") && !req.isNull("community_id") -> spaceOf(req.optInt("community_id"))
            req.optString("link").isNotEmpty() -> DesoLinks.parse(req.optString("link"))?.second?.let { space(it) }
            else -> null
        } ?: return ByteArray(0)
        val banned = has(s, "banned", u.uid)
        bytes(JSONObject().put("data", JSONObject().put("is_banned", banned).put("updated_aclblob", "")).toString())
    }

    /** Bans (or lets back) an account in a space the logged-in account owns. */
    fun setBanned(id: Int, uid: String, banned: Boolean): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        if (!isAdmin(s, u.uid) || isAdmin(s, uid)) return false
        if (banned) add(s, "banned", uid.lowercase()) else drop(s, "banned", uid)
        publish(s)
        true
    }

    /** Chat JSON of the spaces the account is in (its Yours list), newest first. */
    fun populate(): ByteArray = synchronized(e) {
        val u = user() ?: return bytes("[]")
        val list = DesoSpaces.spaces.values
            .filter { !it.optBoolean("dismissed") && (has(it, "members", u.uid) || has(it, "followers", u.uid)) }
            .map { s ->
                val id = e.chats.peerFor(s.getString("addr"))
                val posts = s.getJSONArray("posts")
                val last = if (posts.length() > 0) viewed(id, posts.getJSONObject(posts.length() - 1)) else null
                val time = last?.optLong("timestamp") ?: s.optLong("created")
                JSONObject().put("chat", id).put("order_time", time).put("last_time", time).put("unread_count", 0)
                    .put("contact_info", contactJson(id, s)).also { o -> if (last != null) o.put("last_message", last) }
            }
            .sortedByDescending { it.optLong("order_time") }
        bytes(JSONArray(list).toString())
    }

    // ---- feeds

    /** True when every entity is a feed space, so the chat calls hand the message here. */
    fun isFeed(entities: IntArray?): Boolean =
        entities != null && entities.isNotEmpty() && entities.all { spaceOf(it)?.optBoolean("feed") == true }

    private fun viewed(id: Int, post: JSONObject): JSONObject {
        val m = JSONObject(post.toString())
        val me = user()?.uid
        m.put("chat", id)
        m.put("sender", if (me != null && post.optString("sender_uid").equals(me, true)) DesoCodes.CONTACT_MYSELF else e.chats.peerFor(post.optString("sender_uid")))
        return m
    }

    private fun key(time: Long, crc: Long) = "$time:$crc"

    private fun find(s: JSONObject, time: Long, crc: Long): JSONObject? {
        val posts = s.getJSONArray("posts")
        for (i in 0 until posts.length()) {
            val p = posts.getJSONObject(i)
            if (p.optLong("timestamp") == time && p.optLong("msg_crc") == crc) return p
        }
        return null
    }

    /** A post of feed [id] as a chat takes it when forwarded: a file the post carries goes as a file sent whole (its offload), any other post as it is. */
    fun forwarded(id: Int, time: Long, crc: Long): JSONObject? = synchronized(e) {
        val p = spaceOf(id)?.let { find(it, time, crc) } ?: return null
        val json = p.optJSONObject("content")?.optJSONObject("complex_data")?.optString("json") ?: return JSONObject(p.toString())
        val file = JSONObject(utf8(Base64.getDecoder().decode(json))).optJSONObject("file") ?: return JSONObject(p.toString())
        val key = p.getJSONObject("content").optJSONArray("offloads")?.optJSONObject(file.optInt("idx"))?.optString("offloaded").orEmpty()
        val desc = JSONObject().put("name", file.optString("name")).put("fileSize", file.optLong("fs"))
        val raw = JSONObject().put("type", file.optString("name").substringAfterLast('.', "")).put("width", 0).put("height", 0).put("offloaded", key).put("url", "")
        JSONObject(p.toString()).put("content", JSONObject().put("hvs_file_data", JSONObject().put("description", desc.toString()).put("desc", desc).put("raw", raw)))
    }

    private var lastTime = 0L

    private fun now(): Long {
        val t = maxOf(System.currentTimeMillis(), lastTime + 1)
        lastTime = t
        return t
    }

    /**
     * A post (no quote) or a comment (quoting a post or comment) to feed spaces, delivered to every device of
     * the space's members and followers; the quoted message's sender hears of a comment. Returns how many
     * spaces took it, -1 for none.
     */
    fun post(entities: IntArray, app: Int, action: Int, content: JSONObject): Int {
        var sent = 0
        for (id in entities) {
            val note: Pair<String, JSONObject>? = synchronized(e) {
                val u = user() ?: return -1
                val s = spaceOf(id) ?: return@synchronized null
                if (s.optBoolean("dismissed") || has(s, "banned", u.uid)) return@synchronized null
                val quote = content.optJSONObject("quote")
                val quoted = quote?.let { find(s, it.optLong("timestamp"), it.optLong("msg_crc")) }
                // posting is the owner's (and for a freely editable space everyone's); comments are open to all
                if (quote == null && !isAdmin(s, u.uid) && !s.optBoolean("freely")) return@synchronized null
                if (quote != null && quoted == null) return@synchronized null
                val time = now()
                val msg = JSONObject()
                    .put("sender_uid", u.uid)
                    .put("timestamp", time)
                    .put("msg_crc", DesoChats.crcOf(u.uid, time, content))
                    .put("app", app).put("action", action).put("info", "")
                    .put("greeting", DesoContacts.greetingOf(u.uid))
                    .put("content", JSONObject(content.toString()))
                s.getJSONArray("posts").put(msg)
                publish(s)
                sent++
                e.deliver(id, viewed(id, msg))
                // the members' and followers' other devices get the post as it comes
                val addr = s.getString("addr")
                (list(s, "members") + list(s, "followers")).flatMap { DesoSwarm.devicesOf(it) }.toSet().filter { it !== e }
                    .forEach { d -> synchronized(d) { val did = d.chats.peerFor(addr); d.deliver(did, d.community.viewed(did, msg)) } }
                quoted?.takeIf { !it.optString("sender_uid").equals(u.uid, true) }?.let { q ->
                    val kind = if (q.optJSONObject("content")?.optJSONObject("quote") == null) NOTE_COMMENT_POST else NOTE_REPLY_COMMENT
                    q.optString("sender_uid") to noteJson(s, u.uid, msg, kind, q)
                }
            }
            note?.let { (to, n) -> notify(to, n) }
        }
        return if (sent > 0) sent else -1
    }

    private fun noteJson(s: JSONObject, from: String, msg: JSONObject, action: Int, quoted: JSONObject): JSONObject =
        JSONObject()
            .put("addr", s.getString("addr"))
            .put("sender_uid", from)
            .put("timestamp", msg.optLong("timestamp"))
            .put("msg_crc", msg.optLong("msg_crc"))
            .put("action", action)
            .put("quote", JSONObject()
                .put("addr", s.getString("addr"))
                .put("sender_uid", quoted.optString("sender_uid"))
                .put("timestamp", quoted.optLong("timestamp"))
                .put("msg_crc", quoted.optLong("msg_crc")))

    /** Puts a notification on every device of the account [uid]. */
    private fun notify(uid: String, note: JSONObject) {
        for (d in DesoSwarm.devicesOf(uid)) synchronized(d) {
            val u = d.users.firstOrNull { it.uid.equals(uid, true) } ?: return@synchronized
            d.community.local(u).getJSONArray("notes").put(JSONObject(note.toString()))
            d.save()
        }
    }

    /** Revokes one's own post or comment, with the comments under it. */
    fun revoke(id: Int, time: Long, crc: Long): Int = synchronized(e) {
        val u = user() ?: return -1
        val s = spaceOf(id) ?: return -1
        val target = find(s, time, crc) ?: return -1
        if (!target.optString("sender_uid").equals(u.uid, true) && !isAdmin(s, u.uid)) return -1
        val gone = HashSet<String>().apply { add(key(time, crc)) }
        val posts = s.getJSONArray("posts")
        // comments quote older messages, so one pass in time order takes whole threads
        for (i in 0 until posts.length()) {
            val q = posts.getJSONObject(i).optJSONObject("content")?.optJSONObject("quote") ?: continue
            if (key(q.optLong("timestamp"), q.optLong("msg_crc")) in gone) {
                val p = posts.getJSONObject(i)
                gone.add(key(p.optLong("timestamp"), p.optLong("msg_crc")))
            }
        }
        for (i in posts.length() - 1 downTo 0) {
            val p = posts.getJSONObject(i)
            if (key(p.optLong("timestamp"), p.optLong("msg_crc")) in gone) posts.remove(i)
        }
        gone.forEach { s.getJSONObject("likes").remove(it) }
        publish(s)
        0
    }

    /**
     * Posts of a feed between end and begin (times in ms, both included), newest first, at most max;
     * with a quote, the comments that answer the quoted message instead.
     */
    fun osnFeedGetHistory(id: Int, begin: Long, end: Long, max: Int, qTime: Long, qCrc: Long): ByteArray = synchronized(e) {
        val s = spaceOf(id) ?: return bytes("[]")
        val posts = s.getJSONArray("posts")
        val out = ArrayList<JSONObject>()
        for (i in posts.length() - 1 downTo 0) {
            val p = posts.getJSONObject(i)
            val t = p.optLong("timestamp")
            if (t > begin || t < end) continue
            val q = p.optJSONObject("content")?.optJSONObject("quote")
            val match = if (qTime == 0L && qCrc == 0L) q == null
            else q != null && q.optLong("timestamp") == qTime && q.optLong("msg_crc") == qCrc
            if (!match) continue
            out.add(viewed(id, p))
            if (max > 0 && out.size >= max) break
        }
        bytes(JSONArray(out).toString())
    }

    /** The likes given in a space (spaces saved before likes were kept have none). */
    private fun liked(s: JSONObject): JSONArray = s.optJSONArray("liked") ?: JSONArray().also { s.put("liked", it) }

    /**
     * One message of a feed by its time and crc, or the like a like notification names by the same
     * (the quote arguments are not needed to find either).
     */
    fun osnFeedSearchHistory(id: Int, time: Long, crc: Long): ByteArray = synchronized(e) {
        val s = spaceOf(id) ?: return ByteArray(0)
        val records = liked(s)
        val p = find(s, time, crc) ?: (0 until records.length()).map { records.getJSONObject(it) }
            .firstOrNull { it.optLong("timestamp") == time && it.optLong("msg_crc") == crc } ?: return ByteArray(0)
        bytes(viewed(id, p).toString())
    }

    fun osnFeedSetLike(id: Int, time: Long, crc: Long, like: Boolean): Boolean {
        val note: Pair<String, JSONObject>? = synchronized(e) {
            val u = user() ?: return false
            val s = spaceOf(id) ?: return false
            val p = find(s, time, crc) ?: return false
            val likes = s.getJSONObject("likes")
            val k = key(time, crc)
            val who = likes.optJSONArray(k) ?: JSONArray().also { likes.put(k, it) }
            val had = (0 until who.length()).any { who.optString(it).equals(u.uid, true) }
            if (like == had) return true
            if (like) who.put(u.uid) else for (i in who.length() - 1 downTo 0) if (who.optString(i).equals(u.uid, true)) who.remove(i)
            // the like itself is kept as its liker's message (the like notification names it); unliking drops it
            val records = liked(s)
            val given = JSONObject().put("sender_uid", u.uid).put("timestamp", now()).put("msg_crc", crc)
                .put("greeting", DesoContacts.greetingOf(u.uid)).put("content", withQuote(JSONObject(), time, crc, bytes(p.optString("sender_uid"))))
            if (like) records.put(given) else for (i in records.length() - 1 downTo 0) records.getJSONObject(i).let { l ->
                val q = l.getJSONObject("content").getJSONObject("quote")
                if (l.optString("sender_uid").equals(u.uid, true) && q.optLong("timestamp") == time && q.optLong("msg_crc") == crc) records.remove(i)
            }
            publish(s)
            if (like && !p.optString("sender_uid").equals(u.uid, true)) {
                val kind = if (p.optJSONObject("content")?.optJSONObject("quote") == null) NOTE_LIKE_POST else NOTE_LIKE_COMMENT
                p.optString("sender_uid") to noteJson(s, u.uid, given, kind, p)
            } else null
        }
        note?.let { (to, n) -> notify(to, n) }
        return true
    }

    fun osnFeedGetLikeStatus(id: Int, time: Long, crc: Long): ByteArray = synchronized(e) {
        val u = user() ?: return ByteArray(0)
        val s = spaceOf(id) ?: return ByteArray(0)
        val who = s.getJSONObject("likes").optJSONArray(key(time, crc)) ?: JSONArray()
        val mine = (0 until who.length()).any { who.optString(it).equals(u.uid, true) }
        bytes(JSONObject().put("liked_by_me", mine).put("liked_total_count", who.length()).toString())
    }

    fun osnFeedSetFollow(id: Int, follow: Boolean): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        if (!s.optBoolean("feed") || s.optBoolean("dismissed")) return false
        if (follow) add(s, "followers", u.uid) else drop(s, "followers", u.uid)
        publish(s)
        true
    }

    fun osnFeedGetFollowState(id: Int): Boolean = synchronized(e) {
        val u = user() ?: return false
        val s = spaceOf(id) ?: return false
        has(s, "followers", u.uid)
    }

    /** A stored notification as the app's FeedNotificationData, with feed ids local to this device. */
    private fun noteOut(n: JSONObject): JSONObject {
        val o = JSONObject(n.toString())
        o.put("feed_id", e.chats.peerFor(n.optString("addr"))).remove("addr")
        o.optJSONObject("quote")?.let { q -> q.put("feed_id", e.chats.peerFor(q.optString("addr"))).remove("addr") }
        return o
    }

    /** Notifications between end and begin (ms, both included), newest first, at most max. */
    fun osnFeedListNotification(begin: Long, end: Long, max: Int): ByteArray = synchronized(e) {
        val u = user() ?: return bytes("[]")
        val notes = local(u).getJSONArray("notes")
        val out = ArrayList<JSONObject>()
        for (i in notes.length() - 1 downTo 0) {
            val n = notes.getJSONObject(i)
            val t = n.optLong("timestamp")
            if (t > begin || t < end) continue
            out.add(noteOut(n))
            if (max > 0 && out.size >= max) break
        }
        bytes(JSONArray(out).toString())
    }

    private fun noteIndex(u: DesoUser, id: Int, time: Long, crc: Long): Int {
        val addr = e.chats.uidOf(id) ?: return -1
        val notes = local(u).getJSONArray("notes")
        for (i in 0 until notes.length()) {
            val n = notes.getJSONObject(i)
            if (n.optString("addr") == addr && n.optLong("timestamp") == time && n.optLong("msg_crc") == crc) return i
        }
        return -1
    }

    fun osnFeedGetNotification(id: Int, time: Long, crc: Long): ByteArray = synchronized(e) {
        val u = user() ?: return ByteArray(0)
        val i = noteIndex(u, id, time, crc)
        if (i < 0) return ByteArray(0)
        bytes(noteOut(local(u).getJSONArray("notes").getJSONObject(i)).toString())
    }

    fun osnFeedDeleteNotification(id: Int, time: Long, crc: Long): Boolean = synchronized(e) {
        val u = user() ?: return false
        val i = noteIndex(u, id, time, crc)
        if (i < 0) return false
        local(u).getJSONArray("notes").remove(i)
        e.save()
        true
    }

    fun osnFeedCleanNotification(): Boolean = synchronized(e) {
        val u = user() ?: return false
        local(u).put("notes", JSONArray())
        e.save()
        true
    }

    fun osnFeedGetLink(id: Int): ByteArray = osnCommunityCreateLink(id)
}
