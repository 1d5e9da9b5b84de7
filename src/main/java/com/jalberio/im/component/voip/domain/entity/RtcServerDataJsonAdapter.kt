/*
 * Reads and writes RtcServerData as a JSON object with the keys urls, username and credential.
 * Unlike the peer adapter, every field accepts JSON null, and a null is kept as null rather than
 * replaced by a default. fromJson records the keys it finds in a bitmask. If any key is missing,
 * it falls back to the reflective default-argument constructor, which is cached in constructorRef.
 */
package com.jalberio.im.component.voip.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

internal class RtcServerDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtcServerData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("urls",
      "username", "credential")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "urls")

  /**
   * One String adapter reads and writes both username and credential.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  @Volatile
  private var constructorRef: Constructor<RtcServerData>? = null

  override fun fromJson(reader: JsonReader): RtcServerData {
    reader.beginObject()
    var urls: List<String>? = null
    var username: String? = null
    var credential: String? = null
    // Bit 0 is urls, bit 1 username and bit 2 credential, and a set bit means the key was absent.
    // Example: {"urls": null, "username": "a"} leaves 0xfffffffc, so credential takes its
    // empty-string default while urls stays null.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          urls = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          username = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          credential = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are cleared, so all three keys appeared, even if some of them
    // were null.
    return if (mask == 0xfffffff8.toInt()) {
      // All parameters present
      RtcServerData(
          urls = urls,
          username = username,
          credential = credential
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor if necessary
      val localConstructor: Constructor<RtcServerData> = this.constructorRef ?:
          RtcServerData::class.java.getDeclaredConstructor(List::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // When username is absent, its null local is discarded and the mask makes the constructor
      // use the empty-string default instead.
      localConstructor.newInstance(urls, username, credential,
          mask, null)
    }
  }
  private fun writeValue(writer: JsonWriter, value_: RtcServerData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("urls")
    nullableListOfStringAdapter.toJson(writer, value_.urls)

    writer.name("username")
    stringAdapter.toJson(writer, value_.username)

    writer.name("credential")
    stringAdapter.toJson(writer, value_.credential)

    writer.endObject()
  }

  override fun toJson(writer: JsonWriter, value_: RtcServerData?) {
    writeValue(writer, value_)
  }

  override fun toString() = buildString(35) {
    append("GeneratedJsonAdapter(").append("RtcServerData").append(')')
  }
}
