// Stand-in for the native deso-lib core: version, system status, upgrade status, time and number formatting.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONObject

class DesoSystem(private val e: DesoEngine) {
    companion object {
        const val VERSION = "1.0.0"
    }

    fun osnVersion(): ByteArray = bytes(VERSION)

    /** SystemStatusData: the in-process network is always reachable and in time. */
    fun osnSysStatus(): ByteArray {
        val peers = DesoEngine.engines().size.toLong() - 1
        val o = JSONObject()
            .put("net_state", if (e.isStarted) 1 else 0)
            .put("dht_scale", peers + 1)
            .put("dht_routing_peers", peers)
            .put("forward_swarm_peers", peers)
            .put("backward_swarm_peers", peers)
            .put("local_peers", peers)
            .put("nettime_sync", e.isStarted)
            .put("nettime", osnSysTime())
            .put("msg_total", 0)
            .put("msg_missing", 0)
            .put("msg_leave", 0)
            .put("internet_ok", e.isStarted)
            .put("swarm_ok", e.isStarted)
            .put("sync_rate", osnSysMessageSyncrate())
        return bytes(o.toString())
    }

    /**
     * RemoteAppVersion. There is no update server: the answer is "no update" for the running
     * version, unless the system properties deso.upgrade.status (a status number) and
     * deso.upgrade.version name one for this run.
     */
    fun osnSysUpgradeStatus(): ByteArray {
        val status = System.getProperty("deso.upgrade.status")?.toIntOrNull() ?: DesoCodes.UPDATE_NONE
        val version = System.getProperty("deso.upgrade.version") ?: e.clientVersion
        val o = JSONObject()
            .put("status", status)
            .put("lastest_version", version)
            .put("release_info", System.getProperty("deso.upgrade.info") ?: "")
        return bytes(o.toString())
    }

    fun osnSysTime(): Long = System.currentTimeMillis()

    /** Share of messages in sync, in thousandths: nothing is ever missing here. */
    fun osnSysMessageSyncrate(): Int = 1000

    fun osnSysFormatLargeNumber(num: Long): ByteArray {
        val units = arrayOf("", "K", "M", "G", "T", "P")
        var v = num.toDouble()
        var i = 0
        while (Math.abs(v) >= 1000 && i < units.size - 1) {
            v /= 1000
            i++
        }
        val text = if (i == 0) num.toString() else String.format(java.util.Locale.ROOT, "%.2f %s", v, units[i])
        return bytes("$text ")
    }

    fun osnSysDiagnosis(): ByteArray {
        val o = JSONObject()
            .put("version", VERSION)
            .put("client_version", e.clientVersion)
            .put("device_id", e.deviceId)
            .put("users", e.users.size)
            .put("logged_in", e.active >= 0)
            .put("devices_in_process", DesoEngine.engines().size)
        return bytes(o.toString(2))
    }

    fun osnLinkGetType(link: ByteArray): Int = DesoLinks.type(utf8(link))
}
