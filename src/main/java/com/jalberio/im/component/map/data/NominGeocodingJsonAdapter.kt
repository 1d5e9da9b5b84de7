/*
 * Converts NominGeocoding to and from a JSON object with ten string keys. Every value goes through
 * one shared string adapter. fromJson clears one mask bit per key it reads, and the mask chooses
 * between the direct constructor and a cached reflective defaults constructor. toJson writes all
 * ten keys in declaration order, using country_code for countryCode.
 */
package com.jalberio.im.component.map.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NominGeocodingJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NominGeocoding>() {
  /**
   * Indexes 0 to 9 here match the when branches and the mask bits 0 to 9. Adding a field means
   * extending this list, the branches, the mask checks and the constructor lookup together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("label", "name", "postcode",
      "state", "city", "district", "locality", "street", "country", "country_code")

  /**
   * One nullable string adapter serves all ten fields. It returns null for JSON null, which then
   * overrides the null default anyway.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "label")

  @Volatile
  private var constructorRef: Constructor<NominGeocoding>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(NominGeocoding)"

  public override fun fromJson(reader: JsonReader): NominGeocoding {
    var label: String? = null
    var name: String? = null
    var postcode: String? = null
    var state: String? = null
    var city: String? = null
    var district: String? = null
    var locality: String? = null
    var street: String? = null
    var country: String? = null
    var countryCode: String? = null
    // Each field owns the bit at its index in options. For example, street is index 7 and clears
    // 0x80.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          label = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          postcode = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          state = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          city = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          district = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          locality = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          street = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          country = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          countryCode = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown keys such as extra address parts are skipped along with their values, so they
          // don't break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all ten low bits gives 0xfffffc00, meaning every key was present.
    return if (mask0 == 0xfffffc00.toInt()) {
      NominGeocoding(
        label = label,
        name = name,
        postcode = postcode,
        state = state,
        city = city,
        district = district,
        locality = locality,
        street = street,
        country = country,
        countryCode = countryCode
      )
    } else {
      // With only label and city present, the mask is 0xffffffee. Eight bits remain set, so those
      // parameters take their null defaults, and the result has the same values the direct path
      // would give. The parameter list must mirror the ten string properties in order, followed by
      // the mask int and the marker.
      val localConstructor: Constructor<NominGeocoding> = this.constructorRef ?:
          NominGeocoding::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        label,
        name,
        postcode,
        state,
        city,
        district,
        locality,
        street,
        country,
        countryCode,
        mask0,
        null
      )
    }
  }

  /**
   * Field order in the output follows the statements below, not the order of keys in the input
   * that was read.
   */
  public override fun toJson(writer: JsonWriter, value: NominGeocoding?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("postcode")
    stringAdapter.toJson(writer, value.postcode)
    writer.name("state")
    stringAdapter.toJson(writer, value.state)
    writer.name("city")
    stringAdapter.toJson(writer, value.city)
    writer.name("district")
    stringAdapter.toJson(writer, value.district)
    writer.name("locality")
    stringAdapter.toJson(writer, value.locality)
    writer.name("street")
    stringAdapter.toJson(writer, value.street)
    writer.name("country")
    stringAdapter.toJson(writer, value.country)
    writer.name("country_code")
    stringAdapter.toJson(writer, value.countryCode)
    writer.endObject()
  }
}
