/*
 * Reads and writes BpEstiFee as a JSON object with total, price, beepayfee and rate. One String
 * adapter handles both text fields, while boxed Double and Float adapters handle price and rate.
 * fromJson seeds each local with the class default and always builds the result through the
 * constructor directly.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BpEstiFeeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BpEstiFee>() {
  private val options: JsonReader.Options = JsonReader.Options.of("total", "price", "beepayfee",
      "rate")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "total")

  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "price")

  private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "rate")

  override fun fromJson(reader: JsonReader): BpEstiFee {
    // The locals start at the same values as BpEstiFee's defaults, so a missing key gives an empty
    // string or zero, while a key holding JSON null gives null.
    var total: String? = ""
    var price: Double? = 0.0
    var beepayfee: String? = ""
    var rate: Float? = 0.0f
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes follow the options list: total is 0, price is 1, beepayfee is 2 and rate is 3.
      when (reader.selectName(options)) {
        0 -> total = stringAdapter.fromJson(reader)
        1 -> price = doubleAdapter.fromJson(reader)
        2 -> beepayfee = stringAdapter.fromJson(reader)
        3 -> rate = floatAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BpEstiFee(
        total = total,
        price = price,
        beepayfee = beepayfee,
        rate = rate
    )
  }

  override fun toJson(writer: JsonWriter, value: BpEstiFee?) {
    // A null value throws here; wrap the adapter with nullSafe() to write null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    stringAdapter.toJson(writer, value.total)
    writer.name("price")
    doubleAdapter.toJson(writer, value.price)
    writer.name("beepayfee")
    stringAdapter.toJson(writer, value.beepayfee)
    writer.name("rate")
    floatAdapter.toJson(writer, value.rate)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BpEstiFee)"
}
