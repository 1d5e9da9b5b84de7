/*
 * Converts EpisodeListResponseItemQualityData to and from a JSON object with Moshi. fromJson walks
 * the object's keys and matches each against a fixed table of twelve names. It decodes each value
 * with one shared adapter for Any and records in a bit mask which keys appeared. When all twelve
 * appeared it calls the public constructor; otherwise it calls Kotlin's default-arguments
 * constructor, which it finds by reflection and caches in constructorRef. toJson writes every
 * property under its name in a fixed order.
 */
package com.jalberio.im.component.video.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

@StabilityInferred(parameters = 0)
class EpisodeListResponseItemQualityDataJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeListResponseItemQualityData>() {
    
    /**
     * Caches the reflective constructor after its first use; volatile lets other threads see the
     * stored reference, and a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EpisodeListResponseItemQualityData>? = null

    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches and the bit positions used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("SD",
        "SD4",
        "FSD",
        "FSD4",
        "HD",
        "HD4",
        "FHD",
        "FHD4",
        "QHD",
        "QHD4",
        "UHD",
        "UHD4")

    /**
     * One adapter serves all twelve properties because each is typed Any?; the last argument names
     * a property for Moshi's error messages.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
        emptySet(), "SD")

    override fun fromJson(reader: JsonReader): EpisodeListResponseItemQualityData {
        var SD: Any? = null
        var SD4: Any? = null
        var FSD: Any? = null
        var FSD4: Any? = null
        var HD: Any? = null
        var HD4: Any? = null
        var FHD: Any? = null
        var FHD4: Any? = null
        var QHD: Any? = null
        var QHD4: Any? = null
        var UHD: Any? = null
        var UHD4: Any? = null
        // A cleared bit marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any key not in options, and that key is skipped with its
            // value so unknown keys do not fail the parse; a repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    SD = nullableAnyAdapter.fromJson(reader)
                    // Index i clears bit i, e.g. 0xfffffffe clears bit 0 for SD and 0xfffff7ff
                    // clears bit 11 for UHD4.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    SD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    FSD = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    FSD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    HD = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    HD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    FHD = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    FHD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    QHD = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    QHD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    UHD = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    UHD4 = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffff000 has exactly the low twelve bits clear, so this holds only when every key
        // appeared; e.g. input with just SD leaves mask0 as 0xfffffffe and takes the else branch.
        if (mask0 == 0xfffff000.toInt()) {
            return EpisodeListResponseItemQualityData(
                SD = SD,
                SD4 = SD4,
                FSD = FSD,
                FSD4 = FSD4,
                HD = HD,
                HD4 = HD4,
                FHD = FHD,
                FHD4 = FHD4,
                QHD = QHD,
                QHD4 = QHD4,
                UHD = UHD,
                UHD4 = UHD4
            )
        } else {
            // That constructor takes the twelve values, the mask and a marker argument. For each
            // parameter whose mask bit is still set, it uses the declared default, here null,
            // instead of the passed value.
            val localConstructor: Constructor<EpisodeListResponseItemQualityData> =
                this.constructorRef ?: EpisodeListResponseItemQualityData::class.java.getDeclaredConstructor(
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter; absent keys were left null above, so
            // the defaults yield the same values here.
            return localConstructor.newInstance(
                SD,
                SD4,
                FSD,
                FSD4,
                HD,
                HD4,
                FHD,
                FHD4,
                QHD,
                QHD4,
                UHD,
                UHD4,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EpisodeListResponseItemQualityData?) {
        if (value_ == null) {
            // A null object is rejected rather than written; callers that want JSON null use
            // nullSafe(), as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            return
        }
        // Every key is written, even for null properties; whether a null value's key reaches the
        // output depends on the writer's null-serialization setting.
        writer.beginObject()
        writer.name("SD")
        nullableAnyAdapter.toJson(writer, value_.SD)
        writer.name("SD4")
        nullableAnyAdapter.toJson(writer, value_.SD4)
        writer.name("FSD")
        nullableAnyAdapter.toJson(writer, value_.FSD)
        writer.name("FSD4")
        nullableAnyAdapter.toJson(writer, value_.FSD4)
        writer.name("HD")
        nullableAnyAdapter.toJson(writer, value_.HD)
        writer.name("HD4")
        nullableAnyAdapter.toJson(writer, value_.HD4)
        writer.name("FHD")
        nullableAnyAdapter.toJson(writer, value_.FHD)
        writer.name("FHD4")
        nullableAnyAdapter.toJson(writer, value_.FHD4)
        writer.name("QHD")
        nullableAnyAdapter.toJson(writer, value_.QHD)
        writer.name("QHD4")
        nullableAnyAdapter.toJson(writer, value_.QHD4)
        writer.name("UHD")
        nullableAnyAdapter.toJson(writer, value_.UHD)
        writer.name("UHD4")
        nullableAnyAdapter.toJson(writer, value_.UHD4)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpisodeListResponseItemQualityData)"
    }
}
