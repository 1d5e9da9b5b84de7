// Stand-in for the native deso-lib core: contacts (for now the account's own contact entry).
package com.jalberio.stub.deso

import com.jalberio.sdk.deso.OsnReceiver
import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject

class DesoContacts(private val e: DesoEngine) {

    private fun self(): DesoUser? = synchronized(e) { e.activeUser() }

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

    fun osnContactInfo(peerId: Int): ByteArray {
        val user = self() ?: return ByteArray(0)
        if (peerId != DesoCodes.CONTACT_MYSELF) return e.chats.contactOf(peerId)?.let { bytes(it.toString()) } ?: ByteArray(0)
        return bytes(selfContact(user).toString())
    }

    fun osnContactInfoByAddress(address: ByteArray): ByteArray {
        val user = self() ?: return ByteArray(0)
        if (!utf8(address).equals(user.uid, ignoreCase = true)) return ByteArray(0)
        return bytes(selfContact(user).toString())
    }

    fun osnContactProfile(peerId: Int, receiver: OsnReceiver): ByteArray {
        val user = self() ?: return ByteArray(0)
        if (peerId != DesoCodes.CONTACT_MYSELF) return ByteArray(0)
        return bytes(selfProfile(user).toString())
    }

    fun osnContactAvatar(peerId: Int, receiver: OsnReceiver): ByteArray {
        val user = self() ?: return ByteArray(0)
        if (peerId != DesoCodes.CONTACT_MYSELF) return ByteArray(0)
        return user.avatar.copyOf()
    }

    fun osnContactOpenAddress(peerId: Int): ByteArray {
        val user = self() ?: return ByteArray(0)
        if (peerId != DesoCodes.CONTACT_MYSELF) return ByteArray(0)
        return bytes(user.uid)
    }

    /** List of Contact JSON of one kind; no other contacts are held yet. */
    fun osnContactPopulateInfo(type: Int): ByteArray = bytes(JSONArray().toString())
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
