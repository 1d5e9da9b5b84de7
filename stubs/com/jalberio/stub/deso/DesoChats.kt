// Stand-in for the native deso-lib core: chats (history, send and delivery to the other account or to each member of a group or chat space, read marks, revoke).
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import java.util.zip.CRC32

/**
 * Each account of a device keeps its own chats in the engine's saved state ("chats:<uid>"):
 * the peers it knows (peer id -> uid; the entity id of a one-to-one chat is its peer id) and,
 * per entity, the messages as Message JSON, the last read time and the archived mark.
 * A sent message goes into the sender's history and, through [DesoSwarm], into the history of
 * every device holding the receiving account (each other member of a group or chat space), whose message receiver gets it.
 */
class DesoChats(private val e: DesoEngine) {
    companion object {
        /** Peer ids handed to other accounts start here (0 is the account itself, see DesoCodes). */
        const val FIRST_PEER = 100

        /** osnChatPopulateInfo type of the chat list (people); other types hold no chats here. */
        const val POPULATE_CHAT_LIST = 0

        /** Action of the message that tells the other side a message was revoked (quote = the revoked one). */
        const val ACTION_REVOKE = 40

        /** Content kinds kept by a media-filtered history. */
        private val MEDIA = listOf("photo_data", "hvs_file_data", "mlt_file_data", "audio_data")

        fun crcOf(vararg parts: Any?): Long {
            val c = CRC32()
            parts.forEach { c.update(bytes(it?.toString())) }
            return c.value
        }
    }

    private fun user(): DesoUser? = e.activeUser()

    /** The chats state of the logged-in account, made on first use. */
    private fun store(u: DesoUser): JSONObject {
        val key = "chats:" + u.uid
        return e.extra.optJSONObject(key) ?: JSONObject()
            .put("peers", JSONObject())
            .put("chats", JSONObject())
            .put("next_peer", FIRST_PEER)
            .also { e.extra.put(key, it) }
    }

    private fun peers(u: DesoUser): JSONObject = store(u).getJSONObject("peers")

    private fun chats(u: DesoUser): JSONObject = store(u).getJSONObject("chats")

    /** Peer id of an account for the logged-in one; a new id the first time it is seen. */
    fun peerFor(uid: String): Int = synchronized(e) {
        val u = user() ?: return -1
        if (uid.equals(u.uid, ignoreCase = true)) return DesoCodes.CONTACT_MYSELF
        val p = peers(u)
        for (k in p.keys()) if (p.optString(k).equals(uid, ignoreCase = true)) return k.toInt()
        val id = store(u).optInt("next_peer", FIRST_PEER)
        store(u).put("next_peer", id + 1)
        p.put(id.toString(), uid.lowercase())
        e.save()
        id
    }

    fun uidOf(peer: Int): String? = synchronized(e) {
        val u = user() ?: return null
        if (peer == DesoCodes.CONTACT_MYSELF) return u.uid
        peers(u).optString(peer.toString()).takeIf { it.isNotEmpty() }
    }

    /** Contact JSON (the app's Contact model) of a chat's person, group or space, as osnContactInfo gives it; null when unknown. */
    fun contactOf(peer: Int): JSONObject? = user()?.let { e.contacts.contactJson(it, peer) }

    private fun chat(u: DesoUser, entity: Int, create: Boolean): JSONObject? {
        val all = chats(u)
        all.optJSONObject(entity.toString())?.let { return it }
        if (!create) return null
        return JSONObject()
            .put("messages", JSONArray())
            .put("last_read", 0L)
            .put("archived", false)
            .also { all.put(entity.toString(), it) }
    }

    private fun messages(c: JSONObject): JSONArray = c.getJSONArray("messages")

    private fun unread(c: JSONObject): Long {
        val lastRead = c.optLong("last_read")
        val arr = messages(c)
        var n = 0L
        for (i in 0 until arr.length()) {
            val m = arr.getJSONObject(i)
            if (m.optInt("sender") != DesoCodes.CONTACT_MYSELF && m.optLong("timestamp") >= lastRead) n++
        }
        return n
    }

