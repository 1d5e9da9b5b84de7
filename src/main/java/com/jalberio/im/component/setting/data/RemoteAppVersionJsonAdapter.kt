/*
 * Converts RemoteAppVersion to and from JSON with Moshi. fromJson reads keys in any order and
 * rejects a null or absent status. It records in a bit mask which of the two optional text keys
 * appeared, then calls the primary constructor if both did and the cached reflective defaults
 * constructor otherwise. toJson writes all three keys in order.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteAppVersionJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteAppVersion>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "lastest_version",
      "release_info")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "status")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "lastestVersion")

  @Volatile
  private var constructorRef: Constructor<RemoteAppVersion>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RemoteAppVersion").append(')') }

  override fun fromJson(reader: JsonReader): RemoteAppVersion {
    var status: Int? = null
    var lastestVersion: String? = null
    var releaseInfo: String? = null
    // Only bits 1 and 2 are ever cleared. Bit 0 stays set because status has no default and is
    // checked separately.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = intAdapter.fromJson(reader)
          // A JSON null for status fails at once, since the property is non-null and has no
          // default.
          if (status == null) {
            throw Util.unexpectedNull("status", "status", reader)
          }
        }

        1 -> {
          lastestVersion = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }

        2 -> {
          releaseInfo = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with bits 1 and 2 cleared, meaning both text keys appeared. For example, with
    // only status and release_info the mask is 0xfffffffb, so the defaults constructor gives
    // lastestVersion an empty string.
    if (mask == 0xfffffff9.toInt()) {
      if (status != null) {
        return RemoteAppVersion(
          status = status,
          lastestVersion = lastestVersion,
          releaseInfo = releaseInfo,
        )
      } else {
        throw Util.missingProperty("status", "status", reader)
      }
    } else {
      // Parameters are status as a primitive int, the two strings, the mask, and a
      // DefaultConstructorMarker passed as null.
      val localConstructor: Constructor<RemoteAppVersion> = this.constructorRef ?:
            RemoteAppVersion::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }

      // Call the synthetic constructor with the arguments.
      if (status == null) {
        // The constructor lookup above runs before this check, so input without status still fills
        // the cache before failing.
        throw Util.missingProperty("status", "status", reader)
      }
      return localConstructor.newInstance(status, lastestVersion, releaseInfo, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAppVersion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("lastest_version")
    stringAdapter.toJson(writer, value_.lastestVersion)
    writer.name("release_info")
    stringAdapter.toJson(writer, value_.releaseInfo)
    writer.endObject()
  }
}
