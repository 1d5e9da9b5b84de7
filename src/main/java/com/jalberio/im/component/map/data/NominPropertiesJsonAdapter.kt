/*
 * Converts NominProperties to and from a JSON object whose only known key is geocoding, and passes
 * that value to the NominGeocoding adapter. fromJson ignores every other key. With one field, the
 * mask is either untouched when the key is missing or has bit 0 cleared when it is present. That
 * state decides between the direct constructor and the cached reflective defaults constructor.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NominPropertiesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NominProperties>() {
  private val options: JsonReader.Options = JsonReader.Options.of("geocoding")

  private val geocodingAdapter: JsonAdapter<NominGeocoding?> =
      moshi.adapter(NominGeocoding::class.java, emptySet(), "geocoding")

  @Volatile
  private var constructorRef: Constructor<NominProperties>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(NominProperties)"

  public override fun fromJson(reader: JsonReader): NominProperties {
    var geocoding: NominGeocoding? = null
    // -1 means geocoding was not seen, and the defaults constructor will supply null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          geocoding = geocodingAdapter.fromJson(reader)
          // Assigning the value directly gives the same result as clearing bit 0 from -1, since
          // this is the only field.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When the key is present, even as JSON null, the direct constructor is used with whatever
    // value was read.
    return if (mask0 == 0xfffffffe.toInt()) {
      NominProperties(
        geocoding = geocoding
      )
    } else {
      // Reached only when geocoding is absent. Bit 0 is set, so the default null is applied, and
      // the constructor is cached after the first lookup.
      val localConstructor: Constructor<NominProperties> = this.constructorRef ?:
          NominProperties::class.java.getDeclaredConstructor(NominGeocoding::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        geocoding,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: NominProperties?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("geocoding")
    // A null geocoding is passed on to the nested adapter, and the writer's serializeNulls setting
    // decides whether the key is written.
    geocodingAdapter.toJson(writer, value.geocoding)
    writer.endObject()
  }
}
