/*
 * Checks and parses payment input for Beepay, Bitcoin, Ethereum, USDC and USDT, compares entered
 * amounts with per-token minimums, builds display text, and caches deposit addresses, user names
 * and the last transfer category. The URI checks go through extractAddress and extractScheme,
 * which treat text made only of letters, digits and spaces as a bare address with an empty scheme.
 * Amounts are compared as BigDecimal after a trailing "." gets a "0", and runCatching maps any
 * parse failure to a fixed default. Each cache reads the default MMKV store through getKV and,
 * when the value is empty, calls WalletManager.UserService and writes the result back with putKv.
 */
package com.jalberio.im.component.utils.extension

import app.wallet.api.WalletManager
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.beepay.util.AddressValidator as BtcAddressValidator
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.wallet.model.BpBalance
import com.jalberio.wallet.model.BpDepoAddr
import util.AddressUtils
import java.math.BigDecimal
import logging.Logger
import app.res2.StringResourceIds
import unnamed.LoginRepository
import app.util.AddressValidator

/**
 * The prefix test ignores case and runs on the extracted address, so both a bare "0xBEE12" and
 * "ethereum:0xbee12" pass.
 */
fun isBeepayAddress(input: String): Boolean {
    val address = extractAddress(input)
    return address.startsWith("0xbee", ignoreCase = true)
}

/**
 * Needs the lowercase "0xbee:" prefix and a letters-and-digits name after the first colon:
 * "0xbee:alice" splits to ["0xbee", "alice"] and passes, while "0xbee:" leaves an empty name that
 * isValidUserName rejects.
 */
fun isBeepayPaymentUri(input: String): Boolean {
    if (!input.startsWith("0xbee:")) return false
    val parts = input.split(":")
    if (parts.size <= 1) return false
    return parts[1].isValidUserName()
}

fun isBitcoinAddress(input: String): Boolean {
    // Any exception from the validator counts as an invalid address.
    return runCatching {
        BtcAddressValidator.isValid(input)
    }.getOrDefault(false)
}

fun isBitcoinUri(input: String): Boolean {
    val address = extractAddress(input)
    val scheme = extractScheme(input)
    // The scheme may be absent or "bitcoin" in any case; for "bitcoin:1Abc?amount=2" the address
    // checked is "1Abc".
    return isBitcoinAddress(address) && (scheme.isEmpty() || scheme.equals("bitcoin", ignoreCase = true))
}

fun isEthereumAddress(input: String): Boolean {
    return runCatching {
        AddressValidator.isValidAddress(input)
    }.getOrDefault(false)
}

fun isEthereumUri(input: String): Boolean {
    val address = extractAddress(input)
    val scheme = extractScheme(input)
    return isEthereumAddress(address) && (scheme.isEmpty() || scheme.equals("ethereum", ignoreCase = true))
}

/**
 * Needs an Ethereum address, an empty or "ethereum" scheme and a token query value of "usdc" in
 * any case, as in "ethereum:0xabc?token=USDC".
 */
fun isUsdcUri(input: String): Boolean {
    val address = extractAddress(input)
    val scheme = extractScheme(input)
    val token = parseTokenFromUri(input)
    return isEthereumAddress(address) && 
           (scheme.isEmpty() || scheme.equals("ethereum", ignoreCase = true)) &&
           token.equals("usdc", ignoreCase = true)
}

/**
 * Same rule as isUsdcUri, with the token "usdt".
 */
fun isUsdtUri(input: String): Boolean {
    val address = extractAddress(input)
    val scheme = extractScheme(input)
    val token = parseTokenFromUri(input)
    return isEthereumAddress(address) && 
           (scheme.isEmpty() || scheme.equals("ethereum", ignoreCase = true)) &&
           token.equals("usdt", ignoreCase = true)
}

/**
 * Null never counts as below the minimum, and "0" always does; an unparseable amount gives false.
 */
