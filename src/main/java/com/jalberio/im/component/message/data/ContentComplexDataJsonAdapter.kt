/*
 * Converts ContentComplexData to and from a JSON object with the keys json, blob and
 * desoRtcJsonData. The first two share one nullable String adapter, and the third uses a nullable
 * DesoRtcJsonData adapter from the same Moshi instance. fromJson records in a bit mask which keys
 * appeared, then calls either the plain constructor or a reflective constructor that lets the
 * class fill in defaults for the rest. toJson always writes all three keys in a fixed order and
 * rejects a null value.
 */
package com.jalberio.im.component.message.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.feed.data.FeedDataPost
import com.jalberio.im.component.voip.domain.data.DesoRtcJsonData

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor


@StabilityInferred(parameters = 0)
class ContentComplexDataJsonAdapter(moshi: Moshi) : JsonAdapter<ContentComplexData>() {
    /**
     * selectName returns the index of a key in this list, so the when branches in fromJson depend
     * on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("json", "blob", "desoRtcJsonData")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "json")

    private val nullableDesoRtcJsonDataAdapter: JsonAdapter<DesoRtcJsonData?> = moshi.adapter(
        DesoRtcJsonData::class.java, emptySet(), "desoRtcJsonData"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(ContentComplexData)"
    }

    @Volatile
    private var constructorRef: Constructor<ContentComplexData>? = null
    override fun fromJson(reader: JsonReader): ContentComplexData {
        reader.beginObject()
        var json: String? = null
        var blob: String? = null
        var desoRtcJsonData: DesoRtcJsonData? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { json = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
                1 -> { blob = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                // This clears bit 16 rather than bit 4 because the mask follows constructor
                // parameter positions, and desoRtcJsonData comes fifth, after json, blob and the
                // FeedDataPost and ComplexData parameters.
                2 -> { desoRtcJsonData = nullableDesoRtcJsonDataAdapter.fromJson(reader); mask0 = mask0 and 16.inv() }
            }
        }
        reader.endObject()
        // -20 is every bit set except 1, 2 and 16, meaning all three keys were seen; bits 4 and 8,
        // for the FeedDataPost and ComplexData parameters, are never cleared in this method.
        if (mask0 == -20) {
            return ContentComplexData(
                json = json, blob = blob, desoRtcJsonData = desoRtcJsonData
            )
        } else {
            var constructor: Constructor<ContentComplexData>? = this.constructorRef
            if (constructor == null) {
                // Synthetic constructor that fills in defaults for the properties still set in the mask.
                constructor = ContentComplexData::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, FeedDataPost::class.java, ComplexData::class.java,
                    DesoRtcJsonData::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructor
            }
            // Those two parameters receive null but keep their mask bits set, so the constructor
            // uses their defaults instead. For example, JSON with only blob gives mask -3, so json
            // and desoRtcJsonData also take their defaults.
            return constructor.newInstance(
                json, blob, null, null, desoRtcJsonData, Integer.valueOf(mask0), null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentComplexData?) {
        if (value_ != null) {
            writer.beginObject()
            writer.name("json")
            nullableStringAdapter.toJson(writer, value_.json)
            writer.name("blob")
            nullableStringAdapter.toJson(writer, value_.blob)
            writer.name("desoRtcJsonData")
            nullableDesoRtcJsonDataAdapter.toJson(writer, value_.desoRtcJsonData)
            writer.endObject()
        } else {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    }
}
