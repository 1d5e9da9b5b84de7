/*
 * Converts ComplexBeepayTransactionData to and from a JSON object with the keys seqid, token and
 * amount. fromJson accepts the keys in any order, skips unknown ones and records in a bit mask
 * which fields appeared. toJson always writes all three keys. One nullable String adapter from
 * Moshi handles every value.
 */
package com.jalberio.im.component.message.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ComplexBeepayTransactionDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ComplexBeepayTransactionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("seqid", "token", "amount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "seqId")

  @Volatile
  private var constructorRef: Constructor<ComplexBeepayTransactionData>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ComplexBeepayTransactionData").append(')') }

  override fun fromJson(reader: JsonReader): ComplexBeepayTransactionData {
    var seqId: String? = null
    var token: String? = null
    var amount: String? = null
    // Every bit starts set, meaning the field keeps its constructor default. Reading seqid clears
    // bit 0, token clears bit 1 and amount clears bit 2. An explicit JSON null therefore counts as
    // present and gives null rather than an empty string.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          seqId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          amount = nullableStringAdapter.fromJson(reader)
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
    // The plain constructor is used only when all three keys were read, which leaves the low three
    // bits clear.
    return if (mask0 == 0xfffffff8.toInt()) {
      ComplexBeepayTransactionData(
        seqId = seqId,
        token = token,
        amount = amount
      )
    } else {
      // The Kotlin defaults constructor is found by reflection once and then cached. It fills each
      // field whose bit is still set with its default. For example, if only token is present the
      // mask is 0xfffffffd, so seqId and amount become empty strings.
      val localConstructor: Constructor<ComplexBeepayTransactionData> = this.constructorRef ?:
          ComplexBeepayTransactionData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
        seqId,
        token,
        amount,
        mask0,
        /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ComplexBeepayTransactionData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seqid")
    nullableStringAdapter.toJson(writer, value.seqId)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("amount")
    nullableStringAdapter.toJson(writer, value.amount)
    writer.endObject()
  }
}
