/*
 * Moshi adapter that reads and writes BpTransResult as a JSON object with the keys uid and seqid.
 * fromJson clears one mask bit for each key it sees and skips any other key. If either key was
 * missing, it calls the data class's mask-taking constructor, cached in constructorRef, so the
 * absent field gets its empty-string default.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class BpTransResultJsonAdapter(moshi: Moshi) : JsonAdapter<BpTransResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "seqid")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  @Volatile
  private var constructorRef: Constructor<BpTransResult>? = null

  override fun fromJson(reader: JsonReader): BpTransResult {
    var _reader = reader
    var uid: String? = null
    var seqid: String? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> {
          uid = stringAdapter.fromJson(_reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          seqid = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // The value 0xfffffffc has both low bits cleared, meaning both keys were present. Example:
    // {"uid":"a"} leaves mask0 = 0xfffffffe, so the mask constructor runs and seqid becomes ""
    // rather than null.
    if (mask0 == 0xfffffffc.toInt()) {
      return BpTransResult(uid, seqid)
    } else {
      val localConstructor = this.constructorRef
      val finalConstructor: Constructor<BpTransResult>
      if (localConstructor == null) {
        finalConstructor =
            BpTransResult::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = finalConstructor
        return finalConstructor.newInstance(uid, seqid, mask0, null)
      }
      finalConstructor = localConstructor
      return finalConstructor.newInstance(uid, seqid, mask0, null)
    }
  }

  /**
   * A null object throws. Both keys are always handed to the writer, even when their value is
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: BpTransResult?) {
    var _writer = writer
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      _writer.beginObject()
      _writer.name("uid")
      stringAdapter.toJson(_writer, value_.uid)
      _writer.name("seqid")
      stringAdapter.toJson(_writer, value_.seqid)
      _writer.endObject()
    }
  }

  override fun toString(): String {
    // The capacity of 35 is 21 + 13 + 1, the exact length of the text built below.
    val builder = StringBuilder(35)
    return builder.append("GeneratedJsonAdapter(").append("BpTransResult").append(')').toString()
  }
}