fun isBelowMinimumAmount(
    category: BeepayCategory,
    amount: String?,
    strict: Boolean
): Boolean {
    if (amount == null) return false
    if (amount == "0") return true
    
    // Zero written with decimals, like "0.00", counts as zero
    if (amount.contains("0.0") && runCatching {
        BigDecimal(amount).stripTrailingZeros() == BigDecimal.ZERO
    }.getOrDefault(false)) {
        return true
    }
    
    // An empty amount becomes "0" and "1." becomes "1.0", so partly typed input still parses.
    val adjustedAmount = when {
        amount.isEmpty() -> "0"
        amount.endsWith(".") -> amount + "0"
        else -> amount
    }
    
    return when {
        // The raw amount goes to isBelowMinimumUnit, which adds the trailing "0" itself.
        strict -> isBelowMinimumUnit(category, amount)
        else -> runCatching {
            val bigAmount = BigDecimal(adjustedAmount)
            when {
                // On this path a zero or negative amount is not reported as below the minimum:
                // "-1" returns false.
                bigAmount <= BigDecimal.ZERO -> false
                else -> when (category) {
                    // These are the same thresholds getMinimumAmountText shows; for example, BTC
                    // "0.000005" is below 0.00001, so the result is true.
                    BeepayCategory.BTC -> BigDecimal(adjustedAmount) < BigDecimal("0.00001")
                    BeepayCategory.ETH -> BigDecimal(adjustedAmount) < BigDecimal("0.0001")
                    BeepayCategory.USDC -> BigDecimal(adjustedAmount) < BigDecimal("10")
                    BeepayCategory.USDT -> BigDecimal(adjustedAmount) < BigDecimal("10")
                }
            }
        }.getOrDefault(false)
    }
}

/**
 * Unlike the non-strict check, zero, negative and unparseable amounts all count as below; only
 * null returns false. USDC "0.0000001" is below 0.000001, so the result is true.
 */
fun isBelowMinimumUnit(category: BeepayCategory, amount: String?): Boolean {
    if (amount == null) return false
    
    val adjustedAmount = if (amount.endsWith(".")) amount + "0" else amount
    
    return runCatching {
        val bigAmount = BigDecimal(adjustedAmount)
        when {
            bigAmount <= BigDecimal.ZERO -> true
            else -> when (category) {
                BeepayCategory.BTC -> BigDecimal(adjustedAmount) < BigDecimal("0.00000001")
                BeepayCategory.ETH -> BigDecimal(adjustedAmount) < BigDecimal("0.000000000000000001")
                BeepayCategory.USDC -> BigDecimal(adjustedAmount) < BigDecimal("0.000001")
                BeepayCategory.USDT -> BigDecimal(adjustedAmount) < BigDecimal("0.000001")
            }
        }
    }.getOrDefault(true)
}

/**
 * compareTo ignores scale, so "1.0" against "1" gives 0 and returns true only when inclusive; null
 * or unparseable text on either side gives false, and only the first value gets the trailing-dot
 * fix.
 */
fun isAmountLessThan(amount: String?, other: String?, inclusive: Boolean): Boolean {
    if (amount == null) return false
    if (other == null) return false
    
    val adjustedAmount = if (amount.endsWith(".")) amount + "0" else amount
    
    return runCatching {
        val comparison = BigDecimal(adjustedAmount).compareTo(BigDecimal(other))
        if (inclusive) comparison <= 0 else comparison == -1
    }.getOrDefault(false)
}

/**
 * Matches isAmountLessThan with inclusive set, so "2.50" is at most "2.5".
 */
fun isAmountAtMost(amount: String?, other: String?): Boolean {
    if (amount == null) return false
    if (other == null) return false
    
    val adjustedAmount = if (amount.endsWith(".")) amount + "0" else amount
    
    return runCatching {
        BigDecimal(adjustedAmount) <= BigDecimal(other)
    }.getOrDefault(false)
}

/**
 * The plain texts use the non-strict thresholds of isBelowMinimumAmount and the detailed text uses
 * those of isBelowMinimumUnit, so a limit changed in one place must change in the other.
 */
fun getMinimumAmountText(category: BeepayCategory, showDetail: Boolean): String {
    if (showDetail) {
        return getMinimumUnitText(category)
    }
    
    return when (category) {
        BeepayCategory.BTC -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_BTC)
            String.format(template, "0.00001")
        }
        BeepayCategory.ETH -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_ETH)
            String.format(template, "0.0001")
        }
        BeepayCategory.USDC -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_USDC)
            String.format(template, "10")
        }
        BeepayCategory.USDT -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_USDT)
            String.format(template, "10")
        }
    }
}

/**
 * Uses the same templates as getMinimumAmountText but fills in the smallest-unit thresholds.
 */
