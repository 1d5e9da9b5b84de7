/*
 * Converts AlritixWmPacket to and from a JSON object of eight fields, using one Moshi adapter per
 * field type. fromJson requires type, senderID, timestamp, payload and ttl, while version,
 * recipientID and signature may be absent. mask0 records which of those three appeared by clearing
 * bits 0, 3 and 6, their constructor positions. With all three present it calls the primary
 * constructor; otherwise it calls a cached reflective defaults constructor, so the absent ones
 * take the class's declared defaults.
 */
package com.alritix.android.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AlritixWmPacketJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AlritixWmPacket>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "version",
      "type",
      "senderID",
      "recipientID",
      "timestamp",
      "payload",
      "signature",
      "ttl",
  )

  /**
   * Shared by version, type and ttl; the "version" argument only labels the error if lookup fails.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "senderID")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "recipientID")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  @Volatile
  private var constructorRef: Constructor<AlritixWmPacket>? = null

  override fun fromJson(reader: JsonReader): AlritixWmPacket {
    // When "version" is absent, bit 0 stays set, so the defaults constructor ignores this 0 and
    // the packet gets its declared version 1.
    var version: Int? = 0
    var type: Int? = null
    var senderID: String? = null
    var recipientID: String? = null
    var timestamp: Long? = null
    var payload: String? = null
    var signature: String? = null
    var ttl: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // type has no default, so it clears no bit; its absence is only detected after the object
        // ends, via missingProperty.
        1 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> senderID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("senderID",
            "senderID", reader)
        3 -> {
          // An explicit JSON null also clears bit 3 and yields null, the same value recipientID
          // defaults to.
          recipientID = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        5 -> payload = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload",
            "payload", reader)
        6 -> {
          signature = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> ttl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttl", "ttl", reader)
      }
    }
    reader.endObject()
    // 0xffffffb6 is all ones except bits 0, 3 and 6, so this branch needs version, recipientID and
    // signature all present. A packet lacking only signature ends with mask0 = 0xfffffff6 and
    // takes the reflective path.
    if (mask0 == 0xffffffb6.toInt()) {
      // All parameters present, invoke the constructor.
      return AlritixWmPacket(
          version = version!!,
          type = type ?: throw Util.missingProperty("type", "type", reader),
          senderID = senderID ?: throw Util.missingProperty("senderID", "senderID", reader),
          recipientID = recipientID,
          timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
          payload = payload ?: throw Util.missingProperty("payload", "payload", reader),
          signature = signature,
          ttl = ttl ?: throw Util.missingProperty("ttl", "ttl", reader),
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<AlritixWmPacket> = this.constructorRef ?:
          AlritixWmPacket::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caches the handle so the lookup normally runs once per adapter; concurrent first calls
        // may each look it up before one stores it.
        this.constructorRef = it
      }
      // Arguments follow the constructor's parameter order, then mask0 and the null marker;
      // required values are checked as the arguments are built, so a missing ttl throws
      // missingProperty before reflection runs.
      return localConstructor.newInstance(
          version,
          type ?: throw Util.missingProperty("type", "type", reader),
          senderID ?: throw Util.missingProperty("senderID", "senderID", reader),
          recipientID,
          timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
          payload ?: throw Util.missingProperty("payload", "payload", reader),
          signature,
          ttl ?: throw Util.missingProperty("ttl", "ttl", reader),
          mask0,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null; nullSafe() is needed for that. All eight
   * names go out in constructor order.
   */
  override fun toJson(writer: JsonWriter, value: AlritixWmPacket?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("type")
    intAdapter.toJson(writer, value.type)
    writer.name("senderID")
    stringAdapter.toJson(writer, value.senderID)
    writer.name("recipientID")
    nullableStringAdapter.toJson(writer, value.recipientID)
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.name("payload")
    stringAdapter.toJson(writer, value.payload)
    writer.name("signature")
    nullableStringAdapter.toJson(writer, value.signature)
    writer.name("ttl")
    intAdapter.toJson(writer, value.ttl)
    writer.endObject()
  }

  /**
   * 37 is the exact length of "GeneratedJsonAdapter(AlritixWmPacket)": 21 + 15 + 1.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AlritixWmPacket").append(')') }
}
