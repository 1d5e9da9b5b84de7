/*
 * A Moshi adapter for FeedDataPost that hands each property to a nested adapter obtained from the
 * same Moshi instance. fromJson matches each key to an index, stores the value, and clears a bit
 * in a mask for every property it finds. When all four keys are present it calls the constructor
 * directly. Otherwise it goes through the synthetic default-arguments constructor, which is looked
 * up by reflection once and cached in a volatile field. toJson writes the four keys in a fixed
 * order.
 */
package com.jalberio.im.component.feed.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import java.lang.reflect.Constructor

/** @noinspection ALL */
class FeedDataPostJsonAdapter(moshi: Moshi) : JsonAdapter<FeedDataPost>() {

    /** @noinspection ALL */
    @Volatile
    private var constructorRef: Constructor<FeedDataPost>? = null

    /** @noinspection ALL */
    private val options: JsonReader.Options = JsonReader.Options.of("img", "file",
            "loc", "text")


    /** @noinspection ALL */
    private val imageAdapter: JsonAdapter<ComplexImgData?> =
        moshi.adapter(ComplexImgData::class.java,
        emptySet(), "image")

    /** @noinspection ALL */
    private val fileAdapter: JsonAdapter<FeedDataFile?> = moshi.adapter(FeedDataFile::class.java,
        emptySet(), "file")

    /** @noinspection ALL */
    private val locationAdapter: JsonAdapter<ComplexLocationData?> =
        moshi.adapter(ComplexLocationData::class.java,
        emptySet(), "location")

    /** @noinspection ALL */
    private val textAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "text")

    /** @noinspection ALL */
    override fun fromJson(reader: JsonReader): FeedDataPost {
        var imageValue: ComplexImgData? = null
        var fileValue: FeedDataFile? = null
        var locationValue: ComplexLocationData? = null
        var textValue: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns indexes in the order of options: img=0, file=1, loc=2, text=3. It
            // returns -1 for an unknown name.
            when (reader.selectName(options)) {
                0 -> {
                    imageValue = imageAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    fileValue = fileAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    locationValue = locationAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    textValue = textAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // The name and value of an unknown key are skipped so the reader stays aligned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 means bits 1, 2, 4 and 8 are all cleared, so every key was present. If only "img"
        // and "text" appear, mask = -1 & ~1 & ~8 = -10, which is not -16, so the constructor path
        // below runs.
        if (mask == -16) {
            return FeedDataPost(
                image = imageValue,
                file = fileValue,
                location = locationValue,
                text = textValue
            )
        }
        // Missing properties take their defaults through the synthetic default-arguments constructor.
        val localConstructor: Constructor<FeedDataPost> = constructorRef
            ?: FeedDataPost::class.java.getDeclaredConstructor(
                ComplexImgData::class.java,
                FeedDataFile::class.java,
                ComplexLocationData::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // Bits still set in mask tell the synthetic constructor which parameters take their
        // declared defaults. A missing "text" becomes "", while an explicit JSON null stays null.
        return localConstructor.newInstance(imageValue, fileValue, locationValue, textValue, mask, null)
    }

    /** @noinspection ALL */
    override fun toJson(writer: JsonWriter, value: FeedDataPost?) {
        if (value == null) {
            // A null value is rejected here rather than written, which is why callers need
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All four names are always emitted. Whether a null value is kept or dropped depends on
        // the writer's null-serialization setting.
        writer.beginObject()
        writer.name("img")
        imageAdapter.toJson(writer, value.image)
        writer.name("file")
        fileAdapter.toJson(writer, value.file)
        writer.name("loc")
        locationAdapter.toJson(writer, value.location)
        writer.name("text")
        textAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /** @noinspection ALL */
    override fun toString(): String {
        // A fixed label that identifies this adapter in debug output.
        return "GeneratedJsonAdapter(FeedDataPost)"
    }
}
