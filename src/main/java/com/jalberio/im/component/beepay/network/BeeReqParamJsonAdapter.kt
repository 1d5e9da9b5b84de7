package com.jalberio.im.component.beepay.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** The adapter Moshi looks up for @JsonClass(generateAdapter = true): keys under their @Json names, in field order. */
class BeeReqParamJsonAdapter(moshi: Moshi) : JsonAdapter<BeeReqParam>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("domain", "address", "statement", "version", "chain_id", "nonce", "issued_at", "app_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)

  override fun toJson(writer: JsonWriter, value_: BeeReqParam?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    val values = listOf(value_.domain, value_.address, value_.statement, value_.version, value_.chainId, value_.nonce,
        value_.timestamp, value_.appId)
    writer.beginObject()
    for (i in values.indices) {
      writer.name(options.strings()[i])
      stringAdapter.toJson(writer, values[i])
    }
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): BeeReqParam {
    val defaults = BeeReqParam(address = "", nonce = "", timestamp = "")
    val read = arrayOfNulls<String>(8)
    reader.beginObject()
    while (reader.hasNext()) {
      val index = reader.selectName(options)
      if (index == -1) {
        reader.skipName()
        reader.skipValue()
      } else {
        read[index] = stringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return BeeReqParam(read[0] ?: defaults.domain, read[1] ?: "", read[2] ?: defaults.statement, read[3] ?: defaults.version,
        read[4] ?: defaults.chainId, read[5] ?: "", read[6] ?: "", read[7] ?: defaults.appId)
  }

  override fun toString(): String = "GeneratedJsonAdapter(BeeReqParam)"
}
