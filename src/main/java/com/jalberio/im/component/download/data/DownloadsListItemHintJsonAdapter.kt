/*
 * Converts DownloadsListItemHint to and from JSON using the same mask technique as the list-item
 * adapter, over two keys. fromJson clears bit 0 for "duration" and bit 1 for "preview". When both
 * keys appear, it calls the constructor directly. Otherwise it calls the default-argument
 * constructor through reflection, so each missing key takes its declared default. toJson always
 * writes both keys.
 */
package com.jalberio.im.component.download.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.message.data.ContentDataPreview
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class DownloadsListItemHintJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DownloadsListItemHint>() {
  /**
   * selectName returns the index in this list, so 0 means duration and 1 means preview.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("duration", "preview")

  private val durationAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duration")

  private val previewAdapter: JsonAdapter<ContentDataPreview?> =
      moshi.adapter(ContentDataPreview::class.java, emptySet(), "preview")

  @Volatile
  private var constructorRef: Constructor<DownloadsListItemHint>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DownloadsListItemHint").append(')')
    }

  override fun fromJson(reader: JsonReader): DownloadsListItemHint {
      var duration: Long? = null
      var preview: ContentDataPreview? = null

      // The mask starts with every bit set. Any bit still set after parsing marks a missing key.
      var mask = -1

      reader.beginObject()
        while (reader.hasNext()) {
        when (reader.selectName(options)) {
            // A JSON null still clears the bit, which leaves duration null instead of 0.
            0 -> { duration = durationAdapter.fromJson(reader); mask = mask and 1.inv() }
            1 -> { preview = previewAdapter.fromJson(reader); mask = mask and 2.inv() }
            -1 -> {
             // Unknown name, skip.
             reader.skipName()
             reader.skipValue()
           }
           }
         }
        reader.endObject()

        // 0xfffffffc means both bits are clear. With only "duration" present the mask is
        // 0xfffffffe, and the reflection path runs.
        if (mask == 0xfffffffc.toInt()) {
        return DownloadsListItemHint(duration, preview)
         }

      // The parameters are the two properties, then the int mask, then the
      // DefaultConstructorMarker that Kotlin's default-argument constructor takes.
      val localConstructor: Constructor<DownloadsListItemHint> = this.constructorRef ?:
      DownloadsListItemHint::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          ContentDataPreview::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }

      // With the mask passed in, a missing "duration" becomes 0 and a missing "preview" becomes
      // null.
      return localConstructor.newInstance(
            duration, // 0
            preview, // 1
            mask, // 2
          null// 3
      )
  }

  override fun toJson(writer: JsonWriter, value: DownloadsListItemHint?) {
      // A null value throws instead of writing JSON null.
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("duration")
      durationAdapter.toJson(writer, value.duration)
      writer.name("preview")
      previewAdapter.toJson(writer, value.preview)
      writer.endObject()
  }
}
