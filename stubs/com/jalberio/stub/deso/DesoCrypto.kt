// Stand-in for the native deso-lib core: account keys (BIP39 words via bitcoinj, Ed25519 via the JDK) and passcode hashes.
package com.jalberio.stub.deso

import com.google.common.io.BaseEncoding
import org.bitcoinj.crypto.MnemonicCode
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.NamedParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object DesoCrypto {
    private val random = SecureRandom()
    // X.509 header of an Ed25519 public key; the raw 32 key bytes follow it
    private val ED25519_X509_PREFIX = hexToBytes("302a300506032b6570032100")

    /** Robolectric puts Conscrypt first; Ed25519 with a seed needs the JDK's own provider. */
    private fun ec(): java.security.Provider? = java.security.Security.getProvider("SunEC")

    private fun keyPairGenerator() = ec()?.let { KeyPairGenerator.getInstance("Ed25519", it) } ?: KeyPairGenerator.getInstance("Ed25519")

    private fun keyFactory() = ec()?.let { KeyFactory.getInstance("Ed25519", it) } ?: KeyFactory.getInstance("Ed25519")

    private fun signature() = ec()?.let { Signature.getInstance("Ed25519", it) } ?: Signature.getInstance("Ed25519")

    fun randomBytes(n: Int): ByteArray = ByteArray(n).also { random.nextBytes(it) }

    // 192 bits: the 18 words the app shows and asks for
    fun newEntropy(): ByteArray = randomBytes(24)

    fun wordsOf(entropy: ByteArray): List<String> = MnemonicCode.INSTANCE.toMnemonic(entropy)

    /** Returns the entropy of a valid word list, or null when a word or the checksum is wrong. */
    fun entropyOf(words: List<String>): ByteArray? = try {
        MnemonicCode.INSTANCE.toEntropy(words)
    } catch (e: Exception) {
        null
    }

    fun splitWords(text: String): List<String> =
        text.trim().lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }

    fun wordList(): List<String> = MnemonicCode.INSTANCE.wordList

    /** The account key pair is derived from the BIP39 seed of the words, so the words restore it. */
    fun keyPairOf(entropy: ByteArray): KeyPair {
        val seed = MnemonicCode.toSeed(wordsOf(entropy), "").copyOf(32)
        val gen = keyPairGenerator()
        gen.initialize(NamedParameterSpec.ED25519, FixedRandom(seed))
        return gen.generateKeyPair()
    }

    fun rawPublicKey(pub: PublicKey): ByteArray {
        val enc = pub.encoded
        return enc.copyOfRange(enc.size - 32, enc.size)
    }

    /** The account id in the form the app reads (mentions, group actions): the key's SHA-256 in 52 base32 characters. */
    fun uidOf(pub: PublicKey): String = base32(sha256(rawPublicKey(pub)))

    /** A new id of a group or space, in the form of an account id. */
    fun newId(): String = base32(randomBytes(32))

    /** RFC 4648 base32 in lower case, without padding: 32 bytes give 52 characters. */
    fun base32(b: ByteArray): String = BaseEncoding.base32().lowerCase().omitPadding().encode(b)

    fun sign(keyPair: KeyPair, content: ByteArray): ByteArray {
        val s = signature()
        s.initSign(keyPair.private)
        s.update(content)
        return s.sign()
    }

    fun verify(rawPub: ByteArray, content: ByteArray, sig: ByteArray): Boolean = try {
        val pub = keyFactory()
            .generatePublic(X509EncodedKeySpec(ED25519_X509_PREFIX + rawPub))
        val s = signature()
        s.initVerify(pub)
        s.update(content)
        s.verify(sig)
    } catch (e: Exception) {
        false
    }

    fun hashPasscode(passcode: ByteArray, salt: ByteArray): ByteArray {
        val chars = String(passcode, Charsets.UTF_8).toCharArray()
        val spec = PBEKeySpec(chars, salt, 10000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)

    fun toHex(b: ByteArray): String {
        val sb = StringBuilder(b.size * 2)
        for (x in b) sb.append(String.format("%02x", x.toInt() and 0xff))
        return sb.toString()
    }

    fun hexToBytes(s: String): ByteArray {
        val t = s.removePrefix("0x")
        if (t.length % 2 != 0) return ByteArray(0)
        return ByteArray(t.length / 2) { i -> t.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
    }

    /** Hands the key generator the seed bytes instead of random ones. */
    private class FixedRandom(private val seed: ByteArray) : SecureRandom() {
        override fun nextBytes(bytes: ByteArray) {
            for (i in bytes.indices) bytes[i] = seed[i % seed.size]
        }
    }
}
