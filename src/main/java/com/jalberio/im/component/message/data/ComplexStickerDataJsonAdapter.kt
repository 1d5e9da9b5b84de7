/*
 * Converts ComplexStickerData to and from JSON using the keys "filename", "pkgname" and
 * "filemeta". fromJson reads the known keys into locals, skips the others, and tracks in three
 * mask bits which keys appeared. When all three appeared it calls the constructor directly;
 * otherwise it calls the cached default-arguments constructor with that mask, so missing
 * properties get their declared defaults. toJson writes the three keys back in the same order.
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
class ComplexStickerDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ComplexStickerData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("filename", "pkgname", "filemeta")

  /**
   * Shared by stickerId and pkgId, both of which are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "stickerId")

  private val nullableComplexStickerMetaAdapter: JsonAdapter<ComplexStickerMeta?> = moshi.adapter(ComplexStickerMeta::class.java, emptySet(), "meta")

  @Volatile
  private var constructorRef: Constructor<ComplexStickerData>? = null

  override fun fromJson(reader: JsonReader): ComplexStickerData {
    var stickerId: String? = null
    var pkgId: String? = null
    var meta: ComplexStickerMeta? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          stickerId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          pkgId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          meta = nullableComplexStickerMetaAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
      }
    }
    reader.endObject()

    // 0xfffffff8 means bits 0x1, 0x2 and 0x4 are all cleared. Example: {"pkgname":"p"} leaves the
    // mask at 0xfffffffd, so the reflected path keeps pkgId "p" and gives stickerId "" and meta
    // null from the declarations; {"filename":null} instead yields a null stickerId.
    if (mask0 == 0xfffffff8.toInt()) {
      return ComplexStickerData(
        stickerId = stickerId,
        pkgId = pkgId,
        meta = meta
      )
    } else {
      // The parameter list must match the three property types followed by the mask int and the
      // marker, or getDeclaredConstructor throws NoSuchMethodException.
      val localConstructor: Constructor<ComplexStickerData> = this.constructorRef ?:
      ComplexStickerData::class.java.getDeclaredConstructor(
        String::class.java,
        String::class.java,
        ComplexStickerMeta::class.java,
        Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          stickerId,
          pkgId,
          meta,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ComplexStickerData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }

    writer.beginObject()
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value_.stickerId)
    writer.name("pkgname")
    nullableStringAdapter.toJson(writer, value_.pkgId)
    writer.name("filemeta")
    nullableComplexStickerMetaAdapter.toJson(writer, value_.meta)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplexStickerData)"
}
