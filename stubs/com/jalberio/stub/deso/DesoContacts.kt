// Stand-in for the native deso-lib core: contacts, contact requests (greetings), user links, block list and small groups.
package com.jalberio.stub.deso

import com.jalberio.sdk.deso.OsnReceiver
import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import osn.Gender
import java.util.Base64

/**
 * Each account keeps, in the engine's saved state ("contacts:<uid>"):
 * - "people": uid -> {rel (relationship bits), display_name, flags {key: bool}, silent, data {key: base64}, display_avatar}
 * - "greetings": requests received: {greeting, uid, name, hello, time, read}
 * - "groups": group uid -> {name, owner, members [uids], profile {...}, lost}: a group the account left, was removed
 *   from or saw dissolved stays as it last knew it, with "lost" its LEFT, REMOVED or DISSOLVED bit, until it is removed
 * - "blocked": uids
 * Peer ids are the ones [DesoChats.peerFor] hands out, so a contact's peer id is its chat's entity id.
 * A request, an accept, a removal and a group change reach the other account through [DesoSwarm]:
 * every device (engine of this process) holding that account gets the change.
 */
class DesoContacts(private val e: DesoEngine) {
    companion object {
        // relationship bits (the app's NetworkStatus)
        const val REL_CONTACT = 1
        const val REL_NEW_CONTACT = 2
        const val REL_FOLLOWING = 4
        const val REL_JOINED = 8
        const val REL_LEFT = 16
        const val REL_REMOVED = 32
        const val REL_DISSOLVED = 64
        const val REL_GROUP_OWNER = 256

        // osnContactPopulateInfo types (the app's CommunityTypeIds)
        const val LIST_CONTACTS = 1
        const val LIST_GROUPS = 2
        const val LIST_WITH_SECRET_GROUP = 3
        const val LIST_WITHOUT_SECRET_GROUP = 4
        const val LIST_SPACE = 6

        /** A feed space's gender in its contact JSON ([DesoCommunity]); the app's CommunityFlag ADMIN, BANNED, FREELY_EDIT. */
        private const val GENDER_FEED_SPACE = Gender.FEMALE
        private const val FLAG_ADMIN = 1
        private const val FLAG_BANNED = 4
        private const val FLAG_FREELY_EDIT = 8

        /** The view a contact is hidden from in normal mode (the app's SocialViewType.NORMAL). */
        const val VIEW_NORMAL = 0

        private const val GREETING_LINK = "[[wire.greeting::"
        private const val LINK_END = "]]"
        private val UID = Regex("^[0-9a-z]{52}$")

        fun greetingOf(uid: String): String = Base64.getEncoder().encodeToString(bytes(uid.lowercase()))

        fun uidOfGreeting(greeting: String): String? = try {
            utf8(Base64.getDecoder().decode(greeting.trim())).takeIf { UID.matches(it) }
        } catch (_: IllegalArgumentException) {
            null
        }

        /** The link of an account: "[[wire.greeting::<uid>:<expiry in epoch seconds, 0 = none>]]". */
        fun linkOf(uid: String, expires: Long): String = "$GREETING_LINK$uid:$expires$LINK_END"

        /** (uid, expiry) of a link this core made, of a user link "[[wire:u:<uid>]]", of a greeting or of a bare uid; null when malformed. */
        fun parseLink(link: String): Pair<String, Long>? {
            val t = link.trim()
            if (t.startsWith(GREETING_LINK) && t.endsWith(LINK_END)) {
                val parts = t.substring(GREETING_LINK.length, t.length - LINK_END.length).split(':')
                if (parts.size != 2) return null
                val uid = parts[0].lowercase()
                val exp = parts[1].toLongOrNull() ?: return null
                return if (UID.matches(uid)) uid to exp else null
            }
            val p = DesoLinks.parse(t)
            if (p != null) return if (p.first == "u" && UID.matches(p.second.lowercase())) p.second.lowercase() to 0L else null
            uidOfGreeting(t)?.let { return it to 0L }
            return if (UID.matches(t.lowercase())) t.lowercase() to 0L else null
        }
    }

    private fun self(): DesoUser? = synchronized(e) { e.activeUser() }

    // ---- state ----

    private fun store(uid: String): JSONObject {
        val key = "contacts:$uid"
        return e.extra.optJSONObject(key) ?: JSONObject()
            .put("people", JSONObject())
            .put("greetings", JSONArray())
            .put("groups", JSONObject())
            .put("blocked", JSONArray())
            .also { e.extra.put(key, it) }
    }

    private fun people(uid: String) = store(uid).getJSONObject("people")
    private fun greetings(uid: String) = store(uid).getJSONArray("greetings")
    private fun groups(uid: String) = store(uid).getJSONObject("groups")
    private fun blocked(uid: String) = store(uid).getJSONArray("blocked")

    private fun person(owner: String, uid: String, create: Boolean): JSONObject? {
        val p = people(owner)
        p.optJSONObject(uid)?.let { return it }
        if (!create) return null
        return JSONObject().put("rel", 0).also { p.put(uid, it) }
    }

