/*
 * Converts ComplexCloudKvs4Data to and from JSON. The filemeta object goes to a Moshi adapter for
 * ComplexCloudKvs4Meta, and filename goes to a nullable String adapter. fromJson tracks in a bit
 * mask which keys it saw and picks a constructor from that mask. toJson always writes both keys.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ComplexCloudKvs4DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ComplexCloudKvs4Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("filemeta", "filename")

  private val nullableComplexCloudKvs4MetaAdapter: JsonAdapter<ComplexCloudKvs4Meta?> =
      moshi.adapter(ComplexCloudKvs4Meta::class.java, emptySet(), "meta")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fileName")

  @Volatile
  private var constructorRef: Constructor<ComplexCloudKvs4Data>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ComplexCloudKvs4Data").append(')') }

  override fun fromJson(reader: JsonReader): ComplexCloudKvs4Data {
    var meta: ComplexCloudKvs4Meta? = null
    var fileName: String? = null
    // Reading filemeta clears bit 0 and reading filename clears bit 1; unknown keys leave the mask
    // unchanged.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          meta = nullableComplexCloudKvs4MetaAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          fileName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of 0xfffffffc means both keys appeared, so no defaults are needed.
    return if (mask0 == 0xfffffffc.toInt()) {
      ComplexCloudKvs4Data(
        meta = meta,
        fileName = fileName
      )
    } else {
      // A missing key keeps its bit set. The defaults constructor, cached after the first
      // reflective lookup, then puts null into meta or an empty string into fileName.
      val localConstructor: Constructor<ComplexCloudKvs4Data> = this.constructorRef ?:
          ComplexCloudKvs4Data::class.java.getDeclaredConstructor(ComplexCloudKvs4Meta::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
        meta,
        fileName,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ComplexCloudKvs4Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("filemeta")
    nullableComplexCloudKvs4MetaAdapter.toJson(writer, value.meta)
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value.fileName)
    writer.endObject()
  }
}
