/*
 * Reads and writes StickerQueryRequest as a JSON object with one required key, sticker_id, through
 * Moshi. fromJson scans the object once, keeps the string it finds and uses a bit mask to record
 * whether the key was seen. A full mask calls the constructor directly. Otherwise it uses a
 * defaults constructor, found by reflection, cached in constructorRef and handed the mask. toJson
 * writes the single key back.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class StickerQueryRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StickerQueryRequest>() {
  /**
   * selectName returns 0 for sticker_id and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sticker_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stickerId")

  @Volatile
  private var constructorRef: Constructor<StickerQueryRequest>? = null

  override fun fromJson(reader: JsonReader): StickerQueryRequest {
    var stickerId: String? = null
    // All bits start set, and clearing bit 0 records that sticker_id was read, so 0xfffffffe (-2)
    // means every parameter arrived.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          stickerId = stringAdapter.fromJson(reader)
          // An explicit JSON null for sticker_id fails here instead of reaching the non-null
          // property.
          if (stickerId == null) {
            throw Util.unexpectedNull("stickerId", "sticker_id", reader)
          }
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters present
      @Suppress("UNCHECKED_CAST")
      return StickerQueryRequest(
          stickerId = stickerId!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "UNUSED_VALUE")
      val localConstructor: Constructor<StickerQueryRequest> = this.constructorRef ?:
      StickerQueryRequest::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
      // In a Kotlin defaults constructor a set mask bit selects that parameter's default, and bit
      // 0 stays set only when sticker_id was absent.
      return localConstructor.newInstance(
          stickerId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StickerQueryRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("sticker_id")
    stringAdapter.toJson(writer, value_.stickerId)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(StickerQueryRequest)"
}
