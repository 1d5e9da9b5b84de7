/*
 * Converts between JSON objects and StickerQueryPkgInfo for Moshi, mapping the key id to packageId
 * and name to packageName, while icons and stickers keep their names. fromJson passes nested
 * values to adapters for StickerQueryPkgInfoIcons and for a list of StickerQueryStickerInfo, both
 * taken from the same Moshi instance. It tracks present keys in a bit mask, then picks either the
 * direct constructor or the reflective default-arguments one. toJson writes all four keys.
 */
package com.jalberio.im.component.sticker.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StickerQueryPkgInfoJsonAdapter(moshi: Moshi) : JsonAdapter<StickerQueryPkgInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "icons", "stickers")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "packageName")

    private val nullableStickerQueryPkgInfoIconsAdapter: JsonAdapter<StickerQueryPkgInfoIcons?> = moshi.adapter(StickerQueryPkgInfoIcons::class.java, emptySet(), "icons")

    /**
     * Types.newParameterizedType builds the List<StickerQueryStickerInfo> type, so Moshi returns
     * an adapter that decodes each element as StickerQueryStickerInfo rather than as a raw list.
     */
    private val nullableListOfStickerQueryStickerInfoAdapter: JsonAdapter<List<StickerQueryStickerInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, StickerQueryStickerInfo::class.java), emptySet(), "stickers")

    override fun fromJson(reader: JsonReader): StickerQueryPkgInfo? {
        reader.beginObject()
        var packageId: String? = null
        var packageName: String? = null
        var icons: StickerQueryPkgInfoIcons? = null
        var stickers: List<StickerQueryStickerInfo>? = null
        // Bits stay set for fields missing from the JSON, so their defaults are used
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for id is rejected here with an exception naming both
                    // the property and the key, unlike the three nullable fields.
                    packageId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("packageId", "id", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    packageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    icons = nullableStickerQueryPkgInfoIconsAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    stickers = nullableListOfStickerQueryStickerInfoAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When all four keys were read, the mask is -16 and packageId holds a non-null string, so
        // the !! below cannot fail on this path.
        return if (mask0 == -16) {
            StickerQueryPkgInfo(
                    packageId = packageId!!,
                    packageName = packageName,
                    icons = icons,
                    stickers = stickers
            )
        } else {
            // This path runs when any key was missing; for example, JSON with only id and name
            // clears two bits, so -1 becomes -4. The constructor is looked up once and then reused
            // through constructorRef.
            val localConstructor: Constructor<StickerQueryPkgInfo> = this.constructorRef
                    ?: StickerQueryPkgInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java, StickerQueryPkgInfoIcons::class.java, List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(packageId, packageName, icons, stickers, mask0, null)
        }
    }

    @Volatile
    private var constructorRef: Constructor<StickerQueryPkgInfo>? = null

    override fun toJson(writer: JsonWriter?, value: StickerQueryPkgInfo?) {
        writer!!
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, and nested values go through the same
        // adapters used for reading, so icons and stickers are written in their JSON forms.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.packageId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.packageName)
        writer.name("icons")
        nullableStickerQueryPkgInfoIconsAdapter.toJson(writer, value.icons)
        writer.name("stickers")
        nullableListOfStickerQueryStickerInfoAdapter.toJson(writer, value.stickers)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "StickerQueryPkgInfo" + ")"
    }
}
