/*
 * Validates Ethereum hex addresses. isValidAddress first requires 40 hex digits with an optional
 * 0x prefix and accepts all-lowercase or all-uppercase forms outright. Mixed-case input goes to
 * isValidChecksum, which checks each letter's case against the Keccak-256 hash of the lowercased
 * address.
 */
package app.util

import java.util.Locale
import java.util.regex.Pattern
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.util.encoders.Hex

/**
 * Ethereum 地址校验工具类
 * 支持Ethereum地址的三种校验模式：
 *
 * 1. anyCasePattern - 接受大写、小写或混合大小写的地址
 * 2. lowerCasePattern - 仅接受全小写的地址
 * 3. upperCasePattern - 仅接受全大写的地址
 *
 * 对于非全大写/小写的地址，会额外进行EIP-55建议的校验
 */
object AddressValidator {

    // 预编译的正则表达式
    val anyCasePattern: Pattern = Pattern.compile("(?i)^(0x)?[0-9a-f]{40}$")
    val lowerCasePattern: Pattern = Pattern.compile("^(0x)?[0-9a-f]{40}$")
    val upperCasePattern: Pattern = Pattern.compile("^(0x)?[0-9A-F]{40}$")

    /**
     * 验证以太坊地址格式
     * @param address 需要验证的以太坊地址
     * @return 是否有效地址
     */
    fun isValidAddress(address: String): Boolean {
        if (address.isEmpty() || !anyCasePattern.matcher(address).find()) {
            return false
        }

        // 对于全大写/小写的地址直接通过，对于混合大小写需要额外校验
        return lowerCasePattern.matcher(address).find() ||
                upperCasePattern.matcher(address).find() ||
                isValidChecksum(address)
    }

    /**
     * 计算Keccak256哈希值
     * @param input 需要哈希的输入字节数组
     * @return 256位哈希结果
     */
    fun keccak256(input: ByteArray): ByteArray {
        with(KeccakDigest(256)) {
            update(input, 0, input.size)
            val output = ByteArray(32)
            doFinal(output, 0)
            return output
        }
    }

    /**
     * 验证EIP-55建议的大小写校验码
     * @param address 需要验证的地址
     * @return 是否匹配校验码
     */
    fun isValidChecksum(address: String): Boolean {
        // The prefix is removed, and the hash is taken over the ASCII text of the lowercase hex
        // digits, not over decoded bytes. This gives 64 hex characters, of which the first 40 line
        // up with the address.
        val strippedAddress = address.replace("0x", "", ignoreCase = true)
        val addressHash = with(strippedAddress.lowercase(Locale.ROOT)) {
            Hex.toHexString(keccak256(toByteArray()))
        }

        // 逐个校验字母字符的大小写
        for (i in 0 until 40) {
            val char = strippedAddress[i]
            if (!char.isLetter()) continue

            // Each letter's hash nibble decides its case: for nibble 'a' (10) the letter must be
            // uppercase, and for '3' it must be lowercase. Any mismatch rejects the address.
            val hashByte = addressHash[i].toString().toInt(16)
            val shouldBeUpper = strippedAddress[i].isUpperCase() && hashByte <= 7
            val shouldBeLower = strippedAddress[i].isLowerCase() && hashByte > 7

            if (shouldBeUpper || shouldBeLower) {
                return false
            }
        }
        return true
    }
}
