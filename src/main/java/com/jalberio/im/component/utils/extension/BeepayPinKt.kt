package com.jalberio.im.component.utils.extension

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.jalberio.im.component.beepay.pin.BpPinResetActivity
import logging.Logger
import unnamed.LoginRepository
import java.math.BigDecimal
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

fun clearPin() {
    // An empty string stands for "no PIN". loadPin, verifyPin and requirePinThen all check for
    // empty rather than for a missing key.
    putKv(LoginRepository.uid + "beepay_pin", "")
}

/**
 * Reads the stored PIN value from the default MMKV store.
 */
private fun readPin(key: String): String {
    val type = KvType.DEFAULT
    val mmkv = when (type) {
        KvType.DEFAULT -> defaultKv
        KvType.OPEN_GRAPH -> openGraphKv
    }
    val value = mmkv.getString(key, "") as String
    // Only the key is logged; the stored value is masked.
    Logger.verbose("kv cache getKV[$key, ***] type[$type]")
    return value
}

fun loadPin(): String {
    val stored = readPin(LoginRepository.uid + "beepay_pin")
    if (stored.isEmpty()) return ""

    // If no key is returned, a stored value still yields "" here.
    val keyCandidate = getExistingKey("beepay_pin")
    return if (keyCandidate != null) {
        decryptPin(stored, keyCandidate)
    } else ""
}

fun savePin(pin: String) {
    // The key is fetched first, so if getOrCreateKey throws, the old PIN is kept.
    val key = getOrCreateKey("beepay_pin")
    clearPin()
    val encrypted = encryptPin(pin, key)
    Logger.debug("crypt test get key[${LoginRepository.uid}beepay_pin], value[***]")
    putKv(LoginRepository.uid + "beepay_pin", encrypted)
}

/**
 * Check that a PIN is stored and navigate accordingly:
 * - If no PIN: open the reset activity for the given entry point
 * - If PIN exists: execute onSuccess
 */
fun requirePinThen(
    context: Context,
    from: BpPinResetActivity.Companion.From,
    category: BeepayCategory = BeepayCategory.BTC,
    address: String = "",
    amount: BigDecimal = BigDecimal.ZERO,
    onSuccess: () -> Unit
) {
    val beepayPin = LoginRepository.uid + "beepay_pin"
    val storedPin: String = readPin(beepayPin)
    Logger.debug("crypt test get key[${LoginRepository.uid}beepay_pin], value[***]")
    if (storedPin.isEmpty()) {
        when (from) {
            BpPinResetActivity.Companion.From.CHAT -> BpPinResetActivity.startFromChat(context)
            BpPinResetActivity.Companion.From.MY_TAB -> BpPinResetActivity.startFromMyTab(context)
            // WALLET opens nothing, and onSuccess is still skipped.
            BpPinResetActivity.Companion.From.WALLET -> Unit// stay in wallet flow
            BpPinResetActivity.Companion.From.QR_SCAN -> BpPinResetActivity.startFromQrScan(context, category, address, amount)
        }
        return
    }
    onSuccess()
}

/**
 * Get existing key without generating new one
 */
fun getExistingKey(alias: String): SecretKey? {
    // AndroidKeyStore must be loaded with null before it can be queried.
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    return if (keyStore.aliases().hasMoreElements()) {
        val entry = keyStore.getEntry(alias, KeyStore.PasswordProtection(null)) as? KeyStore.SecretKeyEntry
        entry?.secretKey
    } else null
}

/**
 * Get or create key for encryption
 */
fun getOrCreateKey(alias: String): SecretKey {
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    return if (keyStore.containsAlias(alias)) {
        // AndroidKeyStore keys take no password, so an empty array is passed.
        keyStore.getKey(alias, CharArray(0)) as SecretKey
    } else {
        val generator = createKeyGenerator(alias)
        generator.generateKey()
    }
}

/**
 * This reads the earlier layout, which carries no IV. Init errors are only logged, so doFinal on
 * the returned cipher then throws IllegalStateException.
 */
