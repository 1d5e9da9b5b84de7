/*
 * Reads and writes SpaceData as a JSON object with the keys enable and mode. fromJson clears bit 0
 * or bit 1 of mask0 for each key it reads. It then uses the plain constructor if both keys were
 * seen, or the reflective defaults constructor cached in constructorCache if not. toJson writes
 * both keys on every call.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

public class SpaceDataJsonAdapter(moshi: Moshi) : JsonAdapter<SpaceData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("enable", "mode")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "enable")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mode")

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("SpaceData").append(')') }

  public override fun fromJson(reader: JsonReader): SpaceData {
    var enable: Boolean? = null
    var mode: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          enable = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mode = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are clear. Example: {"mode":"x"} leaves mask0 at 0xfffffffe,
    // so enable takes its constructor default.
    if (mask0 == 0xfffffffc.toInt()) {
      return SpaceData(
          enable = enable,
          mode = mode
      )
    }
    return kotlin.run {
      // Signature of the synthetic defaults constructor: both property types, then a primitive Int
      // mask, then the marker.
      val localConstructor: Constructor<SpaceData> = this.constructorCache ?:
          SpaceData::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorCache = it }
      // mask0 tells the constructor which arguments to replace with defaults; the null passed for
      // an unread key is ignored.
      localConstructor.newInstance(
          enable,
          mode,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SpaceData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("enable")
    booleanAdapter.toJson(writer, value_.enable)
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }

  @Volatile
  private var constructorCache: Constructor<SpaceData>? = null
}
