/*
 * Converts SystemStatusData to and from a JSON object whose 38 snake_case keys are listed in
 * options. fromJson matches each key by index, reads its value through one of four shared type
 * adapters and records which keys appeared by clearing bits in two int masks. If all keys appeared
 * it calls the primary constructor; otherwise it reflectively calls the constructor that also
 * takes the masks, so absent properties take their declared defaults, and caches it in
 * constructorRef. toJson writes all 38 properties under the same keys. The order of options, the
 * when branch numbers, the mask bits and both argument lists must stay aligned.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only to fetch the four type adapters while the fields initialise; it is
 * not stored.
 */
class SystemStatusDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SystemStatusData>() {
    /**
     * selectName returns a key's index in this list, and fromJson's when branches and mask bits
     * depend on that exact order: index 0 (net_state) is bit 0 of mask0, index 31
     * (gds_working_count) is bit 31, and indices 32 to 37 are bits 0 to 5 of mask1. Inserting a
     * name anywhere but the end shifts every later branch, bit and constructor argument.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "net_state",
            "dht_scale",
            "dht_routing_peers",
            "forward_swarm_peers",
            "backward_swarm_peers",
            "local_peers",
            "nettime_sync",
            "nettime",
            "dkvs_total_count",
            "dkvs_total_bytes",
            "dkvs_missing_count",
            "dkvs_missing_bytes",
            "dkvs_outdated_count",
            "dkvs_outdated_bytes",
            "dkvs_keepalive_key_count",
            "dkvs_unseen_key_count",
            "dkvs_dying_key_count",
            "dkvs_unhealthy_key_count",
            "dkvs_keepalive_hashes",
            "dkvs_keepalive_hashrate",
            "msg_total",
            "msg_missing",
            "msg_leave",
            "hvs_total_count",
            "hvs_total_bytes",
            "hvs_missing_count",
            "hvs_missing_bytes",
            "gds_total_count",
            "gds_total_bytes",
            "gds_finished_count",
            "gds_finished_bytes",
            "gds_working_count",
            "gds_working_bytes",
            "gds_droped_count",
            "gds_droped_bytes",
            "internet_ok",
            "swarm_ok",
            "sync_rate",
        )

    /**
     * Holds the reflective defaults constructor once it has been looked up, so the lookup runs
     * only for the first partial object. Volatile makes a value stored by one thread visible to
     * others; if two threads miss the cache together, each looks it up and the later assignment
     * wins.
     */
    @Volatile
    private var constructorRef: Constructor<SystemStatusData>? = null

