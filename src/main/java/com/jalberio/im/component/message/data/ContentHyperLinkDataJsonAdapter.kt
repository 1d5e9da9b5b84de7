/*
 * Converts ContentHyperLinkData to and from JSON using only the keys "text" and "link", with one
 * nullable String adapter serving both. Other keys are skipped, including ones named like the
 * transient properties. When both keys are read, the two-argument constructor is used; otherwise a
 * cached reflective default-argument constructor supplies the missing values.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NullableBooleanElvis", "DEPRECATION", "unused")
class ContentHyperLinkDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContentHyperLinkData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "link")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "text")

  @Volatile
  private var constructorRef: Constructor<ContentHyperLinkData>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ContentHyperLinkData").append(')')
  }

  override fun fromJson(reader: JsonReader): ContentHyperLinkData {
      var text: String? = null
      var link: String? = null
      // Bit 0 tracks text and bit 1 tracks link; bits 2 and up stay set, so the transient
      // properties always take their defaults.
      var mask = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> {
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> {
                  text = nullableStringAdapter.fromJson(reader)
                  mask = mask and (0x1.inv())
              }
              1 -> {
                  link = nullableStringAdapter.fromJson(reader)
                  mask = mask and (0x2.inv())
              }
              else -> Unit
          }
      }
      reader.endObject()
      // Both serialized properties were present: transient ones keep their defaults
      if (mask == -4) {
          return ContentHyperLinkData(
              text,
              link
          )
      }
      val localConstructor = constructorRef ?:
              ContentHyperLinkData::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              ContentHyperLinkDataText::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also { constructorRef = it }
      // Because their mask bits are set, textData, longLink, greeting and communityId get null,
      // "", "" and -1 whatever is passed here. Example: {"link":"x"} leaves mask -2, so text
      // becomes "" and link "x"; {"text":null,"link":"x"} keeps text null.
      return localConstructor.newInstance(
          text, link, null, null, null, 0, mask,
          /* DefaultConstructorMarker */ null
      )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: ContentHyperLinkData?,
  ) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("text")
      // A null text or link still goes through the adapter; whether its key is then written
      // depends on the writer's serializeNulls setting.
      nullableStringAdapter.toJson(writer, value_.text)

      writer.name("link")
      nullableStringAdapter.toJson(writer, value_.link)

      writer.endObject()
  }
}
