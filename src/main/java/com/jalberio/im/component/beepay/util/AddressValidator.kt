package com.jalberio.im.component.beepay.util

import logging.Logger
import java.security.MessageDigest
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
        val legacy = Pattern.compile("^(1|3|m|n)[a-zA-HJ-NP-Z0-9]{25,39}$")
        if (legacy.matcher(address).matches()) {
            // 校验 base58
            return isValidBase58(address)
        }
        // bech32/taproot
        val bech32 = Pattern.compile("^(bc1|tb)[a-zA-HJ-NP-Z0-9]{25,62}$")
        if (bech32.matcher(address).matches()) {
           return isValidBech32(address)
        }

        return false
    }

    fun isValidBase58(address: String) : Boolean {
        return if (address.length in 25..39) {
            // Valid when the decode/encode round trip matches and the checksum holds
            runCatching {
                val decoded = Base58.decode(address)
                val encoded = Base58.encode(decoded)
                encoded == address && hasValidChecksum(decoded)
            }.onFailure {
                Logger.logException(it)
            }.getOrDefault(false)
        } else {
            false
        }
    }

    private fun hasValidChecksum(decoded: ByteArray): Boolean {
        if (decoded.size < 5) return false
        val payload = decoded.copyOfRange(0, decoded.size - 4)
        val sha = MessageDigest.getInstance("SHA-256")
        val hash = sha.digest(sha.digest(payload))
        return hash.copyOfRange(0, 4).contentEquals(decoded.copyOfRange(decoded.size - 4, decoded.size))
    }

    fun isValidBech32(address: String): Boolean {
        // Empty input is rejected here without reaching the decoder; the decoder checks the
        // length of anything the bech32 pattern admits.
        if (address.isEmpty()) return false
       return try {
            Bech32.decode(address)
            true
        } catch (e: Throwable) {
           Logger.logException(e)
           false
        }
    }
}
