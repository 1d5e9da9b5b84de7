/*
 * Converts BpBalance to and from a JSON object with eight string keys. fromJson reads the object
 * once, keeping each known key in a local and clearing that key's bit in a mask. If every key was
 * seen, it calls the ordinary constructor. Otherwise it calls the Kotlin default-arguments
 * constructor through reflection, so absent keys take the class defaults. toJson writes all eight
 * keys in a fixed order.
 */
package com.jalberio.wallet.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class BpBalanceJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BpBalance>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * must keep this order; fee_contribution is index 5 and fills feeContribution.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("balance", "withdraw",
        "deposit", "incoming", "spend", "fee_contribution", "chain", "token")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "balance")

    /**
     * Looked up on the first fromJson call that misses a key; volatile so other threads see the
     * stored value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<BpBalance>? = null

    override fun fromJson(reader: JsonReader): BpBalance {
        var balance: String? = null
        var withdraw: String? = null
        var deposit: String? = null
        var incoming: String? = null
        var spend: String? = null
        var feeContribution: String? = null
        var chain: String? = null
        var token: String? = null
        // Starts with every bit set; bit n is cleared when the name at options index n is read, so
        // any bit still set marks a property needing its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name that appears twice is read twice and the later value wins.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    balance = this.stringAdapter.fromJson(reader)
                    // The bit is cleared whenever the key appears, whatever its value, so a
                    // present key never falls back to its default.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    withdraw = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    deposit = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    incoming = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    spend = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    feeContribution = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    chain = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    token = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // All eight properties were present, so no defaults are needed.
        if (mask0 == 0xffffff00.toInt()) {
            return BpBalance(
                balance = balance,
                withdraw = withdraw,
                deposit = deposit,
                incoming = incoming,
                spend = spend,
                feeContribution = feeContribution,
                chain = chain,
                token = token,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorCache
            val constructor: Constructor<BpBalance>
            if (localConstructor == null) {
                // Parameter list of the default-arguments constructor: the eight values, an int
                // whose set bits pick defaults, then the DefaultConstructorMarker slot.
                constructor = BpBalance::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            } else {
                constructor = localConstructor
            }
            // The trailing null fills the marker slot.
            return constructor.newInstance(balance, withdraw, deposit, incoming, spend,
                feeContribution, chain, token, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BpBalance?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null; the writer's serializeNulls setting
        // decides whether such nulls are emitted.
        writer.name("balance")
        this.stringAdapter.toJson(writer, value_.balance)
        writer.name("withdraw")
        this.stringAdapter.toJson(writer, value_.withdraw)
        writer.name("deposit")
        this.stringAdapter.toJson(writer, value_.deposit)
        writer.name("incoming")
        this.stringAdapter.toJson(writer, value_.incoming)
        writer.name("spend")
        this.stringAdapter.toJson(writer, value_.spend)
        writer.name("fee_contribution")
        this.stringAdapter.toJson(writer, value_.feeContribution)
        writer.name("chain")
        this.stringAdapter.toJson(writer, value_.chain)
        writer.name("token")
        this.stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    /**
     * Capacity 31 is the exact length of the text built here.
     */
    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(")
        append("BpBalance")
        append(')')
    }
}
