/*
 * Reads and writes InviteLinkPostResponse as a JSON object with one "key" field. fromJson skips
 * unknown names, rejects a null key, and records in a one-bit mask whether key appeared. A present
 * key goes to the constructor directly; an absent one goes through a cached reflected constructor
 * so the class default applies. toJson always writes the key.
 */
package com.jalberio.im.component.invite.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class InviteLinkPostResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InviteLinkPostResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Cached after the first reflective lookup; volatile so other threads see the stored
   * constructor.
   */
  @Volatile
  private var constructorCache: Constructor<InviteLinkPostResponse>? = null

  override fun fromJson(reader: JsonReader): InviteLinkPostResponse {
    var key: String? = null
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
          key = stringAdapter.fromJson(reader)
          if (key == null) {
            throw Util.unexpectedNull("key", "key", reader)
          }
          // Assigning rather than masking is enough here because key owns the only bit; 0xfffffffe
          // means key was read.
          mask = 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Example: an empty object {} leaves mask at -1, so the reflective branch runs and the
    // constructor supplies the declared default for key.
    if (mask == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return InviteLinkPostResponse(
          key = key!!
      )
    } else {
      // Reflection is required to invoke the intermediate synthetic constructor with
      // DefaultConstructorMarker for the default properties mask
      val localConstructor: Constructor<InviteLinkPostResponse> = this.constructorCache ?:
          InviteLinkPostResponse::class.java.getDeclaredConstructor(
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also {
            this.constructorCache = it
          }

      return localConstructor.newInstance(
          key,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InviteLinkPostResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("InviteLinkPostResponse").append(')')
    }
}