    private fun isBlocked(owner: String, uid: String): Boolean {
        val b = blocked(owner)
        return (0 until b.length()).any { b.optString(it) == uid }
    }

    private fun uidOfPeer(peer: Int): String? = e.chats.uidOf(peer)

    private fun nameOf(uid: String): String = DesoSwarm.lookup(uid)?.name ?: ""

    /** Runs [work] on the state of account [uid] on every device holding it; events go out where it is logged in. */
    private fun onAccount(uid: String, work: (DesoEngine, DesoContacts) -> Unit) {
        for (device in DesoSwarm.devicesOf(uid)) {
            synchronized(device) {
                val idx = device.users.indexOfFirst { it.uid == uid }
                if (idx < 0) return@synchronized
                val saved = device.active
                device.active = idx
                try {
                    work(device, device.contacts)
                } finally {
                    device.active = saved
                }
                device.save()
            }
        }
    }

    private fun loggedIn(device: DesoEngine, uid: String) = device.activeUser()?.uid == uid

    // ---- contact JSON ----

    private fun personJson(owner: String, uid: String): JSONObject {
        val peer = e.chats.peerFor(uid)
        val p = person(owner, uid, false)
        val o = JSONObject()
            .put("peer", peer)
            .put("uid", uid)
            .put("name", nameOf(uid).ifEmpty { p?.optString("name") ?: "" })
            .put("relationship", p?.optInt("rel") ?: 0)
            .put("flag", 0)
        p?.optString("display_name")?.takeIf { it.isNotEmpty() }?.let { o.put("display_name", it) }
        profileOf(uid)?.let { pr ->
            // A person's profile gender (1 male, 2 female) is apart from a space's [Gender].
            if (pr.has("gender")) o.put("gender", pr.optInt("gender"))
            if (pr.has("gender")) genderName(pr.optInt("gender")).takeIf { it.isNotEmpty() }?.let { o.put("gender_local", it) }
            if (pr.has("location")) o.put("location", pr.optInt("location"))
            if (pr.has("flag")) o.put("flag", pr.optInt("flag"))
        }
        return o
    }

    private fun groupJson(owner: String, guid: String, g: JSONObject): JSONObject {
        val members = g.getJSONArray("members")
        val o = JSONObject()
            .put("peer", e.chats.peerFor(guid))
            .put("uid", guid)
            .put("name", g.optString("name"))
            .put("group_size", members.length())
            .put("relationship", g.optInt("lost").takeIf { it != 0 } ?: if (g.optString("owner") == owner) REL_GROUP_OWNER else REL_JOINED)
            .put("flag", 0)
        return o
    }

    private fun profileOf(uid: String): JSONObject? {
        val u = DesoSwarm.lookup(uid) ?: return null
        return if (u.profile.isEmpty()) JSONObject() else JSONObject(u.profile)
    }

    /** Contact JSON (the app's Contact model) of the logged-in account itself. */
    private fun selfContact(user: DesoUser): JSONObject = JSONObject()
        .put("peer", DesoCodes.CONTACT_MYSELF)
        .put("uid", user.uid)
        .put("name", user.name)
        .put("flag", 0)

    /** ProfileData JSON: what the account last set, with its uid and peer. */
    private fun selfProfile(user: DesoUser): JSONObject {
        val o = if (user.profile.isEmpty()) JSONObject() else JSONObject(user.profile)
        return o.put("name", user.name).put("uid", user.uid).put("peer", DesoCodes.CONTACT_MYSELF)
    }

    internal fun contactJson(user: DesoUser, peerId: Int): JSONObject? {
        if (peerId == DesoCodes.CONTACT_MYSELF) return selfContact(user)
        e.community.contactOf(peerId)?.let { return it }
        val uid = uidOfPeer(peerId) ?: return null
        groups(user.uid).optJSONObject(uid)?.let { return groupJson(user.uid, uid, it) }
        return personJson(user.uid, uid)
    }

