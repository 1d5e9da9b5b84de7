/*
 * Converts BeeScanResp to and from a JSON object with the keys "status" and "status_str", handing
 * each value to an adapter taken from the Moshi instance. fromJson records in a bit mask which
 * keys were read. It then builds the object either through the plain constructor or through a
 * constructor found by reflection that fills in defaults. toJson writes both keys in a fixed
 * order.
 */
package com.jalberio.im.component.beepay.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

public class BeeScanRespJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BeeScanResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "status_str")

  private val statusAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  private val statusStrAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "statusStr")

  /**
   * Cached after the first lookup; concurrent first calls may each look it up, and the last write
   * wins.
   */
  @Volatile
  private var constructorRef: Constructor<BeeScanResp>? = null

  override fun fromJson(reader: JsonReader): BeeScanResp {
    var status: Int? = null
    var statusStr: String? = null
    // Bit 0 stands for status and bit 1 for status_str; each is cleared once its key is read, so a
    // set bit marks a value absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // status
          status = statusAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // status_str
          statusStr = statusStrAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys seen leaves 0xfffffffc. Otherwise, e.g. only "status" present gives 0xfffffffe,
    // and the still-set bit 1 makes the defaults constructor use BeeScanResp's default for
    // statusStr.
    if (mask0 == 0xfffffffc.toInt()) {
      return BeeScanResp(
          status = status,
          statusStr = statusStr
      )
    }
    @Suppress("UNCHECKED_CAST", "RemoveRedundantQualifierName")
    val constructorRef = this.constructorRef ?:
        BeeScanResp::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
    return constructorRef.newInstance(
        status,
        statusStr,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: BeeScanResp?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusAdapter.toJson(writer, value.status)
    writer.name("status_str")
    statusStrAdapter.toJson(writer, value.statusStr)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("BeeScanResp").append(')') }
}
