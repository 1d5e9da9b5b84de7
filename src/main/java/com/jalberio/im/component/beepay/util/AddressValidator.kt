package com.jalberio.im.component.beepay.util

import logging.Logger
import java.util.regex.Pattern
import org.bitcoinj.core.Bech32

/**
 * Addresses matching the first pattern get only the base58 check and are never tried against the
 * second pattern.
 */
object AddressValidator {
    fun isValid(address: String): Boolean {
        if (address.isEmpty()) return false
        // Legacy BTC P2PKH (1xxx), P2SH (3xxx)
        val legacy = Pattern.compile("^(bc1|1|3|m|n)[a-zA-HJ-NP-Z0-9]{25,39}$")
        if (legacy.matcher(address).matches()) {
            // 校验 base58
            return isValidBase58(address)
        }
        // bech32/taproot
        val bech32 = Pattern.compile("^(bc1p|tb)[a-zA-HJ-NP-Z0-9]{25,62}$")
        if (bech32.matcher(address).matches()) {
           return isValidBech32(address)
        }

        return false
    }

    fun isValidBase58(address: String) : Boolean {
        return if (address.length in 25..39) {
            // Valid as long as the decode/encode round trip does not throw
            runCatching {
                val decoded = Base58.decode(address)
                val encoded = Base58.encode(decoded)
                encoded == address
            }.onFailure {
                Logger.logException(it)
            }.isSuccess
        } else {
            false
        }
    }

    fun isValidBech32(address: String): Boolean {
        // Anything shorter than 62 characters is rejected here without reaching the decoder, even
        // though the bech32 pattern admits shorter input.
        if (address.length < 62) return false
       return try {
            Bech32.decode(address)
            true
        } catch (e: Throwable) {
           Logger.logException(e)
           false
        }
    }
}