    /** Chat JSON (the app's Chat model): session numbers, last message and the peer's contact. */
    private fun chatJson(entity: Int, c: JSONObject): JSONObject {
        val arr = messages(c)
        val last = if (arr.length() > 0) arr.getJSONObject(arr.length() - 1) else null
        val lastTime = last?.optLong("timestamp") ?: 0L
        val o = JSONObject()
            .put("chat", entity)
            .put("order_time", lastTime)
            .put("last_time", lastTime)
            .put("unread_count", unread(c))
            .put("contact_info", contactOf(entity) ?: JSONObject().put("peer", entity).put("uid", "").put("name", ""))
        if (last != null) o.put("last_message", last)
        return o
    }

    fun osnChatGetEntityId(peerId: Int): Int = if (peerId < 0) -1 else peerId

    fun osnChatActive(entity: Int): Boolean = synchronized(e) {
        val u = user() ?: return false
        chat(u, entity, false) != null
    }

    fun osnChatSession(entity: Int): ByteArray = synchronized(e) {
        val u = user() ?: return ByteArray(0)
        val c = chat(u, entity, false) ?: return ByteArray(0)
        bytes(chatJson(entity, c).toString())
    }

    /** The chats of the list, newest first; archived ones and empty ones are left out. */
    fun osnChatPopulateInfo(type: Int): ByteArray = synchronized(e) {
        val u = user() ?: return bytes("[]")
        if (type != POPULATE_CHAT_LIST) return bytes("[]")
        val all = chats(u)
        val list = ArrayList<JSONObject>()
        for (k in all.keys()) {
            val c = all.getJSONObject(k)
            if (c.optBoolean("archived") || messages(c).length() == 0) continue
            list.add(chatJson(k.toInt(), c))
        }
        list.sortByDescending { it.optLong("order_time") }
        bytes(JSONArray(list).toString())
    }

    private fun newMessage(entity: Int, sender: Int, senderUid: String, app: Int, action: Int, time: Long, content: JSONObject): JSONObject =
        JSONObject()
            .put("chat", entity)
            .put("sender", sender)
            .put("timestamp", time)
            .put("msg_crc", crcOf(senderUid, time, content))
            .put("app", app)
            .put("action", action)
            .put("info", "")
            .put("greeting", "")
            .put("content", content)

    /** Strictly rising times per device, so a message is found again by its time and crc. */
    private var lastTime = 0L

    private fun now(): Long {
        val t = maxOf(System.currentTimeMillis(), lastTime + 1)
        lastTime = t
        return t
    }

    private fun quoteOf(time: Long, crc: Long, sender: ByteArray?): JSONObject? =
        if (time == 0L && crc == 0L) null
        else JSONObject().put("sender_uid", utf8(sender)).put("timestamp", time).put("msg_crc", crc)

    /** Sends content to each entity; the count of entities it reached, -1 for none. */
    internal fun send(entities: IntArray, app: Int, action: Int, content: JSONObject): Int {
        var sent = 0
        for (entity in entities) {
            val delivered = synchronized(e) {
                val u = user() ?: return -1
                if (entity < 0) return@synchronized null
                // the sender's greeting goes with it, so members of a space see who wrote it
                val msg = newMessage(entity, DesoCodes.CONTACT_MYSELF, u.uid, app, action, now(), content)
                    .put("greeting", DesoContacts.greetingOf(u.uid))
                messages(chat(u, entity, true)!!).put(msg)
                e.save()
                sent++
                // the sending device hears of its own message too, as the chat screen shows it from the flow
                e.deliver(entity, msg)
                uidOf(entity)?.let { Triple(u.uid, it, msg) }
            } ?: continue
            val (from, to, msg) = delivered
            sendOut(from, to, msg)
        }
        return if (sent > 0) sent else -1
    }

