/*
 * Converts AlritixWmMessage to and from a JSON object of thirteen named fields, using one Moshi
 * adapter per field type fetched at construction. fromJson collects fields in any order into
 * nullable locals and marks each optional field it sees by clearing a bit in mask0. It then calls
 * the primary constructor when all optional fields appeared. Otherwise it calls a cached
 * reflective handle to the Kotlin defaults constructor, so absent fields take the class's declared
 * defaults. For every field, the selectName index, the mask bit and the reflective parameter
 * position coincide, so all three must change together.
 */
package com.alritix.android.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AlritixWmMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AlritixWmMessage>() {
  /**
   * selectName returns a position in this list, so each when branch below is tied to this exact
   * order; "timestamp", for instance, is branch 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "sender",
      "content",
      "timestamp",
      "isRelay",
      "originalSender",
      "isPrivate",
      "recipientNickname",
      "senderPeerID",
      "mentions",
      "channel",
      "encryptedContent",
      "isEncrypted",
  )

  /**
   * This one adapter reads and writes id, sender and content; the "id" argument only labels the
   * error if lookup fails.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isRelay")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "originalSender")

  private val mentionsAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "mentions")

  /**
   * Fetched from the supplied Moshi, so the JSON form of encryptedContent is whatever that
   * instance maps ByteArray to, in both directions.
   */
  private val nullableByteArrayAdapter: JsonAdapter<ByteArray?> =
      moshi.adapter(ByteArray::class.java, emptySet(), "encryptedContent")

  /**
   * Holds the defaults constructor after its first lookup; two threads may both look it up, and
   * either stored handle serves later calls.
   */
  @Volatile
  private var constructorRef: Constructor<AlritixWmMessage>? = null

  /**
   * id, sender, content and timestamp are required: each throws on JSON null as it is read, or on
   * absence once the object ends, while the other nine may be absent. A repeated key overwrites
   * the earlier value and clears the same bit again.
   */
  override fun fromJson(reader: JsonReader): AlritixWmMessage {
    var id: String? = null
    var sender: String? = null
    var content: String? = null
    var timestamp: Long? = null
    var isRelay: Boolean? = false
    var originalSender: String? = null
    var isPrivate: Boolean? = false
    var recipientNickname: String? = null
    var senderPeerID: String? = null
    var mentions: List<String>? = null
    var channel: String? = null
    var encryptedContent: ByteArray? = null
    var isEncrypted: Boolean? = false
    // Starts with every bit set; an optional field at constructor position n clears bit n, for
    // example isRelay at position 4 clears bit 4 with 0xffffffef. Bits still set tell the defaults
    // constructor which parameters take their declared defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // On -1 the name is not consumed, which is why skipName must precede skipValue.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> sender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
            "sender", reader)
        2 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        3 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        4 -> {
          isRelay = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRelay",
              "isRelay", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // An explicit JSON null still clears bit 5, so originalSender is null here even if the
          // class declares another default; the same holds for the other nullable fields.
          originalSender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          isPrivate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPrivate",
              "isPrivate", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          recipientNickname = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          senderPeerID = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          mentions = mentionsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          channel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          encryptedContent = nullableByteArrayAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          isEncrypted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEncrypted",
              "isEncrypted", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffe00f has exactly bits 4 to 12 cleared, which only happens when all nine optional
    // fields appeared; bits 0 to 3 belong to the required fields and no branch clears them.
    if (mask0 == 0xffffe00f.toInt()) {
      // All parameters present, invoke the constructor.
      return AlritixWmMessage(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          sender = sender ?: throw Util.missingProperty("sender", "sender", reader),
          content = content ?: throw Util.missingProperty("content", "content", reader),
          timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
          isRelay = isRelay!!,
          originalSender = originalSender,
          isPrivate = isPrivate!!,
          recipientNickname = recipientNickname,
          senderPeerID = senderPeerID,
          mentions = mentions,
          channel = channel,
          encryptedContent = encryptedContent,
          isEncrypted = isEncrypted!!,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<AlritixWmMessage> = this.constructorRef ?:
          AlritixWmMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, List::class.java, String::class.java, ByteArray::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Storing the handle means later messages lacking an optional field skip the
        // getDeclaredConstructor lookup.
        this.constructorRef = it
      }
      // The type list above and these arguments follow the primary constructor's parameter order,
      // then the mask and a null marker. Any change to AlritixWmMessage's parameters must be
      // mirrored in both. Placeholders for absent fields are ignored because their mask bits
      // select the defaults.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          sender ?: throw Util.missingProperty("sender", "sender", reader),
          content ?: throw Util.missingProperty("content", "content", reader),
          timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
          isRelay,
          originalSender,
          isPrivate,
          recipientNickname,
          senderPeerID,
          mentions,
          channel,
          encryptedContent,
          isEncrypted,
          mask0,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null; wrap the adapter with nullSafe() to allow
   * it. Names go out in constructor order whatever order fromJson accepted, and null optional
   * fields are written as JSON null, which the writer's serializeNulls setting may drop together
   * with the name.
   */
  override fun toJson(writer: JsonWriter, value: AlritixWmMessage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("sender")
    stringAdapter.toJson(writer, value.sender)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.name("isRelay")
    booleanAdapter.toJson(writer, value.isRelay)
    writer.name("originalSender")
    nullableStringAdapter.toJson(writer, value.originalSender)
    writer.name("isPrivate")
    booleanAdapter.toJson(writer, value.isPrivate)
    writer.name("recipientNickname")
    nullableStringAdapter.toJson(writer, value.recipientNickname)
    writer.name("senderPeerID")
    nullableStringAdapter.toJson(writer, value.senderPeerID)
    writer.name("mentions")
    mentionsAdapter.toJson(writer, value.mentions)
    writer.name("channel")
    nullableStringAdapter.toJson(writer, value.channel)
    writer.name("encryptedContent")
    nullableByteArrayAdapter.toJson(writer, value.encryptedContent)
    writer.name("isEncrypted")
    booleanAdapter.toJson(writer, value.isEncrypted)
    writer.endObject()
  }

  /**
   * 38 is the exact length of "GeneratedJsonAdapter(AlritixWmMessage)": 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AlritixWmMessage").append(')') }
}