    fun osnContactInfo(peerId: Int): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        contactJson(user, peerId)?.let { bytes(it.toString()) } ?: ByteArray(0)
    }

    fun osnContactInfoByAddress(address: ByteArray): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        val uid = utf8(address).trim().lowercase()
        if (uid.equals(user.uid, ignoreCase = true)) return bytes(selfContact(user).toString())
        if (!UID.matches(uid) || (person(user.uid, uid, false) == null && DesoSwarm.lookup(uid) == null)) return ByteArray(0)
        bytes(personJson(user.uid, uid).toString())
    }

    fun osnContactProfile(peerId: Int, receiver: OsnReceiver): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        if (peerId == DesoCodes.CONTACT_MYSELF) return bytes(selfProfile(user).toString())
        e.community.contactOf(peerId)?.let { return bytes(it.toString()) }
        val uid = uidOfPeer(peerId) ?: return ByteArray(0)
        val g = groups(user.uid).optJSONObject(uid)
        if (g != null) return bytes(JSONObject(g.optJSONObject("profile")?.toString() ?: "{}")
            .put("name", g.optString("name")).put("uid", uid).put("peer", peerId).toString())
        val pr = profileOf(uid) ?: JSONObject()
        bytes(pr.put("name", nameOf(uid)).put("uid", uid).put("peer", peerId).toString())
    }

    fun osnContactAvatar(peerId: Int, receiver: OsnReceiver): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        if (peerId == DesoCodes.CONTACT_MYSELF) return user.avatar.copyOf()
        e.community.avatarOf(peerId)?.let { return it }
        val uid = uidOfPeer(peerId) ?: return ByteArray(0)
        avatarOf(uid)
    }

    /** A person's or group's picture; without one, the picture the core makes from the uid, as for the account's own. */
    private fun avatarOf(uid: String): ByteArray =
        DesoSwarm.lookup(uid)?.avatar?.takeIf { it.isNotEmpty() }?.copyOf() ?: e.accounts.defaultAvatar(uid)

    fun osnContactOpenAddress(peerId: Int): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        if (peerId == DesoCodes.CONTACT_MYSELF) return bytes(user.uid)
        bytes(uidOfPeer(peerId) ?: "")
    }

    /**
     * Contacts and groups of one list, A-Z by name; contacts hidden from normal mode show in master mode only.
     * The CONTACTS list (the feed composer's circle) holds the feed spaces the account may post to (its own, or freely
     * editable ones it is not banned from, as [DesoCommunity.post] takes them); the Space list its feed spaces, each
     * relationship carrying the account's admin flag.
     */
    fun osnContactPopulateInfo(type: Int): ByteArray = synchronized(e) {
        val user = self() ?: return bytes("[]")
        val out = ArrayList<JSONObject>()
        val master = e.extra.optBoolean("master_mode")
        if (type == LIST_CONTACTS || type == LIST_SPACE) {
            val yours = JSONArray(utf8(e.community.populate()))
            for (i in 0 until yours.length()) {
                val c = yours.getJSONObject(i).getJSONObject("contact_info")
                if (c.optInt("gender") != GENDER_FEED_SPACE) continue
                val flag = { f: Int -> e.community.osnCommunityGetFlag(c.getInt("peer"), f) }
                if (type == LIST_CONTACTS && (flag(FLAG_ADMIN) == 0 && flag(FLAG_FREELY_EDIT) == 0 || flag(FLAG_BANNED) != 0)) continue
                if (type == LIST_SPACE) c.put("relationship", c.optInt("relationship") or flag(FLAG_ADMIN))
                out.add(c)
            }
        }
        if (type == LIST_WITH_SECRET_GROUP || type == LIST_WITHOUT_SECRET_GROUP) {
            val p = people(user.uid)
            for (uid in p.keys()) {
                val rel = p.getJSONObject(uid).optInt("rel")
                if (rel and (REL_CONTACT or REL_NEW_CONTACT or REL_FOLLOWING) == 0) continue
                val o = personJson(user.uid, uid)
                if (!master && !osnSocialViewHas(VIEW_NORMAL, o.getInt("peer"))) continue
                out.add(o)
            }
        }
        if (type == LIST_GROUPS || type == LIST_WITH_SECRET_GROUP || type == LIST_WITHOUT_SECRET_GROUP) {
            val g = groups(user.uid)
            for (guid in g.keys()) out.add(groupJson(user.uid, guid, g.getJSONObject(guid)))
        }
        out.sortBy { it.optString("display_name", it.optString("name")).lowercase() }
        bytes(JSONArray(out).toString())
    }

    // ---- links and greetings ----

    fun osnUserCreateLink(ttl: Int): ByteArray = synchronized(e) {
        val user = e.activeUser() ?: return ByteArray(0)
        val expires = if (ttl > 0) System.currentTimeMillis() / 1000 + ttl else 0L
        bytes(linkOf(user.uid, expires))
    }

    /** (uid, expiry) of a link that is well formed, not expired and names a known account. */
    private fun target(link: String): String? {
        val (uid, exp) = parseLink(link) ?: return null
        if (exp > 0 && exp < System.currentTimeMillis() / 1000) return null
        if (DesoSwarm.lookup(uid) == null) return null
        return uid
    }

    fun osnGreetingByLink(link: ByteArray): ByteArray {
        val (uid, exp) = parseLink(utf8(link)) ?: return ByteArray(0)
        return bytes(JSONObject().put("greeting", greetingOf(uid)).put("expiration_time", if (exp > 0) exp * 1000 else Long.MAX_VALUE).toString())
    }

    fun osnGreetingByUID(uid: ByteArray): ByteArray {
        val u = utf8(uid).trim().lowercase()
        if (!UID.matches(u)) return ByteArray(0)
        return bytes(JSONObject().put("greeting", greetingOf(u)).put("expiration_time", Long.MAX_VALUE).toString())
    }

    fun osnContactGetByLink(link: ByteArray): Int = synchronized(e) {
        val user = self() ?: return -1
        val uid = parseLink(utf8(link))?.first ?: return -1
        if (uid == user.uid) return DesoCodes.CONTACT_MYSELF
        if ((person(user.uid, uid, false)?.optInt("rel") ?: 0) == 0) return -1
        e.chats.peerFor(uid)
    }

    /**
     * ProfileData JSON of the account a link names, with peer_info when it is already known here and
     * "expired", the link's end in epoch milliseconds (Long.MAX_VALUE for a link without one).
     */
    fun osnContactLinkIntro(link: ByteArray): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        val (uid, exp) = parseLink(utf8(link)) ?: return ByteArray(0)
        if (DesoSwarm.lookup(uid) == null) return ByteArray(0)
        bytes(introJson(user, uid).put("expired", if (exp > 0) exp * 1000 else Long.MAX_VALUE).toString())
    }

    fun osnContactGreetingIntro(greeting: ByteArray): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        val uid = uidOfGreeting(utf8(greeting)) ?: return ByteArray(0)
        bytes(introJson(user, uid).toString())
    }

    private fun introJson(user: DesoUser, uid: String): JSONObject {
        val pr = profileOf(uid) ?: JSONObject()
        val entry = lastGreetingFrom(user.uid, uid)
        val name = nameOf(uid).ifEmpty { entry?.optString("name") ?: "" }
        val o = JSONObject(pr.toString()).put("uid", uid).put("name", name).put("peer", -1)
        val p = person(user.uid, uid, false)
        if (uid == user.uid || (p != null && p.optInt("rel") != 0)) {
            val c = if (uid == user.uid) selfContact(user) else personJson(user.uid, uid)
            o.put("peer", c.getInt("peer"))
            o.put("peer_info", c)
        } else if (DesoSwarm.lookup(uid) != null) {
            // a known account that is no contact yet (the sender of a request): its name and relationship, no peer
            o.put("peer_info", JSONObject().put("peer", -1).put("uid", uid).put("name", name).put("relationship", p?.optInt("rel") ?: 0))
        }
        return o
    }

    fun osnContactGetByGreeting(greeting: ByteArray): Int = synchronized(e) {
        val user = self() ?: return -1
        val uid = uidOfGreeting(utf8(greeting)) ?: return -1
        if (uid == user.uid) return DesoCodes.CONTACT_MYSELF
        if ((person(user.uid, uid, false)?.optInt("rel") ?: 0) == 0) return -1
        e.chats.peerFor(uid)
    }

    fun osnContactGreetingAvatar(greeting: ByteArray): ByteArray {
        val uid = uidOfGreeting(utf8(greeting)) ?: return ByteArray(0)
        return avatarOf(uid)
    }

    fun osnContactLinkAvatar(link: ByteArray): ByteArray {
        val uid = parseLink(utf8(link))?.first ?: return ByteArray(0)
        return avatarOf(uid)
    }

    /** Sends a contact request with a note to the account of the link; its peer id, or -1 (bad, expired or unknown link, own link, blocked). */
    fun osnContactAddByLink(link: ByteArray?, hello: ByteArray?): Int {
        val me = self() ?: return -1
        val uid = target(utf8(link)) ?: return -1
        return request(me, uid, utf8(hello))
    }

    /** A request to a fellow member of a group. */
    fun osnContactAddByInGroup(peerId: Int, groupId: Int, hello: ByteArray?): Boolean {
        val me = self() ?: return false
        val uid = synchronized(e) { uidOfPeer(peerId) } ?: return false
        return request(me, uid, utf8(hello)) > 0
    }

    private fun request(me: DesoUser, uid: String, hello: String): Int {
        if (uid == me.uid) return -1
        val peer: Int
        val mutual: Boolean
        synchronized(e) {
            if (isBlocked(me.uid, uid)) return -1
            peer = e.chats.peerFor(uid)
            val p = person(me.uid, uid, true)!!
            // a request to someone who asked first is an accept
            mutual = lastGreetingFrom(me.uid, uid) != null || p.optInt("rel") and REL_CONTACT != 0
            p.put("rel", if (mutual) REL_CONTACT else p.optInt("rel") or REL_FOLLOWING)
            e.save()
        }
        val time = System.currentTimeMillis()
        onAccount(uid) { device, c ->
            if (c.isBlocked(uid, me.uid)) return@onAccount
            val theirs = c.person(uid, me.uid, mutual)
            if (mutual) theirs!!.put("rel", REL_CONTACT)
            if (!mutual || theirs?.optInt("rel") == 0) {
                val g = JSONObject().put("greeting", greetingOf(me.uid)).put("uid", me.uid).put("name", me.name)
                    .put("hello", hello).put("time", time).put("read", false)
                c.greetings(uid).put(g)
                if (loggedIn(device, uid)) device.deliver(DesoCodes.CONTACT_ANONYMOUS, c.greetingMessage(g))
            }
            if (mutual && loggedIn(device, uid)) {
                device.emit(DesoCodes.EVENT_CONTACT_ADDED, JSONObject().put("peer", device.chats.peerFor(me.uid)))
            }
        }
        e.emit(DesoCodes.EVENT_CONTACT_ADDED, JSONObject().put("peer", peer))
        return peer
    }

    /** Accepts the request of a greeting: both accounts become contacts. Its peer id, or -1. */
    fun osnContactAddByGreeting(name: ByteArray?, time: Long, greeting: ByteArray): Int {
        val me = self() ?: return -1
        val uid = uidOfGreeting(utf8(greeting)) ?: return -1
        if (uid == me.uid) return -1
        val peer = synchronized(e) {
            if (lastGreetingFrom(me.uid, uid) == null && DesoSwarm.lookup(uid) == null) return -1
            val p = person(me.uid, uid, true)!!
            p.put("rel", REL_CONTACT)
            val n = utf8(name)
            if (n.isNotEmpty() && n != nameOf(uid)) p.put("name", n)
            markRead(me.uid, uid)
            e.save()
            e.chats.peerFor(uid)
        }
        onAccount(uid) { device, c ->
            c.person(uid, me.uid, true)!!.put("rel", REL_CONTACT)
            if (loggedIn(device, uid)) {
                device.emit(DesoCodes.EVENT_CONTACT_ADDED, JSONObject().put("peer", device.chats.peerFor(me.uid)))
            }
        }
        e.emit(DesoCodes.EVENT_CONTACT_ADDED, JSONObject().put("peer", peer))
        return peer
    }

    fun osnContactAddInCommunity(communityId: Int, greeting: ByteArray?, hello: ByteArray?): Int = -1

    private fun lastGreetingFrom(owner: String, uid: String): JSONObject? {
        val g = greetings(owner)
        for (i in g.length() - 1 downTo 0) if (g.getJSONObject(i).optString("uid") == uid) return g.getJSONObject(i)
        return null
    }

    private fun markRead(owner: String, uid: String) {
        val g = greetings(owner)
        for (i in 0 until g.length()) if (g.getJSONObject(i).optString("uid") == uid) g.getJSONObject(i).put("read", true)
    }

    /** Message JSON (the app's Message model) of one request: chat and sender anonymous, the note as text. */
    private fun greetingMessage(g: JSONObject): JSONObject {
        val time = g.optLong("time")
        return JSONObject()
            .put("chat", DesoCodes.CONTACT_ANONYMOUS)
            .put("sender", DesoCodes.CONTACT_ANONYMOUS)
            .put("timestamp", time)
            .put("msg_crc", DesoChats.crcOf(g.optString("uid"), time, g.optString("hello")))
            .put("info", g.optString("name"))
            .put("greeting", g.optString("greeting"))
            .put("app", 0)
            .put("action", 0)
            .put("content", JSONObject().put("text_data", g.optString("hello")))
    }

    /** The request inbox for osnChatGetHistory of the anonymous entity: the newest request of each account, newest first. */
    fun greetingInbox(beginTime: Long, endTime: Long, maxNum: Int): ByteArray = synchronized(e) {
        val user = self() ?: return bytes("[]")
        val g = greetings(user.uid)
        val seen = HashSet<String>()
        val out = JSONArray()
        for (i in g.length() - 1 downTo 0) {
            val o = g.getJSONObject(i)
            val t = o.optLong("time")
            if (t > beginTime || t < endTime || !seen.add(o.optString("uid"))) continue
            out.put(greetingMessage(o))
            if (maxNum > 0 && out.length() >= maxNum) break
        }
        bytes(out.toString())
    }

    /** Every request of the account a greeting names, oldest first. */
    fun osnChatGetGreetingHistory(greeting: ByteArray): ByteArray = synchronized(e) {
        val user = self() ?: return bytes("[]")
        val uid = uidOfGreeting(utf8(greeting)) ?: return bytes("[]")
        val g = greetings(user.uid)
        val out = JSONArray()
        for (i in 0 until g.length()) if (g.getJSONObject(i).optString("uid") == uid) out.put(greetingMessage(g.getJSONObject(i)))
        markRead(user.uid, uid)
        e.save()
        bytes(out.toString())
    }

    fun osnChatNukeGreetingHistory(greeting: ByteArray): Boolean = synchronized(e) {
        val user = self() ?: return false
        val uid = uidOfGreeting(utf8(greeting)) ?: return false
        val g = greetings(user.uid)
        var removed = false
        for (i in g.length() - 1 downTo 0) if (g.getJSONObject(i).optString("uid") == uid) {
            g.remove(i)
            removed = true
        }
        if (removed) e.save()
        removed
    }

    fun osnChatGetUnreadGreetingCount(): Int = synchronized(e) {
        val user = self() ?: return 0
        val g = greetings(user.uid)
        (0 until g.length()).map { g.getJSONObject(it) }.filter { !it.optBoolean("read") }.map { it.optString("uid") }.toSet().size
    }

    // ---- one contact's settings ----

    private fun <T> onPerson(peerId: Int, none: T, work: (JSONObject) -> T): T = synchronized(e) {
        val user = self() ?: return none
        val uid = uidOfPeer(peerId) ?: return none
        val p = if (groups(user.uid).has(uid)) groups(user.uid).getJSONObject(uid) else person(user.uid, uid, true)!!
        work(p)
    }

    fun osnContactSetDisplayName(peerId: Int, name: ByteArray?): Boolean = onPerson(peerId, false) {
        it.put("display_name", utf8(name))
        e.save()
        e.emit(DesoCodes.EVENT_CONTACT_PROFILE_CHANGED, JSONObject().put("peer", peerId))
        true
    }

    fun osnContactSetFlag(peerId: Int, key: Int, set: Boolean): Boolean = onPerson(peerId, false) {
        val f = it.optJSONObject("flags") ?: JSONObject().also { n -> it.put("flags", n) }
        f.put(key.toString(), set)
        e.save()
        true
    }

    fun osnContactGetFlag(peerId: Int, key: Int): Boolean = onPerson(peerId, false) {
        it.optJSONObject("flags")?.optBoolean(key.toString()) ?: false
    }

    fun osnContactSetSilentStatus(peerId: Int, set: Boolean): Boolean = onPerson(peerId, false) {
        it.put("silent", set)
        e.save()
        true
    }

    fun osnContactGetSilentStatus(peerId: Int): Boolean = onPerson(peerId, false) { it.optBoolean("silent") }

    fun osnContactSetData(peerId: Int, key: Int, value: ByteArray?): Boolean = onPerson(peerId, false) {
        val d = it.optJSONObject("data") ?: JSONObject().also { n -> it.put("data", n) }
        if (value == null || value.isEmpty()) d.remove(key.toString())
        else d.put(key.toString(), Base64.getEncoder().encodeToString(value))
        e.save()
        true
    }

    fun osnContactGetData(peerId: Int, key: Int): ByteArray = onPerson(peerId, ByteArray(0)) {
        it.optJSONObject("data")?.optString(key.toString())?.takeIf { s -> s.isNotEmpty() }
            ?.let { s -> Base64.getDecoder().decode(s) } ?: ByteArray(0)
    }

    fun osnContactSetDisplayAvatar(peerId: Int, avatar: ByteArray?): Boolean = onPerson(peerId, false) {
        if (avatar == null || avatar.isEmpty()) it.remove("display_avatar")
        else it.put("display_avatar", Base64.getEncoder().encodeToString(avatar))
        e.save()
        true
    }

    fun osnContactGetDisplayAvatar(peerId: Int): ByteArray? = onPerson(peerId, null as ByteArray?) {
        it.optString("display_avatar").takeIf { s -> s.isNotEmpty() }?.let { s -> Base64.getDecoder().decode(s) }
    }

    /** Removes a person from the contacts (and the request inbox), or leaves a group; a group already left, removed from or dissolved (no account) removed for good takes its chat with it, a space left has nothing left to remove. */
    fun osnContactRemove(peerId: Int, mode: Int): Boolean {
        val user = self() ?: return false
        val uid = synchronized(e) { uidOfPeer(peerId) } ?: return false
        synchronized(e) { if (groups(user.uid).optJSONObject(uid)?.has("lost") == true) groups(user.uid).remove(uid).also { e.save() } }
        if (synchronized(e) { groups(user.uid).has(uid) }) return osnGroupLeave(peerId, false)
        synchronized(e) {
            val p = person(user.uid, uid, false) ?: return (DesoSwarm.lookup(uid) == null).also { if (it && mode == Peers.ContactIds.DEFAULT) e.chats.osnChatNukeHistory(peerId) }
            p.put("rel", 0)
            p.remove("display_name")
            val g = greetings(user.uid)
            for (i in g.length() - 1 downTo 0) if (g.getJSONObject(i).optString("uid") == uid) g.remove(i)
            e.save()
        }
        onAccount(uid) { _, c ->
            val theirs = c.person(uid, user.uid, false)
            if (theirs != null && theirs.optInt("rel") and REL_CONTACT != 0) theirs.put("rel", REL_FOLLOWING)
        }
        e.emit(DesoCodes.EVENT_CONTACT_REMOVED, JSONObject().put("peer", peerId))
        return true
    }

    // ---- block list (request/answer JSON of the app's BlockUserRequest / BlockUserResponse / BlockUserListResponse) ----

    fun osnBlocklistControl(json: ByteArray): ByteArray = synchronized(e) {
        val user = self() ?: return ByteArray(0)
        val req = try {
            JSONObject(utf8(json))
        } catch (_: Exception) {
            return ByteArray(0)
        }
        val uid = when {
            req.has("id") -> uidOfPeer(req.optInt("id"))
            req.optString("address").isNotEmpty() -> req.optString("address").lowercase()
            req.optString("addr").isNotEmpty() -> req.optString("addr").lowercase()
            req.optString("open_address").isNotEmpty() -> req.optString("open_address").lowercase()
            req.optString("link").isNotEmpty() -> parseLink(req.optString("link"))?.first
            req.optString("greeting").isNotEmpty() -> uidOfGreeting(req.optString("greeting"))
            else -> null
        }
        val b = blocked(user.uid)
        val at = (0 until b.length()).firstOrNull { b.optString(it) == uid } ?: -1
        when (req.optString("op")) {
            "block", "unblock" -> {
                val block = req.optString("op") == "block"
                val ok = uid != null && UID.matches(uid) && uid != user.uid
                if (ok && block && at < 0) b.put(uid)
                if (ok && !block && at >= 0) b.remove(at)
                if (ok) {
                    e.save()
                    e.emit(DesoCodes.EVENT_CONTACT_BLOCKED, JSONObject().put("peer", e.chats.peerFor(uid!!)).put("blocked", block))
                }
                bytes(JSONObject().put("data", JSONObject().put("success", ok)).toString())
            }
            "list" -> {
                val arr = JSONArray()
                for (i in 0 until b.length()) {
                    val u = b.optString(i)
                    if (uid != null && u != uid) continue
                    arr.put(JSONObject().put("address", u).put("address_base16", u).put("address_base32", u)
                        .put("entry", nameOf(u)).put("open_address", u))
                }
                if (uid == null && (req.has("id") || req.has("address") || req.has("link") || req.has("greeting"))) {
                    bytes(JSONObject().put("data", JSONArray()).toString())
                } else bytes(JSONObject().put("data", arr).toString())
            }
            else -> ByteArray(0)
        }
    }

    // ---- small groups ----

    /** Hands the group to each of [uids]; one no longer a member keeps it as last known, marked with [lost]. */
    private fun saveGroup(guid: String, g: JSONObject, uids: Collection<String>, lost: Int = REL_REMOVED) {
        for (uid in uids) onAccount(uid) { device, c ->
            val members = g.getJSONArray("members")
            val isMember = (0 until members.length()).any { members.optString(it) == uid }
            if (isMember) c.groups(uid).put(guid, JSONObject(g.toString())) else c.groups(uid).optJSONObject(guid)?.put("lost", lost)
            if (loggedIn(device, uid)) {
                val peer = device.chats.peerFor(guid)
                device.emit(if (isMember) DesoCodes.EVENT_CONTACT_ADDED else DesoCodes.EVENT_CONTACT_REMOVED, JSONObject().put("peer", peer))
            }
        }
    }

    /** The members' uids of a group of the logged-in account, null when [guid] is no such group. */
    fun membersOf(guid: String): List<String>? = synchronized(e) {
        val user = self() ?: return null
        groups(user.uid).optJSONObject(guid)?.takeIf { !it.has("lost") }?.let { memberUids(it) }
    }

    private fun memberUids(g: JSONObject): MutableList<String> {
        val m = g.getJSONArray("members")
        return (0 until m.length()).map { m.optString(it) }.toMutableList()
    }

    private fun groupOf(groupId: Int): Pair<String, JSONObject>? = synchronized(e) {
        val user = self() ?: return null
        val guid = uidOfPeer(groupId) ?: return null
        groups(user.uid).optJSONObject(guid)?.takeIf { !it.has("lost") }?.let { guid to JSONObject(it.toString()) }
    }

    /** A group of the account and the given contacts; its entity id, or -1. */
    fun osnGroupCreateTinyGroup(contacts: IntArray): Int {
        val user = self() ?: return -1
        val uids = synchronized(e) { contacts.toList().mapNotNull { uidOfPeer(it) }.filter { it != user.uid }.distinct() }
        if (uids.isEmpty()) return -1
        val guid = DesoCrypto.newId()
        val names = (listOf(user.name) + uids.map { nameOf(it) }).filter { it.isNotEmpty() }
        val g = JSONObject().put("name", names.joinToString(", ")).put("owner", user.uid)
            .put("members", JSONArray(listOf(user.uid) + uids)).put("profile", JSONObject())
        saveGroup(guid, g, listOf(user.uid) + uids)
        return synchronized(e) { e.chats.peerFor(guid) }
    }

    /** Peer ids of the other members. */
    fun osnGroupParticipants(groupId: Int): IntArray {
        val user = self() ?: return IntArray(0)
        val (_, g) = groupOf(groupId) ?: return IntArray(0)
        return synchronized(e) { memberUids(g).filter { it != user.uid }.map { e.chats.peerFor(it) }.toIntArray() }
    }

    fun osnGroupMemberAdd(groupId: Int, contacts: IntArray): Boolean {
        val (guid, g) = groupOf(groupId) ?: return false
        val members = memberUids(g)
        val added = synchronized(e) { contacts.toList().mapNotNull { uidOfPeer(it) } }.filter { it !in members }
        if (added.isEmpty()) return false
        members.addAll(added)
        g.put("members", JSONArray(members))
        saveGroup(guid, g, members)
        return true
    }

    fun osnGroupMemberRemove(groupId: Int, contacts: IntArray): Boolean {
        val user = self() ?: return false
        val (guid, g) = groupOf(groupId) ?: return false
        if (g.optString("owner") != user.uid) return false
        val before = memberUids(g)
        val gone = synchronized(e) { contacts.toList().mapNotNull { uidOfPeer(it) } }.filter { it in before && it != user.uid }
        if (gone.isEmpty()) return false
        g.put("members", JSONArray(before - gone.toSet()))
        saveGroup(guid, g, before)
        return true
    }

    /** Leaves a group; the owner dismissing it removes it for every member. */
    fun osnGroupLeave(groupId: Int, dismissByAdmin: Boolean): Boolean {
        val user = self() ?: return false
        val (guid, g) = groupOf(groupId) ?: return false
        val before = memberUids(g)
        val after = if (dismissByAdmin && g.optString("owner") == user.uid) emptyList() else before - user.uid
        g.put("members", JSONArray(after))
        if (g.optString("owner") == user.uid && after.isNotEmpty()) g.put("owner", after.first())
        saveGroup(guid, g, before, if (after.isEmpty()) REL_DISSOLVED else REL_LEFT)
        return true
    }

    /** Sets the group's profile (the app sends its Contact JSON); "name" renames it for every member. */
    fun osnGroupSetProfile(groupId: Int, profile: ByteArray): Boolean {
        val (guid, g) = groupOf(groupId) ?: return false
        val p = try {
            JSONObject(utf8(profile))
        } catch (_: Exception) {
            return false
        }
        p.optString("name").takeIf { it.isNotEmpty() }?.let { g.put("name", it) }
        g.put("profile", p)
        saveGroup(guid, g, memberUids(g))
        return true
    }

    // ---- profile fields: genders and regions (names in the engine's language) ----

    private fun language(): java.util.Locale =
        if (e.locale == DesoCodes.LOCALE_RU) java.util.Locale("ru") else java.util.Locale.ENGLISH

    private fun genderName(id: Int): String = when (id) {
        1 -> if (e.locale == DesoCodes.LOCALE_RU) "Мужской" else "Male"
        2 -> if (e.locale == DesoCodes.LOCALE_RU) "Женский" else "Female"
        else -> ""
    }

    /** GenderData list: the genders a profile can give (1 male, 2 female). */
    fun osnMediaGenderNames(): ByteArray =
        bytes(JSONArray(listOf(1, 2).map { JSONObject().put("gender_id", it).put("name", genderName(it)) }).toString())

    fun osnMediaGenderName(id: Int): ByteArray = genderName(id).let { if (it.isEmpty()) ByteArray(0) else bytes(it) }

    /** Regions are the ISO countries, numbered from 1 in ISO code order. */
    private val regions: List<String> by lazy { java.util.Locale.getISOCountries().sorted() }

    fun osnMediaLocationName(id: Int): ByteArray {
        val code = regions.getOrNull(id - 1) ?: return ByteArray(0)
        return bytes(java.util.Locale("", code).getDisplayCountry(language()))
    }

    /** LocationData list of every region, the device's own country first. */
    fun osnSysLocationsNearby(): ByteArray {
        val own = java.util.Locale.getDefault().country
        val ids = regions.indices.sortedBy { if (regions[it] == own) -1 else it }
        return bytes(JSONArray(ids.map { i ->
            JSONObject().put("location_id", i + 1).put("name", java.util.Locale("", regions[i]).getDisplayCountry(language()))
        }).toString())
    }

    // ---- views (hidden contacts, master mode) ----

    private fun unbound(): JSONArray =
        e.extra.optJSONArray("social_unbound") ?: JSONArray().also { e.extra.put("social_unbound", it) }

    private fun indexOfUnbound(key: String): Int {
        val arr = unbound()
        return (0 until arr.length()).firstOrNull { arr.optString(it) == key } ?: -1
    }

    /** A contact shows in a view unless it was unbound from it (hidden contacts). */
    fun osnSocialViewHas(viewId: Int, peerId: Int): Boolean = synchronized(e) { indexOfUnbound("$viewId:$peerId") < 0 }

    fun osnSocialViewBind(viewId: Int, peerId: Int) = synchronized(e) {
        val i = indexOfUnbound("$viewId:$peerId")
        if (i >= 0) {
            unbound().remove(i)
            e.save()
        }
    }

    fun osnSocialViewUnbind(viewId: Int, peerId: Int) = synchronized(e) {
        if (indexOfUnbound("$viewId:$peerId") < 0) {
            unbound().put("$viewId:$peerId")
            e.save()
        }
    }

    fun osnSocialViewMastermode(enter: Boolean) = synchronized(e) {
        e.extra.put("master_mode", enter)
    }
}
