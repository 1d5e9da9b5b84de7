/*
 * Holds one set of benchmark results: fifteen Long measurements plus a core count. Each value is
 * nullable and defaults to 0 when not supplied, and snake_case JSON keys map to camelCase
 * properties.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses SystemBenchmarkDataJsonAdapter for this type instead of
 * reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
data class SystemBenchmarkData(
    val crc32: Long?=0, val crc64: Long?=0, val aes: Long?=0,
    @Json(name = "ed25519_sign") val ed25519Sign: Long?=0,
    @Json(name = "ed25519_verify") val ed25519Verify: Long?=0,
    val curve25519: Long?=0, val hash256: Long?=0, val randomize: Long?=0,
    @Json(name = "lzma_enc") val lzmaEnc: Long?=0,
    @Json(name = "lzma_dec") val lzmaDec: Long?=0,
    @Json(name = "rocksdb_get") val rocksDbGet: Long?=0,
    @Json(name = "rocksdb_cached") val rocksDbCached: Long?=0,
    @Json(name = "rocksdb_set") val rocksDbSet: Long?=0,
    val score: Long?=0,
    @Json(name = "score_multicore") val scoreMulticore: Long?=0,
    @Json(name = "core_count") val coresCount: Int?=0
)
