/*
 * Converts between Chat and JSON objects using the keys declared on Chat. It takes one nested
 * Moshi adapter per property type when it is built. fromJson records in a bitmask which defaulted
 * properties appeared. It calls the normal constructor when all of them did, and otherwise a
 * reflected defaults constructor that it caches. toJson always writes all seven keys, and silent
 * is neither read nor written.
 */
package com.jalberio.im.component.chat.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.jalberio.im.component.message.data.Message
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ChatJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Chat>() {
  /**
   * The index of each name here is what selectName returns and what the when branches below match;
   * unknown names give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chat",
      "order_time", "last_time", "unread_count", "last_message", "contact_info", "reminded")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chatId")

  /**
   * This one adapter is shared by orderTime, lastTime and unreadCount.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "orderTime")

  private val nullableMessageAdapter: JsonAdapter<Message?> = moshi.adapter(Message::class.java,
      emptySet(), "lastMessage")

  private val contactAdapter: JsonAdapter<Contact> = moshi.adapter(Contact::class.java, emptySet(),
      "contact")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "reminded")

  /**
   * Volatile makes a constructor found on one thread visible to others; if two threads race, both
   * just look it up.
   */
  @Volatile
  private var constructorRef: Constructor<Chat>? = null

  override fun fromJson(reader: JsonReader): Chat {
    var chatId: Int? = null
    var orderTime: Long? = null
    var lastTime: Long? = null
    var unreadCount: Long? = null
    var lastMessage: Message? = null
    var contact: Contact? = null
    var reminded: Boolean? = null
    // All bits start set. Each defaulted property that is read clears its own bit: bit 0 for
    // chatId through bit 4 for lastMessage, and bit 6 for reminded. Bit 5 (contact) and bit 7
    // (silent) are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so chatId ends up null rather than taking
          // its default of 0.
          chatId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          orderTime = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          lastTime = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          unreadCount = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          lastMessage = nullableMessageAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          // contact has no default, so a null value fails right away instead of being tracked in
          // the mask.
          contact = contactAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contact",
              "contact_info", reader)
        }
        6 -> {
          reminded = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Keys not listed in options are skipped along with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every defaulted property except "silent" was present in the JSON
    if (mask0 == 0x5f.inv()) {
      // If, for example, only "reminded" is absent, bit 6 stays set, mask0 equals 0x1f.inv(), and
      // the else branch runs instead.
      return Chat(
        chatId = chatId,
        orderTime = orderTime,
        lastTime = lastTime,
        unreadCount = unreadCount,
        lastMessage = lastMessage,
        contact = contact ?: throw Util.missingProperty("contact", "contact_info", reader),
        reminded = reminded
      )
    } else {
      // The signature is the seven property types boxed, then silent as a primitive boolean, the
      // int mask, and the marker class. This is the constructor Kotlin emits for parameters with
      // defaults.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          Chat::class.java.getDeclaredConstructor(java.lang.Integer::class.java,
          java.lang.Long::class.java, java.lang.Long::class.java, java.lang.Long::class.java,
          Message::class.java, Contact::class.java, java.lang.Boolean::class.java,
          java.lang.Boolean.TYPE, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
              also { constructorRef = it }
      // Set bits in mask0 tell the constructor to use the declared defaults for those parameters.
      // This is why silent gets its default even though false is passed, and why the trailing
      // marker argument is null.
      return localConstructor.newInstance(
        chatId,
        orderTime,
        lastTime,
        unreadCount,
        lastMessage,
        contact ?: throw Util.missingProperty("contact", "contact_info", reader),
        reminded,
        false,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Chat?) {
    if (value == null) {
      // Null values can only be written through a nullSafe() wrapper of this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chat")
    nullableIntAdapter.toJson(writer, value.chatId)
    writer.name("order_time")
    nullableLongAdapter.toJson(writer, value.orderTime)
    writer.name("last_time")
    nullableLongAdapter.toJson(writer, value.lastTime)
    writer.name("unread_count")
    nullableLongAdapter.toJson(writer, value.unreadCount)
    writer.name("last_message")
    nullableMessageAdapter.toJson(writer, value.lastMessage)
    writer.name("contact_info")
    contactAdapter.toJson(writer, value.contact)
    writer.name("reminded")
    nullableBooleanAdapter.toJson(writer, value.reminded)
    writer.endObject()
  }

  /**
   * Identifies the adapter by the model class name for debugging output.
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Chat").append(')') }
}