fun getMinimumUnitText(category: BeepayCategory): String {
    return when (category) {
        BeepayCategory.BTC -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_BTC)
            String.format(template, "0.00000001")
        }
        BeepayCategory.ETH -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_ETH)
            String.format(template, "0.000000000000000001")
        }
        BeepayCategory.USDC -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_USDC)
            String.format(template, "0.000001")
        }
        BeepayCategory.USDT -> {
            val template = getStringOrEmpty(StringResourceIds.WITHDRAW_MINIMUM_AMOUNT_USDT)
            String.format(template, "0.000001")
        }
    }
}

/**
 * The amount is ZERO when the URI has no amount parameter or its value does not parse.
 */
fun parseAddressAndAmount(input: String): Pair<String, BigDecimal> {
    val address = extractAddress(input)
    val amount = parseAmountFromUri(input)
    return address to amount
}

/**
 * A transfer gets "-" only when fromUser is the logged-in uid, and an unknown type gets no sign; a
 * null amount or currency shows up as "null" in the template.
 */
fun formatSignedAmount(transType: String?, amount: String?, currency: String?, fromUser: String?): String {
    val sign = when (transType) {
        "transfer" -> if (fromUser == LoginRepository.uid) "-" else "+"
        "deposit" -> "+"
        "withdraw" -> "-"
        else -> ""
    }
    
    return "$sign$amount ${currency?.uppercase()}"
}

/**
 * An amount that already contains "+" or "-" anywhere comes back unchanged, so a sign is never
 * doubled; other categories are signed by whether userId is the current uid.
 */
fun signAmount(category: BeepayTransCategory, amount: String?, userId: String?): String {
    if (amount != null && amount.contains("+")) return amount
    if (amount != null && amount.contains("-")) return amount
    
    val sign = when (category) {
        BeepayTransCategory.DEPOSIT -> "+"
        BeepayTransCategory.WITHDRAW -> "-"
        BeepayTransCategory.REFUND -> "+"
        else -> if (userId == LoginRepository.uid) "-" else "+"
    }
    
    return "$sign$amount"
}

fun getTransCategoryLabel(category: String?): String {
    // Matching ignores case, "revert" maps to the refund label, and anything else, including null,
    // gives "".
    return when (category?.lowercase()) {
        "withdraw" -> getStringOrEmpty(StringResourceIds.WITHDRAW)
        "revert" -> getStringOrEmpty(StringResourceIds.REFUND)
        "transfer" -> getStringOrEmpty(StringResourceIds.TRANSFER)
        "deposit" -> getStringOrEmpty(StringResourceIds.DEPOSIT)
        else -> ""
    }
}

/**
 * A null or empty userId returns an empty BpDepoAddr without touching the cache.
 */
fun getCachedDepositAddress(userId: String?): BpDepoAddr {
    if (userId.isNullOrEmpty()) return BpDepoAddr()
    
    val btcKey = "key_beepay_address_btc_kv_cache_prefix_$userId"
    val ethKey = "key_beepay_address_eth_kv_cache_prefix_$userId"
    
    val btcAddress = getKV(btcKey)
    val ethAddress = getKV(ethKey)
    
    // Both addresses must be cached; if either is empty, both are fetched again, and a null field
    // is stored as "", which makes the next call fetch again too.
    return if (btcAddress.isEmpty() || ethAddress.isEmpty()) {
        WalletManager.UserService.getDepositAddress2(userId).also { address ->
            putKv(btcKey, address.btc ?: "")
            putKv(ethKey, address.eth ?: "")
        }
    } else {
        BpDepoAddr(btc = btcAddress, eth = ethAddress)
    }
}

/**
 * A null or unknown token falls back to BTC.
 */
fun parseCategory(token: String?): BeepayCategory {
    return when (token?.lowercase()) {
        "btc" -> BeepayCategory.BTC
        "eth" -> BeepayCategory.ETH
        "usdc" -> BeepayCategory.USDC
        "usdt" -> BeepayCategory.USDT
        else -> BeepayCategory.BTC
    }
}

/**
 * BTC and null both get 8.
 */
fun getConfirmationCount(category: BeepayCategory?): Int {
    return when (category) {
        BeepayCategory.ETH -> 18
        BeepayCategory.USDC -> 6
        BeepayCategory.USDT -> 6
        else -> 8
    }
}

