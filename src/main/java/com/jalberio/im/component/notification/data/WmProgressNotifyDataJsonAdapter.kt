/*
 * Reads and writes WmProgressNotifyData as a JSON object with the keys chat, id and progress, all
 * through one Int adapter. fromJson clears one mask bit for each key it finds. If all three were
 * present, it calls the plain constructor. Otherwise it uses a cached reflected constructor that
 * applies the -1 defaults to the missing keys.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WmProgressNotifyDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<WmProgressNotifyData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chat",
      "id",
      "progress")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chat")

  /**
   * This is set on the first fromJson call that finds a missing key. Threads that race here each
   * store an equivalent constructor.
   */
  @Volatile
  private var constructorCache: Constructor<WmProgressNotifyData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(WmProgressNotifyData)"

  override fun fromJson(reader: JsonReader): WmProgressNotifyData {
    var chat: Int? = null
    var id: Int? = null
    var progress: Int? = null
    // For example, {"chat":5} clears only bit 0, giving 0xfffffffe. That differs from 0xfffffff8,
    // so the reflected path builds chat=5, id=-1, progress=-1.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chat = intAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          id = intAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        2 -> {
          progress = intAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with bits 0 to 2 cleared, meaning every key appeared and no default is
    // needed.
    if (mask == 0xfffffff8.toInt()) {
      return WmProgressNotifyData(
        chat = chat,
        id = id,
        progress = progress
      )
    } else {
      // The parameter list is the three Integer fields, then the int mask, then the
      // default-constructor marker, which is passed as null below.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorCache ?: WmProgressNotifyData::class.java.getDeclaredConstructor(
          java.lang.Integer::class.javaObjectType, java.lang.Integer::class.javaObjectType,
          java.lang.Integer::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
        this.constructorCache = it
      }
      return localConstructor.newInstance(
          chat,
          id,
          progress,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WmProgressNotifyData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chat")
    intAdapter.toJson(writer, value_.chat)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