    /** Hands a message to the devices of [to]; a group's or chat space's message to those of each other member. */
    private fun sendOut(from: String, to: String, msg: JSONObject) {
        val members = e.contacts.membersOf(to)
            ?: DesoSpaces.spaces[to]?.optJSONArray("members")?.let { a -> (0 until a.length()).map { a.optString(it) } }
        for (member in members ?: listOf(to)) if (member != from) {
            for (device in DesoSwarm.devicesOf(member)) if (device !== e) device.chats.receive(from, member, msg, if (members == null) from else to)
        }
    }

    /** A message from account [fromUid] reaches the account [toUid] held on this device, in the chat with [chatUid] (the sender, a group or a space). */
    fun receive(fromUid: String, toUid: String, sent: JSONObject, chatUid: String = fromUid) {
        val msg: JSONObject
        synchronized(e) {
            val u = e.users.firstOrNull { it.uid == toUid } ?: return
            // the chats of another account than the logged-in one are kept too, but only the
            // logged-in one hears of them
            val saved = e.active
            e.active = e.users.indexOf(u)
            try {
                val peer = peerFor(chatUid)
                msg = JSONObject(sent.toString()).put("chat", peer).put("sender", peerFor(fromUid))
                if (msg.optInt("action") == ACTION_REVOKE) removeQuoted(u, peer, msg.optJSONObject("content"))
                else messages(chat(u, peer, true)!!.put("archived", false)).put(msg)
                e.save()
            } finally {
                e.active = saved
            }
            if (e.activeUser() !== u) return
        }
        e.deliver(msg.optInt("chat"), msg)
    }

    private fun removeQuoted(u: DesoUser, entity: Int, content: JSONObject?) {
        val q = content?.optJSONObject("quote") ?: return
        val c = chat(u, entity, false) ?: return
        remove(c) { it.optLong("timestamp") == q.optLong("timestamp") && it.optLong("msg_crc") == q.optLong("msg_crc") }
    }

    private fun remove(c: JSONObject, match: (JSONObject) -> Boolean): Boolean {
        val arr = messages(c)
        var removed = false
        for (i in arr.length() - 1 downTo 0) if (match(arr.getJSONObject(i))) {
            arr.remove(i)
            removed = true
        }
        return removed
    }

    private fun withTtl(content: JSONObject, countdown: Int): JSONObject =
        if (countdown > 0) content.put("countdown", countdown) else content

    fun osnChatSendText(entities: IntArray, app: Int, action: Int, ttl: Int, text: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val s = utf8(text)
        if (s.isEmpty()) return -1
        val content = JSONObject().put("text_data", s)
        quoteOf(qTime, qCrc, qSender)?.let { content.put("quote", it) }
        return send(entities, app, action, withTtl(content, countdown))
    }

    fun osnChatSendHyperLink(entities: IntArray, app: Int, action: Int, ttl: Int, text: ByteArray?, link: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val content = JSONObject().put("hyperlink_data", JSONObject().put("link", utf8(link)).put("text", utf8(text)))
        quoteOf(qTime, qCrc, qSender)?.let { content.put("quote", it) }
        return send(entities, app, action, withTtl(content, countdown))
    }

    /** A complex message (sticker, link preview, payment, ...): its JSON, the tiny blob as Base64, and the offloads of its objects. */
    fun osnChatSendComplex(entities: IntArray, app: Int, action: Int, ttl: Int, json: ByteArray?, blob: ByteArray?, countdown: Int, qTime: Long, qCrc: Long, qSender: ByteArray?, offloads: JSONArray? = null): Int {
        val data = JSONObject().put("json", utf8(json))
        if (blob != null && blob.isNotEmpty()) data.put("blob", java.util.Base64.getEncoder().encodeToString(blob))
        val content = JSONObject().put("complex_data", data)
        if (offloads != null && offloads.length() > 0) content.put("offloads", offloads)
        quoteOf(qTime, qCrc, qSender)?.let { content.put("quote", it) }
        return send(entities, app, action, withTtl(content, countdown))
    }

