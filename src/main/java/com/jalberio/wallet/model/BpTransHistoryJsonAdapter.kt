/*
 * Converts BpTransHistory objects to and from JSON objects using Moshi. fromJson reads the keys in
 * any order and skips unknown ones. It records in a bit mask which of the twelve properties
 * appeared. When every property was present it calls the plain constructor. Otherwise it calls a
 * reflectively found constructor that takes the mask and is cached in constructorRef. toJson
 * writes all twelve keys in one fixed order.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class BpTransHistoryJsonAdapter(moshi: Moshi) : JsonAdapter<BpTransHistory>() {
  /**
   * The position of each name here is the index selectName returns, so this order must match the
   * branches in fromJson. The JSON key fee_contribution fills the feeContribution property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid",
      "sender", "receiver", "chain", "token", "appId", "amount", "timestamp", "opcode", "status",
      "seqid", "fee_contribution")

  /**
   * One nullable String adapter serves every string property, so a JSON null for any of them is
   * read as null.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  /**
   * Uses the boxed Integer adapter so that status can be null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Integer::class.java, emptySet(),
      "status")

  @Volatile
  private var constructorRef: Constructor<BpTransHistory>? = null

  override fun fromJson(reader: JsonReader): BpTransHistory {
    var _reader = reader
    var uid: String? = null
    var sender: String? = null
    var receiver: String? = null
    var chain: String? = null
    var token: String? = null
    var appId: String? = null
    var amount: String? = null
    var timestamp: String? = null
    var opcode: String? = null
    var status: Int? = null
    var seqid: String? = null
    var feeContribution: String? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> {
          uid = stringAdapter.fromJson(_reader)
          // A key sent with an explicit null still clears its bit, so the null is passed through
          // instead of a default.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          sender = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          receiver = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          chain = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          token = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          appId = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          amount = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          timestamp = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          opcode = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          status = integerAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          seqid = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          feeContribution = stringAdapter.fromJson(_reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        -1 -> {
          // For an unknown key, both the name and its value are consumed so the loop can move on
          // to the next key.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // All twelve properties present: no defaults needed.
    if (mask0 == 0xfffff000.toInt()) {
      return BpTransHistory(uid, sender, receiver, chain, token, appId, amount, timestamp,
          opcode, status, seqid, feeContribution)
    } else {
      // Example: JSON with only uid and status gives mask0 = -1 and ~1 and ~(1 shl 9) =
      // 0xfffffdfe. The bits still set tell the mask-taking constructor which parameters to
      // replace with their declared defaults.
      val localConstructor = this.constructorRef
      val finalConstructor: Constructor<BpTransHistory>
      if (localConstructor == null) {
        // The signature is the twelve property types, then a primitive int for the mask, then the
        // marker type. If it does not match a constructor of BpTransHistory, this lookup throws.
        finalConstructor =
            BpTransHistory::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Integer::class.java, String::class.java, String::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = finalConstructor
        return finalConstructor.newInstance(uid, sender, receiver, chain, token, appId, amount,
            timestamp, opcode, status, seqid, feeContribution, mask0, null)
      }
      finalConstructor = localConstructor
      return finalConstructor.newInstance(uid, sender, receiver, chain, token, appId, amount,
          timestamp, opcode, status, seqid, feeContribution, mask0, null)
    }
  }

  /**
   * A null object throws. Every property, including null ones, goes to its adapter in the same
   * order as options.
   */
  override fun toJson(writer: JsonWriter, value_: BpTransHistory?) {
    var _writer = writer
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      _writer.beginObject()
      _writer.name("uid")
      stringAdapter.toJson(_writer, value_.uid)
      _writer.name("sender")
      stringAdapter.toJson(_writer, value_.sender)
      _writer.name("receiver")
      stringAdapter.toJson(_writer, value_.receiver)
      _writer.name("chain")
      stringAdapter.toJson(_writer, value_.chain)
      _writer.name("token")
      stringAdapter.toJson(_writer, value_.token)
      _writer.name("appId")
      stringAdapter.toJson(_writer, value_.appId)
      _writer.name("amount")
      stringAdapter.toJson(_writer, value_.amount)
      _writer.name("timestamp")
      stringAdapter.toJson(_writer, value_.timestamp)
      _writer.name("opcode")
      stringAdapter.toJson(_writer, value_.opcode)
      _writer.name("status")
      integerAdapter.toJson(_writer, value_.status)
      _writer.name("seqid")
      stringAdapter.toJson(_writer, value_.seqid)
      _writer.name("fee_contribution")
      stringAdapter.toJson(_writer, value_.feeContribution)
      _writer.endObject()
    }
  }

  override fun toString(): String {
    // The capacity of 36 is the exact length of GeneratedJsonAdapter(BpTransHistory): 21 + 14 + 1
    // characters.
    val builder = StringBuilder(36)
    return builder.append("GeneratedJsonAdapter(").append("BpTransHistory").append(')').toString()
  }
}