    /**
     * Shared by both Int properties, net_state and sync_rate, even though it is requested under
     * one property name; the boxed Int type matches their nullable declarations.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "netState")

    /**
     * One adapter serves every Long property, from dht_scale and the peer counts through nettime,
     * the dkvs, msg and hvs counts and the gds counts.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "dhtScale")

    /**
     * Serves the three Boolean properties: nettime_sync, internet_ok and swarm_ok.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "netTimeSync",
        )

    /**
     * Serves every *_bytes property, which is typed String while its matching *_count property is
     * Long.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "dkvsTotalBytes")

    /**
     * Reads one JSON object into SystemStatusData. A key not in options is skipped, a repeated key
     * overwrites the earlier value with its bit already cleared, and an empty object {} leaves
     * both masks at -1, so every property comes from its default through the reflective path.
     * Errors from the reader or the adapters propagate unchanged, since nothing here catches them.
     */
    override fun fromJson(reader: JsonReader): SystemStatusData {
        reader.beginObject()
        // Presence masks: both start at -1, all bits set, and each recognised key clears its own
        // bit, so any bit still set afterwards marks a key that never appeared. mask0 covers
        // option indices 0 to 31, mask1 indices 32 to 37.
        var mask0 = -1
        var mask1 = -1
        // Each local stays null until its key is read; the masks, not these nulls, tell an absent
        // key from one that was present with a JSON null.
        var netStateVal: Int? = null
        var dhtScaleVal: Long? = null
        var dhtRoutingPeersVal: Long? = null
        var forwardSwarmPeersVal: Long? = null
        var backwardSwarmPeersVal: Long? = null
        var localPeersVal: Long? = null
        var netTimeSyncVal: Boolean? = null
        var netTimeVal: Long? = null
        var dkvsTotalCountVal: Long? = null
        var dkvsTotalBytesVal: String? = null
        var dkvsMissingCountVal: Long? = null
        var dkvsMissingBytesVal: String? = null
        var dkvsOutdatedCountVal: Long? = null
        var dkvsOutdatedBytesVal: String? = null
        var dkvsKeepAliveKeyCountVal: Long? = null
        var dkvsUnseenKeyCountVal: Long? = null
        var dkvsDyingKeyCountVal: Long? = null
        var dkvsUnhealthyKeyCountVal: Long? = null
        var dkvsKeepaliveHashesVal: Long? = null
        var dkvsKeepaliveHashrateVal: Long? = null
        var msgTotalVal: Long? = null
        var msgMissingVal: Long? = null
        var msgLeaveVal: Long? = null
        var hvsTotalCountVal: Long? = null
        var hvsTotalBytesVal: String? = null
        var hvsMissingCountVal: Long? = null
        var hvsMissingBytesVal: String? = null
        var gdsTotalCountVal: Long? = null
        var gdsTotalBytesVal: String? = null
        var gdsFinishedCountVal: Long? = null
        var gdsFinishedBytesVal: String? = null
        var gdsWorkingCountVal: Long? = null
        var gdsWorkingBytesVal: String? = null
        var gdsDropedCountVal: Long? = null
        var gdsDropedBytesVal: String? = null
        var internetOkVal: Boolean? = null
        var swarmOkVal: Boolean? = null
        var syncRateVal: Int? = null
        // Loops over the remaining name/value pairs in whatever order the JSON gives them; key
        // order in the input does not matter.
        while (reader.hasNext()) {
            // Returns the matching index in options, or -1 for a name not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Consumes both the unknown name and its whole value, nested objects or arrays
                    // included, so the next iteration starts at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Whatever the adapter returns, null included, is kept and the bit is cleared,
                    // so an explicit "net_state": null reaches the constructor as null instead of
                    // triggering the property's default.
                    netStateVal = intAdapter.fromJson(reader)
                    // 0x00000001.inv() is 0xFFFFFFFE, so mask0 goes from -1 to -2 here; each later
                    // branch clears just its own bit the same way, whatever order the keys arrive
                    // in.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    dhtScaleVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    dhtRoutingPeersVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    forwardSwarmPeersVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    backwardSwarmPeersVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    localPeersVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    // nettime_sync, index 6, uses the Boolean adapter and bit 6; internet_ok and
                    // swarm_ok later reuse the same adapter at mask1 bits 3 and 4.
                    netTimeSyncVal = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    netTimeVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    dkvsTotalCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    // dkvs_total_bytes goes through the String adapter while its neighbours use
                    // the Long adapter; the adapter here must match the String parameter at this
                    // position in the defaults constructor lookup.
                    dkvsTotalBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    dkvsMissingCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    dkvsMissingBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    dkvsOutdatedCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    dkvsOutdatedBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    dkvsKeepAliveKeyCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    dkvsUnseenKeyCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    dkvsDyingKeyCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    dkvsUnhealthyKeyCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    dkvsKeepaliveHashesVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    dkvsKeepaliveHashrateVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                20 -> {
                    msgTotalVal = longAdapter.fromJson(reader)
                    // msg_total is index 20, so its mask is 1 shl 20 = 0x00100000; each hex
                    // constant in mask0 equals 1 shl its option index.
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    msgMissingVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                22 -> {
                    msgLeaveVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00400000.inv()
                }
                23 -> {
                    hvsTotalCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00800000.inv()
                }
                24 -> {
                    hvsTotalBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01000000.inv()
                }
                25 -> {
                    hvsMissingCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02000000.inv()
                }
                26 -> {
                    hvsMissingBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04000000.inv()
                }
                27 -> {
                    gdsTotalCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08000000.inv()
                }
                28 -> {
                    gdsTotalBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    gdsFinishedCountVal = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    gdsFinishedBytesVal = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                31 -> {
                    gdsWorkingCountVal = longAdapter.fromJson(reader)
                    // 0x80000000 exceeds Int.MAX_VALUE, so Kotlin types the literal as Long;
                    // toInt() turns it into Int.MIN_VALUE, whose inv() is 0x7FFFFFFF, clearing
                    // only the sign bit of mask0.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }
                32 -> {
                    gdsWorkingBytesVal = stringAdapter.fromJson(reader)
                    // Index 32 no longer fits in the 32 bits of mask0, so numbering restarts at
                    // bit 0 of mask1.
                    mask1 = mask1 and 0x00000001.inv()
                }
                33 -> {
                    gdsDropedCountVal = longAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000002.inv()
                }
                34 -> {
                    gdsDropedBytesVal = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000004.inv()
                }
                35 -> {
                    internetOkVal = booleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000008.inv()
                }
                36 -> {
                    swarmOkVal = booleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000010.inv()
                }
                37 -> {
                    syncRateVal = intAdapter.fromJson(reader)
                    // Bit 5 is the highest one used in mask1; bits 6 to 31 stay set whatever the
                    // input holds.
                    mask1 = mask1 and 0x00000020.inv()
                }
            }
        }
        // Requires the object to end here; a key that never appeared is not an error, it only
        // leaves its bit set.
        reader.endObject()
        // All properties present: call the primary constructor directly
        if (mask0 == 0 && mask1 == 0xFFFFFFC0.toInt()) {
            // Reached only when mask0 is 0, all 32 bits cleared, and mask1 is 0xFFFFFFC0, which is
            // -1 with bits 0 to 5 cleared; that literal is a Long in Kotlin, hence toInt(). With
            // every key seen, no default is needed and no reflection runs.
            return SystemStatusData(
                netState = netStateVal,
                dhtScale = dhtScaleVal,
                dhtRoutingPeers = dhtRoutingPeersVal,
                forwardSwarmPeers = forwardSwarmPeersVal,
                backwardSwarmPeers = backwardSwarmPeersVal,
                localPeers = localPeersVal,
                netTimeSync = netTimeSyncVal,
                netTime = netTimeVal,
                dkvsTotalCount = dkvsTotalCountVal,
                dkvsTotalBytes = dkvsTotalBytesVal,
                dkvsMissingCount = dkvsMissingCountVal,
                dkvsMissingBytes = dkvsMissingBytesVal,
                dkvsOutdatedCount = dkvsOutdatedCountVal,
                dkvsOutdatedBytes = dkvsOutdatedBytesVal,
                dkvsKeepAliveKeyCount = dkvsKeepAliveKeyCountVal,
                dkvsUnseenKeyCount = dkvsUnseenKeyCountVal,
                dkvsDyingKeyCount = dkvsDyingKeyCountVal,
                dkvsUnhealthyKeyCount = dkvsUnhealthyKeyCountVal,
                dkvsKeepAliveHashes = dkvsKeepaliveHashesVal,
                dkvsKeepAliveHashesRate = dkvsKeepaliveHashrateVal,
                msgTotal = msgTotalVal,
                msgMissing = msgMissingVal,
                msgLeave = msgLeaveVal,
                hvsTotalCount = hvsTotalCountVal,
                hvsTotalBytes = hvsTotalBytesVal,
                hvsMissingCount = hvsMissingCountVal,
                hvsMissingBytes = hvsMissingBytesVal,
                gdsTotalCount = gdsTotalCountVal,
                gdsTotalBytes = gdsTotalBytesVal,
                gdsFinishedCount = gdsFinishedCountVal,
                gdsFinishedBytes = gdsFinishedBytesVal,
                gdsWorkingCount = gdsWorkingCountVal,
                gdsWorkingBytes = gdsWorkingBytesVal,
                gdsDropedCount = gdsDropedCountVal,
                gdsDropedBytes = gdsDropedBytesVal,
                internetOk = internetOkVal,
                swarmOk = swarmOkVal,
                syncRate = syncRateVal,
            )
        } else {
            // Some properties missing: use the synthetic defaults constructor with the presence masks
            val localConstructor: Constructor<SystemStatusData> =
                this.constructorRef ?:
                    SystemStatusData::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The constructor was looked up by the 38 property types in declaration order, two
            // primitive int masks and the marker type; if SystemStatusData's parameters change
            // without this list, getDeclaredConstructor throws NoSuchMethodException. Arguments
            // follow the same order, and each set mask bit makes that parameter take its declared
            // default. Example: JSON missing only net_state gives mask0 = 0x00000001 and mask1 =
            // 0xFFFFFFC0, so only netState is defaulted. The final null fills the marker
            // parameter.
            return localConstructor.newInstance(
                netStateVal,
                dhtScaleVal,
                dhtRoutingPeersVal,
                forwardSwarmPeersVal,
                backwardSwarmPeersVal,
                localPeersVal,
                netTimeSyncVal,
                netTimeVal,
                dkvsTotalCountVal,
                dkvsTotalBytesVal,
                dkvsMissingCountVal,
                dkvsMissingBytesVal,
                dkvsOutdatedCountVal,
                dkvsOutdatedBytesVal,
                dkvsKeepAliveKeyCountVal,
                dkvsUnseenKeyCountVal,
                dkvsDyingKeyCountVal,
                dkvsUnhealthyKeyCountVal,
                dkvsKeepaliveHashesVal,
                dkvsKeepaliveHashrateVal,
                msgTotalVal,
                msgMissingVal,
                msgLeaveVal,
                hvsTotalCountVal,
                hvsTotalBytesVal,
                hvsMissingCountVal,
                hvsMissingBytesVal,
                gdsTotalCountVal,
                gdsTotalBytesVal,
                gdsFinishedCountVal,
                gdsFinishedBytesVal,
                gdsWorkingCountVal,
                gdsWorkingBytesVal,
                gdsDropedCountVal,
                gdsDropedBytesVal,
                internetOkVal,
                swarmOkVal,
                syncRateVal,
                mask0,
                mask1,
                null,
            )
        }
    }

    /**
     * Writes every property in the same order as options, with no check on its value; a null
     * property is still handed to its adapter rather than skipped here.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: SystemStatusData?,
    ) {
        // A null SystemStatusData itself is rejected, not written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        // Output key order is fixed by the order of these calls, independent of the order keys
        // arrived in during fromJson.
        writer.beginObject()
        // Keys are string literals, not derived from property names, so each must be kept
        // identical to its entry in options by hand; for example dkvs_keepalive_hashrate is
        // written from dkvsKeepAliveHashesRate.
        writer.name("net_state")
        intAdapter.toJson(writer, value_.netState)
        writer.name("dht_scale")
        longAdapter.toJson(writer, value_.dhtScale)
        writer.name("dht_routing_peers")
        longAdapter.toJson(writer, value_.dhtRoutingPeers)
        writer.name("forward_swarm_peers")
        longAdapter.toJson(writer, value_.forwardSwarmPeers)
        writer.name("backward_swarm_peers")
        longAdapter.toJson(writer, value_.backwardSwarmPeers)
        writer.name("local_peers")
        longAdapter.toJson(writer, value_.localPeers)
        writer.name("nettime_sync")
        booleanAdapter.toJson(writer, value_.netTimeSync)
        writer.name("nettime")
        longAdapter.toJson(writer, value_.netTime)
        writer.name("dkvs_total_count")
        longAdapter.toJson(writer, value_.dkvsTotalCount)
        writer.name("dkvs_total_bytes")
        stringAdapter.toJson(writer, value_.dkvsTotalBytes)
        writer.name("dkvs_missing_count")
        longAdapter.toJson(writer, value_.dkvsMissingCount)
        writer.name("dkvs_missing_bytes")
        stringAdapter.toJson(writer, value_.dkvsMissingBytes)
        writer.name("dkvs_outdated_count")
        longAdapter.toJson(writer, value_.dkvsOutdatedCount)
        writer.name("dkvs_outdated_bytes")
        stringAdapter.toJson(writer, value_.dkvsOutdatedBytes)
        writer.name("dkvs_keepalive_key_count")
        longAdapter.toJson(writer, value_.dkvsKeepAliveKeyCount)
        writer.name("dkvs_unseen_key_count")
        longAdapter.toJson(writer, value_.dkvsUnseenKeyCount)
        writer.name("dkvs_dying_key_count")
        longAdapter.toJson(writer, value_.dkvsDyingKeyCount)
        writer.name("dkvs_unhealthy_key_count")
        longAdapter.toJson(writer, value_.dkvsUnhealthyKeyCount)
        writer.name("dkvs_keepalive_hashes")
        longAdapter.toJson(writer, value_.dkvsKeepAliveHashes)
        writer.name("dkvs_keepalive_hashrate")
        longAdapter.toJson(writer, value_.dkvsKeepAliveHashesRate)
        writer.name("msg_total")
        longAdapter.toJson(writer, value_.msgTotal)
        writer.name("msg_missing")
        longAdapter.toJson(writer, value_.msgMissing)
        writer.name("msg_leave")
        longAdapter.toJson(writer, value_.msgLeave)
        writer.name("hvs_total_count")
        longAdapter.toJson(writer, value_.hvsTotalCount)
        writer.name("hvs_total_bytes")
        stringAdapter.toJson(writer, value_.hvsTotalBytes)
        writer.name("hvs_missing_count")
        longAdapter.toJson(writer, value_.hvsMissingCount)
        writer.name("hvs_missing_bytes")
        stringAdapter.toJson(writer, value_.hvsMissingBytes)
        writer.name("gds_total_count")
        longAdapter.toJson(writer, value_.gdsTotalCount)
        writer.name("gds_total_bytes")
        stringAdapter.toJson(writer, value_.gdsTotalBytes)
        writer.name("gds_finished_count")
        longAdapter.toJson(writer, value_.gdsFinishedCount)
        writer.name("gds_finished_bytes")
        stringAdapter.toJson(writer, value_.gdsFinishedBytes)
        writer.name("gds_working_count")
        longAdapter.toJson(writer, value_.gdsWorkingCount)
        writer.name("gds_working_bytes")
        stringAdapter.toJson(writer, value_.gdsWorkingBytes)
        writer.name("gds_droped_count")
        longAdapter.toJson(writer, value_.gdsDropedCount)
        writer.name("gds_droped_bytes")
        stringAdapter.toJson(writer, value_.gdsDropedBytes)
        writer.name("internet_ok")
        booleanAdapter.toJson(writer, value_.internetOk)
        writer.name("swarm_ok")
        booleanAdapter.toJson(writer, value_.swarmOk)
        writer.name("sync_rate")
        intAdapter.toJson(writer, value_.syncRate)
        writer.endObject()
    }

    /**
     * 38 is the exact length of the result: 21 characters for GeneratedJsonAdapter( , 16 for
     * SystemStatusData and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SystemStatusData").append(')')
    }
}
