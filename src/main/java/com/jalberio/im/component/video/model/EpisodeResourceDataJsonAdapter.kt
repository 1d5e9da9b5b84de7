/*
 * Converts EpisodeResourceData to and from JSON with the keys size, k and h. Every property is
 * nullable, so a JSON null is stored as-is rather than rejected. fromJson records in mask which
 * keys were present. It uses the primary constructor only when all three keys were present;
 * otherwise it uses the synthetic defaults constructor, which is cached in constructorRef.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class EpisodeResourceDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EpisodeResourceData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("size", "k", "h")

  /**
   * The boxed Long type lets this adapter return null for a JSON null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "k")

  @Volatile
  private var constructorRef: Constructor<EpisodeResourceData>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("EpisodeResourceData").append(')') }

  override fun fromJson(reader: JsonReader): EpisodeResourceData {
    var size: Long? = null
    var k: String? = null
    var h: String? = null
    // Bits 0 to 2 stand for size, k and h; each case clears its bit even when the value read is
    // null, since presence, not value, decides whether the default applies.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          size = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          k = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          h = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with its three low bits cleared, so this branch needs all three keys; JSON
    // with only size leaves bits 1 and 2 set and takes the reflective path.
    return if (mask == 0xfffffff8.toInt()) {
      EpisodeResourceData(
        size = size,
        k = k,
        h = h
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          EpisodeResourceData::class.java.getDeclaredConstructor(Long::class.javaObjectType, String::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Absent properties are passed as null, and their still-set bits make the constructor apply
      // the declared defaults, which here are also null.
      localConstructor.newInstance(
          size,
          k,
          h,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: EpisodeResourceData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("size")
    nullableLongAdapter.toJson(writer, value_.size)
    writer.name("k")
    nullableStringAdapter.toJson(writer, value_.k)
    writer.name("h")
    nullableStringAdapter.toJson(writer, value_.h)
    writer.endObject()
  }
}
