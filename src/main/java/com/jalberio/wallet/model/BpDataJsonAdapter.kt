/*
 * Turns a JSON object into a BpData and back again with Moshi, covering 30 JSON names. fromJson
 * matches each name against the options table by position. It reads the value with the shared
 * adapter for that type and clears the bit with the same position in an int mask. When every bit
 * for the 30 properties is cleared, it calls the BpData constructor directly. Otherwise it calls
 * the Kotlin defaults constructor by reflection and passes the mask, so properties never read take
 * their declared defaults, while toJson writes all 30 names in the same order.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Build it from the Moshi instance whose adapters it reuses; those adapters are fetched once, when
 * this adapter is constructed.
 */
class BpDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BpData>() {
  /**
   * A name's position in this list is both the index selectName returns and the bit number used in
   * fromJson, so the when branches, the mask bits and this order must change together; snake_case
   * names such as fee_contribution map to camelCase properties here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eth", "btc", "balance",
      "withdraw", "deposit", "incoming", "spend", "fee_contribution", "total", "price", "beepayfee",
      "rate", "appid", "chain", "token", "value", "amount", "opcode", "reason", "sender", "userid",
      "account", "txnhash", "receiver", "timestamp", "status", "seqid", "confirm_data", "uid",
      "hash")

  /**
   * This one String adapter serves every String property, not only eth.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "eth")

  /**
   * The boxed type matches the nullable price property and the Double argument used in the
   * reflective constructor lookup below.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "price")

  private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "rate")

  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "status")

  /**
   * The object under confirm_data is read and written whole by the adapter Moshi returns for
   * BpTransDetail.
   */
  private val detailAdapter: JsonAdapter<BpTransDetail?> =
      moshi.adapter(BpTransDetail::class.java, emptySet(), "confirmData")

  @Volatile
  private var constructorRef: Constructor<BpData>? = null

