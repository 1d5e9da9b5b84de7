/*
 * Converts DesoRtcJsonDataExt to and from a JSON object with the keys answer_by_another and
 * reject. fromJson records which keys appeared as cleared bits in mask0. When both appeared, it
 * calls the ordinary constructor. Otherwise it looks up once, caches and reflectively calls the
 * constructor that takes a bitmask, so absent fields get their Kotlin defaults. toJson always
 * writes both keys.
 */
package com.jalberio.im.component.voip.domain.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

public class DesoRtcJsonDataExtJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DesoRtcJsonDataExt>() {
  /**
   * The indexes returned by selectName follow this order, so 0 is answer_by_another and 1 is
   * reject.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("answer_by_another",
      "reject")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "answerByOtherDevice")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "reject")

  @Volatile
  private var constructorRef: Constructor<DesoRtcJsonDataExt>? = null

  override fun fromJson(reader: JsonReader): DesoRtcJsonDataExt {
    var answerByOtherDevice: Boolean? = null
    var reject: String? = null
    // All bits start set, with bit 0 standing for answerByOtherDevice and bit 1 for reject; a bit
    // still set after parsing means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          answerByOtherDevice = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          reject = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared. With only reject present, mask0 stays 0xfffffffd
    // and answerByOtherDevice becomes false. An explicit JSON null for it clears the bit and keeps
    // null.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DesoRtcJsonDataExt(
          answerByOtherDevice = answerByOtherDevice,
          reject = reject
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DesoRtcJsonDataExt> = this.constructorRef ?:
          DesoRtcJsonDataExt::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also {
        this.constructorRef = it
      }
      // The trailing null fills the marker parameter, and mask0 tells the constructor which
      // arguments to replace with defaults.
      return localConstructor.newInstance(
          answerByOtherDevice,
          reject,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DesoRtcJsonDataExt?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("answer_by_another")
    booleanAdapter.toJson(writer, value_.answerByOtherDevice)
    writer.name("reject")
    stringAdapter.toJson(writer, value_.reject)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DesoRtcJsonDataExt").append(')')
  }
}
