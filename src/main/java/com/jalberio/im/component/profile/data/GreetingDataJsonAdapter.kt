/*
 * Reads and writes GreetingData as a JSON object. The key expiration_time maps to the property
 * expired, and greeting maps to greeting. Reading tracks which keys appeared in a bit mask. The
 * plain constructor is used only when both keys appeared; otherwise a reflected defaults
 * constructor, cached after its first lookup, takes the mask and fills in the defaults. Writing
 * emits both keys in a fixed order.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class GreetingDataJsonAdapter(moshi: Moshi) : JsonAdapter<GreetingData>() {
  /**
   * Index 0 feeds expired and index 1 feeds greeting. The when branches below rely on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("expiration_time", "greeting")

  private val expiredAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "expired")

  private val greetingAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "greeting")

  @Volatile
  private var constructorCache: Constructor<GreetingData>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GreetingData").append(')') }

  override fun fromJson(reader: JsonReader): GreetingData {
    var expired: Long? = null
    var greeting: String? = null
    reader.beginObject()
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unmatched name is left unconsumed by selectName, so it must be skipped before its
          // value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          expired = expiredAdapter.fromJson(reader)
          // Bit 0 stands for expired. Any value read here, JSON null included, counts as present.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          greeting = greetingAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // If greeting was absent, the mask stays 0xfffffffe. Bit 1 is still set, so greeting takes its
    // default of an empty string and expired keeps the value that was read.
    if (mask == 0xfffffffc.toInt()) {
      return GreetingData(
          expired,
          greeting
      )
    }
    // Some fields were absent: the synthetic constructor fills in their defaults from the mask.
    val localConstructor: Constructor<GreetingData>? = constructorCache
    // The parameter types must mirror GreetingData's fields, followed by the Int mask and the
    // marker, or getDeclaredConstructor throws NoSuchMethodException. The volatile cache means
    // later calls skip the lookup.
    val constructor = localConstructor ?: GreetingData::class.java.getDeclaredConstructor(Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)?.also{ constructorCache = it }
    return constructor!!.newInstance(
        expired,
        greeting,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: GreetingData?) {
    if (value_ == null) {
      // A null GreetingData is rejected, while its nullable fields are passed on to their
      // adapters.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("expiration_time")
    expiredAdapter.toJson(writer, value_.expired)
    writer.name("greeting")
    greetingAdapter.toJson(writer, value_.greeting)
    writer.endObject()
  }
}
