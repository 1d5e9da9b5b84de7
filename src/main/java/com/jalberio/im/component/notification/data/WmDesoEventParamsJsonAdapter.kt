/*
 * Converts WmDesoEventParams to and from a JSON object with fourteen snake_case keys, such as
 * pending_items and release_info. fromJson reads the keys in any order into local variables and
 * records in a bitmask which keys appeared. When every key was present, it calls the plain
 * constructor. Otherwise it calls a reflected constructor that fills the absent fields with their
 * declared defaults, and that constructor is looked up once and kept in constructorCache. toJson
 * writes the keys in the same order as options and hands each value to the adapter for its type.
 */
package com.jalberio.im.component.notification.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class WmDesoEventParamsJsonAdapter(moshi: Moshi) :
  JsonAdapter<WmDesoEventParams>() {
  /**
   * The order of these names fixes the index that selectName returns. Index n goes to branch n in
   * fromJson and to mask bit 1 shl n, so reordering the names would send values into the wrong
   * fields and clear the wrong bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("handle",
      "chat", "cookie", "progress", "pending_items", "operation", "memo", "app",
      "peer", "status", "hibernatable", "lastest_version", "release_info", "list")

  /**
   * Each adapter is shared by every field of its type: handle and cookie use this one, the Int
   * adapter serves seven fields, and the String adapter serves three.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "handle")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chat")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "memo")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hibernatable")

  private val listAdapter: JsonAdapter<List<WmProgressNotifyData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WmProgressNotifyData::class.java),
      emptySet(), "list")

  /**
   * This is filled on the first fromJson call that misses a key. If two threads race, each stores
   * an equivalent constructor.
   */
  @Volatile
  private var constructorCache: Constructor<WmDesoEventParams>? = null

  override fun toString(): String = "GeneratedJsonAdapter(WmDesoEventParams)"

  override fun fromJson(reader: JsonReader): WmDesoEventParams {
    var handle: Long? = null
    var chat: Int? = null
    var cookie: Long? = null
    var progress: Int? = null
    var pendingItems: Int? = null
    var operation: Int? = null
    var memo: String? = null
    var app: Int? = null
    var peer: Int? = null
    var status: Int? = null
    var hibernatable: Boolean? = null
    var lastestVersion: String? = null
    var releaseInfo: String? = null
    var list: List<WmProgressNotifyData>? = null
    // The mask starts with all bits set, and each key found clears its bit. A bit that is still
    // set later means that key never appeared. A key present with a JSON null still clears its
    // bit, so the field gets null instead of its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          handle = longAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          chat = intAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        2 -> {
          cookie = longAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        3 -> {
          progress = intAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }
        4 -> {
          pendingItems = intAdapter.fromJson(reader)
          mask = mask and (16.inv())
        }
        5 -> {
          operation = intAdapter.fromJson(reader)
          mask = mask and (32.inv())
        }
        6 -> {
          memo = stringAdapter.fromJson(reader)
          mask = mask and (64.inv())
        }
        7 -> {
          app = intAdapter.fromJson(reader)
          mask = mask and (128.inv())
        }
        8 -> {
          peer = intAdapter.fromJson(reader)
          mask = mask and (256.inv())
        }
        9 -> {
          status = intAdapter.fromJson(reader)
          mask = mask and (512.inv())
        }
        10 -> {
          hibernatable = booleanAdapter.fromJson(reader)
          mask = mask and (1024.inv())
        }
        11 -> {
          lastestVersion = stringAdapter.fromJson(reader)
          mask = mask and (2048.inv())
        }
        12 -> {
          releaseInfo = stringAdapter.fromJson(reader)
          mask = mask and (4096.inv())
        }
        13 -> {
          list = listAdapter.fromJson(reader)
          mask = mask and (8192.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its value must be consumed; otherwise the next selectName
          // would land on the value instead of the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with its low 14 bits cleared, meaning all fourteen keys were seen. For
    // example, JSON holding only handle and memo clears bits 0 and 6, giving 0xffffffbe, so
    // control goes to the reflected branch.
    if (mask == 0xffffc000.toInt()) {
      return WmDesoEventParams(
        handle = handle,
        chat = chat,
        cookie = cookie,
        progress = progress,
        pendingItems = pendingItems,
        operation = operation,
        memo = memo,
        app = app,
        peer = peer,
        status = status,
        hibernatable = hibernatable,
        lastestVersion = lastestVersion,
        releaseInfo = releaseInfo,
        list = list
      )
    } else {
      // The reflected constructor takes the fourteen values, then the int mask, then a marker
      // argument passed as null. Kotlin uses the declared default for each parameter whose mask
      // bit is still set.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorCache ?: WmDesoEventParams::class.java.getDeclaredConstructor(
          java.lang.Long::class.javaObjectType,
          java.lang.Integer::class.javaObjectType, java.lang.Long::class.javaObjectType,
          java.lang.Integer::class.javaObjectType, java.lang.Integer::class.javaObjectType,
          java.lang.Integer::class.javaObjectType, java.lang.String::class.java,
          java.lang.Integer::class.javaObjectType, java.lang.Integer::class.javaObjectType,
          java.lang.Integer::class.javaObjectType, java.lang.Boolean::class.javaObjectType,
          java.lang.String::class.java,
          java.lang.String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
        this.constructorCache = it
      }
      // The arguments must follow the exact order of the parameter types above. A wrong order
      // makes newInstance fail or assigns values to the wrong fields.
      return localConstructor.newInstance(
          handle,
          chat,
          cookie,
          progress,
          pendingItems,
          operation,
          memo,
          app,
          peer,
          status,
          hibernatable,
          lastestVersion,
          releaseInfo,
          list,
          mask,
          null
      )
    }
  }

  /**
   * This uses the same key strings and value adapters as fromJson, so its output, read back
   * through fromJson, puts each value back into the same field.
   */
  override fun toJson(writer: JsonWriter, value_: WmDesoEventParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("handle")
    longAdapter.toJson(writer, value_.handle)
    writer.name("chat")
    intAdapter.toJson(writer, value_.chat)
    writer.name("cookie")
    longAdapter.toJson(writer, value_.cookie)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.name("pending_items")
    intAdapter.toJson(writer, value_.pendingItems)
    writer.name("operation")
    intAdapter.toJson(writer, value_.operation)
    writer.name("memo")
    stringAdapter.toJson(writer, value_.memo)
    writer.name("app")
    intAdapter.toJson(writer, value_.app)
    writer.name("peer")
    intAdapter.toJson(writer, value_.peer)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("hibernatable")
    booleanAdapter.toJson(writer, value_.hibernatable)
    writer.name("lastest_version")
    stringAdapter.toJson(writer, value_.lastestVersion)
    writer.name("release_info")
    stringAdapter.toJson(writer, value_.releaseInfo)
    writer.name("list")
    listAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
