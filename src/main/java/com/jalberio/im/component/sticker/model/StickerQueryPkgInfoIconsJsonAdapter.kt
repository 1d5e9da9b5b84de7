/*
 * Converts between JSON objects and StickerQueryPkgInfoIcons for Moshi. fromJson walks the
 * object's keys, reads each known one through a shared nullable string adapter and records in a
 * bit mask which keys appeared. If all four appeared it calls the normal constructor; otherwise it
 * calls the Kotlin default-arguments constructor, found by reflection and cached in
 * constructorRef. toJson writes the four keys in a fixed order.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StickerQueryPkgInfoIconsJsonAdapter(moshi: Moshi) : JsonAdapter<StickerQueryPkgInfoIcons>() {

    /**
     * selectName returns a name's index in this list, so the when branches 0 to 3 depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active", "default", "active_dark", "default_dark")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "active")

    override fun fromJson(reader: JsonReader): StickerQueryPkgInfoIcons? {
        reader.beginObject()
        var active: String? = null
        var `default`: String? = null
        var activeDark: String? = null
        var defaultDark: String? = null
        // Bits stay set for fields missing from the JSON, so their defaults are used
        var mask0 = -1
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped along with its value; a repeated key is read
            // again, and its last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    active = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    `default` = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    activeDark = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    defaultDark = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each key that appears clears one of the low four bits, so -1 becomes -16 only when all
        // four appeared; for example, JSON with only active gives -2 and takes the reflective
        // path.
        return if (mask0 == -16) {
            StickerQueryPkgInfoIcons(
                    active = active,
                    default = `default`,
                    activeDark = activeDark,
                    defaultDark = defaultDark
            )
        } else {
            // The synthetic constructor takes the four values, then the mask, whose still-set bits
            // select default values, and a marker argument passed as null.
            val localConstructor: Constructor<StickerQueryPkgInfoIcons> = this.constructorRef
                    ?: StickerQueryPkgInfoIcons::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(active, `default`, activeDark, defaultDark, mask0, null)
        }
    }

    @Volatile
    private var constructorRef: Constructor<StickerQueryPkgInfoIcons>? = null

    /**
     * Throws on a null writer or a null value; wrap the adapter with nullSafe to accept null
     * values.
     */
    override fun toJson(writer: JsonWriter?, value: StickerQueryPkgInfoIcons?) {
        writer!!
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        nullableStringAdapter.toJson(writer, value.active)
        writer.name("default")
        nullableStringAdapter.toJson(writer, value.default)
        writer.name("active_dark")
        nullableStringAdapter.toJson(writer, value.activeDark)
        writer.name("default_dark")
        nullableStringAdapter.toJson(writer, value.defaultDark)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "StickerQueryPkgInfoIcons" + ")"
    }
}
