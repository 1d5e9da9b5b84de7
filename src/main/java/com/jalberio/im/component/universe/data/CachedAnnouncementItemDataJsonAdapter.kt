/*
 * Reads and writes CachedAnnouncementItemData as a JSON object with community_id and announcement
 * keys. Both properties are required and non-null. A JSON null for either one throws at once, and
 * a key still absent when the object ends throws after endObject. Unknown keys are skipped
 * together with their values. The class declares no defaults, so construction always goes straight
 * through the primary constructor.
 */
package com.jalberio.im.component.universe.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CachedAnnouncementItemDataJsonAdapter(moshi: Moshi) : JsonAdapter<CachedAnnouncementItemData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("community_id", "announcement")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "communityId"
    )
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "announcement"
    )

    override fun fromJson(reader: JsonReader): CachedAnnouncementItemData? {
        // Nullable locals record whether each key has been seen yet; a repeated key overwrites the
        // earlier value.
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

        // This runs only after the whole object is consumed, so when both keys are absent the
        // error names communityId, the first one checked.
        return CachedAnnouncementItemData(
            communityId = communityId ?: throw Util.missingProperty("communityId", "community_id", reader),
            announcement = announcement ?: throw Util.missingProperty("announcement", "announcement", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: CachedAnnouncementItemData?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("community_id")
        intAdapter.toJson(writer, value_.communityId)
        writer.name("announcement")
        stringAdapter.toJson(writer, value_.announcement)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CachedAnnouncementItemData)"
}
