/*
 * Reads and writes the list-level response object, which has a "data" key holding a list of
 * BlockUserListResponseData and an "error" key holding a CommonDesoErrorInfo. Both keys go to
 * adapters taken from the given Moshi instance when this adapter is built. The list elements
 * therefore go through whatever adapter Moshi has for the element type.
 */
package com.jalberio.im.component.universe.data

import androidx.compose.runtime.internal.StabilityInferred

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.jalberio.im.component.sticker.model.CommonDesoErrorInfo

@StabilityInferred(parameters = 0)
class BlockUserListResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BlockUserListResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("data", "error")

    /**
     * Building the parameterized List type keeps the element type; List::class.java alone would
     * not tell Moshi how to read each item.
     */
    private val dataAdapter: JsonAdapter<List<BlockUserListResponseData>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            BlockUserListResponseData::class.java
        ),
        emptySet(),
        "data"
    )

    private val errorAdapter: JsonAdapter<CommonDesoErrorInfo?>
            = moshi.adapter(CommonDesoErrorInfo::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(BlockUserListResponse)"

    /**
     * Unknown keys are skipped and missing keys stay null, so the result can have both data and
     * error null.
     */
    override fun fromJson(r: JsonReader): BlockUserListResponse {
        var data: List<BlockUserListResponseData>? = null
        var error: CommonDesoErrorInfo? = null

        r.beginObject()
        while (r.hasNext()) {

            when (r.selectName(options)) {
                0 -> data = dataAdapter.fromJson(r)
                1 -> error = errorAdapter.fromJson(r)
                -1 -> {
                    r.skipName()
                    r.skipValue()
                }
            }
        }
        r.endObject()
        return BlockUserListResponse(data, error)
    }

    override fun toJson(w: JsonWriter, v_: BlockUserListResponse?) {
        if (v_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // data is written before error; each null value is handled according to the writer's
        // settings.
        w.beginObject()
        w.name("data")
        dataAdapter.toJson(w, v_.data)
        w.name("error")
        errorAdapter.toJson(w, v_.error)

        w.endObject()
    }

}
