/*
 * Converts EpisodeResponseData to and from JSON with Moshi, mapping the keys cur_quality, res_code
 * and show_id onto their properties. fromJson reads keys in any order into local variables and
 * hands each value to an adapter taken from the Moshi instance at construction. It records the
 * keys it has seen in a bit mask. If all seven keys are present it calls the primary constructor;
 * otherwise a cached reflective default-argument constructor fills in the missing ones. toJson
 * writes all seven keys in a fixed order.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class EpisodeResponseDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodeResponseData>() {
  /**
   * The order of keys here sets the index that selectName returns, so the when branches 0 to 6 and
   * the mask bits 0x1 to 0x40 must follow it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("subtitles", "quality",
      "cur_quality", "res_code", "show_id", "number", "markers")

  private val nullableListOfEpisodeSubtitleDataAdapter: JsonAdapter<List<EpisodeSubtitleData>?> =
      moshi.adapter<List<EpisodeSubtitleData>>(Types.newParameterizedType(List::class.java,
      EpisodeSubtitleData::class.java), emptySet(), "subtitles")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "quality")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java,
      emptySet(), "curQuality")

  /**
   * The boxed Int type lets a JSON null be read as null. This adapter is shared by res_code and
   * number.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int>(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableEpisodeResponseMarkDataAdapter: JsonAdapter<EpisodeResponseMarkData?> =
      moshi.adapter<EpisodeResponseMarkData>(EpisodeResponseMarkData::class.java, emptySet(),
      "markers")

  /**
   * Caches the reflective constructor. It is volatile so that a value stored by one thread is
   * visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<EpisodeResponseData>? = null

  override fun fromJson(reader: JsonReader): EpisodeResponseData {
    var subtitles: List<EpisodeSubtitleData>? = null
    var quality: List<String>? = null
    var curQuality: String? = null
    var code: Int? = null
    var showId: String? = null
    var number: Int? = null
    var markers: EpisodeResponseMarkData? = null
    // A bit stays set for every property missing from the JSON, which then takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is dropped together with its whole value, so extra fields don't stop
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If a key repeats, the later value overwrites the earlier one. An explicit JSON null
          // still clears the bit, so the property becomes null and does not take its default.
          subtitles = nullableListOfEpisodeSubtitleDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          quality = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          curQuality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          code = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          showId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          number = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          markers = nullableEpisodeResponseMarkDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, which means every key was present.
    // Example: if only subtitles and number are present, the mask is 0xffffffde, so this test
    // fails and the reflective path runs.
    if (mask0 == 0xffffff80.toInt()) {
      return EpisodeResponseData(
        subtitles = subtitles,
        quality = quality,
        curQuality = curQuality,
        code = code,
        showId = showId,
        number = number,
        markers = markers
      )
    }
    // The default-argument constructor takes the seven values, then the mask telling which
    // parameters use their defaults, then a marker passed as null.
    val localConstructor: Constructor<EpisodeResponseData> = this.constructorRef ?:
        EpisodeResponseData::class.java.getDeclaredConstructor(List::class.java, List::class.java,
        String::class.java, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
        EpisodeResponseMarkData::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      subtitles,
      quality,
      curQuality,
      code,
      showId,
      number,
      markers,
      mask0,
      null
    )
  }

  /**
   * Null properties are still passed to the writer, and its serializeNulls setting decides whether
   * their keys appear.
   */
  override fun toJson(writer: JsonWriter, value_: EpisodeResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("subtitles")
    nullableListOfEpisodeSubtitleDataAdapter.toJson(writer, value_.subtitles)
    writer.name("quality")
    nullableListOfStringAdapter.toJson(writer, value_.quality)
    writer.name("cur_quality")
    nullableStringAdapter.toJson(writer, value_.curQuality)
    writer.name("res_code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.name("show_id")
    nullableStringAdapter.toJson(writer, value_.showId)
    writer.name("number")
    nullableIntAdapter.toJson(writer, value_.number)
    writer.name("markers")
    nullableEpisodeResponseMarkDataAdapter.toJson(writer, value_.markers)
    writer.endObject()
  }

  /**
   * 41 is the exact length of GeneratedJsonAdapter(EpisodeResponseData).
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("EpisodeResponseData").append(')') }
}
