/*
 * Reads and writes WmPushData as a JSON object with the keys type and message; decodedData is
 * never read or written. fromJson records the keys it finds in a bitmask. It then builds the
 * object directly or, when a key was missing, through a cached reflected constructor so that
 * absent fields take their declared defaults.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WmPushDataJsonAdapter(moshi: Moshi) : JsonAdapter<WmPushData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "message")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorCache: Constructor<WmPushData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(WmPushData)"

  override fun fromJson(reader: JsonReader): WmPushData {
    var type: String? = null
    var message: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both keys appeared. Bit 2 stays set because decodedData is never read, and
    // the direct call below leaves decodedData at its default.
    if (mask == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return WmPushData(
        type = type,
        message = message
      )
    } else {
      // Here decodedData is passed as null with mask bit 2 still set, so its declared default is
      // used. For example, JSON holding only type gives mask 0xfffffffe, and message also takes
      // its default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorCache ?: WmPushData::class.java.getDeclaredConstructor(
          String::class.java, String::class.java,
          WmPushDecodedData::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
        this.constructorCache = it
      }
      return localConstructor.newInstance(
          type,
          message,
          null,
          mask,
          null
      )
    }
  }

  /**
   * Only type and message are emitted, so decodedData does not survive a JSON round trip.
   */
  override fun toJson(writer: JsonWriter, value_: WmPushData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
