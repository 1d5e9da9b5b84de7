/*
 * Converts ContentPhotoData to and from a JSON object with the keys metadata, raw, hd, preview and
 * thumbnail, each through its own nullable adapter obtained from Moshi. fromJson records present
 * keys in a five-bit mask and uses it to choose the plain constructor or the cached reflective
 * defaults constructor. toJson writes the five keys in a fixed order.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

public class ContentPhotoDataJsonAdapter(moshi: Moshi) : JsonAdapter<ContentPhotoData>() {
  /**
   * Each key's position is the index selectName returns and the bit cleared in its when branch, so
   * the list, the branches and the masks must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("metadata", "raw", "hd", "preview",
      "thumbnail")

  private val nullableContentDataMetaAdapter: JsonAdapter<ContentDataMeta?> =
      moshi.adapter(ContentDataMeta::class.java, emptySet(), "metadata")

  private val nullableContentDataRawAdapter: JsonAdapter<ContentDataRaw?> =
      moshi.adapter(ContentDataRaw::class.java, emptySet(), "raw")

  private val nullableContentDataHdAdapter: JsonAdapter<ContentDataHd?> =
      moshi.adapter(ContentDataHd::class.java, emptySet(), "hd")

  private val nullableContentDataPreviewAdapter: JsonAdapter<ContentDataPreview?> =
      moshi.adapter(ContentDataPreview::class.java, emptySet(), "preview")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "thumbnail")

  @Volatile
  private var constructorRef: Constructor<ContentPhotoData>? = null

  /**
   * Keys may arrive in any order and unknown keys are skipped. A repeated key overwrites the
   * earlier value.
   */
  public override fun fromJson(reader: JsonReader): ContentPhotoData {
    var metadata: ContentDataMeta? = null
    var raw: ContentDataRaw? = null
    var hd: ContentDataHd? = null
    var preview: ContentDataPreview? = null
    var thumbnail: String? = null
    // One bit per field; a cleared bit means the field was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          metadata = nullableContentDataMetaAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          raw = nullableContentDataRawAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          hd = nullableContentDataHdAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          preview = nullableContentDataPreviewAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          thumbnail = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared. For example, an object with the other four
    // keys but no thumbnail leaves mask0 at 0xffffffef. The defaults constructor then gives
    // thumbnail its declared default "", while "thumbnail":null gives null.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every field was present, so no defaults are needed.
      return ContentPhotoData(
          metadata = metadata,
          raw = raw,
          hd = hd,
          preview = preview,
          thumbnail = thumbnail
      )
    } else {
      // Let the synthetic defaults constructor fill in the missing fields.
      val localConstructor: Constructor<ContentPhotoData> = this.constructorRef ?:
          ContentPhotoData::class.java.getDeclaredConstructor(ContentDataMeta::class.java,
          ContentDataRaw::class.java, ContentDataHd::class.java, ContentDataPreview::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      return localConstructor.newInstance(
          metadata,
          raw,
          hd,
          preview,
          thumbnail,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: ContentPhotoData?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("metadata")
    nullableContentDataMetaAdapter.toJson(writer, value.metadata)
    writer.name("raw")
    nullableContentDataRawAdapter.toJson(writer, value.raw)
    writer.name("hd")
    nullableContentDataHdAdapter.toJson(writer, value.hd)
    writer.name("preview")
    nullableContentDataPreviewAdapter.toJson(writer, value.preview)
    writer.name("thumbnail")
    nullableStringAdapter.toJson(writer, value.thumbnail)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ContentPhotoData)"
}
