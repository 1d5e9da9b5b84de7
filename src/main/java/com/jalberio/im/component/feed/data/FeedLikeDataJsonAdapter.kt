/*
 * Reads and writes FeedLikeData as a JSON object with the keys liked_by_me and liked_total_count,
 * handing each value to a boxed Boolean or Long adapter taken from Moshi. fromJson records in a
 * bitmask which keys it saw. When any key is missing, it builds the object through Kotlin's
 * default-argument constructor, found by reflection and cached in a volatile field. Unknown keys
 * are skipped, and toJson writes both keys in a fixed order.
 */
package com.jalberio.im.component.feed.data

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

/**
 * JSON adapter for [FeedLikeData].
 */
@StabilityInferred(parameters = 0)
class FeedLikeDataJsonAdapter(moshi: Moshi) : JsonAdapter<FeedLikeData>() {
    /**
     * The order here matters: selectName returns 0 for liked_by_me and 1 for liked_total_count,
     * matching the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "liked_by_me",
            "liked_total_count",
        )

    private val likedByMeAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "likedByMe",
    )

    private val likeCountAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "likeCount",
    )

    @Volatile
    private var constructorCache: Constructor<FeedLikeData>? = null

    override fun fromJson(reader: JsonReader): FeedLikeData? {
        reader.beginObject()
        // Starts with all bits set, and each key read clears its bit; a bit still set tells the
        // default constructor to use that parameter's declared default.
        var mask0 = -1
        var likedByMe: Boolean? = null
        var likeCount: Long? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears the bit, so null is passed rather than
                    // the default.
                    likedByMe = likedByMeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    likeCount = likeCountAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every field was present, so no default values are needed.
        if (mask0 == -4) {
            return FeedLikeData(
                likedByMe = likedByMe,
                likeCount = likeCount,
            )
        }

        // Example: if only liked_by_me is present, mask0 = -1 and not 1 = -2, so bit 0x2 stays set
        // and likeCount takes its default.
        var localConstructor = this.constructorCache
        if (localConstructor == null) {
            // Kotlin adds an Int mask and a DefaultConstructorMarker parameter to constructors
            // with defaults, and this lookup matches that signature.
            localConstructor = FeedLikeData::class.java.getDeclaredConstructor(
                java.lang.Boolean::class.java,
                java.lang.Long::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorCache = it }
        }
        return localConstructor.newInstance(
            likedByMe,
            likeCount,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FeedLikeData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("liked_by_me")
        likedByMeAdapter.toJson(writer, value_.likedByMe)
        writer.name("liked_total_count")
        likeCountAdapter.toJson(writer, value_.likeCount)
        writer.endObject()
    }
    /**
     * 34 is the exact length of GeneratedJsonAdapter(FeedLikeData).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FeedLikeData").append(')')
    }
}
