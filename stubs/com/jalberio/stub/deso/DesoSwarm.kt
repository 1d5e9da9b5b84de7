// Stand-in for the native deso-lib core: the network between devices, played by the engines of this process.
package com.jalberio.stub.deso

import java.util.concurrent.ConcurrentHashMap
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

object DesoSwarm {
    /** The last profile each account published (no passcode), as peers would keep it. */
    private val published = ConcurrentHashMap<String, DesoUser>()

    /** New devices waiting for an old one to scan their code, by the code's token. */
    private val waiting = ConcurrentHashMap<String, DesoMigrate>()

    fun publish(user: DesoUser) {
        published[user.uid] = user.copyWithoutPasscode()
    }

    fun unpublish(uid: String) {
        published.remove(uid)
    }

    fun lookup(uid: String): DesoUser? = published[uid]

    fun waitForOldDevice(token: String, newDevice: DesoMigrate) {
        waiting[token] = newDevice
    }

    fun takeWaiting(token: String): DesoMigrate? = waiting.remove(token)

    fun cancelWaiting(newDevice: DesoMigrate) {
        waiting.entries.removeIf { it.value === newDevice }
    }

    /** The engines (devices) that hold the account, this one included. */
    fun devicesOf(uid: String): List<DesoEngine> =
        DesoEngine.engines().filter { e -> synchronized(e) { e.users.any { it.uid == uid } } }
}

/**
 * The devices of this process take one lock, as the network they share: a call that reaches the other devices
 * (a post, a follow, a delivery) never waits on a second device's lock while holding its own. Every
 * `synchronized(e)` on an engine in this package resolves here.
 */
@OptIn(ExperimentalContracts::class)
inline fun <R> synchronized(@Suppress("UNUSED_PARAMETER") device: DesoEngine, block: () -> R): R {
    contract { callsInPlace(block, InvocationKind.EXACTLY_ONCE) }
    return kotlin.synchronized(DesoSwarm, block)
}
