/*
 * Converts StickerQuerySinglePkgInfoResponse to and from a JSON object with the optional keys data
 * and error, passing each value to the Moshi adapter for its type. fromJson records the keys it
 * sees in the bits of checksum. With both keys present it calls the constructor directly.
 * Otherwise it uses a cached defaults constructor, found by reflection, so an absent key takes its
 * declared default. toJson writes both keys in a fixed order.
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
class StickerQuerySinglePkgInfoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StickerQuerySinglePkgInfoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

  private val nullableStickerQueryPkgInfoAdapter: JsonAdapter<StickerQueryPkgInfo?> =
      moshi.adapter(StickerQueryPkgInfo::class.java, emptySet(), "data")
    private val nullableCommonDesoErrorInfoAdapter: JsonAdapter<CommonDesoErrorInfo?> =
        moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")


  override fun fromJson(reader: JsonReader): StickerQuerySinglePkgInfoResponse {
      var data: StickerQueryPkgInfo? = null
    var error: CommonDesoErrorInfo? = null
    // Bit 0 marks data and bit 1 marks error; a key that is present but null still clears its bit,
    // and a repeated key keeps its last value.
    var checksum = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            data = nullableStickerQueryPkgInfoAdapter.fromJson(reader)
          checksum = checksum and 0x00000001.inv()
        }
        1 -> {
            error = nullableCommonDesoErrorInfoAdapter.fromJson(reader)
          checksum = checksum and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // 0xfffffffc is -1 with bits 0 and 1 cleared, so both keys were seen. Example: with only data
    // present checksum stays at -2, which takes the reflective path with bit 1 set, so error gets
    // its default of null.
    return if (checksum == 0xfffffffc.toInt()) {
      // Arguments in order
        StickerQuerySinglePkgInfoResponse(data, error)
    } else {
      // Looked up once and stored in constructorRef; the trailing null fills the
      // DefaultConstructorMarker slot.
      @Suppress("UNCHECKED_CAST")
      val constructor = this.constructorRef ?: StickerQuerySinglePkgInfoResponse::class.java.getDeclaredConstructor(
          StickerQueryPkgInfo::class.java,
          CommonDesoErrorInfo::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also {
        this.constructorRef = it
      }
      val result = constructor.newInstance(
          data, error, checksum, /*DefaultConstructorMarker*/null
      )
      result
    }
  }

  /**
   * Null values go through the nullable adapters; the writer's serializeNulls setting decides
   * whether a null is written as null or its key is dropped.
   */
  override fun toJson(writer: JsonWriter, value_: StickerQuerySinglePkgInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("data")
    nullableStickerQueryPkgInfoAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableCommonDesoErrorInfoAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  /**
   * Set by the first fromJson call that misses a key; it is declared after fromJson but is already
   * null once the adapter is built.
   */
  @Volatile
  private var constructorRef: Constructor<StickerQuerySinglePkgInfoResponse>? = null
  override fun toString(): String = "GeneratedJsonAdapter(StickerQuerySinglePkgInfoResponse)"
}
