/*
 * Converts OffloadedStatusData to and from a JSON object using Moshi's adapters for boxed Int and
 * Long. Reading matches each name against progress and size and records which ones were seen in a
 * bit mask. That mask then decides between the plain constructor and the defaults constructor.
 * Writing always emits both keys, and state is never read or written.
 */
package com.jalberio.im.component.download.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@StabilityInferred(parameters = 0)
public class OffloadedStatusDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OffloadedStatusData>() {
  /**
   * The position in this list is what selectName returns: 0 for progress, 1 for size, and -1 for
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("progress",
      "size")

  private val progressAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "progress")

  private val sizeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<OffloadedStatusData>? = null

  public override fun fromJson(reader: JsonReader): OffloadedStatusData {
    reader.beginObject()
    var progress: Int? = null
    var size: Long? = null
    // Each cleared bit marks a property read from JSON; set bits fall back to defaults.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so {"progress":null} yields a null
          // progress rather than the default -2.
          progress = progressAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          size = sizeAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
      }
    }
    reader.endObject()
    // Starting from -1, clearing bits 0 and 1 leaves -4, which means both keys were present, and
    // state then takes its default 0 in the direct call.
    return if (mask0 == -4) {
      OffloadedStatusData(
          progress = progress,
          size = size
      )
    } else {
      // Use the synthetic defaults constructor so missing properties get their default values.
      val localConstructor = this.constructorRef
          ?: OffloadedStatusData::class.java.getDeclaredConstructor(
              Int::class.javaObjectType,
              Long::class.javaObjectType,
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              DefaultConstructorMarker::class.java
          ).also { this.constructorRef = it }
      // Bit 2 is never cleared, so the null passed for state becomes 0. For example, with only
      // size present mask0 is -3, bit 0 stays set, and progress becomes -2.
      localConstructor.newInstance(progress, size, null, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: OffloadedStatusData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    // Both keys are always named, and state is left out.
    writer.beginObject()
    writer.name("progress")
    progressAdapter.toJson(writer, value_.progress)
    writer.name("size")
    sizeAdapter.toJson(writer, value_.size)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length of the 21, 19 and 1 characters appended.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("OffloadedStatusData").append(')')
    }
}
