/*
 * Reads and writes GenderData as a JSON object with the keys gender_id and name. fromJson matches
 * each key to an option index, reads the value with that field's adapter, and clears the key's bit
 * in a mask. Unknown keys are skipped. If both keys were seen, the plain constructor is used.
 * Otherwise the cached defaults constructor receives the mask so the missing fields take their
 * declared defaults. toJson always writes both keys in the same order.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class GenderDataJsonAdapter(moshi: Moshi) : JsonAdapter<GenderData>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is gender_id and 1 is name.
   * Reordering one without the other swaps the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gender_id", "name")

  private val genderIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "genderId")

  private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "name")

  @Volatile
  private var constructorCache: Constructor<GenderData>? = null

  override fun fromJson(reader: JsonReader): GenderData {
    var genderId: Int? = null
    var name: String? = null
    reader.beginObject()
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName does not consume a name it fails to match, so the name is skipped before
          // its value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          genderId = genderIdAdapter.fromJson(reader)
          // Clearing bit 0 marks genderId as present. An explicit JSON null also clears it, so the
          // result is null rather than the default 0.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = nameAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // -1 has all bits set. Reading both keys clears bits 0 and 1, which leaves 0xfffffffc. If only
    // name arrived, the mask is 0xfffffffd, and the set bit 0 makes the constructor use genderId's
    // default.
    if (mask == 0xfffffffc.toInt()) {
      return GenderData(
          genderId,
          name
      )
    }
    // Some fields were absent: the synthetic constructor fills in their defaults from the mask.
    val localConstructor: Constructor<GenderData>? = constructorCache
    val constructor = localConstructor ?: GenderData::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)?.also{ constructorCache = it }
    return constructor!!.newInstance(
        genderId,
        name,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GenderData?) {
    if (value_ == null) {
      // Only the GenderData itself must be non-null. Its field values may be null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("gender_id")
    genderIdAdapter.toJson(writer, value_.genderId)
    writer.name("name")
    nameAdapter.toJson(writer, value_.name)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("GenderData").append(')') }
}
