/*
 * Reads and writes ComplexImgData as a JSON object with keys "pre", "hd" and "raw", sending "pre"
 * and "hd" to one nested adapter and "raw" to another. While reading, fromJson records in a bit
 * mask which keys it has seen. When all three keys appear it calls the plain constructor.
 * Otherwise it calls the Kotlin default-arguments constructor through reflection, so absent
 * properties take their declared defaults, and that constructor is looked up once and kept in
 * constructorCache.
 */
package com.jalberio.im.component.feed.data.img

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@StabilityInferred(parameters = 0)
class ComplexImgDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ComplexImgData>() {
  /**
   * selectName returns 0, 1 or 2 in this order, and the branches in fromJson rely on it, so the
   * key order must stay in step with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pre", "hd", "raw")

  /**
   * Serves both "pre" and "hd", since both hold the same type.
   */
  private val hdAdapter: JsonAdapter<ComplextImageDataHd?> =
      moshi.adapter(ComplextImageDataHd::class.java, emptySet(), "pre")

  private val rawAdapter: JsonAdapter<ComplexImageDataRaw?> =
      moshi.adapter(ComplexImageDataRaw::class.java, emptySet(), "raw")

  /**
   * Volatile so a constructor found on one thread is seen by others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorCache: Constructor<ComplexImgData>? = null

  override fun fromJson(reader: JsonReader): ComplexImgData {
    var pre: ComplextImageDataHd? = null
    var hd: ComplextImageDataHd? = null
    var raw: ComplexImageDataRaw? = null
    // Each known key clears its own bit: pre is bit 0, hd is bit 1 and raw is bit 2. A bit left
    // set tells the default-arguments constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          pre = this.hdAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hd = this.hdAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          raw = this.rawAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"pre":{},"raw":{}} leaves -1 & ~1 & ~4 = 0xfffffffa, so it takes the reflective
    // path with hd defaulted; only all three keys give 0xfffffff8.
    if (mask0 == 0xfffffff8.toInt()) {
      return ComplexImgData(
          pre = pre,
          hd = hd,
          raw = raw
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ComplexImgData> =
          this.constructorCache ?:
          ComplexImgData::class.java.getDeclaredConstructor(ComplextImageDataHd::class.java,
          ComplextImageDataHd::class.java, ComplexImageDataRaw::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorCache = it }
      // The fourth argument is passed as null, and its bit (bit 3) is never cleared, so that
      // parameter gets its default.
      return localConstructor.newInstance(
          pre,
          hd,
          raw,
          null,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ComplexImgData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pre")
    this.hdAdapter.toJson(writer, value.pre)
    writer.name("hd")
    this.hdAdapter.toJson(writer, value.hd)
    writer.name("raw")
    this.rawAdapter.toJson(writer, value.raw)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplexImgData)"
}
