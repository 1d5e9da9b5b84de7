/*
 * Converts SpaceBlockedContactData to and from a JSON object keyed community_id and announcement.
 * The options table fixes the key indexes: 0 for community_id, 1 for announcement, and -1 for any
 * other key, which is skipped together with its value. Each key that appears must hold a non-null
 * value, and both keys must appear, or parsing throws.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SpaceBlockedContactDataJsonAdapter(moshi: Moshi) : JsonAdapter<SpaceBlockedContactData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("community_id", "announcement")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "communityId"
    )
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "announcement"
    )

    /**
     * Returns a fully built object or throws; the nullable return type is never null along this
     * path.
     */
    override fun fromJson(reader: JsonReader): SpaceBlockedContactData? {
        var communityId: Int? = null
        var announcement: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> communityId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("communityId", "community_id", reader)
                1 -> announcement = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("announcement", "announcement", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // A key that never appeared throws here, with the Kotlin property name and its JSON name
        // both given to Util.
        return SpaceBlockedContactData(
            communityId = communityId ?: throw Util.missingProperty("communityId", "community_id", reader),
            announcement = announcement ?: throw Util.missingProperty("announcement", "announcement", reader),
        )
    }

    /**
     * Rejects a null value instead of writing JSON null, and always writes community_id before
     * announcement, whatever order the parsed input used.
     */
    override fun toJson(writer: JsonWriter, value_: SpaceBlockedContactData?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("community_id")
        intAdapter.toJson(writer, value_.communityId)
        writer.name("announcement")
        stringAdapter.toJson(writer, value_.announcement)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SpaceBlockedContactData)"
}
