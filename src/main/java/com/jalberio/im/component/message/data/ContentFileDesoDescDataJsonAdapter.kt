/*
 * Converts ContentFileDesoDescData to and from a JSON object keyed "Duration", "Format" and
 * "FileSize", handing each value to a nullable Long or String adapter from the given Moshi.
 * fromJson records in a bitmask which keys appeared. When all three appeared it calls the plain
 * constructor; otherwise a reflective default-argument constructor fills in the absent ones.
 * toJson names all three keys in that fixed order.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NullableBooleanElvis", "DEPRECATION", "unused")
class ContentFileDesoDescDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContentFileDesoDescData>() {
  /**
   * Positions here are the selectName results handled in fromJson: 0 is Duration, 1 is Format and
   * 2 is FileSize.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Duration", "Format", "FileSize")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "duration")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "format")

  @Volatile
  private var constructorRef:
      Constructor<ContentFileDesoDescData>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ContentFileDesoDescData").append(')')
  }

  override fun fromJson(reader: JsonReader): ContentFileDesoDescData {
      var duration: Long? = null
      var format: String? = null
      var fileSize: Long? = null
      // A set bit means the constructor default is used for that property. A key clears its bit
      // even when its value is JSON null, so an explicit null survives instead of becoming the
      // default.
      var mask = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> {
                  duration = nullableLongAdapter.fromJson(reader)
                  mask = mask and (0x1.inv())
              }
              1 -> {
                  format = nullableStringAdapter.fromJson(reader)
                  mask = mask and (0x2.inv())
              }
              2 -> {
                  fileSize = nullableLongAdapter.fromJson(reader)
                  mask = mask and (0x4.inv())
              }
              else -> Unit
          }
      }
      reader.endObject()
      // All three properties were present: no defaults needed
      if (mask == -8) {
          return ContentFileDesoDescData(
              duration,
              format,
              fileSize
          )
      }
      // The constructor is looked up once and cached. The trailing Int parameter is the mask, and
      // the marker type completes Kotlin's default-argument constructor signature.
      val localConstructor = constructorRef ?:
              ContentFileDesoDescData::class.java.getDeclaredConstructor(
              Long::class.javaObjectType,
              String::class.java,
              Long::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also { constructorRef = it }
      return localConstructor.newInstance(
          duration,
          format,
          fileSize,
          mask,
          /* DefaultConstructorMarker */ null
      )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: ContentFileDesoDescData?,
  ) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("Duration")
      nullableLongAdapter.toJson(writer, value_.duration)

      writer.name("Format")
      nullableStringAdapter.toJson(writer, value_.format)

      writer.name("FileSize")
      nullableLongAdapter.toJson(writer, value_.fileSize)

      writer.endObject()
  }
}
