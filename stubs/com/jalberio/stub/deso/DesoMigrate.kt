// Stand-in for the native deso-lib core: moving an account to a new device, by QR code from an old device or by its mnemonic.
package com.jalberio.stub.deso

import com.jalberio.sdk.deso.OsnReceiver
import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONObject

/**
 * One side of a move. The new device shows a code (osnMigrateStartOnNewDevice); the old device
 * scans it (osnMigrateStartOnOldDevice) and confirms with its passcode; the account is then copied
 * to the new device, without the passcode, which the new device sets (osnMigrateResetPasscode), with
 * its contacts and chats as the old device holds them when the transfer ends.
 * With the mnemonic the new device derives the keys itself and takes name and avatar from the
 * network. The transfer takes TRANSFER_MS; states advance when they are read. The old device goes
 * PAIRING, PREPARE_PASSCODE, TRANSFERRING, DONE; the new one reports TRANSFERRING from the pairing
 * on (the account is on its way; the copy starts when the old device confirms), then DONE.
 */
class DesoMigrate(private val e: DesoEngine) {
    companion object {
        const val TRANSFER_MS = 800L
    }

    private var isNewDevice = false
    private var state = DesoCodes.MIGRATE_NONE
    private var transferStart = 0L
    private var peer: DesoMigrate? = null
    /** The account being moved: on the old device its own, on the new one the copy to install. */
    private var account: DesoUser? = null
    /** uid of the account the last finished move installed on this device. */
    private var migratedUid: String? = null
    /** Entropy of a mnemonic restore, kept for osnMigrateReborn. */
    private var restoreEntropy: ByteArray? = null

    /** Locks one side at a time, so the two sides never wait on each other. */
    private fun advance() {
        val other: DesoMigrate?
        val finished: Boolean
        synchronized(this) {
            if (state != DesoCodes.MIGRATE_TRANSFERRING) return
            if (System.currentTimeMillis() - transferStart < TRANSFER_MS) return
            other = peer
            finished = isNewDevice
            if (isNewDevice) {
                val copy = account
                if (copy == null) {
                    state = DesoCodes.MIGRATE_FAILED
                    return
                }
                install(copy, other?.e)
                state = DesoCodes.MIGRATE_DONE
            }
        }
        if (finished) other?.finishedByPeer() else other?.advance()
    }

    @Synchronized
    private fun finishedByPeer() {
        if (state == DesoCodes.MIGRATE_TRANSFERRING) state = DesoCodes.MIGRATE_DONE
    }

    /** [from]: the old device, whose contacts and chats of the account come along. */
    private fun install(copy: DesoUser, from: DesoEngine?) = synchronized(e) {
        var idx = e.users.indexOfFirst { it.uid == copy.uid }
        if (idx < 0) {
            e.users.add(copy.copyWithoutPasscode())
            idx = e.users.size - 1
        } else {
            val held = e.users[idx]
            held.name = copy.name
            held.avatar = copy.avatar.copyOf()
            held.profile = copy.profile
        }
        if (from != null) for (area in listOf("contacts", "chats")) {
            from.extra.optJSONObject("$area:${copy.uid}")?.let { e.extra.put("$area:${copy.uid}", JSONObject(it.toString())) }
        }
        e.active = idx
        e.remoteLogoutRequested = false
        migratedUid = copy.uid
        e.save()
    }

    fun osnMigrateGetState(): Int {
        advance()
        return synchronized(this) { state }
    }

    fun osnMigrateGetProgress(): Int {
        advance()
        synchronized(this) {
            return when (state) {
                DesoCodes.MIGRATE_DONE -> 100
                DesoCodes.MIGRATE_TRANSFERRING -> if (transferStart == Long.MAX_VALUE) 0 else
                    ((System.currentTimeMillis() - transferStart) * 100 / TRANSFER_MS).toInt().coerceIn(0, 99)
                else -> 0
            }
        }
    }

    /** True once a move has installed the account here and it is the logged-in one. */
    fun osnMigrateIsLogin(): Boolean {
        advance()
        val uid = synchronized(this) { migratedUid } ?: return false
        return synchronized(e) { e.activeUser()?.uid == uid }
    }

    fun stop() {
        DesoSwarm.cancelWaiting(this)
        val other: DesoMigrate?
        synchronized(this) {
            other = if (state != DesoCodes.MIGRATE_DONE) peer else null
            peer = null
            account = null
            state = DesoCodes.MIGRATE_NONE
        }
        other?.peerStopped()
    }

    @Synchronized
    private fun peerStopped() {
        if (state != DesoCodes.MIGRATE_DONE && state != DesoCodes.MIGRATE_NONE) state = DesoCodes.MIGRATE_FAILED
        peer = null
    }

    fun osnMigrateStop() = stop()

