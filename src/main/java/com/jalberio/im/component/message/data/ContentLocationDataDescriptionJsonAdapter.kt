/*
 * Converts ContentLocationDataDescription to and from a JSON object with the keys name, address
 * and geoSystem, all read and written through one nullable String adapter. fromJson records which
 * keys it saw in a bit mask. It then calls either the plain constructor or a defaults constructor
 * found by reflection and cached in a volatile field after first use.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

public class ContentLocationDataDescriptionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentLocationDataDescription>() {
  /**
   * The position of each key here is the index selectName returns, and it must match the when
   * branch and the mask bit for that field; reordering the keys would put values into the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "address", "geoSystem")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * The lookup is done lazily in fromJson. Two threads racing can both perform it, which only
   * repeats the work, since both store an equal constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ContentLocationDataDescription>? = null

  public override fun fromJson(reader: JsonReader): ContentLocationDataDescription {
    var name: String? = null
    var address: String? = null
    var geoSystem: String? = null
    // One bit per field; a cleared bit means the field was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          geoSystem = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all three low bits of -1 gives 0xfffffff8. Input with only name gives 0xfffffffe,
    // so the else branch runs, and the still-set bits 1 and 2 make the constructor use the
    // declared defaults for address and geoSystem. An explicit JSON null still clears its bit, so
    // that field becomes null rather than its default.
    if (mask0 == 0xfffffff8.toInt()) {
      // Every field was present, so no defaults are needed.
      return ContentLocationDataDescription(
          name = name,
          address = address,
          geoSystem = geoSystem
      )
    } else {
      // Let the synthetic defaults constructor fill in the missing fields.
      val localConstructor: Constructor<ContentLocationDataDescription> = this.constructorRef ?:
          ContentLocationDataDescription::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(name, address, geoSystem, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value: ContentLocationDataDescription?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("address")
    nullableStringAdapter.toJson(writer, value.address)
    writer.name("geoSystem")
    nullableStringAdapter.toJson(writer, value.geoSystem)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ContentLocationDataDescription)"
}