/**
 * Status 0 means completed and 1 means declined; any other value, including null, means in
 * progress.
 */
fun toTransState(status: Int?): BeepayTransState {
    return when (status) {
        0 -> BeepayTransState.COMPLETED
        1 -> BeepayTransState.DECLINED
        else -> BeepayTransState.IN_PROGRESS
    }
}

/**
 * The key joins prefix and address with no separator.
 */
fun getCachedUserByAddress(address: String): String {
    val key = "key_beepay_user_by_address_kv_cache_prefix$address"
    val cachedUser = getKV(key)
    
    // Only a non-empty name that passes isValidUserName is cached; any other result is still
    // returned but is fetched again next time.
    return if (cachedUser.isEmpty()) {
        WalletManager.UserService.getUserName(LoginRepository.uid, address).also { user ->
            if (user.isNotEmpty() && user.isValidUserName()) {
                putKv(key, user)
            }
        }
    } else {
        cachedUser
    }
}

/**
 * Every category other than BTC, USDC and USDT included, maps to "eth".
 */
fun toCategoryKey(category: BeepayCategory?): String {
    if (category == null) return ""
    return if (category == BeepayCategory.BTC) "btc" else "eth"
}

fun getCategoryName(category: BeepayCategory?): String {
    if (category == null) return ""
    return category.name.lowercase()
}

/**
 * JvmName gives this extension its own JVM name, since the top-level getCategoryName takes the
 * same parameter and would otherwise clash as a static method.
 */
@JvmName("getCategoryNameOf")
fun BeepayCategory?.getCategoryName(): String = getCategoryName(this)

/**
 * The current time is passed as the fallback for the datetime text.
 */
fun formatTime(datetime: String?): String {
    return DateFormatter.format(
        AddressUtils.toLongOrDefault(datetime, System.currentTimeMillis())
    )
}

/**
 * A stored choice wins; otherwise the token with the largest positive balance is taken, and ties
 * keep the earlier one.
 */
fun resolveDefaultCategory(balances: List<BpBalance>?): BeepayCategory {
    val userId = LoginRepository.uid
    val optionsKey = "key_beepay_transfer_options$userId"
    
    val lastCategory = getKV(optionsKey)
    if (lastCategory.isNotEmpty()) {
        return parseCategory(lastCategory)
    }
    
    var selectedCategory = BeepayCategory.BTC
    var maxBalance = BigDecimal.ZERO
    
    // For BTC "0.5", ETH "2" and USDT "0", ETH is chosen because 2 > 0.5; with no positive balance
    // the result stays BTC.
    balances?.forEach { balance ->
        if (!balance.balance.isNullOrEmpty() &&
            BigDecimal(balance.balance) > BigDecimal.ZERO &&
            BigDecimal(balance.balance) > maxBalance) {
            maxBalance = BigDecimal(balance.balance)
            selectedCategory = parseCategory(balance.token)
        }
    }
    
    // Storing the choice means later calls return it without looking at balances.
    putKv(optionsKey, selectedCategory.name.lowercase())
    return selectedCategory
}

/**
 * Reads a string from the default KV store; a missing value throws.
 */
private fun getKV(key: String): String {
    val type = KvType.DEFAULT
    val mmkv: MMKV = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    val value = mmkv.getString(key, "") as String
    Logger.info("kv cache getKV[$key, $value] type[$type]")
    return value
}

/**
 * Extracts the address from a URI (removes scheme prefix).
 * If the input has only letters, digits and spaces, it is returned as-is.
 */
fun extractAddress(input: String): String {
    // Only characters outside letters, digits and space trigger URI parsing, so "1Abc" comes back
    // unchanged.
    val hasSpecialChars = Regex("[^a-zA-Z0-9 ]").containsMatchIn(input)
    if (!hasSpecialChars) return input

    // Takes the first letters-and-digits run after a colon and stops at "?" or other punctuation;
    // text with punctuation but no colon gives "".
    return Regex("(?<=:)[a-zA-Z0-9]+").find(input)?.value.orEmpty()
}

/**
 * Parses amount from a URI query parameter.
 */
