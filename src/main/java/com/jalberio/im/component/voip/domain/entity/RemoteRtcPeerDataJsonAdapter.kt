/*
 * Reads and writes RemoteRtcPeerData as a JSON object with the keys uid, cameraOn, height and
 * width. fromJson records in a bitmask which keys arrived. When all four are present it calls the
 * normal constructor. Otherwise it reflectively calls the Kotlin default-argument constructor, so
 * missing fields take their declared defaults, and that constructor is looked up once and cached
 * in constructorRef. Unknown keys are skipped, while an explicit JSON null for any field throws.
 */
package com.jalberio.im.component.voip.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

@Suppress("unused")
class RemoteRtcPeerDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteRtcPeerData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid",
      "cameraOn", "height", "width")

  private val uidAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  private val cameraOnAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "cameraOn")

  /**
   * Serves both height and width, since both are Int.
   */
  private val heightAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "height")

  @Volatile
  private var constructorRef: Constructor<RemoteRtcPeerData>? = null

  override fun fromJson(reader: JsonReader): RemoteRtcPeerData {
    var uid: String? = null
    var cameraOn: Boolean? = false
    var height: Int? = 0
    var width: Int? = 0
    // Each bit starts set, meaning use the default, and reading key i clears bit i. Example: with
    // only uid and width present the mask ends as 0xfffffff6, so cameraOn and height get their
    // defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uid = uidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid",
              "uid", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          cameraOn = cameraOnAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "cameraOn", "cameraOn", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          height = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          width = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 are all cleared, so every field was read and the non-null
    // assertions below cannot fail.
    return if (mask == 0xfffffff0.toInt()) {
      // All parameters present，-> use constructor directly
      RemoteRtcPeerData(
          uid = uid!!,
          cameraOn = cameraOn!!,
          height = height!!,
          width = width!!
      )
    } else {
      // 若字段存在缺省，使用反射工具类填充缺省值
      val localConstructor: Constructor<RemoteRtcPeerData> = this.constructorRef ?:
          RemoteRtcPeerData::class.java.getDeclaredConstructor(String::class.java,
              Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the constructor which arguments to replace with defaults, so the
      // placeholder locals (null, false or 0) for absent fields are discarded.
      localConstructor.newInstance(uid, cameraOn, height, width, mask, null)
    }
  }
  private fun writeValue(writer: JsonWriter, value_: RemoteRtcPeerData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("uid")
    uidAdapter.toJson(writer, value_.uid)

    writer.name("cameraOn")
    cameraOnAdapter.toJson(writer, value_.cameraOn)

    writer.name("height")
    heightAdapter.toJson(writer, value_.height)

    writer.name("width")
    heightAdapter.toJson(writer, value_.width)

    writer.endObject()
  }

  override fun toJson(writer: JsonWriter, value_: RemoteRtcPeerData?) {
    writeValue(writer, value_)
  }

  /**
   * Capacity 39 is the exact length of the returned name.
   */
  override fun toString() = buildString(39) {
    append("GeneratedJsonAdapter(").append("RemoteRtcPeerData").append(')')
  }
}
