/*
 * Converts NominFeatures to and from a JSON object with the keys properties, geometry and checked.
 * Nested objects are passed to the adapters for NominProperties and LocationPoint. A three-bit
 * mask records which keys were read. If all three are present, the object is built directly;
 * otherwise a cached reflective defaults constructor fills in what is missing. toJson always
 * writes all three keys in the same order.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NominFeaturesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NominFeatures>() {
  private val options: JsonReader.Options = JsonReader.Options.of("properties", "geometry",
      "checked")

  private val propertiesAdapter: JsonAdapter<NominProperties?> =
      moshi.adapter(NominProperties::class.java, emptySet(), "properties")

  private val geometryAdapter: JsonAdapter<LocationPoint?> =
      moshi.adapter(LocationPoint::class.java, emptySet(), "geometry")

  /**
   * This adapter is requested for the primitive boolean type, so JSON null for checked is not a
   * valid value.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "checked")

  @Volatile
  private var constructorRef: Constructor<NominFeatures>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(NominFeatures)"

  public override fun fromJson(reader: JsonReader): NominFeatures {
    var properties: NominProperties? = null
    var geometry: LocationPoint? = null
    // Starts as false, so the unwrapping on the direct path can't fail even though the type is
    // nullable.
    var checked: Boolean? = false
    // Bits 0, 1 and 2 stand for properties, geometry and checked. A bit cleared means the key was
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          properties = propertiesAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          geometry = geometryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // JSON null for checked throws a JsonDataException naming the field, instead of storing
          // null into the non-null property.
          checked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checked",
              "checked", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three keys present clears the low three bits, giving 0xfffffff8.
    return if (mask0 == 0xfffffff8.toInt()) {
      NominFeatures(
        properties = properties,
        geometry = geometry,
        checked = checked!!
      )
    } else {
      // With checked missing, the mask is 0xfffffffb, so bit 2 makes the defaults constructor
      // apply false. Missing properties or geometry default to null. The constructor is found once
      // and kept in constructorRef.
      val localConstructor: Constructor<NominFeatures> = this.constructorRef ?:
          NominFeatures::class.java.getDeclaredConstructor(NominProperties::class.java,
          LocationPoint::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        properties,
        geometry,
        checked,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: NominFeatures?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("properties")
    propertiesAdapter.toJson(writer, value.properties)
    writer.name("geometry")
    geometryAdapter.toJson(writer, value.geometry)
    writer.name("checked")
    // checked is always written as a JSON boolean, because it can't be null.
    booleanAdapter.toJson(writer, value.checked)
    writer.endObject()
  }
}
