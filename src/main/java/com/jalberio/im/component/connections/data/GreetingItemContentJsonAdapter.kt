/*
 * Converts GreetingItemContent to and from a JSON object with the keys mime_type and data, and
 * hands each value to an adapter obtained from the Moshi instance. While reading, fromJson clears
 * one bit of a mask for each known key it meets. If both keys appeared, it calls the plain
 * constructor. Otherwise it calls the defaulting constructor through reflection, so the class
 * defaults fill any missing key. That reflected constructor is looked up once and cached in a
 * volatile field.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class GreetingItemContentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GreetingItemContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mime_type", "data")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "mimeType")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "data")

  @Volatile
  private var constructorRef: Constructor<GreetingItemContent>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GreetingItemContent").append(')') }

  override fun fromJson(reader: JsonReader): GreetingItemContent {
    var mimeType: Int? = null
    var data: String? = null
    // A set bit marks a property missing from the JSON, so its default value is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            mimeType = nullableIntAdapter.fromJson(reader)
            // Clearing bit 0 records that the key was present, even with a null value, so an
            // explicit null overrides the default.
            mask0 = mask0 and 0xfffffffe.toInt()
            
        }
        1 -> {
            data = stringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
            
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        else -> {}
      }
    }
    reader.endObject()

    // -4 means bits 0 and 1 are both cleared, so both keys appeared. With only data present, mask0
    // is -3 and the reflective branch runs.
    return if (mask0 == -4) {
      GreetingItemContent(
        mimeType = mimeType,
        data = data
      )
    } else {
      // The synthetic constructor takes the mask plus a marker argument, and each set bit makes it
      // use that parameter's default. Caching the lookup spares reflection on later calls.
      val localConstructor: Constructor<GreetingItemContent> = this.constructorRef ?:
          GreetingItemContent::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          mimeType,
          data,
          mask0,
          null
      )
    }
  }

  /**
   * Both keys are always written in this order; whether null values appear in the output depends
   * on the writer's null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, value: GreetingItemContent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mime_type")
    nullableIntAdapter.toJson(writer, value.mimeType)
    writer.name("data")
    stringAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
