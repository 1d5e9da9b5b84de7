/*
 * Converts EpisodeStateResponseData to and from JSON, passing bandwidth to a nullable string
 * adapter and source to the EpisodeStateSourceData adapter from Moshi. fromJson clears one mask
 * bit for each recognised key. If both keys are present it calls the primary constructor;
 * otherwise a cached reflective default-argument constructor supplies defaults for the missing
 * ones. toJson writes bandwidth and then source.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class EpisodeStateResponseDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodeStateResponseData>() {
  /**
   * Index 0 is bandwidth and index 1 is source, matching the when branches and the mask bits 0x1
   * and 0x2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bandwidth", "source")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java,
      emptySet(), "bandwidth")

  private val nullableEpisodeStateSourceDataAdapter: JsonAdapter<EpisodeStateSourceData?> =
      moshi.adapter<EpisodeStateSourceData>(EpisodeStateSourceData::class.java, emptySet(), "source")

  @Volatile
  private var constructorRef: Constructor<EpisodeStateResponseData>? = null

  override fun fromJson(reader: JsonReader): EpisodeStateResponseData {
    var bandwidth: String? = null
    var source: EpisodeStateSourceData? = null
    // A bit stays set for every property missing from the JSON, which then takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Any key other than these two is skipped along with its value, including nested
          // objects.
          reader.skipValue()
        }
        0 -> {
          bandwidth = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          source = nullableEpisodeStateSourceDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only bandwidth leaves the mask at 0xfffffffe, not 0xfffffffc, so source
    // comes from its default through reflection.
    if (mask0 == 0xfffffffc.toInt()) {
      return EpisodeStateResponseData(
        bandwidth = bandwidth,
        source = source
      )
    }
    val localConstructor: Constructor<EpisodeStateResponseData> = this.constructorRef ?:
        EpisodeStateResponseData::class.java.getDeclaredConstructor(String::class.java,
        EpisodeStateSourceData::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      bandwidth,
      source,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: EpisodeStateResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    // Null properties are still passed to the writer, and its serializeNulls setting decides
    // whether they appear in the output.
    writer.beginObject()
    writer.name("bandwidth")
    nullableStringAdapter.toJson(writer, value_.bandwidth)
    writer.name("source")
    nullableEpisodeStateSourceDataAdapter.toJson(writer, value_.source)
    writer.endObject()
  }

  /**
   * 46 is the length of GeneratedJsonAdapter(EpisodeStateResponseData).
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("EpisodeStateResponseData").append(')')
      }
}