    /** Revokes one's own message: gone from this history and, by a revoke message, from the other side's. */
    fun osnChatSendRevoke(entity: Int, app: Int, ttl: Int, qTime: Long, qCrc: Long, qSender: ByteArray?): Int {
        val quote = quoteOf(qTime, qCrc, qSender) ?: return -1
        val found = synchronized(e) {
            val u = user() ?: return -1
            val c = chat(u, entity, false) ?: return -1
            remove(c) { it.optInt("sender") == DesoCodes.CONTACT_MYSELF && it.optLong("timestamp") == qTime && it.optLong("msg_crc") == qCrc }
                .also { if (it) e.save() }
        }
        if (!found) return -1
        val to = uidOf(entity) ?: return 0
        val from = user()?.uid ?: return -1
        val msg = newMessage(entity, DesoCodes.CONTACT_MYSELF, from, app, ACTION_REVOKE, now(), JSONObject().put("quote", quote))
        sendOut(from, to, msg)
        return 0
    }

    /**
     * A message of the nearby chat that the mesh library hands on (msg_id, content, outgoing): kept in the nearby chat
     * (entity ALRITIX_PEER_ID, whose other members speak as that entity) under its mesh id as crc, and delivered;
     * 0 when kept, -1 for a copy already kept or no account.
     */
    fun osnAlritixOnMessage(json: ByteArray?): Int {
        val m = JSONObject(utf8(json))
        val entity = Peers.AppConstants.ALRITIX_PEER_ID
        val msg = synchronized(e) {
            val u = user() ?: return -1
            val arr = messages(chat(u, entity, true)!!)
            val crc = m.optLong("msg_id")
            if ((0 until arr.length()).any { arr.getJSONObject(it).optLong("msg_crc") == crc }) return -1
            val sender = if (m.optBoolean("outgoing")) DesoCodes.CONTACT_MYSELF else entity
            newMessage(entity, sender, "", 0, 0, now(), JSONObject().put("text_data", m.optString("content")))
                .put("msg_crc", crc).also { arr.put(it); e.save() }
        }
        e.deliver(entity, msg)
        return 0
    }

    /** Puts a text into a chat without sending it (welcome texts of the service chat). */
    fun osnChatInsertText(entity: Int, sender: Int, app: Int, action: Int, text: ByteArray?, time: Long): Boolean = synchronized(e) {
        val u = user() ?: return false
        if (entity < 0) return false
        val senderUid = uidOf(sender) ?: sender.toString()
        val msg = newMessage(entity, sender, senderUid, app, action, time, JSONObject().put("text_data", utf8(text)))
        val arr = messages(chat(u, entity, true)!!)
        var at = arr.length()
        while (at > 0 && arr.getJSONObject(at - 1).optLong("timestamp") > time) at--
        val rest = (at until arr.length()).map { arr.getJSONObject(it) }
        for (i in arr.length() - 1 downTo at) arr.remove(i)
        arr.put(msg)
        rest.forEach { arr.put(it) }
        e.save()
        true
    }

    /** Messages with end <= time <= begin (either order), the newest [max] of them, oldest first. */
    fun osnChatGetHistory(entity: Int, begin: Long, end: Long, max: Int, mediaFilter: Boolean): ByteArray = synchronized(e) {
        val u = user() ?: return bytes("[]")
        val c = chat(u, entity, false) ?: return bytes("[]")
        val lo = minOf(begin, end)
        val hi = maxOf(begin, end)
        val arr = messages(c)
        val picked = ArrayList<JSONObject>()
        for (i in arr.length() - 1 downTo 0) {
            val m = arr.getJSONObject(i)
            val t = m.optLong("timestamp")
            if (t < lo || t > hi) continue
            if (mediaFilter && MEDIA.none { m.optJSONObject("content")?.has(it) == true }) continue
            picked.add(m)
            if (max in 1..picked.size) break
        }
        picked.reverse()
        bytes(JSONArray(picked).toString())
    }

