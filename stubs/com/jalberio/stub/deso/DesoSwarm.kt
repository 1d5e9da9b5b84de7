// Stand-in for the native deso-lib core: the network between devices, played by the engines of this process.
package com.jalberio.stub.deso

import java.util.concurrent.ConcurrentHashMap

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
