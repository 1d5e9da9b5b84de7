/*
 * Converts EpisodePostKvBody to and from JSON under the names "key" and "value", passing the value
 * to the EpisodePostValueData adapter that Moshi supplies. fromJson tracks which names appeared in
 * a bitmask. It then calls either the plain constructor or the cached default-argument
 * constructor. toJson writes both names back.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class EpisodePostKvBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodePostKvBody>() {
  @Volatile
  private var constructorRef: Constructor<EpisodePostKvBody>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  private val nullableEpisodePostValueDataAdapter: JsonAdapter<EpisodePostValueData?> =
      moshi.adapter(EpisodePostValueData::class.java, emptySet(), "value")

  override fun fromJson(reader: JsonReader): EpisodePostKvBody {
    var key: String? = null
    var value: EpisodePostValueData? = null
    // Each bit that stays set marks a property that was absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          value = nullableEpisodePostValueDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 and 1 of -1 (0xFFFFFFFF) gives 0xFFFFFFFC, which is -4, so this holds only
    // when both names appeared. With only key present, mask0 is -2, and value gets its default
    // through the reflective path.
    if (mask0 == -4) {
      return EpisodePostKvBody(
          key = key,
          value = value
      )
    }
    // Some properties were absent: use the synthetic constructor so their defaults apply.
    val localConstructor: Constructor<EpisodePostKvBody> = this.constructorRef
        ?: EpisodePostKvBody::class.java.getDeclaredConstructor(String::class.java,
            EpisodePostValueData::class.java, Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java).also { this.constructorRef = it }
    // Arguments follow the constructor's parameter order, then mask0 as the primitive int mask and
    // null for DefaultConstructorMarker. A set bit selects the declared default for that
    // parameter.
    return localConstructor.newInstance(key, value, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: EpisodePostKvBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    nullableStringAdapter.toJson(writer, value.key)
    writer.name("value")
    nullableEpisodePostValueDataAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  /**
   * 39 is the exact result length: 21 + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EpisodePostKvBody").append(')')
  }
}
