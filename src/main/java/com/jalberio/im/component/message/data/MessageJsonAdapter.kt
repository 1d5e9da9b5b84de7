/*
 * Converts Message objects to and from a ten-key JSON object using Moshi. The constructor resolves
 * one nullable adapter per value type up front. fromJson matches keys against the options list,
 * keeps each value in a local, and records which keys arrived by clearing a bit in mask0. If every
 * key arrived, Message is built with a plain named-argument call. Otherwise the Kotlin
 * default-arguments constructor is looked up once by reflection, cached, and given the mask so
 * that absent keys take Message's own defaults; toJson writes the same ten keys back in a fixed
 * order.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.data.OffloadedStatusData
import com.jalberio.im.component.feed.data.FeedCommentNodeInfo
import com.jalberio.im.component.message.data.download.DownloadMltInfo

import java.lang.reflect.Constructor
import java.util.ArrayList

import kotlin.jvm.internal.DefaultConstructorMarker


/**
 * GeneratedJsonAdapter for [Message] to cache field names and specific adapters.
 */
@StabilityInferred(parameters = 0)
public class MessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Message>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson. Three JSON keys differ from their property names: timestamp, msg_crc
     * and chat_session.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "chat",
        "sender",
        "timestamp",
        "msg_crc",
        "info",
        "greeting",
        "app",
        "action",
        "content",
        "chat_session",
    )

    /**
     * One adapter per value type is shared by every field of that type, so this one reads chat,
     * sender, app and action. The string argument does not choose which JSON key the adapter
     * reads.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "chat",
    )

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "timeStamp",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "info",
    )

    private val nullableChatContentAdapter: JsonAdapter<ChatContent?> = moshi.adapter(
        ChatContent::class.java,
        emptySet(),
        "content",
    )

    private val nullableChatSessionAdapter: JsonAdapter<ChatSession?> = moshi.adapter(
        ChatSession::class.java,
        emptySet(),
        "chatSession",
    )

    @Volatile
    private var constructorRef: Constructor<Message>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Message)"

    /**
     * A key given as an explicit JSON null still counts as present: its bit is cleared and null is
     * passed instead of Message's default.
     */
    override fun fromJson(reader: JsonReader): Message {
        var chat: Int? = null

        var sender: Int? = null

        var timeStamp: Long? = null

        var msg_crc: Long? = null

        var info: String? = null

        var greeting: String? = null

        var app: Int? = null

        var action: Int? = null

        var content: ChatContent? = null

        var chatSession: ChatSession? = null
        // mask0 starts with all bits set, and each key found clears the bit of its constructor
        // parameter position. For example, chat clears bit 0 (parameter 1) and timestamp clears
        // bit 6 (parameter 7), because four parameters sit between sender and timeStamp. A
        // duplicate key clears the same bit again, and the last value wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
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
                    timeStamp = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                3 -> {
                    msg_crc = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                4 -> {
                    info = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                5 -> {
                    greeting = nullableStringAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                6 -> {
                    app = nullableIntAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                7 -> {
                    action = nullableIntAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                8 -> {
                    content = nullableChatContentAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffffefff.toInt()
                }
                9 -> {
                    chatSession = nullableChatSessionAdapter.fromJson(reader)

                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffc03c is mask0 with bits 0, 1 and 6 to 13 cleared, which happens only when all ten
        // keys were read. Bits 2 to 5 are never cleared because no JSON key feeds those
        // parameters.
        if (mask0 == 0xffffc03c.toInt()) {
            // All ten read values are passed by name, so Message's remaining parameters keep their
            // declared defaults without reflection.
            return Message(
                chat = chat,
                sender = sender,
                timeStamp = timeStamp,
                msgCrc = msg_crc,
                info = info,
                greeting = greeting,
                app = app,
                action = action,
                content = content,
                chatSession = chatSession,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var constructorRef = this.constructorRef
            // The parameter types must match the synthetic constructor exactly: the value
            // parameters in declaration order, then two Int masks, then DefaultConstructorMarker.
            // A mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            if (constructorRef == null) {
                constructorRef =
                    Message::class.java.getDeclaredConstructor(
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        ChatContent::class.java,
                        ChatSession::class.java,
                        Boolean::class.javaPrimitiveType,
                        DownloadMltInfo::class.java,
                        DownloadsListItemData::class.java,
                        Int::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaObjectType,
                        ContentFileDownloadStateData::class.java,
                        OffloadedStatusData::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Contact::class.java,
                        Contact::class.java,
                        Contact::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        ArrayList::class.java,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        FeedCommentNodeInfo::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        DefaultConstructorMarker::class.java,
                    ).also { this.constructorRef = it }
            }
            // Placeholders such as false, null, 0 and 0L fill parameters whose mask bit stays set,
            // so the constructor ignores them and uses the defaults. mask0 covers the first 32
            // parameters, and -1 marks every later parameter as defaulted. Example: a payload
            // without greeting leaves bit 9 set, giving 0xffffc23c, so greeting gets its default
            // while the other nine read values are used.
            return constructorRef.newInstance(
                `chat`,
                `sender`,
                false,
                false,
                null,
                null,
                `timeStamp`,
                `msg_crc`,
                `info`,
                `greeting`,
                `app`,
                `action`,
                `content`,
                `chatSession`,
                false,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                null,
                false,
                null,
                false,
                false,
                null,
                null,
                false,
                0L,
                0,
                0,
                mask0,
                -1,
                null,
            )
        }
    }

    /**
     * Writes all ten keys in the same order as options, handing null values to the nullable
     * adapters. With the writer's serializeNulls off, a null value drops its key from the output.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: Message?,
    ) {
        // A null Message is rejected with NullPointerException; callers that need null support
        // must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        writer.beginObject()
        writer.name("chat")
        nullableIntAdapter.toJson(writer, value_.chat)

        writer.name("sender")
        nullableIntAdapter.toJson(writer, value_.sender)

        // The key is written as timestamp rather than timeStamp, so fromJson reads it back through
        // index 2 of options.
        writer.name("timestamp")
        nullableLongAdapter.toJson(writer, value_.timeStamp)

        writer.name("msg_crc")
        nullableLongAdapter.toJson(writer, value_.msgCrc)

        writer.name("info")
        nullableStringAdapter.toJson(writer, value_.info)

        writer.name("greeting")
        nullableStringAdapter.toJson(writer, value_.greeting)

        writer.name("app")
        nullableIntAdapter.toJson(writer, value_.app)

        writer.name("action")
        nullableIntAdapter.toJson(writer, value_.action)

        writer.name("content")
        nullableChatContentAdapter.toJson(writer, value_.content)

        writer.name("chat_session")
        nullableChatSessionAdapter.toJson(writer, value_.chatSession)

        writer.endObject()
    }
}
