/*
 * Reads and writes ContentFileDescData as JSON with Moshi. One string adapter serves name, format
 * and text_preview, and one boxed-Long adapter serves duration and fileSize. fromJson tracks which
 * keys it has seen in a five-bit mask and falls back to the reflective default-arguments
 * constructor when any key is missing, so missing keys get "", 0 or null as declared. toJson
 * always writes all five names.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
public class ContentFileDescDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContentFileDescData>() {
  /**
   * This order fixes the selectName indexes 0 to 4 used below; the JSON key is "text_preview"
   * while the property is textPreview.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "duration", "format",
      "fileSize", "text_preview")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * javaObjectType asks for the boxed Long, so a JSON null can be read into duration or fileSize.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "duration")

  @Volatile
  private var constructorRef: Constructor<ContentFileDescData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ContentFileDescData)"

  @Suppress("UNCHECKED_CAST", "LocalVariableName")
  public override fun fromJson(reader: JsonReader): ContentFileDescData {
    var name: String? = null
    var duration: Long? = null
    var format: String? = null
    var fileSize: Long? = null
    var textPreview: String? = null
    // Example: a body with only duration and fileSize clears bits 1 and 3, giving 0xfffffff5. Bits
    // 0, 2 and 4 stay set, so name and format become "" and textPreview becomes null.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xfffffffe.toInt())
        }
        1 -> {
          duration = nullableLongAdapter.fromJson(reader)
          mask = (mask and 0xfffffffd.toInt())
        }
        2 -> {
          format = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xfffffffb.toInt())
        }
        3 -> {
          fileSize = nullableLongAdapter.fromJson(reader)
          mask = (mask and 0xfffffff7.toInt())
        }
        4 -> {
          textPreview = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xffffffef.toInt())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // This value is -1 with the low five bits cleared, meaning every key was read; if a key
    // appears twice, its last value wins.
    if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ContentFileDescData(
          name = name,
          duration = duration,
          format = format,
          fileSize = fileSize,
          textPreview = textPreview
      )
    }
    // The parameter types must match the default-arguments constructor: the five properties, then
    // the Int mask, then the marker, for which null is passed.
    val localConstructor: Constructor<ContentFileDescData> = this.constructorRef ?:
        ContentFileDescData::class.java.getDeclaredConstructor(String::class.java,
        Long::class.javaObjectType, String::class.java, Long::class.javaObjectType,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
        name,
        duration,
        format,
        fileSize,
        textPreview,
        mask,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ContentFileDescData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value_.duration)
    writer.name("format")
    nullableStringAdapter.toJson(writer, value_.format)
    writer.name("fileSize")
    nullableLongAdapter.toJson(writer, value_.fileSize)
    writer.name("text_preview")
    nullableStringAdapter.toJson(writer, value_.textPreview)
    writer.endObject()
  }
}
