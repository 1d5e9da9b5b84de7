/*
 * Converts ComplexLinkPreviewData to and from a JSON object with a single "title" key. fromJson
 * skips any other key, records in a bit mask whether "title" was seen, and then picks either the
 * plain constructor or the reflected default-arguments constructor; toJson writes the "title" key
 * back out.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ComplexLinkPreviewDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ComplexLinkPreviewData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * Cached after the first lookup, so later reads without "title" skip the reflection.
   */
  @Volatile
  private var constructorRef: Constructor<ComplexLinkPreviewData>? = null

  override fun fromJson(reader: JsonReader): ComplexLinkPreviewData {
    var title: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
      }
    }
    reader.endObject()

    // Worked cases: {"title":null} clears bit 0 (mask 0xfffffffe) and builds with a null title; {}
    // leaves the mask at -1, so the reflected path passes bit 0 set and title takes its ""
    // default.
    if (mask0 == 0xfffffffe.toInt()) {
      return ComplexLinkPreviewData(
        title = title
      )
    } else {
      val localConstructor: Constructor<ComplexLinkPreviewData> = this.constructorRef ?:
      ComplexLinkPreviewData::class.java.getDeclaredConstructor(
        String::class.java,
        Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ComplexLinkPreviewData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }

    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplexLinkPreviewData)"
}
