/*
 * Converts WmEvent to and from JSON with Moshi. fromJson reads the keys evt, event and params
 * through delegate adapters for each type, skips unknown keys, and records in a bit mask which
 * keys were present. The mask then decides between calling the constructor directly and calling
 * the defaults constructor by reflection, so that absent keys take WmEvent's defaults. toJson
 * writes each property through the same delegates under the same key names.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WmEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WmEvent>() {
  /**
   * Option indices 0, 1 and 2 match the when branches in fromJson, so this order must stay in step
   * with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("evt", "event", "params")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "eventId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "event")

  private val nullableWmEventParamsAdapter: JsonAdapter<WmEventParams?> =
      moshi.adapter(WmEventParams::class.java, emptySet(), "params")

  /**
   * Caches the defaults constructor after its first lookup; Volatile makes the cached value
   * visible across threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<WmEvent>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("WmEvent").append(')') }

  override fun fromJson(reader: JsonReader): WmEvent {
    var eventId: Int? = null
    var event: String? = null
    var params: WmEventParams? = null
    // Starts with all bits set, and each key read clears its own bit (bit 0 evt, bit 1 event, bit
    // 2 params), so a bit still set means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          eventId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          event = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          params = nullableWmEventParamsAdapter.fromJson(reader)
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
    // 0xfffffff8 means all three low bits were cleared, so every key was present. For example,
    // JSON with only "event" gives 0xffffffff with bit 1 cleared, which is 0xfffffffd; that takes
    // the reflective path, where eventId becomes -1 and params becomes null.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters default value, call constructor directly.
      return WmEvent(
          eventId = eventId,
          event = event,
          params = params
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WmEvent> = this.constructorRef ?:
          WmEvent::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java,
          WmEventParams::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The mask and a null marker follow the three values; for each set bit the synthetic
      // constructor ignores the passed null and uses the declared default.
      return localConstructor.newInstance(
          eventId,
          event,
          params,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WmEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order and under the same names that fromJson reads, so the
    // output can be parsed back by this adapter.
    writer.beginObject()
    writer.name("evt")
    nullableIntAdapter.toJson(writer, value_.eventId)
    writer.name("event")
    nullableStringAdapter.toJson(writer, value_.event)
    writer.name("params")
    nullableWmEventParamsAdapter.toJson(writer, value_.params)
    writer.endObject()
  }
}