    fun osnChatSearchHistory(entity: Int, time: Long, sender: Int, crc: Long): ByteArray = synchronized(e) {
        val u = user() ?: return ByteArray(0)
        val arr = chat(u, entity, false)?.let { messages(it) } ?: return ByteArray(0)
        for (i in 0 until arr.length()) {
            val m = arr.getJSONObject(i)
            if (m.optLong("timestamp") == time && m.optLong("msg_crc") == crc && (sender < 0 || m.optInt("sender") == sender)) return bytes(m.toString())
        }
        ByteArray(0)
    }

    fun osnChatSearchHistoryByAddress(entity: Int, time: Long, senderUid: ByteArray?, crc: Long): ByteArray {
        val uid = utf8(senderUid)
        val sender = if (uid.isEmpty()) -1 else synchronized(e) { if (user() == null) -1 else peerFor(uid) }
        return osnChatSearchHistory(entity, time, sender, crc)
    }

    fun osnChatGetUnreadCount(entity: Int): Int = synchronized(e) {
        val u = user() ?: return 0
        chat(u, entity, false)?.let { unread(it).toInt() } ?: 0
    }

    /** Messages before [time] count as read; a message at [time] or later is unread, so the last message's time marks the chat unread again. */
    fun osnChatSetLastReadTime(entity: Int, time: Long): Int = synchronized(e) {
        val u = user() ?: return -1
        val c = chat(u, entity, false) ?: return -1
        c.put("last_read", time)
        e.save()
        unread(c).toInt()
    }

    fun osnChatRemoveHistory(entity: Int, time: Long, sender: Int, crc: Long): Boolean = synchronized(e) {
        val u = user() ?: return false
        val c = chat(u, entity, false) ?: return false
        remove(c) { it.optLong("timestamp") == time && it.optInt("sender") == sender && it.optLong("msg_crc") == crc }
            .also { if (it) e.save() }
    }

    /** Removes the messages with begin <= time <= end (either order). */
    fun osnChatClearHistory(entity: Int, begin: Long, end: Long): Boolean = synchronized(e) {
        val u = user() ?: return false
        val c = chat(u, entity, false) ?: return false
        val lo = minOf(begin, end)
        val hi = maxOf(begin, end)
        remove(c) { it.optLong("timestamp") in lo..hi }
        e.save()
        true
    }

    fun osnChatNukeHistory(entity: Int): Boolean = synchronized(e) {
        val u = user() ?: return false
        val removed = chats(u).remove(entity.toString()) != null
        if (removed) e.save()
        removed
    }

    /** Hides the chat from the list until a new message comes. */
    fun osnChatArchiveHistory(entity: Int): Boolean = synchronized(e) {
        val u = user() ?: return false
        val c = chat(u, entity, false) ?: return false
        c.put("archived", true)
        e.save()
        true
    }

    /** Sends a copy of one message of chat [from] (or a post of feed [from]) to each entity. */
    fun osnChatForward(from: Int, time: Long, crc: Long, entities: IntArray, countdown: Int): Boolean {
        val m = synchronized(e) {
            val u = user() ?: return false
            val arr = chat(u, from, false)?.let { messages(it) } ?: JSONArray()
            (0 until arr.length()).map { arr.getJSONObject(it) }
                .firstOrNull { it.optLong("timestamp") == time && it.optLong("msg_crc") == crc }
        } ?: e.community.forwarded(from, time, crc) ?: return false
        val content = JSONObject(m.optJSONObject("content")?.toString() ?: "{}")
        content.remove("quote")
        content.remove("countdown")
        return send(entities, m.optInt("app"), m.optInt("action"), withTtl(content, countdown)) > 0
    }
}