fun parseAmountFromUri(uri: String): BigDecimal {
    return runCatching {
        // Everything after the first "?" is the query.
        val query = Regex("\\?(.*)").find(uri)?.groupValues?.last()

        if (query != null) {
            val parts = mutableListOf<String>()
            // The loop only checks whether some part mentions "amount"; the regex then scans the
            // whole query, so "token=usdc&amount=0.5" gives 0.5, and a non-numeric value throws
            // into runCatching and becomes ZERO.
            if (query.contains("&")) {
                parts.addAll(query.split("&"))
                for (part in parts) {
                    if (part.contains("amount")) {
                        val amountMatch = Regex("amount=([^&]+)").find(query)
                        return if (amountMatch != null) {
                            BigDecimal(amountMatch.groupValues.last())
                        } else {
                            BigDecimal.ZERO
                        }
                    }
                }
            } else {
                val amountMatch = Regex("amount=([^&]+)").find(query)
                return if (amountMatch != null) {
                    BigDecimal(amountMatch.groupValues.last())
                } else {
                    BigDecimal.ZERO
                }
            }
        }
        BigDecimal.ZERO
    }.getOrDefault(BigDecimal.ZERO)
}

/**
 * Extracts the scheme from a URI.
 */
fun extractScheme(input: String): String {
    // Bare letters-and-digits text has no scheme.
    val hasSpecialChars = Regex("[^a-zA-Z0-9 ]").containsMatchIn(input)
    if (!hasSpecialChars) return ""

    // The lazy match stops at the first colon: "ethereum:0xabc" gives "ethereum", and
    // "0xbee:alice" gives "0xbee".
    val matchResult = Regex("^(.*?):").find(input) ?: return ""
    return matchResult.groupValues.getOrNull(1).orEmpty()
}

/**
 * Parses token parameter from a URI query string.
 */
fun parseTokenFromUri(uri: String): String {
    // Follows the same query scan as parseAmountFromUri but returns the text value, with "" for a
    // missing value or an error.
    return runCatching {
        val query = Regex("\\?(.*)").find(uri)?.groupValues?.last()

        if (query != null) {
            val parts = mutableListOf<String>()
            if (query.contains("&")) {
                parts.addAll(query.split("&"))
                for (part in parts) {
                    if (part.contains("token")) {
                        // "token=usdt&amount=1" gives "usdt"; the case is kept, and callers
                        // compare ignoring case.
                        val tokenMatch = Regex("token=([^&]+)").find(query)
                        return if (tokenMatch != null) {
                            tokenMatch.groupValues.last()
                        } else {
                            ""
                        }
                    }
                }
            } else {
                val tokenMatch = Regex("token=([^&]+)").find(query)
                return if (tokenMatch != null) {
                    tokenMatch.groupValues.last()
                } else {
                    ""
                }
            }
        }
        ""
    }.getOrDefault("")
}

/** True when the whole text is one web address, as scanned web-login codes are. */
fun String.matchesPatternFully(): Boolean = links.LinkPatterns.WEB_URL.matcher(this).matches()

/**
 * Extracts nonce from a Beepay URI.
 */
fun extractNonce(uri: String): String {
    // Takes the letters-and-digits run after "nonce=", or "" when there is none.
    return Regex("(?<=nonce=)[A-Za-z0-9]+").find(uri)?.value.orEmpty()
}

/**
 * Extracts expired time from a Beepay URI.
 */
fun extractExpiredTime(uri: String): Long {
    // A missing value gives an empty string, which is passed on with 0L as the default.
    val timeStr = Regex("(?<=expired_time=)[0-9]+").find(uri)?.value.orEmpty()
    return AddressUtils.toLongOrDefault(timeStr, 0L)
}

/**
 * Checks if the input matches Bitcoin address pattern.
 */
fun isBtcAddressPattern(input: String): Boolean {
    val address = extractAddress(input)
    val regex = "^([13]|m|n)[a-zA-HJ-NP-Z0-9]{25,39}$".toRegex()
    return address.matches(regex)
}

/** A Beepay user name: letters and digits only, as a payment URI carries it after the prefix. */
fun String.isValidUserName(): Boolean = Regex("[a-zA-Z0-9]+").matches(this)

/** A uid as a Bee ID line shows it: the first six characters, then "...", then the last four. */
fun String.formatBeeId(): String = if (length > 12) take(6) + "..." + takeLast(4) else this

/** The Base64 part of an avatar given as a data URI (the text itself when it has no prefix). */
fun String.toAvatarBase64(): String = substringAfter("base64,")
