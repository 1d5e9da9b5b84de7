/*
 * Reads and writes ComplexLocationData as a JSON object with keys "city", "geo", "lat", "lon" and
 * "name", all handled by one String adapter. fromJson rejects a JSON null for any key and clears
 * one bit of mask0 for each key it finds. When all five keys appear it uses the plain constructor;
 * otherwise it uses the cached reflective default-arguments constructor, so missing keys fall back
 * to class defaults such as "GCJ" for geo.
 */
package com.jalberio.im.component.feed.data.location

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ComplexLocationDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ComplexLocationData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("city", "geo", "lat",
      "lon", "name")

  /**
   * A non-null String adapter shared by all five keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "city")

  /**
   * Volatile so the constructor found by reflection is visible across threads; concurrent first
   * calls just repeat the lookup.
   */
  @Volatile
  private var constructorCache: Constructor<ComplexLocationData>? = null

  override fun fromJson(reader: JsonReader): ComplexLocationData {
    var city: String? = null
    var geo: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var name: String? = null
    // Bits 0 to 4 stand for city, geo, lat, lon and name; a bit left set means that property uses
    // its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // A JSON null throws here instead of falling back to the default, because the key was
          // present.
          city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city",
                  reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          geo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geo", "geo",
                  reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          latitude = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "lat", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "lon", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                  reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"city":"a","lat":"1"} leaves -1 & ~1 & ~4 = 0xfffffffa, so geo, lon and name take
    // their defaults; only all five keys give 0xffffffe0.
    if (mask0 == 0xffffffe0.toInt()) {
      return ComplexLocationData(
          city = city!!,
          geo = geo!!,
          latitude = latitude!!,
          longitude = longitude!!,
          name = name!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ComplexLocationData> =
          this.constructorCache ?:
          ComplexLocationData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorCache = it }
      // Locals that were never read are still null here, but their mask bits are set, so the
      // constructor ignores them and uses the defaults.
      return localConstructor.newInstance(
          city,
          geo,
          latitude,
          longitude,
          name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ComplexLocationData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("city")
    this.stringAdapter.toJson(writer, value.city)
    writer.name("geo")
    this.stringAdapter.toJson(writer, value.geo)
    writer.name("lat")
    this.stringAdapter.toJson(writer, value.latitude)
    writer.name("lon")
    this.stringAdapter.toJson(writer, value.longitude)
    writer.name("name")
    this.stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplexLocationData)"
}
