/*
 * Converts DevicesItemData to and from JSON with Moshi. fromJson reads keys in any order into
 * locals and tracks in a bit mask which of the twelve keys appeared. If all appeared, it calls the
 * primary constructor; otherwise it calls the reflective defaults constructor, so missing keys get
 * the data class defaults. toJson writes all twelve keys in a fixed order through three shared
 * value adapters.
 */
package com.jalberio.im.component.setting.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DevicesItemDataJsonAdapter(moshi: Moshi) : JsonAdapter<DevicesItemData>() {
  /**
   * Order matters: selectName returns the index in this list, and fromJson maps index i to one
   * property and to bit i of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "state", "last_seen",
      "last_login", "major_version", "minor_version", "build_num", "location", "local", "model",
      "name", "user_name")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * Uses the boxed Int type so null can pass through. It is shared by all seven Int properties.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "state")

  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "lastSeen")

  @Volatile
  private var constructorRef: Constructor<DevicesItemData>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DevicesItemData").append(')') }

  override fun fromJson(reader: JsonReader): DevicesItemData {
    var deviceId: String? = null
    var state: Int? = null
    var lastSeen: Long? = null
    var lastLogin: Long? = null
    var majorVersion: Int? = null
    var minorVersion: Int? = null
    var buildNum: Int? = null
    var location: Int? = null
    var local: Int? = null
    var model: Int? = null
    var name: String? = null
    var userName: String? = null
    // Starts with all bits set, where a set bit i means parameter i was not seen and takes its
    // default. A bit is cleared when its key is present, so a key holding JSON null leaves the
    // property null rather than defaulted.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          deviceId = stringAdapter.fromJson(reader)
          // Clears bit 0 for deviceId. Each branch below clears the next bit, up to bit 11 for
          // userName. A repeated key overwrites the earlier value.
          mask = mask and 0xfffffffe.toInt()
        }

        1 -> {
          state = intAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }

        2 -> {
          lastSeen = longAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }

        3 -> {
          lastLogin = longAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }

        4 -> {
          majorVersion = intAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }

        5 -> {
          minorVersion = intAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }

        6 -> {
          buildNum = intAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }

        7 -> {
          location = intAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }

        8 -> {
          local = intAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }

        9 -> {
          model = intAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }

        10 -> {
          name = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }

        11 -> {
          userName = stringAdapter.fromJson(reader)
          mask = mask and 0xfffff7ff.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips unknown keys together with their values, including nested ones, so extra fields
          // do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when all twelve low bits were cleared, meaning every key appeared. For
    // example, JSON with just device_id and name gives mask 0xfffffbfe, so the else branch runs
    // and state becomes -1.
    if (mask == 0xfffff000.toInt()) {

      return DevicesItemData(
        deviceId = deviceId,
        state = state,
        lastSeen = lastSeen,
        lastLogin = lastLogin,
        majorVersion = majorVersion,
        minorVersion = minorVersion,
        buildNum = buildNum,
        location = location,
        local = local,
        model = model,
        name = name,
        userName = userName,
      )
    } else {
      // This is the Kotlin defaults constructor signature: the twelve parameters, then the Int
      // mask, then a DefaultConstructorMarker slot passed as null.
      val localConstructor: Constructor<DevicesItemData> = this.constructorRef ?:
            DevicesItemData::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }

      // Call the synthetic constructor with the arguments.
      return localConstructor.newInstance(deviceId, state, lastSeen, lastLogin, majorVersion,
          minorVersion, buildNum, location, local, model, name, userName, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: DevicesItemData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null. Whether null entries appear in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("state")
    intAdapter.toJson(writer, value_.state)
    writer.name("last_seen")
    longAdapter.toJson(writer, value_.lastSeen)
    writer.name("last_login")
    longAdapter.toJson(writer, value_.lastLogin)
    writer.name("major_version")
    intAdapter.toJson(writer, value_.majorVersion)
    writer.name("minor_version")
    intAdapter.toJson(writer, value_.minorVersion)
    writer.name("build_num")
    intAdapter.toJson(writer, value_.buildNum)
    writer.name("location")
    intAdapter.toJson(writer, value_.location)
    writer.name("local")
    intAdapter.toJson(writer, value_.local)
    writer.name("model")
    intAdapter.toJson(writer, value_.model)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("user_name")
    stringAdapter.toJson(writer, value_.userName)
    writer.endObject()
  }
}