fun createCipher(mode: Int, key: SecretKey): Cipher {
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    try {
        val ivBytes = ByteArray(12) { 100 }
        cipher.init(mode, key, GCMParameterSpec(104, ivBytes))
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.error(e)
    }
    return cipher
}

/**
 * A stored value is a 12-byte IV followed by the ciphertext and tag. With the 13-byte tag, a
 * 4-digit PIN gives 12 + 4 + 13 = 29 bytes, which is 40 Base64 characters.
 */
private const val PIN_GCM_IV_LENGTH = 12

private fun createGcmCipher(mode: Int, key: SecretKey, iv: ByteArray): Cipher {
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(mode, key, GCMParameterSpec(104, iv))
    return cipher
}

/**
 * Decrypts a stored value laid out as IV followed by ciphertext; values written
 * in the earlier layout without a leading IV are still read.
 */
private fun decryptStoredPin(decoded: ByteArray, key: SecretKey): ByteArray {
    // A value of 12 bytes or fewer cannot hold an IV, so it goes straight to the earlier layout.
    // Only a tag mismatch falls through; other exceptions reach decryptPin.
    if (decoded.size > PIN_GCM_IV_LENGTH) {
        try {
            val iv = decoded.copyOfRange(0, PIN_GCM_IV_LENGTH)
            val cipher = createGcmCipher(Cipher.DECRYPT_MODE, key, iv)
            return cipher.doFinal(decoded, PIN_GCM_IV_LENGTH, decoded.size - PIN_GCM_IV_LENGTH)
        } catch (e: AEADBadTagException) {
            // earlier layout, handled below
        }
    }
    return createCipher(Cipher.DECRYPT_MODE, key).doFinal(decoded)
}

fun decryptPin(encryptedText: String, key: SecretKey): String {
    return try {
        val decoded = Base64.decode(encryptedText.toByteArray(), Base64.DEFAULT)
        val decrypted = decryptStoredPin(decoded, key)
        decrypted.toString(Charsets.UTF_8)
    } catch (e: Throwable) {
        // A value too short to hold the 13-byte GCM tag is the plain Base64 that encryptPin writes
        // when encryption fails; any other value that does not decrypt holds no readable PIN.
        Logger.error("crypt test" + e)
        encryptedText.base64DecodeBytes().takeIf { it.size < 104 / 8 }?.bytesToString() ?: ""
    }
}

fun encryptPin(pin: String, key: SecretKey): String {
    return try {
        // A fresh random IV is drawn on each save and prepended, so decryption can recover it.
        val iv = ByteArray(PIN_GCM_IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = createGcmCipher(Cipher.ENCRYPT_MODE, key, iv)
        val encrypted = cipher.doFinal(pin.toByteArray(Charsets.UTF_8))
        Base64.encodeToString(iv + encrypted, Base64.DEFAULT)
    } catch (e: Throwable) {
        Logger.error("crypt test" + e)
        Base64.encodeToString(pin.stringToUtf8Bytes(), Base64.DEFAULT)
    }
}

fun createKeyGenerator(alias: String): KeyGenerator {
    val keyGenerator =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    val spec = KeyGenParameterSpec.Builder(
        alias,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    )
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setUserAuthenticationRequired(false) //此参数为true 加解密调用需要密码，然后才调用这个方法。
        .setRandomizedEncryptionRequired(false)
        .build()

    keyGenerator.init(spec)
    return keyGenerator
}

fun verifyPin(input: String): Boolean {
    val beepayPin = LoginRepository.uid + "beepay_pin"
    val storedPin: String = readPin(beepayPin)
    if (storedPin.isEmpty()) return false
    // If the key was just created here, decryption fails and the Base64 fallback result is
    // compared instead.
    return (decryptPin(storedPin, getOrCreateKey("beepay_pin")) == input)
}

fun verifyPinThen(context: Context, from: BpPinResetActivity.Companion.From, onSuccess: () -> Unit) =
    requirePinThen(context, from, onSuccess = onSuccess)

/** A PIN is stored and its key is here to read it. */
fun isPinReady(): Boolean = loadPin().isNotEmpty()
