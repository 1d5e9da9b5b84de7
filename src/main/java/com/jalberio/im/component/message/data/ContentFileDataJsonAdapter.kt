/*
 * Converts ContentFileData to and from a JSON object with Moshi, handing each property to a nested
 * adapter fetched once from the Moshi instance. fromJson gathers values into locals and records in
 * a bitmask which of the seven keys appeared. When all seven are present it calls the constructor
 * directly; otherwise it calls a default-arguments constructor found by reflection, so absent
 * properties keep their declared defaults. toJson writes all seven keys in a fixed order.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.internal.Util
import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
public class ContentFileDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContentFileData>() {
  /**
   * The position in this list is the index selectName returns, so the when branches 0 to 6 below
   * must follow this order; "metadata_info" feeds metaDataInfo and "desc" feeds desc.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description", "metadata",
      "metadata_info", "desc", "device", "raw", "preview")

  /**
   * Shared by description, metadata and device; the last argument is the property name Moshi puts
   * in its error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "description")

  private val nullableMetaDataInfoAdapter: JsonAdapter<MetaDataInfo?> =
      moshi.adapter(MetaDataInfo::class.java, emptySet(), "metaDataInfo")

  private val nullableContentFileDescDataAdapter: JsonAdapter<ContentFileDescData?> =
      moshi.adapter(ContentFileDescData::class.java, emptySet(), "desc")

  private val nullableContentDataRawAdapter: JsonAdapter<ContentDataRaw?> =
      moshi.adapter(ContentDataRaw::class.java, emptySet(), "raw")

  private val nullableContentDataPreviewAdapter: JsonAdapter<ContentDataPreview?> =
      moshi.adapter(ContentDataPreview::class.java, emptySet(), "preview")

  @Volatile
  private var constructorRef: Constructor<ContentFileData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ContentFileData)"

  @Suppress("UNCHECKED_CAST", "LocalVariableName")
  public override fun fromJson(reader: JsonReader): ContentFileData {
    var metaDataInfo: MetaDataInfo? = null
    var description: String? = null
    var metaData: String? = null
    var desc: ContentFileDescData? = null
    var device: String? = null
    var raw: ContentDataRaw? = null
    var preview: ContentDataPreview? = null
    // A set bit i means key i has not been seen. Starting at -1 sets every bit, and each branch
    // clears one, so an explicit JSON null still clears its bit and replaces the default with
    // null.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xfffffffe.toInt())
        }
        1 -> {
          metaData = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xfffffffd.toInt())
        }
        2 -> {
          metaDataInfo = nullableMetaDataInfoAdapter.fromJson(reader)
          mask = (mask and 0xfffffffb.toInt())
        }
        3 -> {
          desc = nullableContentFileDescDataAdapter.fromJson(reader)
          mask = (mask and 0xfffffff7.toInt())
        }
        4 -> {
          device = nullableStringAdapter.fromJson(reader)
          mask = (mask and 0xffffffef.toInt())
        }
        5 -> {
          raw = nullableContentDataRawAdapter.fromJson(reader)
          mask = (mask and 0xffffffdf.toInt())
        }
        6 -> {
          preview = nullableContentDataPreviewAdapter.fromJson(reader)
          mask = (mask and 0xffffffbf.toInt())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Example: a body with only "description" and "raw" gives -1 & ~0x01 & ~0x20 = 0xffffffde,
    // which fails this test and goes to reflection. Bit 7 is never cleared, which is why the
    // full-match value still has it set.
    if (mask == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ContentFileData(
          description = description,
          metaData = metaData,
          metaDataInfo = metaDataInfo,
          desc = desc,
          device = device,
          raw = raw,
          preview = preview
      )
    }
    // The lookup lists a Boolean after preview. Because bit 7 of mask stays set, that parameter
    // takes its declared default rather than the false passed below; the trailing null fills the
    // marker slot.
    val localConstructor: Constructor<ContentFileData> = this.constructorRef ?:
        ContentFileData::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, MetaDataInfo::class.java, ContentFileDescData::class.java,
        String::class.java, ContentDataRaw::class.java, ContentDataPreview::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        description,
        metaData,
        metaDataInfo,
        desc,
        device,
        raw,
        preview,
        false,
        mask,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ContentFileData?) {
    // Callers that need to write null must wrap the adapter with nullSafe(). For the properties,
    // Moshi's writer drops a name whose value is null unless serializeNulls is enabled.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("metadata")
    nullableStringAdapter.toJson(writer, value_.metaData)
    writer.name("metadata_info")
    nullableMetaDataInfoAdapter.toJson(writer, value_.metaDataInfo)
    writer.name("desc")
    nullableContentFileDescDataAdapter.toJson(writer, value_.desc)
    writer.name("device")
    nullableStringAdapter.toJson(writer, value_.device)
    writer.name("raw")
    nullableContentDataRawAdapter.toJson(writer, value_.raw)
    writer.name("preview")
    nullableContentDataPreviewAdapter.toJson(writer, value_.preview)
    writer.endObject()
  }
}
