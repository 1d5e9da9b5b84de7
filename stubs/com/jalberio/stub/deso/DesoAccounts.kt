// Stand-in for the native deso-lib core: the accounts of a device (create, log in, passcodes, mnemonic, profile, signature).
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject

class DesoAccounts(private val e: DesoEngine) {

    fun osnUserCount(): Int = synchronized(e) { e.users.size }

    fun osnUserGetIndex(): Int = synchronized(e) { e.active }

    /** A session that was left logged in (also across a restart) can resume without passcode. */
    fun osnUserAutoLoginAvailable(idx: Int): Int = synchronized(e) {
        if (idx in e.users.indices && idx == e.active && !e.remoteLogoutRequested) idx else -1
    }

    fun osnUserAutoLogin(idx: Int): Boolean = synchronized(e) {
        if (osnUserAutoLoginAvailable(idx) < 0) return false
        e.active = idx
        e.save()
        true
    }

    /** Makes a new account with fresh BIP39 entropy and logs it in. */
    fun osnUserCreate(passcode: ByteArray): Boolean = synchronized(e) {
        if (passcode.isEmpty()) return false
        val user = DesoUser(DesoCrypto.newEntropy())
        user.setPasscode(passcode)
        e.users.add(user)
        e.active = e.users.size - 1
        e.remoteLogoutRequested = false
        e.save()
        DesoSwarm.publish(user)
        true
    }

    fun osnUserLogin(idx: Int, passcode: ByteArray): Boolean = synchronized(e) {
        val user = e.users.getOrNull(idx) ?: return false
        if (!user.checkPasscode(passcode)) return false
        e.active = idx
        e.remoteLogoutRequested = false
        e.save()
        true
    }

    /** Also succeeds when no one is logged in (for example after a remote logout). */
    fun osnUserLogout(): Boolean = synchronized(e) {
        e.active = -1
        e.save()
        true
    }

    fun osnUserGetName(idx: Int): ByteArray = synchronized(e) { bytes(e.users.getOrNull(idx)?.name) }

    /** An account that has not set a picture shows the one the core makes from its uid. */
    fun osnUserGetAvatar(idx: Int): ByteArray = synchronized(e) {
        val user = e.users.getOrNull(idx) ?: return ByteArray(0)
        if (user.avatar.isEmpty()) defaultAvatar(user.uid) else user.avatar.copyOf()
    }

    /** A 64x64 PNG in one colour taken from the uid. */
    fun defaultAvatar(uid: String): ByteArray {
        val hash = DesoCrypto.sha256(uid.toByteArray())
        val rgb = ((hash[0].toInt() and 0xFF) shl 16) or ((hash[1].toInt() and 0xFF) shl 8) or (hash[2].toInt() and 0xFF)
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 64) for (x in 0 until 64) image.setRGB(x, y, rgb)
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    /** The right passcode also cancels a pending remote logout of this device. */
    fun osnUserVerifyPasscode(passcode: ByteArray): Boolean = synchronized(e) {
        val ok = e.activeUser()?.checkPasscode(passcode) ?: false
        if (ok && e.remoteLogoutRequested) {
            e.remoteLogoutRequested = false
            e.save()
        }
        ok
    }

    fun osnUserChangePasscode(old: ByteArray, new: ByteArray): Boolean = synchronized(e) {
        val user = e.activeUser() ?: return false
        if (new.isEmpty() || !user.checkPasscode(old)) return false
        user.setPasscode(new)
        e.save()
        true
    }

    fun osnUserGetMnemonic(passcode: ByteArray): ByteArray = synchronized(e) {
        val user = e.activeUser() ?: return ByteArray(0)
        if (!user.checkPasscode(passcode)) return ByteArray(0)
        bytes(user.mnemonic())
    }

    /** Stores the profile JSON the app sends (ProfileData fields); its "name" is the account name. */
    fun osnUserSetProfile(profile: ByteArray): Boolean = synchronized(e) {
        val user = e.activeUser() ?: return false
        val o = try {
            JSONObject(utf8(profile))
        } catch (ex: Exception) {
            return false
        }
        val merged = if (user.profile.isEmpty()) JSONObject() else JSONObject(user.profile)
        for (k in o.keys()) merged.put(k, o.get(k))
        merged.put("uid", user.uid)
        user.profile = merged.toString()
        if (o.has("name") && !o.isNull("name")) user.name = o.optString("name")
        e.save()
        DesoSwarm.publish(user)
        e.emit(DesoCodes.EVENT_CONTACT_PROFILE_CHANGED, JSONObject().put("peer", DesoCodes.CONTACT_MYSELF))
        true
    }

    fun osnUserSetAvatar(avatar: ByteArray): Boolean = synchronized(e) {
        val user = e.activeUser() ?: return false
        user.avatar = avatar.copyOf()
        e.save()
        DesoSwarm.publish(user)
        true
    }

    /** Removes an account from this device only; the account itself lives on elsewhere. */
    fun osnUserRemove(idx: Int): Boolean = synchronized(e) {
        if (idx !in e.users.indices) return false
        e.users.removeAt(idx)
        e.active = when {
            e.active == idx -> -1
            e.active > idx -> e.active - 1
            else -> e.active
        }
        e.save()
        true
    }

    /** Deletes the logged-in account for good: from this device and from the network. */
    fun osnUserNuke(passcode: ByteArray): Boolean = synchronized(e) {
        val user = e.activeUser() ?: return false
        if (!user.checkPasscode(passcode)) return false
        e.users.removeAt(e.active)
        e.active = -1
        e.save()
        DesoSwarm.unpublish(user.uid)
        true
    }

    /** Ed25519 signature of content by the account key, as lower-case hex text. */
    fun osnUserSignature(content: ByteArray): ByteArray = synchronized(e) {
        val user = e.activeUser() ?: return ByteArray(0)
        bytes(DesoCrypto.toHex(DesoCrypto.sign(user.keyPair, content)))
    }

    /** Checks a hex signature made by osnUserSignature against a hex public key or the signer's uid. */
    fun osnSysVerify(content: ByteArray, pk: ByteArray, sig: ByteArray): Boolean {
        val pkText = utf8(pk)
        val sigBytes = DesoCrypto.hexToBytes(utf8(sig))
        val raw = try { DesoCrypto.hexToBytes(pkText) } catch (_: NumberFormatException) { ByteArray(0) } // a uid is no hex
        if (raw.size == 32) return DesoCrypto.verify(raw, content, sigBytes)
        val holder = DesoSwarm.lookup(pkText.lowercase()) ?: return false
        return DesoCrypto.verify(DesoCrypto.rawPublicKey(holder.keyPair.public), content, sigBytes)
    }

    fun osnUserCreateLink(ttl: Int): ByteArray = synchronized(e) {
        val user = e.activeUser() ?: return ByteArray(0)
        bytes(DesoLinks.userLink(user.uid))
    }

    /** Words of the BIP39 list that start with prefix, as a JSON list of strings. */
    fun osnSysMnemonicAutoComplete(prefix: ByteArray): ByteArray {
        val p = utf8(prefix).trim().lowercase()
        val arr = JSONArray()
        if (p.isNotEmpty()) DesoCrypto.wordList().filter { it.startsWith(p) }.forEach { arr.put(it) }
        return bytes(arr.toString())
    }
}
