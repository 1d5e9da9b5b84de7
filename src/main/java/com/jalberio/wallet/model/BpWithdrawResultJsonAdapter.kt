/*
 * Moshi adapter that maps BpWithdrawResult to a JSON object with the keys hash, uid, seqid and
 * code. fromJson tracks which keys are present in a four-bit mask. A complete object uses the
 * plain constructor. If any key is missing, it goes through the cached mask-taking constructor, so
 * missing strings become empty and a missing code stays null. toJson writes all four keys in a
 * fixed order.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class BpWithdrawResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<BpWithdrawResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "uid", "seqid", "code")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  /**
   * Uses the boxed Integer adapter so that code can be read and written as null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Integer::class.java, emptySet(),
      "code")

  @Volatile
  private var constructorRef: Constructor<BpWithdrawResult>? = null

  override fun fromJson(reader: JsonReader): BpWithdrawResult {
    var _reader = reader
    var hash: String? = null
    var uid: String? = null
    var seqid: String? = null
    var code: Int? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    _reader.beginObject()
    while (_reader.hasNext()) {
      // The branch numbers follow the order of options: hash 0, uid 1, seqid 2, code 3.
      when (_reader.selectName(options)) {
        0 -> {
          hash = stringAdapter.fromJson(_reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          uid = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          seqid = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          // An explicit null and an absent key both leave code as null, because null is also its
          // declared default.
          code = integerAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        -1 -> {
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // The value 0xfffffff0 means all four low bits are cleared. Example: JSON with only hash and
    // code gives -1 and ~1 and ~8 = 0xfffffff6. Bits 1 and 2 are still set, so uid and seqid get
    // their "" default.
    if (mask0 == 0xfffffff0.toInt()) {
      return BpWithdrawResult(hash, uid, seqid, code)
    } else {
      val localConstructor = this.constructorRef
      val finalConstructor: Constructor<BpWithdrawResult>
      if (localConstructor == null) {
        finalConstructor =
            BpWithdrawResult::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Integer::class.java,
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = finalConstructor
        return finalConstructor.newInstance(hash, uid, seqid, code, mask0, null)
      }
      finalConstructor = localConstructor
      return finalConstructor.newInstance(hash, uid, seqid, code, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: BpWithdrawResult?) {
    var _writer = writer
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      _writer.beginObject()
      _writer.name("hash")
      stringAdapter.toJson(_writer, value_.hash)
      _writer.name("uid")
      stringAdapter.toJson(_writer, value_.uid)
      _writer.name("seqid")
      stringAdapter.toJson(_writer, value_.seqid)
      _writer.name("code")
      integerAdapter.toJson(_writer, value_.code)
      _writer.endObject()
    }
  }

  override fun toString(): String {
    // The capacity of 38 is 21 + 16 + 1, the length of GeneratedJsonAdapter(BpWithdrawResult).
    val builder = StringBuilder(38)
    return builder.append("GeneratedJsonAdapter(").append("BpWithdrawResult").append(')').toString()
  }
}
