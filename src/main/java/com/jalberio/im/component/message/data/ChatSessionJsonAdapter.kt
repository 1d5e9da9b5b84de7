/*
 * Decodes and encodes ChatSession JSON with the keys chat, order_time, last_time, unread_count and
 * last_message, using Moshi adapters built once per instance. fromJson stores each value in a
 * local and clears that field's bit in mask0. If all five keys were seen it calls the constructor
 * directly; otherwise it calls the defaults-aware constructor, looked up by reflection once and
 * cached in constructorRef, so missing keys keep ChatSession's defaults. toJson writes all five
 * keys in the same order.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER",
    "UNUSED_EXPRESSION", "USELESS_ELVIS", "RedundantExplicitType",
    "CanBeVal", "LocalVariableName", "PropertyName", "EnumEntryName",
    "ClassName", "MemberVisibilityCanBePrivate", "FunctionName")
@StabilityInferred(parameters = 0)
public class ChatSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatSession>() {
    private val options: JsonReader.Options = JsonReader.Options.of("chat", "order_time",
        "last_time", "unread_count", "last_message")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "chat")

    /**
     * One adapter serves order_time, last_time and unread_count.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "orderTime")

    private val nullableMessageAdapter: JsonAdapter<Message?> = moshi.adapter(Message::class.java,
            emptySet(), "lastMessage")

    @Volatile
    private var constructorRef: Constructor<ChatSession>? = null

    public override fun fromJson(reader: JsonReader): ChatSession? {
        // Each of bits 0 to 4 stays set until its key is read, and a set bit makes the defaults
        // constructor use the declared default. For {"chat":5,"last_message":null}, mask0 ends at
        // 0xffffffee, so orderTime, lastTime and unreadCount become 0 while lastMessage is an
        // explicit null.
        var mask0 = -1
        var chat: Int? = null
        var orderTime: Long? = null
        var lastTime: Long? = null
        var unreadCount: Long? = null
        var lastMessage: Message? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the order of names in options, and a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    chat = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    orderTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    lastTime = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    unreadCount = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    lastMessage = nullableMessageAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five JSON fields present: call the constructor directly.
        return if (mask0 == 0xffffffe0.toInt()) {
            // 0xffffffe0 is -1 with bits 0 to 4 cleared, meaning no parameter needs its default.
            ChatSession(
                chat = chat,
                orderTime = orderTime,
                lastTime = lastTime,
                unreadCount = unreadCount,
                lastMessage = lastMessage
            )
        } else {
            @Suppress("UNCHECKED_CAST") var localConstructor: Constructor<ChatSession>? = constructorRef
            if (localConstructor == null) {
                // Boxed Integer and java.lang.Long match the nullable property types, and the
                // trailing int mask and DefaultConstructorMarker are the extra parameters of
                // Kotlin's defaults constructor. A mismatch with the class declaration throws
                // NoSuchMethodException.
                localConstructor = ChatSession::class.java.getDeclaredConstructor(
                    Integer::class.java,
                    java.lang.Long::class.java,
                    java.lang.Long::class.java,
                    java.lang.Long::class.java,
                    Message::class.java, Int::class.javaPrimitiveType!!,
                    DefaultConstructorMarker::class.java)
                // A race on first use can run the lookup twice; the later store replaces an
                // equivalent constructor.
                this.constructorRef = localConstructor
            }
            localConstructor!!
            // The final null fills the DefaultConstructorMarker slot.
            localConstructor.newInstance(chat, orderTime, lastTime, unreadCount, lastMessage, mask0,
                null)
        }
    }

    /**
     * Null values are rejected, so wrap this adapter with nullSafe() to accept them. Null fields
     * are still passed to the writer, whose serializeNulls setting decides whether they appear.
     */
    public override fun toJson(writer: JsonWriter, value_: ChatSession?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chat")
        nullableIntAdapter.toJson(writer, value_.chat)
        writer.name("order_time")
        nullableLongAdapter.toJson(writer, value_.orderTime)
        writer.name("last_time")
        nullableLongAdapter.toJson(writer, value_.lastTime)
        writer.name("unread_count")
        nullableLongAdapter.toJson(writer, value_.unreadCount)
        writer.name("last_message")
        nullableMessageAdapter.toJson(writer, value_.lastMessage)
        writer.endObject()
    }

    /**
     * 33 is the exact length of GeneratedJsonAdapter(ChatSession).
     */
    public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChatSession").append(')')
    }
}
