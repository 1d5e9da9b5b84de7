/*
 * Converts EpisodePostBody to and from JSON with Moshi, mapping the 27 properties it handles to
 * snake_case JSON names, with subtitles read and written as "subtitle_lang". fromJson matches each
 * name against options and reads its value through one of the shared nullable adapters built in
 * the constructor. It also records in a bitmask which properties appeared. When every property
 * appeared, it calls the regular constructor. Otherwise it calls Kotlin's default-argument
 * constructor, found by reflection and cached in constructorRef, so absent properties get their
 * declared defaults. toJson writes the properties back under the same names in the same order.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class EpisodePostBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodePostBody>() {
  @Volatile
  private var constructorRef: Constructor<EpisodePostBody>? = null

  /**
   * A name's position here is the index selectName returns, the when-branch in fromJson that
   * handles it, and the bit cleared in mask0. Inserting or reordering a name therefore means
   * shifting the matching branches and bits. Names match exactly, so "Title" or "subtitleLang"
   * falls through to the skip branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "note", "episode_num",
      "episode_count", "age_rating", "voice_track", "subtitle_lang", "country", "country_display",
      "list_style", "duration", "aspect", "type", "year", "tags", "cover", "cover_preview", "number",
      "data_host", "show_id", "last_modify", "episode", "episodes", "subtitle_style",
      "suggested_quality", "loading_position", "mode")

  /**
   * Each adapter serves every property of its value type. This one handles title, note,
   * age_rating, country, country_display, type, year, data_host, show_id, subtitle_style and
   * suggested_quality.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Looked up with the boxed Integer class so the result can be null. Used for episode_num,
   * episode_count, number and mode.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "episodeNum")

  /**
   * Built with Types.newParameterizedType so Moshi resolves List<String> rather than a raw List.
   * Used for voice_track, subtitle_lang and tags.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "voiceTrack")

  private val nullableEpisodeListStyleAdapter: JsonAdapter<EpisodeListStyle?> =
      moshi.adapter(EpisodeListStyle::class.java, emptySet(), "listStyle")

  /**
   * Boxed Double, used for duration and aspect.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "duration")

  /**
   * Used for cover, cover_preview, episode and episodes, all of type EpisodeResourceData.
   */
  private val nullableEpisodeResourceDataAdapter: JsonAdapter<EpisodeResourceData?> =
      moshi.adapter(EpisodeResourceData::class.java, emptySet(), "cover")

  /**
   * Boxed Long, used for last_modify and loading_position.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "lastModify")

  /**
   * Every property starts as null. A name that appears sets its property and clears its bit even
   * when the JSON value is null, so an explicit null reaches the constructor as null. A missing
   * name gets the declared default instead. If a name appears twice, it is read twice and the
   * later value wins.
   */
  override fun fromJson(reader: JsonReader): EpisodePostBody {
    // Each bit that stays set marks a property that was absent from the JSON.
    var mask0 = -1
    var title: String? = null
    var note: String? = null
    var episodeNum: Int? = null
    var episodeCount: Int? = null
    var ageRating: String? = null
    var voiceTrack: List<String>? = null
    var subtitles: List<String>? = null
    var country: String? = null
    var countryDisplay: String? = null
    var listStyle: EpisodeListStyle? = null
    var duration: Double? = null
    var aspect: Double? = null
    var type: String? = null
    var year: String? = null
    var tags: List<String>? = null
    var cover: EpisodeResourceData? = null
    var coverPreview: EpisodeResourceData? = null
    var number: Int? = null
    var dataHost: String? = null
    var showId: String? = null
    var lastModify: Long? = null
    var episode: EpisodeResourceData? = null
    var episodes: EpisodeResourceData? = null
    var subtitleStyle: String? = null
    var suggestedQuality: String? = null
    var loadingPosition: Long? = null
    var mode: Int? = null
    // beginObject throws if the next token is not an object, so an array or a bare value fails
    // here rather than producing an empty body.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the name's index in options, or -1 when the name is not listed. In the
      // -1 case the name is left unconsumed, which is why the skip branch calls skipName before
      // skipValue.
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          // Each branch clears the bit equal to its index. For example, mode at index 26 clears 1
          // shl 26, which is 0x04000000.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          note = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          episodeNum = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          episodeCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          ageRating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          voiceTrack = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          // The JSON name read here is subtitle_lang, not subtitles.
          subtitles = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          countryDisplay = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          listStyle = nullableEpisodeListStyleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          duration = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          aspect = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          year = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          tags = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          cover = nullableEpisodeResourceDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          coverPreview = nullableEpisodeResourceDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          number = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          dataHost = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          showId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          lastModify = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          episode = nullableEpisodeResourceDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        22 -> {
          episodes = nullableEpisodeResourceDataAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 22).inv()
        }
        23 -> {
          subtitleStyle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 23).inv()
        }
        24 -> {
          suggestedQuality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 24).inv()
        }
        25 -> {
          loadingPosition = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 25).inv()
        }
        26 -> {
          mode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 26).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue skips a nested object or array whole, so an unknown structured field does
          // not disturb the loop.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader positioned for whatever encloses this object.
    reader.endObject()
    // mask0 starts at -1 (all 32 bits set). Clearing bits 0 through 26 leaves only bits 27 to 31,
    // which is 0xf8000000, so equality means all 27 names appeared and no defaults are needed. If
    // mode alone is missing, bit 26 stays set and mask0 is 0xfc000000, so the reflective path
    // runs.
    if (mask0 == 0xf8000000.toInt()) {
      return EpisodePostBody(
          title = title,
          note = note,
          episodeNum = episodeNum,
          episodeCount = episodeCount,
          ageRating = ageRating,
          voiceTrack = voiceTrack,
          subtitles = subtitles,
          country = country,
          countryDisplay = countryDisplay,
          listStyle = listStyle,
          duration = duration,
          aspect = aspect,
          type = type,
          year = year,
          tags = tags,
          cover = cover,
          coverPreview = coverPreview,
          number = number,
          dataHost = dataHost,
          showId = showId,
          lastModify = lastModify,
          episode = episode,
          episodes = episodes,
          subtitleStyle = subtitleStyle,
          suggestedQuality = suggestedQuality,
          loadingPosition = loadingPosition,
          mode = mode
      )
    }
    // Some properties were absent: use the synthetic constructor so their defaults apply.
    val localConstructor: Constructor<EpisodePostBody> = this.constructorRef
        ?: EpisodePostBody::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, List::class.java, List::class.java, String::class.java,
            String::class.java, EpisodeListStyle::class.java, Double::class.javaObjectType,
            Double::class.javaObjectType, String::class.java, String::class.java, List::class.java,
            EpisodeResourceData::class.java, EpisodeResourceData::class.java,
            Int::class.javaObjectType, String::class.java, String::class.java,
            Long::class.javaObjectType, EpisodeResourceData::class.java,
            EpisodeResourceData::class.java, String::class.java, String::class.java,
            Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java).also { this.constructorRef = it }
    // The types given to getDeclaredConstructor must match EpisodePostBody's primary constructor
    // parameters in order and boxing. They are followed by a primitive int mask and
    // DefaultConstructorMarker. mask0 is passed as that int, where each set bit selects the
    // default for the parameter at that position, and null is passed as the marker. Bits 27 to 31
    // are also set but match no parameter.
    return localConstructor.newInstance(
        title,
        note,
        episodeNum,
        episodeCount,
        ageRating,
        voiceTrack,
        subtitles,
        country,
        countryDisplay,
        listStyle,
        duration,
        aspect,
        type,
        year,
        tags,
        cover,
        coverPreview,
        number,
        dataHost,
        showId,
        lastModify,
        episode,
        episodes,
        subtitleStyle,
        suggestedQuality,
        loadingPosition,
        mode,
        mask0,
        null
    )
  }

  /**
   * Writes each property under its JSON name in options order. Null properties still go through
   * their adapters. Whether their names appear in the output depends on the writer's
   * serializeNulls setting: with it off, Moshi's writer drops a name whose value is null.
   */
  override fun toJson(writer: JsonWriter, value: EpisodePostBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("note")
    nullableStringAdapter.toJson(writer, value.note)
    writer.name("episode_num")
    nullableIntAdapter.toJson(writer, value.episodeNum)
    writer.name("episode_count")
    nullableIntAdapter.toJson(writer, value.episodeCount)
    writer.name("age_rating")
    nullableStringAdapter.toJson(writer, value.ageRating)
    writer.name("voice_track")
    nullableListOfStringAdapter.toJson(writer, value.voiceTrack)
    writer.name("subtitle_lang")
    // Written as subtitle_lang, so output and input use the same name for subtitles.
    nullableListOfStringAdapter.toJson(writer, value.subtitles)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value.country)
    writer.name("country_display")
    nullableStringAdapter.toJson(writer, value.countryDisplay)
    writer.name("list_style")
    nullableEpisodeListStyleAdapter.toJson(writer, value.listStyle)
    writer.name("duration")
    nullableDoubleAdapter.toJson(writer, value.duration)
    writer.name("aspect")
    nullableDoubleAdapter.toJson(writer, value.aspect)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("year")
    nullableStringAdapter.toJson(writer, value.year)
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value.tags)
    writer.name("cover")
    nullableEpisodeResourceDataAdapter.toJson(writer, value.cover)
    writer.name("cover_preview")
    nullableEpisodeResourceDataAdapter.toJson(writer, value.coverPreview)
    writer.name("number")
    nullableIntAdapter.toJson(writer, value.number)
    writer.name("data_host")
    nullableStringAdapter.toJson(writer, value.dataHost)
    writer.name("show_id")
    nullableStringAdapter.toJson(writer, value.showId)
    writer.name("last_modify")
    nullableLongAdapter.toJson(writer, value.lastModify)
    writer.name("episode")
    nullableEpisodeResourceDataAdapter.toJson(writer, value.episode)
    writer.name("episodes")
    nullableEpisodeResourceDataAdapter.toJson(writer, value.episodes)
    writer.name("subtitle_style")
    nullableStringAdapter.toJson(writer, value.subtitleStyle)
    writer.name("suggested_quality")
    nullableStringAdapter.toJson(writer, value.suggestedQuality)
    writer.name("loading_position")
    nullableLongAdapter.toJson(writer, value.loadingPosition)
    writer.name("mode")
    nullableIntAdapter.toJson(writer, value.mode)
    writer.endObject()
  }

  /**
   * Capacity 37 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 15
   * for "EpisodePostBody" and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EpisodePostBody").append(')')
  }
}
