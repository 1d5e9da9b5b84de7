// Stand-in for the native deso-lib core: version, system status, upgrade status, time and number formatting, benchmark.
package com.jalberio.stub.deso

import com.jalberio.stub.deso.DesoEngine.Companion.bytes
import com.jalberio.stub.deso.DesoEngine.Companion.utf8
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.TreeMap
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.Inflater
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class DesoSystem(private val e: DesoEngine) {
    companion object {
        const val VERSION = "1.0.0"
        private const val BENCH_SLICE_NS = 20_000_000L
        /** CRC-64/ECMA-182 (reflected) table. */
        private val CRC64 = LongArray(256) { n ->
            var c = n.toLong()
            repeat(8) { c = if (c and 1L != 0L) (c ushr 1) xor -0x3693a86a2878f0beL else c ushr 1 }
            c
        }
    }

    @Volatile
    private var benchmarkRunning = false
    @Volatile
    private var benchmarkAborted = false

    fun osnVersion(): ByteArray = bytes(VERSION)

    /**
     * SystemStatusData: the in-process network is always reachable and in time, so no message is missing. The
     * messages are those the device's accounts hold, the attachments the blobs kept under its data folder (see
     * DesoMedia), the transfers the logged-in account's downloads; there is no key store here.
     */
    fun osnSysStatus(): ByteArray {
        val peers = DesoEngine.engines().size.toLong() - 1
        val blobs = e.dataDir?.let { File(it, "offloads") }?.listFiles().orEmpty()
        val downloads = JSONArray(utf8(DesoMedia.of(e).osnDownloadPopulate(-1))).let { a -> List(a.length()) { a.getJSONObject(it) } }
        val working = downloads.filter { it.optInt("download_state") in listOf(DesoMedia.PENDING, DesoMedia.ACTIVE) }
        val finished = downloads.filter { it.optInt("download_state") == DesoMedia.COMPLETED }
        val o = JSONObject()
            .put("net_state", if (e.isStarted) 1 else 0)
            .put("dht_scale", peers + 1)
            .put("dht_routing_peers", peers)
            .put("forward_swarm_peers", peers)
            .put("backward_swarm_peers", peers)
            .put("local_peers", peers)
            .put("nettime_sync", e.isStarted)
            .put("nettime", osnSysTime())
            .put("msg_total", heldMessages())
            .put("msg_missing", 0)
            .put("msg_leave", 0)
            .put("hvs_total_count", blobs.size)
            .put("hvs_total_bytes", blobs.sumOf { it.length() }.toString())
            .put("gds_working_count", working.size)
            .put("gds_working_bytes", working.sumOf { it.optLong("size") }.toString())
            .put("gds_finished_count", finished.size)
            .put("gds_finished_bytes", finished.sumOf { it.optLong("size") }.toString())
            .put("internet_ok", e.isStarted)
            .put("swarm_ok", e.isStarted)
            .put("sync_rate", osnSysMessageSyncrate())
        return bytes(o.toString())
    }

    /** Messages of every chat the device's accounts keep ("chats:<uid>", see DesoChats). */
    private fun heldMessages(): Int = synchronized(e) {
        e.extra.keys().asSequence().filter { it.startsWith("chats:") }.sumOf { k ->
            val chats = e.extra.getJSONObject(k).getJSONObject("chats")
            chats.keys().asSequence().sumOf { chats.getJSONObject(it).getJSONArray("messages").length() }
        }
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

    /**
     * SystemBenchmarkData: each test runs for a short slice on one thread and answers its operations per second;
     * "score" is their geometric mean. With multicore each test then runs on every core at once and answers that
     * rate as a percentage of the one-thread rate, "score_multicore" being the all-core geometric mean. The lzma
     * tests use the JDK's Deflater and the rocksdb tests an in-memory sorted map. An aborted run answers no bytes.
     */
    fun osnSysBenchmark(multicore: Boolean): ByteArray {
        benchmarkAborted = false
        benchmarkRunning = true
        try {
            val cores = Runtime.getRuntime().availableProcessors()
            val o = JSONObject().put("core_count", cores)
            val single = ArrayList<Double>()
            val multi = ArrayList<Double>()
            for ((name, make) in benchmarkTests()) {
                val one = opsPerSecond(1, make).also { single.add(it) }
                if (multicore) {
                    val all = opsPerSecond(cores, make).also { multi.add(it) }
                    o.put(name, Math.round(all * 100 / one))
                } else {
                    o.put(name, Math.round(one))
                }
                if (benchmarkAborted) return ByteArray(0)
            }
            o.put("score", geometricMean(single))
            if (multicore) o.put("score_multicore", geometricMean(multi))
            return bytes(o.toString())
        } finally {
            benchmarkRunning = false
        }
    }

    fun osnSysBenchmarkAbort(): Boolean {
        benchmarkAborted = true
        return benchmarkRunning
    }

    private fun geometricMean(rates: List<Double>): Long =
        Math.round(Math.exp(rates.sumOf { Math.log(Math.max(it, 1.0)) } / rates.size))

    /** Runs one operation per thread (each made by make, outside the timing) at least once and until the slice ends. */
    private fun opsPerSecond(threads: Int, make: () -> () -> Unit): Double {
        val ops = List(threads) { make() }
        val counts = LongArray(threads)
        val start = System.nanoTime()
        val end = start + BENCH_SLICE_NS
        val workers = List(threads) { i ->
            Thread { do { ops[i](); counts[i]++ } while (System.nanoTime() < end && !benchmarkAborted) }
        }
        workers.forEach { it.start() }
        workers.forEach { it.join() }
        return counts.sum() * 1e9 / (System.nanoTime() - start)
    }

    private fun benchmarkTests(): List<Pair<String, () -> () -> Unit>> {
        val data = DesoCrypto.randomBytes(4096)
        val text = DesoCrypto.wordList().joinToString(" ").toByteArray().copyOf(4096)
        val packed = ByteArray(8192).let { out ->
            val d = Deflater().apply { setInput(text); finish() }
            out.copyOf(d.deflate(out))
        }
        fun filledMap() = TreeMap<String, ByteArray>().apply { for (i in 0 until 10_000) put("k$i", data) }
        fun t(name: String, make: () -> () -> Unit) = name to make
        return listOf(
            t("crc32") { val c = CRC32(); { c.update(data) } },
            t("crc64") {
                var c = -1L;
                { for (b in data) c = CRC64[((c xor b.toLong()) and 0xFF).toInt()] xor (c ushr 8) }
            },
            t("aes") {
                val c = Cipher.getInstance("AES/CTR/NoPadding")
                c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(DesoCrypto.randomBytes(32), "AES"), IvParameterSpec(ByteArray(16)));
                { c.update(data) }
            },
            t("ed25519_sign") { val kp = DesoCrypto.keyPairOf(DesoCrypto.newEntropy()); { DesoCrypto.sign(kp, data) } },
            t("ed25519_verify") {
                val kp = DesoCrypto.keyPairOf(DesoCrypto.newEntropy())
                val sig = DesoCrypto.sign(kp, data)
                val pub = DesoCrypto.rawPublicKey(kp.public);
                { DesoCrypto.verify(pub, data, sig) }
            },
            t("curve25519") {
                val ec = java.security.Security.getProvider("SunEC")
                val g = ec?.let { KeyPairGenerator.getInstance("X25519", it) } ?: KeyPairGenerator.getInstance("X25519")
                val mine = g.generateKeyPair().private
                val peer = g.generateKeyPair().public
                val ka = ec?.let { KeyAgreement.getInstance("X25519", it) } ?: KeyAgreement.getInstance("X25519");
                { ka.init(mine); ka.doPhase(peer, true); ka.generateSecret() }
            },
            t("hash256") { val md = MessageDigest.getInstance("SHA-256"); { md.digest(data) } },
            t("randomize") { val r = SecureRandom(); val out = ByteArray(4096); { r.nextBytes(out) } },
            t("lzma_enc") {
                val d = Deflater()
                val out = ByteArray(8192);
                { d.reset(); d.setInput(text); d.finish(); while (!d.finished()) d.deflate(out) }
            },
            t("lzma_dec") {
                val inf = Inflater()
                val out = ByteArray(text.size);
                { inf.reset(); inf.setInput(packed); while (!inf.finished()) inf.inflate(out) }
            },
            t("rocksdb_get") { val m = filledMap(); var i = 0; { i = (i + 7919) % 10_000; m["k$i"] } },
            t("rocksdb_cached") { val m = filledMap(); { m["k42"] } },
            t("rocksdb_set") { val m = TreeMap<String, ByteArray>(); var i = 0; { m["k${i++ % 100_000}"] = data } },
        )
    }
}
