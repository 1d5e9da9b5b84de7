/*
 * Converts GreetingItem to and from a JSON object with eight keys, passing each value to a
 * nullable Int, Long, ChatContent or String adapter from Moshi. fromJson walks the object once,
 * matches each name against a fixed options table and stores each value in a local. It also clears
 * that key's bit in mask0, so the mask records which keys were present. When all eight appeared,
 * it calls the plain eight-argument constructor. Otherwise it reflectively calls the cached
 * defaulting constructor, whose ninth Boolean parameter is never read from or written to JSON.
 */
package com.jalberio.im.component.connections.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.message.data.ChatContent
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class GreetingItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GreetingItem>() {
  /**
   * The position of each name here is the index selectName returns. Reordering this list must be
   * matched by the when branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chat", "sender", "timestamp",
      "msg_crc", "app", "action", "content", "greeting")

  /**
   * This adapter is shared by the chat, sender, app and action keys. The Long adapter below serves
   * both timestamp and msg_crc.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chat")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "timestamp")

  private val nullableChatContentAdapter: JsonAdapter<ChatContent?> =
      moshi.adapter(ChatContent::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "greeting")

  @Volatile
  private var constructorRef: Constructor<GreetingItem>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GreetingItem").append(')') }

  override fun fromJson(reader: JsonReader): GreetingItem {
    var chat: Int? = null
    var sender: Int? = null
    var timestamp: Long? = null
    var msgCrc: Long? = null
    var app: Int? = null
    var action: Int? = null
    var content: ChatContent? = null
    var greeting: String? = null
    // A set bit marks a property missing from the JSON, so its default value is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Names absent from options give -1 and are skipped together with their values, so unknown
      // keys are tolerated.
      when (reader.selectName(options)) {
        0 -> {
            chat = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
            
        }
        1 -> {
            sender = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
            
        }
        2 -> {
            timestamp = nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
            
        }
        3 -> {
            msgCrc = nullableLongAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
            
        }
        4 -> {
            app = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
            
        }
        5 -> {
            action = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
            
        }
        6 -> {
            content = nullableChatContentAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
            
        }
        7 -> {
            greeting = nullableStringAdapter.fromJson(reader)
            // Bits 0 to 7 are the only ones ever cleared. Bit 8, which belongs to the ninth
            // constructor parameter, stays set.
            mask0 = mask0 and 0xffffff7f.toInt()
            
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        else -> {}
      }
    }
    reader.endObject()

    // -256 is 0xFFFFFF00, meaning bits 0 to 7 are all cleared, so every key appeared. Missing only
    // greeting leaves bit 7 set, giving mask0 = -128, and the reflective branch runs.
    return if (mask0 == -256) {
      GreetingItem(
        chat = chat,
        sender = sender,
        timestamp = timestamp,
        msgCrc = msgCrc,
        app = app,
        action = action,
        content = content,
        greeting = greeting
      )
    } else {
      // The parameter list mirrors GreetingItem's synthetic constructor: eight JSON fields, the
      // extra Boolean, the mask int and the marker. It is resolved once and reused through
      // constructorRef.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GreetingItem> = this.constructorRef ?:
          GreetingItem::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, ChatContent::class.java,
          String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      // The null passed for the Boolean slot is not used, because bit 8 of mask0 is set, so that
      // parameter falls back to its default.
      localConstructor.newInstance(
          chat,
          sender,
          timestamp,
          msgCrc,
          app,
          action,
          content,
          greeting,
          null,
          mask0,
          null
      )
    }
  }

  /**
   * Only the eight JSON keys are written, in options order. The ninth constructor parameter is not
   * serialized, so it returns to its default on the next read.
   */
  override fun toJson(writer: JsonWriter, value: GreetingItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chat")
    nullableIntAdapter.toJson(writer, value.chat)
    writer.name("sender")
    nullableIntAdapter.toJson(writer, value.sender)
    writer.name("timestamp")
    nullableLongAdapter.toJson(writer, value.timestamp)
    writer.name("msg_crc")
    nullableLongAdapter.toJson(writer, value.msgCrc)
    writer.name("app")
    nullableIntAdapter.toJson(writer, value.app)
    writer.name("action")
    nullableIntAdapter.toJson(writer, value.action)
    writer.name("content")
    nullableChatContentAdapter.toJson(writer, value.content)
    writer.name("greeting")
    nullableStringAdapter.toJson(writer, value.greeting)
    writer.endObject()
  }
}
