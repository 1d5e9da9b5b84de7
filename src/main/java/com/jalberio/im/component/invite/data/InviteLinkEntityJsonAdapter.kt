/*
 * Converts InviteLinkEntity to and from a JSON object with Moshi. fromJson matches each key
 * against a fixed options table and reads its value with a string, nullable string or int adapter.
 * For each of the seven constructor parameters it sees, it clears one bit of a mask. When all
 * seven arrive, the constructor is called directly; otherwise the mask goes to a reflected
 * constructor so Kotlin defaults fill the absent ones, and longLink is set afterwards. toJson
 * writes the same eight keys, so its output reads back through fromJson.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class InviteLinkEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InviteLinkEntity>() {
  /**
   * Key order fixes the indices that selectName returns and the when branches expect; index i of
   * the first seven keys also names bit i of the mask, so reordering here means reordering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("greeting", "space_name", "id",
      "name", "ttl", "sd", "token", "longLink")

  /**
   * Used for keys whose null value is rejected: a JSON null there ends in Util.unexpectedNull
   * rather than in a null field.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "_longLink")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "spaceName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ttl")

  /**
   * Holds the reflected default-arguments constructor once it is found; a race between threads
   * only repeats the same lookup.
   */
  @Volatile
  private var constructorCache: Constructor<InviteLinkEntity>? = null

  override fun fromJson(reader: JsonReader): InviteLinkEntity {
    var greeting: String? = null
    var spaceName: String? = null
    var id: String? = null
    var name: String? = null
    // Starts at 0 rather than null because it is passed to a primitive int parameter on the
    // reflective path, where the mask bit, not this value, decides whether the default is used.
    var ttl: Int? = 0
    var sd: String? = null
    var token: String? = null
    var longLink: String? = null
    // Each bit still set to 1 marks a parameter that has not been read; all bits start set.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          greeting = stringAdapter.fromJson(reader)
          if (greeting == null) {
            throw Util.unexpectedNull("_longLink", "greeting", reader)
          }
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          spaceName = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          ttl = intAdapter.fromJson(reader)
          if (ttl == null) {
            throw Util.unexpectedNull("ttl", "ttl", reader)
          }
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          sd = stringAdapter.fromJson(reader)
          if (sd == null) {
            throw Util.unexpectedNull("sd", "sd", reader)
          }
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          token = stringAdapter.fromJson(reader)
          if (token == null) {
            throw Util.unexpectedNull("token", "token", reader)
          }
          mask = mask and 0xffffffbf.toInt()
        }
        // longLink clears no bit because it is not a constructor parameter; it is applied to
        // longLink after construction.
        7 -> {
          longLink = stringAdapter.fromJson(reader)
          if (longLink == null) {
            throw Util.unexpectedNull("longLink", "longLink", reader)
          }
        }
      }
    }
    reader.endObject()
    val localResult: InviteLinkEntity
    // Example: with all seven keys present, bits 0 through 6 are cleared and -1 becomes
    // 0xffffff80; a missing "ttl" leaves bit 4 set, giving 0xffffff90 and the reflective branch.
    if (mask == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      localResult = InviteLinkEntity(
          _longLink = greeting!!,
          spaceName = spaceName,
          uid = id,
          name = name,
          ttl = ttl!!,
          sd = sd!!,
          token = token!!
      )
    } else {
      // Reflection is required to invoke the intermediate synthetic constructor with
      // DefaultConstructorMarker for the default properties mask
      val localConstructor: Constructor<InviteLinkEntity> = this.constructorCache ?:
          InviteLinkEntity::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also {
            this.constructorCache = it
          }

      // The trailing mask tells the constructor which arguments to replace with their defaults,
      // and null fills the marker slot.
      localResult =  localConstructor.newInstance(
          greeting,
          spaceName,
          id,
          name,
          ttl,
          sd,
          token,
          mask,
          null
      )
    }
    // A missing longLink keeps the longLink the constructor produced.
    localResult.longLink = longLink  ?: localResult.longLink

    return localResult
  }

  override fun toJson(writer: JsonWriter, value_: InviteLinkEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("greeting")
    // The entity's _longLink property travels under the "greeting" key, mirroring index 0 in
    // fromJson.
    stringAdapter.toJson(writer, value_._longLink)
    writer.name("space_name")
    nullableStringAdapter.toJson(writer, value_.spaceName)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.uid)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("ttl")
    intAdapter.toJson(writer, value_.ttl)
    writer.name("sd")
    stringAdapter.toJson(writer, value_.sd)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    // longLink goes out under "longLink", the name fromJson reads, so output parses back into the
    // same field.
    writer.name("longLink")
    stringAdapter.toJson(writer, value_.longLink)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InviteLinkEntity").append(')')
    }
}
