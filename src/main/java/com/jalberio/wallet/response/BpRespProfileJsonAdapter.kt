/*
 * Converts BpRespProfile to and from a JSON object with the keys code, message and data, and hands
 * each value to a Moshi adapter for its type. fromJson records in a bit mask which keys appeared.
 * When all three appeared it calls the plain constructor; otherwise it calls the defaults
 * constructor, which it finds by reflection and caches.
 */
package com.jalberio.wallet.response

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.wallet.model.BpReqProfilePayload
import java.lang.reflect.Constructor

/**
 * GENERATED CODE - DO NOT MODIFY BY HAND
 */
@OptIn(ExperimentalStdlibApi::class)
class BpRespProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BpRespProfile>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("code", "message", "data")

  private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val dataAdapter: JsonAdapter<BpReqProfilePayload> =
      moshi.adapter(BpReqProfilePayload::class.java, emptySet(),
      "data")

  @Volatile
  private var constructor: Constructor<BpRespProfile>? = null

  override fun fromJson(reader: JsonReader): BpRespProfile {
    var code: Int? = null
    var message: String? = null
    var data: BpReqProfilePayload? = null
    // Every bit starts set, and each key read clears its bit, so a bit still set means that
    // parameter takes its default. With only code present, -1 and not 1 gives 0xfffffffe, which
    // leaves message and data to their defaults. A JSON null still clears the bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // The indexes follow the order of the names in options. -1 means an unknown key, so both its
      // name and its value are skipped.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          code = codeAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          message = messageAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          data = dataAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with the three low bits cleared, which means every key was read.
    if (mask0 == 0xfffffff8.toInt()) {
      return BpRespProfile(
        code = code,
        message = message,
        data = data
      )
    } else {
      // The constructor is looked up once and kept in the volatile field. Concurrent first calls
      // may each look it up and store it.
      val localConstructor: Constructor<BpRespProfile> =
          this.constructor ?:
          BpRespProfile::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, BpReqProfilePayload::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructor = it
      }
      return localConstructor.newInstance(
        code,
        message,
        data,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BpRespProfile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  /**
   * 35 is the exact length of GeneratedJsonAdapter(BpRespProfile).
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BpRespProfile").append(')')
      }
}
