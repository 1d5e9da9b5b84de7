/*
 * Holds one snapshot of node status decoded from snake_case JSON by Moshi: network state, peer
 * counts, network time, key-value store, message, hvs and gds counters, connectivity flags and
 * sync rate. Every property is nullable and has a default, so a key missing from the JSON takes
 * the default, while an explicit JSON null stays null. Readers must therefore handle null even
 * where a default exists. Byte totals are Strings, not numbers, so consumers parse or show them as
 * given. Their defaults differ: dkvsTotalBytes and dkvsMissingBytes default to "0", every other
 * byte field to "".
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter makes Moshi's code generator build a SystemStatusDataJsonAdapter at compile
 * time, which Moshi finds for this class instead of using reflection. Its constructor defaults are
 * what fill absent keys, for example syncRate becoming 0 when "sync_rate" is missing.
 */
@JsonClass(generateAdapter = true)
data class SystemStatusData(
    @Json(name = "net_state") val netState: Int? = 0,

    @Json(name = "dht_scale") val dhtScale: Long? = 0,
    @Json(name = "dht_routing_peers") val dhtRoutingPeers: Long? = 0,
    @Json(name = "forward_swarm_peers") val forwardSwarmPeers: Long? = 0,
    @Json(name = "backward_swarm_peers") val backwardSwarmPeers: Long? = 0,
    @Json(name = "local_peers") val localPeers: Long? = 0,

    @Json(name = "nettime_sync") val netTimeSync: Boolean? = false,
    @Json(name = "nettime") val netTime: Long? = 0,

    @Json(name = "dkvs_total_count") val dkvsTotalCount: Long? = 0,
    @Json(name = "dkvs_total_bytes") val dkvsTotalBytes: String? = "0",
    @Json(name = "dkvs_missing_count") val dkvsMissingCount: Long? = 0,
    @Json(name = "dkvs_missing_bytes") val dkvsMissingBytes: String? = "0",
    @Json(name = "dkvs_outdated_count") val dkvsOutdatedCount: Long? = 0,
    @Json(name = "dkvs_outdated_bytes") val dkvsOutdatedBytes: String? = "",
    @Json(name = "dkvs_keepalive_key_count") val dkvsKeepAliveKeyCount: Long? = 0,
    @Json(name = "dkvs_unseen_key_count") val dkvsUnseenKeyCount: Long? = 0,
    @Json(name = "dkvs_dying_key_count") val dkvsDyingKeyCount: Long? = 0,
    @Json(name = "dkvs_unhealthy_key_count") val dkvsUnhealthyKeyCount: Long? = 0,
    @Json(name = "dkvs_keepalive_hashes") val dkvsKeepAliveHashes: Long? = 0,
    @Json(name = "dkvs_keepalive_hashrate") val dkvsKeepAliveHashesRate: Long? = 0,

    @Json(name = "msg_total") val msgTotal: Long? = 0,
    @Json(name = "msg_missing") val msgMissing: Long? = 0,
    @Json(name = "msg_leave") val msgLeave: Long? = 0,

    @Json(name = "hvs_total_count") val hvsTotalCount: Long? = 0,
    @Json(name = "hvs_total_bytes") val hvsTotalBytes: String? = "",
    @Json(name = "hvs_missing_count") val hvsMissingCount: Long? = 0,
    @Json(name = "hvs_missing_bytes") val hvsMissingBytes: String? = "",

    @Json(name = "gds_total_count") val gdsTotalCount: Long? = 0,
    @Json(name = "gds_total_bytes") val gdsTotalBytes: String? = "",
    @Json(name = "gds_finished_count") val gdsFinishedCount: Long? = 0,
    @Json(name = "gds_finished_bytes") val gdsFinishedBytes: String? = "",
    @Json(name = "gds_working_count") val gdsWorkingCount: Long? = 0,
    @Json(name = "gds_working_bytes") val gdsWorkingBytes: String? = "",
    @Json(name = "gds_droped_count") val gdsDropedCount: Long? = 0,
    @Json(name = "gds_droped_bytes") val gdsDropedBytes: String? = "",

    @Json(name = "internet_ok") val internetOk: Boolean? = false,
    @Json(name = "swarm_ok") val swarmOk: Boolean? = false,

    @Json(name = "sync_rate") val syncRate: Int? = 0,
)
