/*
 * Converts ContentLocationData to and from a JSON object with six keys: three coordinates held as
 * boxed Doubles, a nested preview, a string description and a nested desc object. Each nested
 * value goes through whatever adapter Moshi supplies for its type. fromJson tracks present keys in
 * a six-bit mask and chooses between the plain constructor and a cached reflective defaults
 * constructor, while toJson writes the keys back in a fixed order. The option list and adapters
 * are declared after the methods, but as property initializers they run in the constructor, before
 * any method can use them.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

public class ContentLocationDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ContentLocationData>() {
  public override fun fromJson(reader: JsonReader): ContentLocationData {
    var latitude: Double? = null
    var longitude: Double? = null
    var altitude: Double? = null
    var preview: ContentDataPreview? = null
    var description: String? = null
    var desc: ContentLocationDataDescription? = null
    // One bit per field; a cleared bit means the field was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    // Keys may arrive in any order. A key repeated in the input is decoded each time, so the last
    // value wins and its bit is simply cleared again.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          altitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          preview = nullableContentDataPreviewAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          desc = nullableContentLocationDataDescriptionAdapter.fromJson(reader)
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
    // 0xffffffc0 is -1 with the low six bits cleared. For example,
    // {"latitude":1.0,"longitude":2.0} leaves mask0 at 0xfffffffc, so the defaults constructor
    // runs and altitude, preview, description and desc take their declared defaults.
    if (mask0 == 0xffffffc0.toInt()) {
      // Every field was present, so no defaults are needed.
      return ContentLocationData(
          latitude = latitude,
          longitude = longitude,
          altitude = altitude,
          preview = preview,
          description = description,
          desc = desc
      )
    } else {
      // Let the synthetic defaults constructor fill in the missing fields.
      val localConstructor: Constructor<ContentLocationData> = this.constructorRef ?:
          ContentLocationData::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Double::class.javaObjectType, Double::class.javaObjectType,
          ContentDataPreview::class.java, String::class.java,
          ContentLocationDataDescription::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          latitude,
          longitude,
          altitude,
          preview,
          description,
          desc,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: ContentLocationData?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    // With the Double and String adapters Moshi supplies, a null value calls nullValue on the
    // writer, so whether the key appears as JSON null or is left out depends on the writer's
    // serializeNulls setting.
    nullableDoubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    nullableDoubleAdapter.toJson(writer, value.longitude)
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value.altitude)
    writer.name("preview")
    nullableContentDataPreviewAdapter.toJson(writer, value.preview)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("desc")
    nullableContentLocationDataDescriptionAdapter.toJson(writer, value.desc)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ContentLocationData)"

  private val options: JsonReader.Options = JsonReader.Options.of("latitude",
      "longitude",
      "altitude",
      "preview",
      "description",
      "desc"
  )

  /**
   * This one adapter serves latitude, longitude and altitude alike, so the three coordinates are
   * decoded and encoded the same way, including null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

  private val nullableContentDataPreviewAdapter: JsonAdapter<ContentDataPreview?> =
      moshi.adapter(ContentDataPreview::class.java, emptySet(), "preview")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "description")

  private val nullableContentLocationDataDescriptionAdapter:
      JsonAdapter<ContentLocationDataDescription?> =
      moshi.adapter(ContentLocationDataDescription::class.java, emptySet(), "desc")

  @Volatile
  private var constructorRef: Constructor<ContentLocationData>? = null
}
