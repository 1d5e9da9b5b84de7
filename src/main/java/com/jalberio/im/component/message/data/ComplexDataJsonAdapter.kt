/*
 * Reads and writes ComplexData as a JSON object through Moshi, handing each property to a nested
 * adapter obtained once from the Moshi instance. Reading walks the object's keys, matches each
 * against a fixed name table by index, stores the value and clears one bit per seen key in a mask,
 * skipping unknown keys along with their values. After the object closes, the mask decides whether
 * the plain constructor can be used or whether the default-arguments constructor, looked up by
 * reflection and cached, must fill in absent properties. Writing emits all eleven keys in a fixed
 * order using the same nested adapters.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.feed.data.file.FeedDataFile
import com.jalberio.im.component.feed.data.img.ComplexImgData
import com.jalberio.im.component.feed.data.location.ComplexLocationData
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ComplexDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ComplexData>() {
  /**
   * Index order here is the contract with fromJson: position n is when-branch n and bit 1 shl n of
   * the mask. Several JSON keys differ from the property names, such as "img" for image, "loc" for
   * location, "link_preview" for linkPreviewData, "info" for sticker and "kvs4" for cloudKvs4, and
   * toJson writes the same keys back.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "text", "img", "file", "loc", "link_preview", "transaction", "episode", "episodes", "info", "kvs4")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "text")

  private val nullableComplexImgDataAdapter: JsonAdapter<ComplexImgData?> = moshi.adapter(ComplexImgData::class.java, emptySet(), "image")

  private val nullableFeedDataFileAdapter: JsonAdapter<FeedDataFile?> = moshi.adapter(FeedDataFile::class.java, emptySet(), "file")

  private val nullableComplexLocationDataAdapter: JsonAdapter<ComplexLocationData?> = moshi.adapter(ComplexLocationData::class.java, emptySet(), "location")

  private val nullableComplexLinkPreviewDataAdapter: JsonAdapter<ComplexLinkPreviewData?> = moshi.adapter(ComplexLinkPreviewData::class.java, emptySet(), "linkPreviewData")

  private val nullableComplexBeepayTransactionDataAdapter: JsonAdapter<ComplexBeepayTransactionData?> = moshi.adapter(ComplexBeepayTransactionData::class.java, emptySet(), "transaction")

  /**
   * Used for both the "episode" and "episodes" keys, since both properties have this type.
   */
  private val nullableComplexVideoEpisodeDataAdapter: JsonAdapter<ComplexVideoEpisodeData?> = moshi.adapter(ComplexVideoEpisodeData::class.java, emptySet(), "episode")

  private val nullableComplexStickerDataAdapter: JsonAdapter<ComplexStickerData?> = moshi.adapter(ComplexStickerData::class.java, emptySet(), "sticker")

  private val nullableComplexCloudKvs4DataAdapter: JsonAdapter<ComplexCloudKvs4Data?> = moshi.adapter(ComplexCloudKvs4Data::class.java, emptySet(), "cloudKvs4")

  /**
   * The reflective lookup of the default-arguments constructor happens on the first read that
   * lacks a key and is reused afterwards; volatile makes the stored reference visible to other
   * threads using the same adapter.
   */
  @Volatile
  private var constructorRef: Constructor<ComplexData>? = null

  override fun fromJson(reader: JsonReader): ComplexData {
    var type: Int? = null
    var text: String? = null
    var image: ComplexImgData? = null
    var file: FeedDataFile? = null
    var location: ComplexLocationData? = null
    var linkPreviewData: ComplexLinkPreviewData? = null
    var transaction: ComplexBeepayTransactionData? = null
    var episode: ComplexVideoEpisodeData? = null
    var episodes: ComplexVideoEpisodeData? = null
    var sticker: ComplexStickerData? = null
    var cloudKvs4: ComplexCloudKvs4Data? = null
    // Starts with every bit set, and each key read clears its bit, so a bit still set at the end
    // means that key never appeared. A key present with a JSON null still clears its bit, so the
    // property becomes null rather than taking its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName returns -1 for a name not in options without consuming it, so both the name
          // and its value must be skipped to keep the reader positioned on the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          image = nullableComplexImgDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          file = nullableFeedDataFileAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          location = nullableComplexLocationDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          linkPreviewData = nullableComplexLinkPreviewDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          transaction = nullableComplexBeepayTransactionDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          episode = nullableComplexVideoEpisodeDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          episodes = nullableComplexVideoEpisodeDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          sticker = nullableComplexStickerDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          cloudKvs4 = nullableComplexCloudKvs4DataAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
      }
    }
    reader.endObject()

    // All eleven fields were present, so no defaults are needed
    if (mask0 == 0xfffff800.toInt()) {
      return ComplexData(
        type = type,
        text = text,
        image = image,
        file = file,
        location = location,
        linkPreviewData = linkPreviewData,
        transaction = transaction,
        episode = episode,
        episodes = episodes,
        sticker = sticker,
        cloudKvs4 = cloudKvs4
      )
    } else {
      // At least one key was missing. Example: an object with only "type" and "text" leaves mask0
      // as 0xfffffffc, so bits 0x4 through 0x400 stay set; the default-arguments constructor,
      // taking the eleven values plus this mask and a null marker, then uses ComplexData's
      // declared defaults for those nine properties while keeping the two values read.
      val localConstructor: Constructor<ComplexData> = this.constructorRef ?:
      ComplexData::class.java.getDeclaredConstructor(
        Int::class.javaObjectType,
        String::class.java,
        ComplexImgData::class.java,
        FeedDataFile::class.java,
        ComplexLocationData::class.java,
        ComplexLinkPreviewData::class.java,
        ComplexBeepayTransactionData::class.java,
        ComplexVideoEpisodeData::class.java,
        ComplexVideoEpisodeData::class.java,
        ComplexStickerData::class.java,
        ComplexCloudKvs4Data::class.java,
        Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          type,
          text,
          image,
          file,
          location,
          linkPreviewData,
          transaction,
          episode,
          episodes,
          sticker,
          cloudKvs4,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ComplexData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }

    // Every key is written even when its value is null; whether a null-valued key actually appears
    // in the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("img")
    nullableComplexImgDataAdapter.toJson(writer, value_.image)
    writer.name("file")
    nullableFeedDataFileAdapter.toJson(writer, value_.file)
    writer.name("loc")
    nullableComplexLocationDataAdapter.toJson(writer, value_.location)
    writer.name("link_preview")
    nullableComplexLinkPreviewDataAdapter.toJson(writer, value_.linkPreviewData)
    writer.name("transaction")
    nullableComplexBeepayTransactionDataAdapter.toJson(writer, value_.transaction)
    writer.name("episode")
    nullableComplexVideoEpisodeDataAdapter.toJson(writer, value_.episode)
    writer.name("episodes")
    nullableComplexVideoEpisodeDataAdapter.toJson(writer, value_.episodes)
    writer.name("info")
    nullableComplexStickerDataAdapter.toJson(writer, value_.sticker)
    writer.name("kvs4")
    nullableComplexCloudKvs4DataAdapter.toJson(writer, value_.cloudKvs4)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplexData)"
}
