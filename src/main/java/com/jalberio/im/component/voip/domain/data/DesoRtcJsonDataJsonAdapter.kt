/*
 * Converts DesoRtcJsonData to and from a JSON object with six keys, handing the ext_info object to
 * the DesoRtcJsonDataExt adapter that Moshi supplies. fromJson walks the object once, stores each
 * known key's value, clears that key's bit in mask0 and skips unknown keys with their values. If
 * all six keys were seen, it calls the ordinary constructor. Otherwise it passes mask0 to a
 * reflectively found constructor, cached in constructorRef, so absent fields get their declared
 * defaults. toJson writes all six keys in a fixed order.
 */
package com.jalberio.im.component.voip.domain.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Constructor

import kotlin.jvm.internal.DefaultConstructorMarker

public class DesoRtcJsonDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DesoRtcJsonData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "sid", "result", "time",
      "video", "ext_info")

  /**
   * One String adapter is shared by action, sid and result.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "time")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "video")

  private val desoRtcJsonDataExtAdapter: JsonAdapter<DesoRtcJsonDataExt?> =
      moshi.adapter(DesoRtcJsonDataExt::class.java, emptySet(), "ext")

  @Volatile
  private var constructorRef: Constructor<DesoRtcJsonData>? = null

  override fun fromJson(reader: JsonReader): DesoRtcJsonData {
    var action: String? = null
    var sid: String? = null
    var result: String? = null
    var time: Long? = null
    var video: Boolean? = null
    var ext: DesoRtcJsonDataExt? = null
    // Bit i is cleared when the key at options index i is read, from bit 0 for action to bit 5 for
    // ext_info.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          sid = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          result = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          time = longAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          video = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // A missing ext_info key leaves bit 5 set, so ext takes its default null, the same as an
          // explicit JSON null.
          ext = desoRtcJsonDataExtAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has the low six bits clear. For an object holding only action and sid, mask0 ends
    // as 0xfffffffc, so result becomes "", time 0, video false and ext null through the defaults.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DesoRtcJsonData(
          action = action,
          sid = sid,
          result = result,
          time = time,
          video = video,
          ext = ext
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DesoRtcJsonData> = this.constructorRef ?:
          DesoRtcJsonData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Long::class.javaObjectType, Boolean::class.javaObjectType,
          DesoRtcJsonDataExt::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also {
        // The listed parameter types must match the property types in declared order, plus the int
        // mask and marker, or getDeclaredConstructor throws NoSuchMethodException.
        this.constructorRef = it
      }
      // The trailing null fills the marker parameter; mask0 selects which arguments are replaced
      // by defaults.
      return localConstructor.newInstance(
          action,
          sid,
          result,
          time,
          video,
          ext,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DesoRtcJsonData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Null properties are passed to their adapters like any other value, so each key is still
    // written.
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("sid")
    stringAdapter.toJson(writer, value_.sid)
    writer.name("result")
    stringAdapter.toJson(writer, value_.result)
    writer.name("time")
    longAdapter.toJson(writer, value_.time)
    writer.name("video")
    booleanAdapter.toJson(writer, value_.video)
    writer.name("ext_info")
    desoRtcJsonDataExtAdapter.toJson(writer, value_.ext)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DesoRtcJsonData").append(')')
  }
}