  /**
   * Expects the reader to be positioned at a JSON object; any other token makes beginObject throw.
   */
  override fun fromJson(reader: JsonReader): BpData {
    // Each bit cleared in the mask marks a property read from the JSON.
    var mask = -1
    // Every local starts as null, but on the defaults path a missing key leaves its mask bit set,
    // so the constructor ignores that null and uses the default instead.
    var eth: String? = null
    var btc: String? = null
    var balance: String? = null
    var withdraw: String? = null
    var deposit: String? = null
    var incoming: String? = null
    var spend: String? = null
    var feeContribution: String? = null
    var total: String? = null
    var price: Double? = null
    var beepayfee: String? = null
    var rate: Float? = null
    var appid: String? = null
    var chain: String? = null
    var token: String? = null
    var value: String? = null
    var amount: String? = null
    var opcode: String? = null
    var reason: String? = null
    var sender: String? = null
    var userid: String? = null
    var account: String? = null
    var txnhash: String? = null
    var receiver: String? = null
    var timestamp: String? = null
    var status: Int? = null
    var seqid: String? = null
    var confirmData: BpTransDetail? = null
    var uid: String? = null
    var hash: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and the later value wins; its bit is just cleared a second
      // time.
      when (reader.selectName(options)) {
        0 -> {
          eth = stringAdapter.fromJson(reader)
          // Example: starting from -1, clearing bit 0 gives -2; reading all 30 names leaves only
          // bits 30 and 31 set.
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          btc = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          balance = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          withdraw = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          deposit = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          incoming = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          spend = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          feeContribution = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          total = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 8).inv()
        }
        9 -> {
          price = doubleAdapter.fromJson(reader)
          mask = mask and (1 shl 9).inv()
        }
        10 -> {
          beepayfee = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 10).inv()
        }
        11 -> {
          rate = floatAdapter.fromJson(reader)
          mask = mask and (1 shl 11).inv()
        }
        12 -> {
          appid = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 12).inv()
        }
        13 -> {
          chain = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 13).inv()
        }
        14 -> {
          token = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 14).inv()
        }
        15 -> {
          value = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 15).inv()
        }
        16 -> {
          amount = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 16).inv()
        }
        17 -> {
          opcode = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 17).inv()
        }
        18 -> {
          reason = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 18).inv()
        }
        19 -> {
          sender = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 19).inv()
        }
        20 -> {
          userid = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 20).inv()
        }
        21 -> {
          account = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 21).inv()
        }
        22 -> {
          txnhash = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 22).inv()
        }
        23 -> {
          receiver = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 23).inv()
        }
        24 -> {
          timestamp = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 24).inv()
        }
        25 -> {
          status = integerAdapter.fromJson(reader)
          mask = mask and (1 shl 25).inv()
        }
        26 -> {
          seqid = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 26).inv()
        }
        27 -> {
          // As with every key, an explicit confirm_data null still clears the bit, so BpData
          // receives null rather than whatever default it declares.
          confirmData = detailAdapter.fromJson(reader)
          mask = mask and (1 shl 27).inv()
        }
        28 -> {
          uid = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 28).inv()
        }
        29 -> {
          hash = stringAdapter.fromJson(reader)
          mask = mask and (1 shl 29).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value, even a nested object or array, are consumed, so the next
          // hasNext sees the following key.
          reader.skipValue()
        }
      }
    }
    // Reached only after hasNext reports no more names; endObject then consumes the closing brace.
    reader.endObject()
    // All 30 properties present: use the primary constructor.
    if (mask == -1073741824) {
      return BpData(
          eth = eth,
          btc = btc,
          balance = balance,
          withdraw = withdraw,
          deposit = deposit,
          incoming = incoming,
          spend = spend,
          feeContribution = feeContribution,
          total = total,
          price = price,
          beepayfee = beepayfee,
          rate = rate,
          appid = appid,
          chain = chain,
          token = token,
          value = value,
          amount = amount,
          opcode = opcode,
          reason = reason,
          sender = sender,
          userid = userid,
          account = account,
          txnhash = txnhash,
          receiver = receiver,
          timestamp = timestamp,
          status = status,
          seqid = seqid,
          confirmData = confirmData,
          uid = uid,
          hash = hash
      )
    }
    // Otherwise let the synthetic defaults constructor fill in the missing properties.
    val localConstructor: Constructor<BpData> = this.constructorRef
        ?: BpData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java,
            Double::class.javaObjectType, String::class.java, Float::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Int::class.javaObjectType, String::class.java,
            BpTransDetail::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The parameter types above must match BpData's declared constructor parameters in
          // order, followed by the Int mask and the marker class, or getDeclaredConstructor throws
          // NoSuchMethodException.
          this.constructorRef = it
        }
    // Arguments follow the lookup's parameter order: the 30 values, then the mask, whose set bits
    // tell the defaults constructor which values to replace with defaults, then null for the
    // marker slot. Example: JSON holding only eth and btc gives mask -4, so the other 28
    // properties take their defaults.
    return localConstructor.newInstance(
        eth,
        btc,
        balance,
        withdraw,
        deposit,
        incoming,
        spend,
        feeContribution,
        total,
        price,
        beepayfee,
        rate,
        appid,
        chain,
        token,
        value,
        amount,
        opcode,
        reason,
        sender,
        userid,
        account,
        txnhash,
        receiver,
        timestamp,
        status,
        seqid,
        confirmData,
        uid,
        hash,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: BpData?) {
    // A null BpData is refused rather than written as JSON null; calling nullSafe() on this
    // adapter gives one that writes null itself.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every property is written, null ones included; whether a null then appears as a JSON null or
    // is dropped depends on the writer's serializeNulls setting.
    writer.name("eth")
    stringAdapter.toJson(writer, value.eth)
    writer.name("btc")
    stringAdapter.toJson(writer, value.btc)
    writer.name("balance")
    stringAdapter.toJson(writer, value.balance)
    writer.name("withdraw")
    stringAdapter.toJson(writer, value.withdraw)
    writer.name("deposit")
    stringAdapter.toJson(writer, value.deposit)
    writer.name("incoming")
    stringAdapter.toJson(writer, value.incoming)
    writer.name("spend")
    stringAdapter.toJson(writer, value.spend)
    writer.name("fee_contribution")
    stringAdapter.toJson(writer, value.feeContribution)
    writer.name("total")
    stringAdapter.toJson(writer, value.total)
    writer.name("price")
    doubleAdapter.toJson(writer, value.price)
    writer.name("beepayfee")
    stringAdapter.toJson(writer, value.beepayfee)
    writer.name("rate")
    floatAdapter.toJson(writer, value.rate)
    writer.name("appid")
    stringAdapter.toJson(writer, value.appid)
    writer.name("chain")
    stringAdapter.toJson(writer, value.chain)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.name("amount")
    stringAdapter.toJson(writer, value.amount)
    writer.name("opcode")
    stringAdapter.toJson(writer, value.opcode)
    writer.name("reason")
    stringAdapter.toJson(writer, value.reason)
    writer.name("sender")
    stringAdapter.toJson(writer, value.sender)
    writer.name("userid")
    stringAdapter.toJson(writer, value.userid)
    writer.name("account")
    stringAdapter.toJson(writer, value.account)
    writer.name("txnhash")
    stringAdapter.toJson(writer, value.txnhash)
    writer.name("receiver")
    stringAdapter.toJson(writer, value.receiver)
    writer.name("timestamp")
    stringAdapter.toJson(writer, value.timestamp)
    writer.name("status")
    integerAdapter.toJson(writer, value.status)
    writer.name("seqid")
    stringAdapter.toJson(writer, value.seqid)
    writer.name("confirm_data")
    // A non-null confirmData is written as a nested object by its own adapter.
    detailAdapter.toJson(writer, value.confirmData)
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("hash")
    stringAdapter.toJson(writer, value.hash)
    writer.endObject()
  }

  /**
   * Returns a fixed label whenever the adapter is printed.
   */
  override fun toString(): String = "GeneratedJsonAdapter(BpData)"
}
