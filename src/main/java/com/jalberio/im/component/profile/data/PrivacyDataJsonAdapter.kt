/*
 * Reads and writes PrivacyData as a JSON object with the keys public_id, allow_req_from_group and
 * allow_req_from_space. All three fields share one Boolean adapter. fromJson clears bit 0, 1 or 2
 * of a mask for each key it finds and skips unknown keys. A complete object goes to the plain
 * constructor. Otherwise the mask is passed to a cached defaults constructor, so each absent flag
 * gets its own default. toJson writes all three keys in a fixed order.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class PrivacyDataJsonAdapter(moshi: Moshi) : JsonAdapter<PrivacyData>() {
  /**
   * Indices 0, 1 and 2 map to idPublic, allowReqFromGroup and allowReqFromSpace in fromJson's when
   * branches. The order here must stay in step with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("public_id", "allow_req_from_group", "allow_req_from_space")

  /**
   * A single adapter serves all three Boolean fields because they share one type.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "idPublic")

  @Volatile
  private var constructorCache: Constructor<PrivacyData>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PrivacyData").append(')') }

  override fun fromJson(reader: JsonReader): PrivacyData {
    var idPublic: Boolean? = null
    var allowReqFromGroup: Boolean? = null
    var allowReqFromSpace: Boolean? = null
    reader.beginObject()
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unmatched name is not consumed by selectName, so it is skipped before its value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          idPublic = booleanAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          allowReqFromGroup = booleanAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          allowReqFromSpace = booleanAdapter.fromJson(reader)
          // Bit 2 marks allowReqFromSpace as present. A JSON null here still counts as present and
          // gives null, not true.
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 to 2 turns -1 into 0xfffffff8. If only public_id arrived, the mask is
    // 0xfffffffe, and the set bits 1 and 2 make both request flags default to true.
    if (mask == 0xfffffff8.toInt()) {
      return PrivacyData(
          idPublic,
          allowReqFromGroup,
          allowReqFromSpace
      )
    }
    // Some fields were absent: the synthetic constructor fills in their defaults from the mask.
    val localConstructor: Constructor<PrivacyData>? = constructorCache
    // The signature lists the three Boolean fields, then the Int mask and the marker. Adding a
    // field requires extending this lookup, the mask bits and the full-mask check together.
    val constructor = localConstructor ?: PrivacyData::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)?.also{ constructorCache = it }
    return constructor!!.newInstance(
        idPublic,
        allowReqFromGroup,
        allowReqFromSpace,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PrivacyData?) {
    if (value_ == null) {
      // Only the PrivacyData itself must be non-null. Each Boolean may be null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("public_id")
    booleanAdapter.toJson(writer, value_.idPublic)
    writer.name("allow_req_from_group")
    booleanAdapter.toJson(writer, value_.allowReqFromGroup)
    writer.name("allow_req_from_space")
    booleanAdapter.toJson(writer, value_.allowReqFromSpace)
    writer.endObject()
  }
}
