/*
 * Converts EpisodePostValueData to and from JSON objects whose keys match the property names.
 * fromJson collects each recognised value into a local and clears one bit of mask for each
 * defaulted property it sees. It then picks a constructor: the primary one when all nine defaulted
 * properties arrived, otherwise Kotlin's synthetic defaults constructor, looked up by reflection
 * and kept in constructorRef. toJson always writes all ten properties, so its own output reads
 * back through the primary constructor.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class EpisodePostValueDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EpisodePostValueData>() {
  /**
   * Index order here sets the numbers selectName returns and so the cases in fromJson; reordering
   * these names means reordering those cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("showId", "audioFormatId",
      "audioFormatLanguage", "subtitle", "subtitleFormatLabel", "quality", "number", "position",
      "duration", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "showId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "number")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "position")

  @Volatile
  private var constructorRef: Constructor<EpisodePostValueData>? = null

  /**
   * Capacity 42 is the exact length of GeneratedJsonAdapter(EpisodePostValueData): 21 + 20 + 1
   * characters.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("EpisodePostValueData").append(')') }

  override fun fromJson(reader: JsonReader): EpisodePostValueData {
    var showId: String? = null
    var audioFormatId: String? = null
    var audioFormatLanguage: String? = null
    var subtitle: String? = null
    var subtitleFormatLabel: String? = null
    var quality: String? = null
    // These zeros are placeholders: if number or count is absent, its mask bit stays set and the
    // defaults constructor substitutes the declared default of 1, not this 0.
    var number: Int? = 0
    var position: Long? = 0L
    var duration: Long? = 0L
    var count: Int? = 0
    // Bit i set means parameter i takes its default; -1 starts with every bit set, and each case
    // clears its own bit, for example audioFormatId clears bit 1 with 0xfffffffd.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields do not fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        // showId clears no bit because it has no default; a JSON null for it or for any property
        // below throws rather than falling back to a default.
        0 -> showId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("showId", "showId", reader)
        1 -> {
          audioFormatId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("audioFormatId", "audioFormatId",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          audioFormatLanguage = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("audioFormatLanguage",
              "audioFormatLanguage", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          subtitle = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("subtitle", "subtitle", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          subtitleFormatLabel = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("subtitleFormatLabel",
              "subtitleFormatLabel", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          quality = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("quality", "quality", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          number = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("number", "number", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          position = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("position", "position", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          duration = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("duration", "duration", reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          count = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("count", "count", reader)
          mask = mask and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffc01 has bits 1 to 9 cleared, so this branch runs only when every defaulted property
    // arrived, and the !! casts below cannot fail.
    return if (mask == 0xfffffc01.toInt()) {
      EpisodePostValueData(
        showId = showId ?:
            throw Util.missingProperty("showId", "showId", reader),
        audioFormatId = audioFormatId!!,
        audioFormatLanguage = audioFormatLanguage!!,
        subtitle = subtitle!!,
        subtitleFormatLabel = subtitleFormatLabel!!,
        quality = quality!!,
        number = number!!,
        position = position!!,
        duration = duration!!,
        count = count!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          EpisodePostValueData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the primary constructor's order, then mask and the null marker; a null
      // local such as quality is replaced by its default because its mask bit is still set.
      localConstructor.newInstance(
          showId ?: throw Util.missingProperty("showId", "showId", reader),
          audioFormatId,
          audioFormatLanguage,
          subtitle,
          subtitleFormatLabel,
          quality,
          number,
          position,
          duration,
          count,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: EpisodePostValueData?) {
    if (value_ == null) {
      // Null values are rejected; wrapping this adapter with nullSafe() handles nullable values.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("showId")
    stringAdapter.toJson(writer, value_.showId)
    writer.name("audioFormatId")
    stringAdapter.toJson(writer, value_.audioFormatId)
    writer.name("audioFormatLanguage")
    stringAdapter.toJson(writer, value_.audioFormatLanguage)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value_.subtitle)
    writer.name("subtitleFormatLabel")
    stringAdapter.toJson(writer, value_.subtitleFormatLabel)
    writer.name("quality")
    stringAdapter.toJson(writer, value_.quality)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.name("position")
    longAdapter.toJson(writer, value_.position)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
