/*
 * Reads and writes TaskData as a JSON object with one key, beginner, whose value goes through a
 * List<String> adapter from Moshi. fromJson records in mask0 whether the key appeared. It then
 * picks the direct constructor or the reflective defaults constructor, which is cached in
 * constructorCache. toJson writes the key on every call.
 */
package com.jalberio.im.component.profile.data

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

public class TaskDataJsonAdapter(moshi: Moshi) : JsonAdapter<TaskData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("beginner")

  private val listAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "beginner")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("TaskData").append(')') }

  public override fun fromJson(reader: JsonReader): TaskData {
    var beginner: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          beginner = listAdapter.fromJson(reader)
          // With only one field, the mask is assigned outright instead of masked: 0xfffffffe is -1
          // with bit 0 cleared, which marks beginner as supplied.
          mask0 = 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, mask0 is still -1, and the defaults constructor gives beginner
    // its declared default.
    if (mask0 == 0xfffffffe.toInt()) {
      return TaskData(
          beginner = beginner
      )
    }
    return kotlin.run {
      val localConstructor: Constructor<TaskData> = this.constructorCache ?:
          TaskData::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorCache = it }
      // The null marker argument fills the last slot of the synthetic constructor's signature.
      localConstructor.newInstance(
          beginner,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TaskData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      return
    }
    writer.beginObject()
    writer.name("beginner")
    listAdapter.toJson(writer, value_.beginner)
    writer.endObject()
  }

  @Volatile
  private var constructorCache: Constructor<TaskData>? = null
}
