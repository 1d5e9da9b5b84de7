/*
 * Converts LocationPoint to and from a JSON object with the keys type and coordinates. fromJson
 * reads the keys in any order and hands each value to a nested Moshi adapter. It records which
 * keys appeared in a bit mask, which then picks either the plain constructor or the Kotlin
 * defaults constructor, found once by reflection. toJson writes both keys in a fixed order.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LocationPointJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LocationPoint>() {
  /**
   * The position of each name here is what selectName returns, so the order must match the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val coordinatesAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "coordinates")

  @Volatile
  private var constructorRef: Constructor<LocationPoint>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(LocationPoint)"

  public override fun fromJson(reader: JsonReader): LocationPoint {
    var type: String? = null
    var coordinates: List<Double>? = null
    // Starts with every bit set, and each key read clears its own bit. A bit still set means that
    // parameter was absent and must take its default.
    var mask0 = -1
    reader.beginObject()
    // A repeated key overwrites the earlier value and clears the same bit again, so the last
    // occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          coordinates = coordinatesAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys present gives -1 with bits 0 and 1 cleared, which is 0xfffffffc, and no defaults
    // are needed.
    return if (mask0 == 0xfffffffc.toInt()) {
      LocationPoint(
        type = type,
        coordinates = coordinates
      )
    } else {
      // With only coordinates present, the mask is 0xfffffffe, so bit 0 tells the defaults
      // constructor to use the empty string for type. An explicit JSON null for type clears the
      // bit instead and keeps null. The lookup is cached; two threads racing may both perform it,
      // and the last write is kept.
      val localConstructor: Constructor<LocationPoint> = this.constructorRef ?:
          LocationPoint::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        type,
        coordinates,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: LocationPoint?) {
    // A null value is rejected here rather than written, so nullable callers need nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Whether null fields actually appear in the output depends on the writer's serializeNulls
    // setting.
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("coordinates")
    coordinatesAdapter.toJson(writer, value.coordinates)
    writer.endObject()
  }
}
