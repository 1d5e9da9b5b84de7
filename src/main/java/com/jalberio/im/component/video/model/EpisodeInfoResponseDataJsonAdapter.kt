/*
 * Reads and writes EpisodeInfoResponseData as a JSON object with the keys "info" and "video",
 * passing each value to a nested adapter taken from the Moshi instance. fromJson records in a
 * bitmask which keys it saw. It uses that mask to choose between the plain constructor and a
 * defaults constructor found by reflection and cached. toJson writes both keys in a fixed order.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class EpisodeInfoResponseDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodeInfoResponseData>() {
  /**
   * The key order here sets the indexes that selectName returns: 0 for "info", 1 for "video", and
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("info", "video")

  private val nullableEpisodePostBodyAdapter: JsonAdapter<EpisodePostBody?> =
      moshi.adapter(EpisodePostBody::class.java, emptySet(), "info")

  private val nullableEpisodeInfoVideoResponseDataAdapter: JsonAdapter<EpisodeInfoVideoResponseData?> =
      moshi.adapter(EpisodeInfoVideoResponseData::class.java, emptySet(), "video")

  @Volatile
  private var constructorRef: Constructor<EpisodeInfoResponseData>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("EpisodeInfoResponseData").append(')')
   }

  override fun fromJson(reader: JsonReader): EpisodeInfoResponseData {
    var info: EpisodePostBody? = null
    var video: EpisodeInfoVideoResponseData? = null
    // All 32 bits start set, and reading a key clears its bit. A bit still set at the end marks a
    // parameter that takes its Kotlin default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          info = nullableEpisodePostBodyAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          video = nullableEpisodeInfoVideoResponseDataAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown keys are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys present gives -1 with bits 0 and 1 cleared, which is 0xFFFFFFFC. A key given as
    // JSON null still clears its bit.
    return if (mask0 == 0xFFFFFFFC.toInt()) {
      EpisodeInfoResponseData(
        info = info,
        video = video
      )
    } else {
      // If only "info" was present, mask0 is 0xFFFFFFFE. Bit 1 is still set, so the constructor
      // gives video its default.
      val localConstructor = this.constructorRef ?:
          EpisodeInfoResponseData::class.java.getDeclaredConstructor(
              EpisodePostBody::class.java,
              EpisodeInfoVideoResponseData::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      localConstructor.newInstance(
          info,
          video,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: EpisodeInfoResponseData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    // Field names are written in the same order as the options list.
    writer.name("info")
    nullableEpisodePostBodyAdapter.toJson(writer, value.info)
    writer.name("video")
    nullableEpisodeInfoVideoResponseDataAdapter.toJson(writer, value.video)
    writer.endObject()
  }
}
