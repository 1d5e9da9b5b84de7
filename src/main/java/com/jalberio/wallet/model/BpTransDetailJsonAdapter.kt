/*
 * Reads and writes BpTransDetail as a JSON object using Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed name table, keeps the values in locals and builds the
 * object only after the JSON object closes. toJson emits every key in the same table order. One
 * String adapter serves sixteen properties, an Int adapter serves status, and a third adapter
 * handles the nested confirm_data record.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class BpTransDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BpTransDetail>() {
    /**
     * A name's position in this list is the index selectName returns, so entry 0 is appid and
     * entry 17 is fee_contribution. The when branches in fromJson depend on this exact order, and
     * inserting a name in the middle would shift every later field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appid", "chain",
            "seqid", "uid", "token", "value", "amount", "opcode", "reason", "sender", "status",
            "userid", "account", "txnhash", "receiver", "timestamp", "confirm_data",
            "fee_contribution")

    /**
     * Shared by all sixteen String properties; the last argument only labels a property and does
     * not limit where the adapter is used.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "appid")

    /**
     * Uses the boxed Integer type so that status can hold null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "status")

    /**
     * Turns the nested confirm_data object into another BpTransDetail, so parsing recurses as deep
     * as the input nests.
     */
    private val confirmDataAdapter: JsonAdapter<BpTransDetail?> = moshi.adapter(BpTransDetail::class.java,
            emptySet(), "confirmData")

    /**
     * Each field starts as null and stays null if its key never appears. A key seen twice keeps
     * its last value, because each branch overwrites the local.
     */
    override fun fromJson(reader: JsonReader): BpTransDetail {
        var appid: String? = null
        var chain: String? = null
        var seqid: String? = null
        var uid: String? = null
        var token: String? = null
        var value: String? = null
        var amount: String? = null
        var opcode: String? = null
        var reason: String? = null
        var sender: String? = null
        var status: Int? = null
        var userid: String? = null
        var account: String? = null
        var txnhash: String? = null
        var receiver: String? = null
        var timestamp: String? = null
        var confirmData: BpTransDetail? = null
        var feeContribution: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> appid = stringAdapter.fromJson(reader)
                1 -> chain = stringAdapter.fromJson(reader)
                2 -> seqid = stringAdapter.fromJson(reader)
                3 -> uid = stringAdapter.fromJson(reader)
                4 -> token = stringAdapter.fromJson(reader)
                5 -> value = stringAdapter.fromJson(reader)
                6 -> amount = stringAdapter.fromJson(reader)
                7 -> opcode = stringAdapter.fromJson(reader)
                8 -> reason = stringAdapter.fromJson(reader)
                9 -> sender = stringAdapter.fromJson(reader)
                10 -> status = integerAdapter.fromJson(reader)
                11 -> userid = stringAdapter.fromJson(reader)
                12 -> account = stringAdapter.fromJson(reader)
                13 -> txnhash = stringAdapter.fromJson(reader)
                14 -> receiver = stringAdapter.fromJson(reader)
                15 -> timestamp = stringAdapter.fromJson(reader)
                16 -> confirmData = confirmDataAdapter.fromJson(reader)
                17 -> feeContribution = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After skipName the unknown key's value is still pending. Skipping it keeps
                    // the reader on the next name, so an extra key such as memo is dropped
                    // silently.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the result is built. peerId never appears in the JSON, so it
        // is always null in the returned record.
        reader.endObject()
        return BpTransDetail(
            appid = appid,
            chain = chain,
            seqid = seqid,
            uid = uid,
            token = token,
            value = value,
            amount = amount,
            opcode = opcode,
            reason = reason,
            sender = sender,
            status = status,
            userid = userid,
            account = account,
            txnhash = txnhash,
            receiver = receiver,
            timestamp = timestamp,
            confirmData = confirmData,
            feeContribution = feeContribution,
            peerId = null
        )
    }

    /**
     * Writes all eighteen keys in the order of the options table. peerId is left out, so writing a
     * record and reading it back loses that value. Whether null properties are written or dropped
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: BpTransDetail?) {
        // A null top-level value is rejected here rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appid")
        stringAdapter.toJson(writer, value_.appid)
        writer.name("chain")
        stringAdapter.toJson(writer, value_.chain)
        writer.name("seqid")
        stringAdapter.toJson(writer, value_.seqid)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("amount")
        stringAdapter.toJson(writer, value_.amount)
        writer.name("opcode")
        stringAdapter.toJson(writer, value_.opcode)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.name("sender")
        stringAdapter.toJson(writer, value_.sender)
        writer.name("status")
        integerAdapter.toJson(writer, value_.status)
        writer.name("userid")
        stringAdapter.toJson(writer, value_.userid)
        writer.name("account")
        stringAdapter.toJson(writer, value_.account)
        writer.name("txnhash")
        stringAdapter.toJson(writer, value_.txnhash)
        writer.name("receiver")
        stringAdapter.toJson(writer, value_.receiver)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("confirm_data")
        confirmDataAdapter.toJson(writer, value_.confirmData)
        writer.name("fee_contribution")
        stringAdapter.toJson(writer, value_.feeContribution)
        writer.endObject()
    }

    /**
     * 35 is the exact length of the resulting text: 20 characters for the prefix, plus 1 for the
     * opening bracket, 13 for the type name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("BpTransDetail").append(')')
    }
}
