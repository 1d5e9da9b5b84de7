/*
 * Converts DownloadsListItemData to and from JSON, but only for the seven keys listed in options.
 * fromJson clears one bit in a mask for each key it finds. When all seven keys appear, it calls
 * the constructor directly. Otherwise it calls Kotlin's default-argument constructor through
 * reflection, so each missing key gets its declared default. toJson writes the same seven keys, so
 * the local properties are lost in a round trip through JSON.
 */
package com.jalberio.im.component.download.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class DownloadsListItemDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DownloadsListItemData>() {
  /**
   * selectName returns an index into this list, and the when branches in fromJson depend on that
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "size", "timestamp",
      "name", "download_state", "content_hint", "serving_peer_count")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hash")

  /**
   * The boxed Long type lets the adapter return null for a JSON null.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "size")

  /**
   * One Int adapter serves both state and peerCount.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "state")

  private val hintAdapter: JsonAdapter<DownloadsListItemHint?> =
      moshi.adapter(DownloadsListItemHint::class.java, emptySet(), "hint")

  /**
   * Concurrent first calls may each look up the constructor, and each stores an equivalent result.
   */
  @Volatile
  private var constructorRef: Constructor<DownloadsListItemData>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DownloadsListItemData").append(')')
    }

  override fun fromJson(reader: JsonReader): DownloadsListItemData {
    var hash: String? = null
    var size: Long? = null
    var timeStamp: Long? = null
    var name: String? = null
    var state: Int? = null
    var hint: DownloadsListItemHint? = null
    var peerCount: Int? = null
      // The mask starts with every bit set. Bits 0–6 stand for the seven JSON properties in
      // options order, and any bit still set marks that argument for its default value.
      var mask = -1
      reader.beginObject()
      while (reader.hasNext()) {
      when (reader.selectName(options)) {
          // An explicit JSON null clears the bit too, so hash becomes null rather than "".
          0 -> { hash = stringAdapter.fromJson(reader); mask = mask and 1.inv() }
          1 -> { size = longAdapter.fromJson(reader); mask = mask and 2.inv() }
          2 -> { timeStamp = longAdapter.fromJson(reader); mask = mask and 4.inv() }
          3 -> { name = stringAdapter.fromJson(reader); mask = mask and 8.inv() }
          4 -> { state = integerAdapter.fromJson(reader); mask = mask and 16.inv() }
          5 -> { hint = hintAdapter.fromJson(reader); mask = mask and 32.inv() }
          6 -> { peerCount = integerAdapter.fromJson(reader); mask = mask and 64.inv() }
          -1 -> {
           // Unknown name, skip.
           reader.skipName()
           reader.skipValue()
         }
         }
       }
      reader.endObject()

      // 0xffffff80 has only bits 0–6 clear, meaning every key was present. If only "hash" and
      // "name" appear, the mask is -1 with bits 0 and 3 cleared (0xfffffff6), which takes the
      // reflection path instead.
      if (mask == 0xffffff80.toInt()) {
      return DownloadsListItemData(hash, size, timeStamp, name, state, hint, peerCount)
       }

    // Fifteen property parameters, followed by the int mask and a DefaultConstructorMarker, make
    // up Kotlin's synthetic default-argument constructor.
    val localConstructor: Constructor<DownloadsListItemData> = this.constructorRef
            ?: DownloadsListItemData::class.java.getDeclaredConstructor(String::class.java,
                Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
                Int::class.javaObjectType, DownloadsListItemHint::class.java,
                Int::class.javaObjectType, DownloadMltInfo::class.java, Int::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java)
              .also { this.constructorRef = it }

    // Arguments 7–14 are placeholders. Their mask bits are still set, so the constructor
    // substitutes the declared defaults, for example type becomes -1 despite the 0 passed here.
    return localConstructor.newInstance(
          hash, // 0
          size, // 1
          timeStamp, // 2
          name, // 3
          state, // 4
          hint, // 5
          peerCount, // 6
        null, // 7
        0, // 8
        null, // 9
        0, // 10
        false, // 11
        false, // 12
        false, // 13
        false, // 14
        mask, // 15
        null// 16
    )
  }

  override fun toJson(writer: JsonWriter, value: DownloadsListItemData?) {
      // A null value throws instead of writing JSON null.
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("hash")
      stringAdapter.toJson(writer, value.hash)
      writer.name("size")
      longAdapter.toJson(writer, value.size)
      writer.name("timestamp")
      longAdapter.toJson(writer, value.timeStamp)
      writer.name("name")
      stringAdapter.toJson(writer, value.name)
      writer.name("download_state")
      integerAdapter.toJson(writer, value.state)
      writer.name("content_hint")
      hintAdapter.toJson(writer, value.hint)
      writer.name("serving_peer_count")
      integerAdapter.toJson(writer, value.peerCount)
      writer.endObject()
  }
}
