/*
 * Converts SystemBenchmarkData to and from a JSON object with Moshi. fromJson accepts keys in any
 * order, matches each against a fixed name table and records which properties it saw in a bitmask.
 * That mask then chooses between the plain constructor and a reflective call that fills unseen
 * properties with their declared defaults. toJson writes the keys in one fixed order. The only
 * state kept between calls is the cached reflective constructor.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class SystemBenchmarkDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SystemBenchmarkData>() {
  /**
   * selectName returns index i for a key, and fromJson pairs it with property i and mask bit 1 shl
   * i. Inserting or reordering a name therefore means renumbering both the when branches and the
   * bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("crc32",
      "crc64", "aes", "ed25519_sign", "ed25519_verify", "curve25519", "hash256", "randomize",
      "lzma_enc", "lzma_dec", "rocksdb_get", "rocksdb_cached", "rocksdb_set", "score",
      "score_multicore", "core_count")

  /**
   * One adapter serves all fifteen Long properties, while the Int adapter below serves only
   * core_count.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "crc32")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "coresCount")

  /**
   * Looked up on the first call that needs defaults and reused afterwards. Threads racing on that
   * first call would each look up the same constructor.
   */
  @Volatile
  private var cachedConstructor: Constructor<SystemBenchmarkData>? = null

  override fun fromJson(reader: JsonReader): SystemBenchmarkData {
    // Starts with every bit set, and reading key i clears bit 1 shl i. A low bit still set
    // afterwards means that property was absent and takes its default; bits 16 to 31 are never
    // cleared.
    var mask0 = -1
    var crc32: Long? = null
    var crc64: Long? = null
    var aes: Long? = null
    var ed25519Sign: Long? = null
    var ed25519Verify: Long? = null
    var curve25519: Long? = null
    var hash256: Long? = null
    var randomize: Long? = null
    var lzmaEnc: Long? = null
    var lzmaDec: Long? = null
    var rocksDbGet: Long? = null
    var rocksDbCached: Long? = null
    var rocksDbSet: Long? = null
    var score: Long? = null
    var scoreMulticore: Long? = null
    var coresCount: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is read twice, and the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          crc32 = longAdapter.fromJson(reader)
          // The bit is cleared whatever the value was, so a null read here stays null instead of
          // becoming the default 0.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          crc64 = longAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          aes = longAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          ed25519Sign = longAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          ed25519Verify = longAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          curve25519 = longAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          hash256 = longAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          randomize = longAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          lzmaEnc = longAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          lzmaDec = longAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
        10 -> {
          rocksDbGet = longAdapter.fromJson(reader)
          mask0 = mask0 and 1024.inv()
        }
        11 -> {
          rocksDbCached = longAdapter.fromJson(reader)
          mask0 = mask0 and 2048.inv()
        }
        12 -> {
          rocksDbSet = longAdapter.fromJson(reader)
          mask0 = mask0 and 4096.inv()
        }
        13 -> {
          score = longAdapter.fromJson(reader)
          mask0 = mask0 and 8192.inv()
        }
        14 -> {
          scoreMulticore = longAdapter.fromJson(reader)
          mask0 = mask0 and 16384.inv()
        }
        15 -> {
          coresCount = integerAdapter.fromJson(reader)
          mask0 = mask0 and 32768.inv()
        }
        -1 -> {
          // Unknown names give -1. Both the name and its whole value, however nested, are consumed
          // so that the loop stays aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All sixteen fields were present, so no defaults are needed
    if (mask0 == 0xffff0000.toInt()) {
      return SystemBenchmarkData(
        crc32 = crc32,
        crc64 = crc64,
        aes = aes,
        ed25519Sign = ed25519Sign,
        ed25519Verify = ed25519Verify,
        curve25519 = curve25519,
        hash256 = hash256,
        randomize = randomize,
        lzmaEnc = lzmaEnc,
        lzmaDec = lzmaDec,
        rocksDbGet = rocksDbGet,
        rocksDbCached = rocksDbCached,
        rocksDbSet = rocksDbSet,
        score = score,
        scoreMulticore = scoreMulticore,
        coresCount = coresCount
      )
    } else {
      // Example: JSON holding only score and core_count clears bits 8192 and 32768, leaving mask0
      // = -40961, so this path runs and the other fourteen properties become 0. The parameter list
      // is the sixteen property types, then an int mask and a DefaultConstructorMarker, which is
      // how Kotlin shapes a constructor with default arguments. Any change to the data class's
      // properties must be mirrored here, or getDeclaredConstructor throws NoSuchMethodException.
      val localConstructor = cachedConstructor ?:
          SystemBenchmarkData::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).
              also { cachedConstructor = it }
      // mask0 is passed unchanged: each set bit tells the constructor to ignore the argument in
      // that position and use the default. The final marker is always null.
      return localConstructor.newInstance(
        crc32,
        crc64,
        aes,
        ed25519Sign,
        ed25519Verify,
        curve25519,
        hash256,
        randomize,
        lzmaEnc,
        lzmaDec,
        rocksDbGet,
        rocksDbCached,
        rocksDbSet,
        score,
        scoreMulticore,
        coresCount,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SystemBenchmarkData?) {
    // A null object has no keys to write, so it is refused rather than emitted as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys follow the name table's order. Whether a null property appears depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("crc32")
    longAdapter.toJson(writer, value_.crc32)
    writer.name("crc64")
    longAdapter.toJson(writer, value_.crc64)
    writer.name("aes")
    longAdapter.toJson(writer, value_.aes)
    writer.name("ed25519_sign")
    longAdapter.toJson(writer, value_.ed25519Sign)
    writer.name("ed25519_verify")
    longAdapter.toJson(writer, value_.ed25519Verify)
    writer.name("curve25519")
    longAdapter.toJson(writer, value_.curve25519)
    writer.name("hash256")
    longAdapter.toJson(writer, value_.hash256)
    writer.name("randomize")
    longAdapter.toJson(writer, value_.randomize)
    writer.name("lzma_enc")
    longAdapter.toJson(writer, value_.lzmaEnc)
    writer.name("lzma_dec")
    longAdapter.toJson(writer, value_.lzmaDec)
    writer.name("rocksdb_get")
    longAdapter.toJson(writer, value_.rocksDbGet)
    writer.name("rocksdb_cached")
    longAdapter.toJson(writer, value_.rocksDbCached)
    writer.name("rocksdb_set")
    longAdapter.toJson(writer, value_.rocksDbSet)
    writer.name("score")
    longAdapter.toJson(writer, value_.score)
    writer.name("score_multicore")
    longAdapter.toJson(writer, value_.scoreMulticore)
    writer.name("core_count")
    integerAdapter.toJson(writer, value_.coresCount)
    writer.endObject()
  }

  /**
   * 41 is exactly the length of the built string, so the builder never grows.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SystemBenchmarkData").append(')') }
}
