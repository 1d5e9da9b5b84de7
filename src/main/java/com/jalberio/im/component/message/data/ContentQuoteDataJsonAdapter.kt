/*
 * Reads and writes ContentQuoteData as a JSON object with the keys sender_uid, timestamp and
 * msg_crc, tracking in a bitmask which keys appeared. When all three appear it calls the primary
 * constructor. Otherwise it passes the mask to the reflective defaults constructor so that the
 * missing fields get their declared defaults.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class ContentQuoteDataJsonAdapter(moshi: Moshi) : JsonAdapter<ContentQuoteData>() {
	private val options: JsonReader.Options = JsonReader.Options.of("sender_uid",
			"timestamp", "msg_crc")
	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
			emptySet(), "senderUid")
	/**
	 * Shared by timestamp and msg_crc, which are both nullable Long values.
	 */
	private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
			emptySet(), "timestamp")

	@Volatile
	private var constructorRef: Constructor<ContentQuoteData>? = null

	override fun fromJson(reader: JsonReader): ContentQuoteData {
		var senderUid: String? = null

		var timestamp: Long? = null

		var msgCrc: Long? = null
		// A bit stays set for each property that was absent and takes its default.
		var mask = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					senderUid = nullableStringAdapter.fromJson(reader)
					mask = mask and 0x01.inv()
				}
				1 -> {
					timestamp = nullableLongAdapter.fromJson(reader)
					mask = mask and 0x02.inv()
				}
				2 -> {
					msgCrc = nullableLongAdapter.fromJson(reader)
					mask = mask and 0x04.inv()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Only bits 0 to 2 are ever cleared, so bit 3 for quotedMessage always stays set. For
		// example, when only sender_uid is present the mask is 0xfffffffe, and timestamp and
		// msgCrc default to 0.
		if (mask == 0xfffffff8.toInt()) {
			return ContentQuoteData(
					senderUid = senderUid,
					timestamp = timestamp,
					msgCrc = msgCrc,
			)
		} else {
			// The parameter list mirrors the data class, including quotedMessage, followed by the
			// mask and the marker. The null passed for quotedMessage is replaced by its default
			// because bit 3 is set.
			@Suppress("UNCHECKED_CAST")
			val localConstructor = this.constructorRef ?:
			ContentQuoteData::class.java.getDeclaredConstructor(String::class.java,
					Long::class.javaObjectType, Long::class.javaObjectType, Message::class.java,
					Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.constructorRef = it }
			return localConstructor.newInstance(senderUid,
					timestamp,
					msgCrc, null, mask, null)
		}

	}

	override fun toJson(writer: JsonWriter, value: ContentQuoteData?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		// quotedMessage is never written, so it does not survive a JSON round trip.
		writer.name("sender_uid")
		nullableStringAdapter.toJson(writer, value.senderUid)

		writer.name("timestamp")
		nullableLongAdapter.toJson(writer, value.timestamp)

		writer.name("msg_crc")
		nullableLongAdapter.toJson(writer, value.msgCrc)

		writer.endObject()
	}

	override fun toString(): String {
		return "GeneratedJsonAdapter(ContentQuoteData)"
	}
}
