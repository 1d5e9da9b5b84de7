/*
 * Converts EpisodeResponseMarkData to and from JSON, reading the OP and ED arrays into startPoints
 * and endPoints through one shared float-list adapter. fromJson tracks the keys it has seen in a
 * two-bit mask. If both keys are present it uses the primary constructor; otherwise it uses a
 * cached reflective default-argument constructor.
 */
package com.jalberio.im.component.video.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class EpisodeResponseMarkDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodeResponseMarkData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("OP", "ED")

  /**
   * The element type is boxed Float. One adapter serves both keys, so changing the element type
   * changes OP and ED together.
   */
  private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> =
      moshi.adapter<List<Float>>(Types.newParameterizedType(List::class.java,
      Float::class.javaObjectType), emptySet(), "startPoints")

  @Volatile
  private var constructorRef: Constructor<EpisodeResponseMarkData>? = null

  override fun fromJson(reader: JsonReader): EpisodeResponseMarkData {
    var startPoints: List<Float>? = null
    var endPoints: List<Float>? = null
    // A bit stays set for every property missing from the JSON, which then takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognised keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          startPoints = nullableListOfFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          endPoints = nullableListOfFloatAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0x1 and 0x2 were both cleared. If only OP is present, the mask stays
    // 0xfffffffe, so ED takes its default through the reflective constructor.
    if (mask0 == 0xfffffffc.toInt()) {
      return EpisodeResponseMarkData(
        startPoints = startPoints,
        endPoints = endPoints
      )
    }
    // The parameters are the two lists, the default mask and a marker. Once a constructor is
    // stored, later calls reuse it and skip the lookup.
    val localConstructor: Constructor<EpisodeResponseMarkData> = this.constructorRef ?:
        EpisodeResponseMarkData::class.java.getDeclaredConstructor(List::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
      startPoints,
      endPoints,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: EpisodeResponseMarkData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("OP")
    nullableListOfFloatAdapter.toJson(writer, value_.startPoints)
    writer.name("ED")
    nullableListOfFloatAdapter.toJson(writer, value_.endPoints)
    writer.endObject()
  }

  /**
   * 45 is the length of GeneratedJsonAdapter(EpisodeResponseMarkData).
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("EpisodeResponseMarkData").append(')') }
}
