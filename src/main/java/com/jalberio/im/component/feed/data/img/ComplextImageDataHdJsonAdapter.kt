/*
 * Reads and writes ComplextImageDataHd as a JSON object with keys "h", "w" and "idx". For each key
 * it finds, fromJson clears one bit in mask0. If all three keys appear it calls the plain
 * constructor. Otherwise it builds the object through the reflective default-arguments
 * constructor, cached after the first lookup, so missing keys take the class defaults.
 */
package com.jalberio.im.component.feed.data.img

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ComplextImageDataHdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ComplextImageDataHd>() {
  private val options: JsonReader.Options = JsonReader.Options.of("h", "w", "idx")

  /**
   * A nullable Int adapter, also used for width because both fields are Int?.
   */
  private val heightAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "height")

  /**
   * A non-null Int adapter for index, so a JSON null for "idx" makes fromJson throw.
   */
  private val indexAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "index")

  @Volatile
  private var constructorCache: Constructor<ComplextImageDataHd>? = null

  override fun fromJson(reader: JsonReader): ComplextImageDataHd {
    var height: Int? = null
    var width: Int? = null
    // Only a placeholder: when "idx" is absent its mask bit stays set, and the constructor uses
    // the class default instead of this value.
    var index: Int = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // An explicit null for "h" or "w" still clears the bit, so null is passed instead of the
          // default.
          height = this.heightAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          width = this.heightAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          index = this.indexAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "idx", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"h":10,"idx":3} gives -1 & ~1 & ~4 = 0xfffffffa, so width takes its default
    // through the reflective constructor.
    if (mask0 == 0xfffffff8.toInt()) {
      return ComplextImageDataHd(
          height = height,
          width = width,
          index = index
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ComplextImageDataHd> =
          this.constructorCache ?:
          ComplextImageDataHd::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // The argument order must match the parameter types above: the three values, then the mask,
      // then null for the marker slot.
      return localConstructor.newInstance(
          height,
          width,
          index,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ComplextImageDataHd?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("h")
    this.heightAdapter.toJson(writer, value.height)
    writer.name("w")
    this.heightAdapter.toJson(writer, value.width)
    writer.name("idx")
    this.indexAdapter.toJson(writer, value.index)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplextImageDataHd)"
}
