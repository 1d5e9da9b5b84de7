/*
 * Converts ContentHyperLinkDataText to and from JSON with Moshi, covering the six JSON properties
 * and never nameOwner. fromJson records which keys appeared in a bitmask. When any key is missing,
 * it builds the object through the Kotlin defaults constructor, found by reflection and cached, so
 * absent keys take their declared defaults.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@Suppress("RedundantVisibilityModifier")
public class ContentHyperLinkDataTextJsonAdapter(moshi: Moshi) : JsonAdapter<ContentHyperLinkDataText>() {
  public override fun toString(): String = buildString(46) { append("GeneratedJsonAdapter(").append("ContentHyperLinkDataText").append(')') }

  /**
   * The position of each name here is the index that selectName returns, and that index picks the
   * branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("linkable",
      "desc",
      "name",
      "type",
      "amount",
      "img")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "linkable")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "desc")

  /**
   * Looked up lazily on the first use of the defaults path; Volatile makes the stored reference
   * visible across threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ContentHyperLinkDataText>? = null

  public override fun fromJson(reader: JsonReader): ContentHyperLinkDataText {
    var linkable: Boolean? = false
    var desc: String? = ""
    var name: String? = ""
    var type: String? = ""
    var amount: String? = ""
    var img: String? = ""

    // Starts with every bit set; each key read clears its own bit, from 0x1 for linkable up to
    // 0x20 for img, even when the JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          linkable = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          amount = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          img = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 means bits 0 to 5 are all cleared, so every key was present. If only desc and
    // name arrive, mask0 ends as 0xfffffff9 and the reflective path runs instead.
    return if (mask0 == 0xffffffc0.toInt()) {
      ContentHyperLinkDataText(
        linkable = linkable,
        desc = desc,
        name = name,
        type = type,
        amount = amount,
        img = img
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val constructorRef = this.constructorRef ?: ContentHyperLinkDataText::class.java.getDeclaredConstructor(
          Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      // nameOwner is passed as null, but its bit 0x40 is never cleared, so the constructor applies
      // its default, as it does for every other bit still set.
      constructorRef.newInstance(
          linkable,
          desc,
          name,
          type,
          amount,
          img,
          null,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: ContentHyperLinkDataText?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // All six keys are written on each call; null properties go to the nullable adapters rather
    // than being skipped here.
    writer.beginObject()
    writer.name("linkable")
    nullableBooleanAdapter.toJson(writer, value.linkable)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value.desc)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("amount")
    nullableStringAdapter.toJson(writer, value.amount)
    writer.name("img")
    nullableStringAdapter.toJson(writer, value.img)
    writer.endObject()
  }
}
