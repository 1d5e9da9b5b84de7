/*
 * Maps StickerQueryStickerInfo to and from JSON with the keys id, name, tags, db_idx and tm, using
 * one Moshi adapter per property type. fromJson reads the keys in any order into locals and clears
 * one bit of mask for each key it sees. When all five keys were seen it calls the constructor
 * directly. Otherwise a cached defaults constructor, found by reflection, lets each missing key
 * take the class default, and id is required on both paths. toJson writes all five keys in a fixed
 * order.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class StickerQueryStickerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<StickerQueryStickerInfo>() {
    /**
     * The order here fixes the selectName indices 0 to 4 used in fromJson and the mask bits 1, 2,
     * 4, 8 and 16.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "tags", "db_idx", "tm")
    /**
     * A non-null adapter for the required id, while the other adapters accept JSON null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "stickerId")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "stickerName")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "dbIdx")
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "timestamp")

    @Volatile
    private var constructorRef: Constructor<StickerQueryStickerInfo>? = null
    override fun fromJson(reader: JsonReader): StickerQueryStickerInfo {
        // Every bit starts set; the value is -32 once all five low bits have been cleared, and a
        // repeated key keeps its last value.
        var mask = -1
        var stickerId: String? = null
        var stickerName: String? = null
        var tags: List<String>? = null
        var dbIdx: Int? = null
        var timestamp: Long? = null


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    stickerId = stringAdapter.fromJson(reader)
                    // An id key with a JSON null value is rejected here, before the mask is
                    // changed.
                    if (stickerId == null) {
                        throw Util.unexpectedNull("stickerId", "id", reader)
                    }
                    mask = mask and 1.inv()
                }
                1 -> {
                    stickerName = nullableStringAdapter.fromJson(reader)
                    // An explicit null for name still clears its bit, so stickerName ends up null
                    // rather than its default empty string; tags behaves the same way.
                    mask = mask and 2.inv()
                }
                2 -> {
                    tags = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    dbIdx = nullableIntAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    timestamp = nullableLongAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Bit 0 can only be cleared after a non-null id was read, so the !! cannot fail on this
        // path.
        return if (mask == -32) {
            // Arguments in order
            StickerQueryStickerInfo(stickerId!!, stickerName, tags, dbIdx, timestamp)
        } else {
            // The parameter list matches the five properties, then the mask and the marker; the
            // lookup happens once per adapter.
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef ?: StickerQueryStickerInfo::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaObjectType,
                    Long::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            // Example: an object holding only id a and tm 5 gives mask -18, so bits 2, 4 and 8
            // stay set and name, tags and dbIdx take the defaults of an empty string, an empty
            // list and null. If id is missing, stickerId is still null here and missingProperty is
            // thrown.
            val result = constructor.newInstance(
                stickerId ?: throw Util.missingProperty("stickerId", "id", reader),
                stickerName,
                tags,
                dbIdx,
                timestamp,
                mask, null
            )
            result
        }
    }

    /**
     * Writes every property, nulls included; the writer's serializeNulls setting decides whether a
     * null is written or its key is dropped.
     */
    override fun toJson(writer: JsonWriter, value_: StickerQueryStickerInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.stickerId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.stickerName)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value_.tags)
        writer.name("db_idx")
        nullableIntAdapter.toJson(writer, value_.dbIdx)
        writer.name("tm")
        nullableLongAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StickerQueryStickerInfo)"
}
