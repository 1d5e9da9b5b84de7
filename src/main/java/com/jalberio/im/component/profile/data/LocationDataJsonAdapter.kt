/*
 * Reads and writes LocationData as a JSON object with the keys location_id and name. In fromJson,
 * each recognised key is decoded by its own adapter and clears one bit of a mask that starts at
 * -1, and unrecognised keys are skipped. The mask then decides between the plain constructor and a
 * cached reflective defaults constructor. toJson writes both keys every time.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class LocationDataJsonAdapter(moshi: Moshi) : JsonAdapter<LocationData>() {
  /**
   * Option index 0 is location_id and index 1 is name, which matches the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("location_id", "name")

  private val locationIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "locationId")

  private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "name")

  @Volatile
  private var constructorCache: Constructor<LocationData>? = null

  /**
   * Both keys are written whatever their values. Only a null LocationData throws.
   */
  override fun toJson(writer: JsonWriter, value_: LocationData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("location_id")
    locationIdAdapter.toJson(writer, value_.locationId)
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): LocationData {
    var locationId: Int? = null
    var name: String? = null
    reader.beginObject()
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName leaves an unknown name unconsumed, so both the name and its value are
          // skipped.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          locationId = locationIdAdapter.fromJson(reader)
          // Clearing bit 0 records that location_id appeared, even when its value was JSON null.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = nameAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // When both keys appear, -1 becomes 0xfffffffc. An object with only location_id leaves
    // 0xfffffffd, so name falls back to its default of an empty string.
    if (mask == 0xfffffffc.toInt()) {
      return LocationData(
          locationId,
          name
      )
    }
    // Some fields were absent: the synthetic constructor fills in their defaults from the mask.
    val localConstructor: Constructor<LocationData>? = constructorCache
    // The lookup signature must list LocationData's field types, then the Int mask and the marker.
    // A mismatch throws NoSuchMethodException.
    val constructor = localConstructor ?: LocationData::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)?.also{ constructorCache = it }
    return constructor!!.newInstance(
        locationId,
        name,
        mask,
        null
    )
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LocationData").append(')') }
}
