/*
 * Converts between JSON and StickerQueryPkgRequest for Moshi using a single key, package_id.
 * fromJson reads that key when it is present and otherwise lets the reflective default-arguments
 * constructor supply the class default; toJson always writes the key.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StickerQueryPkgRequestJsonAdapter(moshi: Moshi) : JsonAdapter<StickerQueryPkgRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("package_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageId")

    override fun fromJson(reader: JsonReader): StickerQueryPkgRequest? {
        reader.beginObject()
        var packageId: String? = null
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of falling back to the default; only an
                    // absent key gets the default.
                    packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId", "package_id", reader)
                    mask0 = mask0 and (1.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bit 1 turns -1 into -2, meaning package_id was read. If the key was absent, the
        // mask stays -1 and the synthetic constructor receives it, so packageId becomes "*".
        return if (mask0 == -2) {
            StickerQueryPkgRequest(packageId = packageId!!)
        } else {
            // The reflective constructor is looked up the first time it is needed and cached in
            // constructorRef for later calls.
            val localConstructor: Constructor<StickerQueryPkgRequest> = this.constructorRef
                    ?: StickerQueryPkgRequest::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(packageId, mask0, null)
        }
    }

    @Volatile
    private var constructorRef: Constructor<StickerQueryPkgRequest>? = null

    /**
     * A null writer or a null value throws; use nullSafe for nullable values.
     */
    override fun toJson(writer: JsonWriter?, value: StickerQueryPkgRequest?) {
        writer!!
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("package_id")
        stringAdapter.toJson(writer, value.packageId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "StickerQueryPkgRequest" + ")"
    }
}