    /** New device: returns the code the old device scans. */
    fun osnMigrateStartOnNewDevice(): ByteArray {
        stop()
        synchronized(this) {
            isNewDevice = true
            restoreEntropy = null
            state = DesoCodes.MIGRATE_PAIRING
            val token = DesoCrypto.toHex(DesoCrypto.randomBytes(16))
            DesoSwarm.waitForOldDevice(token, this)
            return bytes(DesoLinks.migrateLink(token))
        }
    }

    /** New device: restores the account of a valid BIP39 word list. */
    fun osnMigrateStartOnNewDeviceWithMnemonic(mnemonic: ByteArray): Boolean {
        val entropy = DesoCrypto.entropyOf(DesoCrypto.splitWords(utf8(mnemonic))) ?: return false
        stop()
        synchronized(this) {
            isNewDevice = true
            restoreEntropy = entropy
            val keys = DesoUser(entropy)
            val known = DesoSwarm.lookup(keys.uid)
            account = DesoUser(entropy, known?.name ?: "", avatar = known?.avatar ?: ByteArray(0), profile = known?.profile ?: "")
            state = DesoCodes.MIGRATE_TRANSFERRING
            transferStart = System.currentTimeMillis()
        }
        return true
    }

    /** Old device: pairs with the new device whose code was scanned; then the passcode is asked. */
    fun osnMigrateStartOnOldDevice(mlink: ByteArray): Boolean {
        val user = synchronized(e) { e.activeUser() } ?: return false
        val parsed = DesoLinks.parse(utf8(mlink)) ?: return false
        if (parsed.first != "m") return false
        val newSide = DesoSwarm.takeWaiting(parsed.second) ?: return false
        if (newSide === this) return false
        stop()
        synchronized(this) {
            isNewDevice = false
            account = user
            peer = newSide
            state = DesoCodes.MIGRATE_PREPARE_PASSCODE
        }
        newSide.pairedWith(this, user)
        return true
    }

    @Synchronized
    private fun pairedWith(old: DesoMigrate, user: DesoUser) {
        peer = old
        account = user.copyWithoutPasscode()
        transferStart = Long.MAX_VALUE
        state = DesoCodes.MIGRATE_TRANSFERRING
    }

    /** Old device: the account's passcode lets the transfer start. */
    fun osnMigrateConfirmOnOldDevice(passcode: ByteArray): Boolean {
        val other: DesoMigrate
        synchronized(this) {
            if (isNewDevice || state != DesoCodes.MIGRATE_PREPARE_PASSCODE) return false
            if (account?.checkPasscode(passcode) != true) return false
            other = peer ?: return false
            transferStart = System.currentTimeMillis()
            state = DesoCodes.MIGRATE_TRANSFERRING
        }
        other.transferFrom(transferStart)
        return true
    }

    @Synchronized
    private fun transferFrom(start: Long) {
        transferStart = start
        state = DesoCodes.MIGRATE_TRANSFERRING
    }

    /** New device: sets the passcode of the moved account. */
    fun osnMigrateResetPasscode(passcode: ByteArray): Boolean {
        if (passcode.isEmpty()) return false
        val uid = synchronized(this) { migratedUid } ?: return false
        synchronized(e) {
            val user = e.users.firstOrNull { it.uid == uid } ?: return false
            user.setPasscode(passcode)
            e.active = e.users.indexOf(user)
            e.save()
        }
        return true
    }

    /**
     * New device, when the restore did not finish: starts the mnemonic's account afresh here with
     * the given passcode.
     */
    fun osnMigrateReborn(passcode: ByteArray): Boolean {
        if (passcode.isEmpty()) return false
        val entropy = synchronized(this) { restoreEntropy } ?: return false
        val user = DesoUser(entropy)
        user.setPasscode(passcode)
        synchronized(e) {
            val idx = e.users.indexOfFirst { it.uid == user.uid }
            if (idx >= 0) e.users[idx] = user else e.users.add(user)
            e.active = e.users.indexOf(user)
            e.remoteLogoutRequested = false
            e.save()
        }
        synchronized(this) {
            migratedUid = user.uid
            state = DesoCodes.MIGRATE_DONE
        }
        DesoSwarm.publish(user)
        return true
    }

    fun osnMigrateAccountNameOnNewDevice(): ByteArray = synchronized(this) { bytes(account?.name ?: installedName()) }

    private fun installedName(): String? {
        val uid = migratedUid ?: return null
        return synchronized(e) { e.users.firstOrNull { it.uid == uid }?.name }
    }

    fun osnMigrateAccountAvatarOnNewDevice(receiver: OsnReceiver): ByteArray = synchronized(this) {
        account?.avatar?.copyOf() ?: ByteArray(0)
    }
}
