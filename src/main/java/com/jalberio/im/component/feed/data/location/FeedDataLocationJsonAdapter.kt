/*
 * Converts FeedDataLocation to and from a JSON object with five string keys: "city", "geo", "lat",
 * "lon" and "name". fromJson rejects a JSON null for any of them and skips unknown keys. It tracks
 * the keys it has seen in a bit mask. When all five appeared it calls the constructor directly.
 * Otherwise it uses the cached defaults constructor, found by reflection, so that absent fields
 * keep their Kotlin defaults. toJson always writes all five fields.
 */
package com.jalberio.im.component.feed.data.location

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedDataLocationJsonAdapter(moshi: Moshi
) : JsonAdapter<FeedDataLocation>() {
  /**
   * The index of each name is what selectName returns, so this order must match the when branches
   * and the mask bits 1, 2, 4, 8 and 0x10.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("city", "geo", "lat", "lon",
      "name")

  /**
   * A single non-null String adapter serves all five fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "city")

  /**
   * Cached after the first reflective lookup. It is volatile so the stored reference is visible
   * across threads, and a racing duplicate lookup only stores the same constructor again.
   */
  @Volatile
  private var constructorRef: Constructor<FeedDataLocation>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FeedDataLocation").append(')')
  }

  override fun fromJson(reader: JsonReader): FeedDataLocation {
    var city: String? = null
    var geo: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var name: String? = null
    // A set bit means the field was absent and should take its default. Each branch below clears
    // one bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present key with a JSON null fails the read instead of falling back to the default.
          // The error names both the property and the JSON key.
          city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          geo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geo", "geo", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "lat",
              reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "lon",
              reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and (0x10.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means all five low bits are cleared. For example, JSON holding only "lat" and
    // "lon" leaves the mask at 0xfffffff3, so city, geo and name take their defaults through the
    // reflective constructor.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FeedDataLocation(
        city = city as String,
        geo = geo as String,
        latitude = latitude as String,
        longitude = longitude as String,
        name = name as String
      )
    }
    
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<FeedDataLocation> = this.constructorRef ?:
        FeedDataLocation::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // The mask tells the defaults constructor which arguments to ignore, and the final null fills
    // its marker parameter.
    return localConstructor.newInstance(city,
        geo,
        latitude,
        longitude,
        name,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value_: FeedDataLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Key names and order mirror the options used for reading, so a written object reads back into
    // equal field values.
    writer.beginObject()
    writer.name("city")
    stringAdapter.toJson(writer, value_.city)
    writer.name("geo")
    stringAdapter.toJson(writer, value_.geo)
    writer.name("lat")
    stringAdapter.toJson(writer, value_.latitude)
    writer.name("lon")
    stringAdapter.toJson(writer, value_.longitude)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
