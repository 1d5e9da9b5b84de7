/*
 * Converts FeedDataImgRaw to and from a JSON object keyed "anim", "h", "w" and "idx", using a
 * Moshi adapter for nullable Boolean and one for nullable Int. fromJson reads the keys in any
 * order and records in a bit mask which ones appeared. When all four appeared it calls the normal
 * constructor. Otherwise it calls the defaults constructor, found by reflection and cached, and
 * passes it the mask so that missing keys fall back to their defaults.
 */
package com.jalberio.im.component.feed.data.img

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedDataImgRawJsonAdapter(moshi: Moshi
) : JsonAdapter<FeedDataImgRaw>() {
  /**
   * The position of each name here is the index selectName returns, so it must match the when
   * branches in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("anim", "h", "w", "idx")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isGif")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "height")

  /**
   * The cached defaults constructor. It is volatile so other threads see it once it is set. Two
   * threads that race may each look it up, but both store an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<FeedDataImgRaw>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("FeedDataImgRaw").append(')')
  }

  override fun fromJson(reader: JsonReader): FeedDataImgRaw {
    var isGif: Boolean? = null
    var height: Int? = null
    var width: Int? = null
    var index: Int? = null
    // Every bit starts set, and reading a key clears its bit. Bits still set mark parameters the
    // defaults constructor should fill with their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is accepted and still clears the bit, so an explicit null replaces the
          // default. If a key repeats, its last value wins.
          isGif = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          index = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means the low four bits are all cleared. With only "h" and "w" present, the mask
    // is -1 and ~2 and ~4, which is 0xfffffff9, so the reflective path runs with "anim" and "idx"
    // left to their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FeedDataImgRaw(
        isGif,
        height,
        width,
        index
      )
    }
    
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<FeedDataImgRaw> = this.constructorRef ?:
        FeedDataImgRaw::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // The trailing null fills the marker parameter that sets the defaults constructor apart from
    // the normal one.
    return localConstructor.newInstance(isGif,
        height,
        width,
        index,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: FeedDataImgRaw?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all four keys in a fixed order, passing nulls to the nullable adapters rather than
    // leaving the keys out.
    writer.beginObject()
    writer.name("anim")
    nullableBooleanAdapter.toJson(writer, value_.isGif)
    writer.name("h")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.name("w")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("idx")
    nullableIntAdapter.toJson(writer, value_.index)
    writer.endObject()
  }
}
