/*
 * Turns JSON objects into FeedDataFile and back by hand, one key at a time. fromJson starts with
 * defaults, fills each slot as its key appears, and builds the object once the whole JSON object
 * has been read. d, fs and idx are required, while record and name fall back to false and "".
 * toJson writes the same five keys and never writes realPath or remainMs.
 */
package com.jalberio.im.component.feed.data.file

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JsonAdapter for FeedDataFile
 */
class FeedDataFileJsonAdapter(moshi: Moshi) : JsonAdapter<FeedDataFile>() {
    /**
     * The position of each key here is what selectName returns, so the when branches in fromJson
     * must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("d", "fs", "idx", "record", "name")

    // Shared by "d" and "fs"
    private val durationAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "duration")

    private val indexAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "index")

    private val recordAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "record")

    private val nameAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): FeedDataFile {

        reader.beginObject()
        // The three required values start as null so the constructor call can tell a missing key
        // from a read value. record and name start at the class defaults, so an absent key leaves
        // them at false and "".
        var duration: Long? = null
        var fileSize: Long? = null
        var index: Int? = null
        var record: Boolean? = false
        var name: String? = ""

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    duration = durationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("duration", "d", reader)
                }

                1 -> {
                    fileSize = durationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileSize", "fs", reader)
                }

                2 -> index = indexAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("index", "idx", reader)

                // The boxed Boolean adapter maps a JSON null to null, so an explicit null replaces
                // the default false.
                3 -> record = recordAdapter.fromJson(reader)

                4 -> name = nameAdapter.fromJson(reader)

                -1 -> {
                    // An unknown key needs both its name and its value skipped; otherwise the next
                    // hasNext or selectName would land on the leftover value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing required key throws here. For example, {"d":5,"idx":0} fails on fileSize.
        // realPath and remainMs always take their constructor defaults.
        return FeedDataFile(
            duration ?: throw Util.missingProperty("duration", "d", reader),
            fileSize ?: throw Util.missingProperty("fileSize", "fs", reader),
            index ?: throw Util.missingProperty("index", "idx", reader),
            record,
            name
        )
    }

    /**
     * Writes the keys in the same order the reader expects. A null value_ throws rather than
     * writing a JSON null.
     */
    override fun toJson(writer_: JsonWriter, value_: FeedDataFile?) {
        value_?.let {
            writer_.beginObject()

            writer_.name("d")
            durationAdapter.toJson(writer_, it.duration)

            writer_.name("fs")
            durationAdapter.toJson(writer_, it.fileSize)

            writer_.name("idx")
            indexAdapter.toJson(writer_, it.index)

            writer_.name("record")
            recordAdapter.toJson(writer_, it.record)

            writer_.name("name")
            nameAdapter.toJson(writer_, it.name)

            writer_.endObject()
        } ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("FeedDataFile").append(')')
    }
}
