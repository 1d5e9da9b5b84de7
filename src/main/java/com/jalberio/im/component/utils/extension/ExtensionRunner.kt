/*
 * Gathers process-wide helpers in one object: platform version checks, build and signing checks, a
 * biometric prompt flow, a network gate, time and locale lookups, and wrappers that run a block
 * now, post it to the main thread or hand it to a background pool. Signing checks hash the app's
 * certificates in getAppSignatureHashes, turn each digest into hex with toHex and look for a fixed
 * hex string in that list. The biometric flow keeps one prompt and a failure count in the object's
 * fields, so showBiometricPrompt resets both before it builds a new prompt, and
 * cancelBiometricPrompt clears the prompt. Many members are aliases that forward to another
 * member, so a change to the base member reaches every alias.
 */
package com.jalberio.im.component.utils.extension

import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import logging.Logger
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.WmAlertDialog
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.core.BaseActivity
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import unnamed.LoginRepository
import app.res2.StringResourceIds
import Peers.AppConstants

object ExtensionRunner {

    /**
     * The prompt shown last, kept so cancelBiometricPrompt can stop it; null before the first
     * prompt and after a cancel.
     */
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Failed matches in the current prompt: set to 0 when a prompt starts and on success, and
     * raised by one for each failed match. It lives in the object, so one count is shared across
     * the process.
     */
    private var failedCount: Int = 0

    fun canUseBiometric(): Boolean {
        // isBiometricDisabled always returns false, so this follows the developer mode flag and
        // runIfBiometricEnabled runs its callback only when that flag is set.
        return !isBiometricDisabled() && LoginRepository.developerMod
    }

    /**
     * True when any certificate hash of this package equals the constant. toHex gives uppercase
     * hex with no separators, so the constant must be in exactly that form; an empty list from a
     * failed lookup gives false.
     */
    fun isReleaseSigned(): Boolean =
        getAppSignatureHashes().contains("34CA1E7A057F19FDF639CAD5743EE536BDA19A8F")

    fun isAlwaysAllowed(): Boolean = true

    fun isDebugSigned(): Boolean =
        getAppSignatureHashes().contains("8BD88DD8BC55F122BD96292CDC416F49DBDFAB19")

    /**
     * Returns true only when the sender is AppConstants.selfSender and the device field of the
     * file payload equals LoginRepository.deviceId. The multi-file payload dataFileMlt is
     * preferred, and dataFile is used when it is null. A null sender, another sender, or a missing
     * content or payload all give false.
     */
    fun isOwnDeviceMessage(msg: Message): Boolean {
        val fromPub = msg.sender
        if (fromPub == null || fromPub != AppConstants.selfSender) {
            return false
        }
        val content = msg.content
        var payload = content?.dataFileMlt
        if (payload == null) {
            payload = content?.dataFile
        }
        val repo = LoginRepository
        // An empty deviceId first asks SettingRepository to fetch the current device; the
        // comparison below then reads deviceId again.
        if (repo.deviceId.isEmpty()) {
            SettingRepository.fetchCurrentDevice()
        }
        return if (repo.deviceId == payload?.device) {
            true
        } else {
            false
        }
    }

    /**
     * The fetch runs on every call, but the result comes from WmApp's login and foreground flags,
     * not from the fetch: the result is true only when the app is logged in and in the foreground.
     */
    fun isNetworkAvailable(): Boolean {
        SettingRepository.fetchSystemNetStatusOnceBeforeLogin()
        return WmApp.isLoggedIn && WmApp.isInForeground
    }

    // Accepts the callback without running it.
    fun requireNonNullCallback(callback: () -> Unit) {
    }

    @JvmStatic
    fun runCallback(call: () -> Unit) {
        call.invoke()
    }

    fun getServerTime(): Long = SettingRepository.getSystemCurrentTime().toLong()

    fun getFailedCount(): Int = failedCount

    fun setFailedCount(count: Int) {
        this.failedCount = count
    }

    fun isAndroid15OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

    fun isFeatureSupported(): Boolean = true

    fun isSigningInfoSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun isHardwareSupported(): Boolean = true

    fun isAndroid11OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun isAndroid12OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun isAndroid13OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun isAndroid14OrLater(): Boolean = Build.VERSION.SDK_INT >= 34

    // Accepts the action without running it.
    fun requireNonNullAction(callback: () -> Unit) {
    }

    fun runIfBiometricEnabled(call: () -> Unit) {
        if (canUseBiometric()) {
            call.invoke()
        }
    }

    /**
     * Runs choiceAction when isNetworkAvailable is true; otherwise it runs elseAction first and
     * then shows the network-unavailable toast. The log line prints the login and privacy flags,
     * not the value that picks the branch.
     */
    fun checkNetworkThen(choiceAction: () -> Unit, elseAction: () -> Unit = {}) {
        val isNetworkReady = isNetworkAvailable()
        Logger.debug("checkNetworkFirst internet ok[${WmApp.isLoggedIn}], swarm ok[${WmApp.isPrivacyAccepted}]")
        if (isNetworkReady) {
            choiceAction()
        } else {
            elseAction()
            showToast(StringResourceIds.NETWORK_IS_NOT_AVAILABLE)
        }
    }

    /**
     * With no prompt held, the safe call does nothing. Because the field is set to null
     * afterwards, a second call is a no-op.
     */
    fun cancelBiometricPrompt() {
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
    }

    fun showBiometricPrompt(
        activity: BaseActivity,
        shouldResetAuthentication: Boolean = false,
        noEnableCallback: (() -> Unit)? = null,
        authenticatedCallback: () -> Unit
    ) {
        // Each request starts from a zero failure count and drops any earlier prompt, so at most
        // one prompt is held at a time.
        setFailedCount(0)
        cancelBiometricPrompt()
        val biometricManager = BiometricManager.from(WmApp.appContext)
        // Only BIOMETRIC_STRONG biometrics count. Result codes not listed here, and the two
        // hardware cases below, only log or do nothing, so neither callback runs for them.
        when (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Logger.debug("biometric debug canAuthenticate SUCCESS")
                val mainExecutor = ContextCompat.getMainExecutor(WmApp.appContext)
                val callback = object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        Logger.debug("biometric debug authn error $errorCode :: $errString")
                        when (errorCode) {
                            BiometricPrompt.ERROR_LOCKOUT -> Logger.debug("biometric debug authn error LOCKOUT too many attempts!")
                            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> Logger.debug("biometric debug authn error NEGATIVE_BUTTON tapped!")
                        }
                        // Every error code, including lockout and a tap on the negative button,
                        // ends in noEnableCallback, so through it a caller cannot tell a cancel
                        // from a failure.
                        noEnableCallback?.invoke()
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        // A failed match leaves the prompt open for another try, so it is only
                        // counted; a prompt that ends unsuccessfully goes to onAuthenticationError.
                        setFailedCount(getFailedCount() + 1)
                        Logger.debug("biometric debug Authentication failed for an unknown reason failed count[${getFailedCount()}]")
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        setFailedCount(0)
                        Logger.debug("biometric debug Authentication was successful")
                        authenticatedCallback()
                    }
                }
                // No prompt is built for an activity that is finishing, and then neither callback
                // runs. Callbacks of a built prompt arrive on the main thread through
                // mainExecutor.
                if (!activity.isFinishing) {
                    biometricPrompt = BiometricPrompt(activity, mainExecutor, callback)
                    biometricPrompt?.authenticate(createPromptInfo())
                }
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Logger.debug("biometric debug canAuthenticate HW_UNAVAILABLE")
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Logger.debug("biometric debug canAuthenticate NONE_ENROLLED")
                // Once isBiometricEnableShown has been set, later calls return with no dialog and
                // no callback unless shouldResetAuthentication is true.
                if (!shouldResetAuthentication && isBiometricEnableShown) {
                    return
                }
                isBiometricEnableShown = true
                // From Android 11 on, a dialog either opens settings through launchBiometricIntent
                // or runs noEnableCallback on No. Below Android 11, noEnableCallback runs at once.
                if (isAndroid11OrLater()) {
                    WmAlertDialog.showOnce(
                        activity.fm,
                        String.format(getStringOrEmpty(StringResourceIds.FACE_ID_NOT_SET_UP), "Face Recognition/Fingerprint"),
                        getStringOrEmpty(StringResourceIds.GO_TO_SETTINGS_AND_SET_UP),
                        getStringOrEmpty(StringResourceIds.NO),
                        { noEnableCallback?.invoke() },
                        getStringOrEmpty(StringResourceIds.GOTO_SETTINGS),
                        { activity.launchBiometricIntent() }
                    )
                } else {
                    noEnableCallback?.invoke()
                }
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Logger.debug("biometric debug canAuthenticate NO_HARDWARE")
            }
        }
    }

    /**
     * With confirmation off, a passive biometric such as a face match succeeds without an extra
     * tap. The library requires negative button text when device credentials are not allowed, and
     * a tap on that button arrives as ERROR_NEGATIVE_BUTTON.
     */
    fun createPromptInfo(): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(getStringOrEmpty(StringResourceIds.AUTHENTICATE_FINGERPRINT_ANDROID))
            .setConfirmationRequired(false)
            .setNegativeButtonText(getStringOrEmpty(StringResourceIds.CANCEL_BUTTON))
            .build()
    }

    fun isBiometricDisabled(): Boolean = false

    /**
     * Lists the hex digest (SHA1 by default) of each signing certificate of the package. From
     * Android 9 on it reads SigningInfo: with several signers it hashes the current signers, and
     * with one it hashes the signing certificate history, which also holds rotated-out
     * certificates. Before Android 9 it hashes the older signatures array. Any exception, such as
     * an unknown package name or algorithm, is logged and gives an empty list.
     */
    fun getAppSignatureHashes(packageName: String = WmApp.appContext.packageName, algorithm: String = "SHA1"): List<String> {
        return try {
            val signatureHashes = mutableListOf<String>()
            if (isSigningInfoSupported()) {
                val packageInfo = WmApp.appContext.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                val signingInfo = packageInfo.signingInfo
                if (signingInfo != null) {
                    if (signingInfo.hasMultipleSigners()) {
                        signatureHashes.addAll(signingInfo.apkContentsSigners.map {
                            val digest = MessageDigest.getInstance(algorithm).apply { update(it.toByteArray()) }
                            toHex(digest.digest())
                        })
                    } else {
                        signatureHashes.addAll(signingInfo.signingCertificateHistory?.map {
                            val digest = MessageDigest.getInstance(algorithm).apply { update(it.toByteArray()) }
                            toHex(digest.digest())
                        } ?: emptyList())
                    }
                }
            } else {
                val packageInfo = WmApp.appContext.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
                signatureHashes.addAll(packageInfo.signatures?.map {
                    val digest = MessageDigest.getInstance(algorithm).apply { update(it.toByteArray()) }
                    toHex(digest.digest())
                } ?: emptyList())
            }
            signatureHashes
        } catch (e: Exception) {
            Logger.error(e)
            emptyList()
        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. For example, byte -1 becomes v
     * = 255 and gives "FF", and byte 10 gives "0A". The mask with 0xFF undoes the sign extension
     * of negative bytes, and an empty array gives an empty string.
     */
    fun toHex(bytes: ByteArray): String {
        val hexDigits = "0123456789ABCDEF".toCharArray()
        val result = CharArray(bytes.size * 2)
        bytes.forEachIndexed { index, byte ->
            val v = byte.toInt() and 0xFF
            result[index * 2] = hexDigits[v ushr 4]
            result[index * 2 + 1] = hexDigits[v and 0x0F]
        }
        return String(result)
    }

    fun getCurrentLocale(): Locale {
        // Index 0 is the first and most preferred locale of the current configuration.
        return WmApp.appContext.resources.configuration.locales[0]
    }

    /** Base64 of the text's UTF-8 bytes, on one line (no wrapping). */
    private fun base64EncodeCompact(text: String): String =
        android.util.Base64.encodeToString(text.toByteArray(Charsets.UTF_8), android.util.Base64.NO_WRAP)

    /**
     * Three UUIDs of 36 characters each make 108 ASCII characters. Base64 of 108 bytes is 144
     * characters, which is over 135, so only the first 134 are kept. The result is therefore the
     * fixed prefix followed by 134 characters.
     */
    fun generateRandomToken(): String {
        val token = "${UUID.randomUUID()}${UUID.randomUUID()}${UUID.randomUUID()}"
        val encoded = base64EncodeCompact(token)
        return "MzQ6Q0E6MUU6N0E6MDU6N0:APA91b" + (if (encoded.length <= 135) encoded else encoded.substring(0, 134))
    }

    /**
     * A null or empty name counts as installed. For any other name, getApplicationInfo throws when
     * the package is absent or not visible to this app, and any exception gives false.
     */
    fun isPackageInstalled(packageName: String?): Boolean {
        return if (packageName.isNullOrEmpty()) {
            true
        } else {
            try {
                WmApp.appContext.packageManager.getApplicationInfo(packageName, 0)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Both are created on first use. The cached pool starts a new thread when no idle one is free
     * and reuses idle threads, so runAsync never waits for a thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background by lazy { Executors.newCachedThreadPool() }

    /** Runs the block now, on the calling thread. */
    fun run(block: () -> Unit) = block()

    /** Runs the block now; onCancel is the path of a run that did not happen. */
    fun run(block: () -> Unit, onCancel: () -> Unit) = block()

    /**
     * execute, runTask and runExtension run the block at once on the caller's thread; there is no
     * thread switch, and any exception reaches the caller.
     */
    fun execute(block: () -> Unit) = block()

    fun runTask(block: () -> Unit) = block()

    fun runExtension(block: () -> Unit) = block()

    /**
     * Lets Java callers pass a Runnable, which runs at once on the calling thread.
     */
    @JvmStatic
    fun runBlock(block: Runnable) = block.run()

    /** Runs the block only in a debug build. */
    @JvmStatic
    fun runInDebug(block: () -> Unit) = debug(block)

    /** Runs the block on the main thread: at once when already there, else posted. */
    fun runOnUi(block: () -> Unit) = runOnMain(block)

    fun runOnMainThread(block: () -> Unit) = runOnUi(block)

    /** Posts the block to the main thread, to run after the current message. */
    fun post(block: () -> Unit) {
        // The block is posted even when the caller is already on the main thread, so it never runs
        // inside the caller's stack.
        mainHandler.post(block)
    }

    fun postOnUi(block: () -> Unit) = post(block)

    /** Runs the block on a background thread. */
    fun runAsync(block: () -> Unit) {
        // The block runs on a pool thread, and its exceptions are not returned to the caller.
        background.execute(block)
    }

    fun runTaskAsync(block: () -> Unit) = runAsync(block)

    fun runWithNetwork(choiceAction: () -> Unit, elseAction: () -> Unit = {}) =
        checkNetworkThen(choiceAction, elseAction)

    /**
     * The name is fully qualified to reach the package-level currentTimeMillis function.
     * Unqualified, it would resolve to this object's currentTimeMillis, which calls now() and
     * would recurse without end.
     */
    fun now(): Long = com.jalberio.im.component.utils.extension.currentTimeMillis()

    fun currentTime(): Long = now()

    fun currentTimeMillis(): Long = now()

    fun currentTimestamp(): Long = now()

    @JvmStatic
    fun getCurrentTimestamp(): Long = now()

    /** History is cleared up to the present moment. */
    fun getClearHistoryTime(): Long = now()

    /** Stands for "no time known". */
    fun defaultTimestamp(): Long = 0L

    fun currentLocale(): Locale = getCurrentLocale()

    fun isAppInstalled(packageName: String?): Boolean = isPackageInstalled(packageName)

    /**
     * Every debug, log and release check below comes from WmApp.isDebugBuild, so one flag flips
     * them all together.
     */
    @JvmStatic
    fun isDebugBuild(): Boolean = WmApp.isDebugBuild

    fun isDebug(): Boolean = isDebugBuild()

    fun isDebugEnabled(): Boolean = isDebugBuild()

    @JvmStatic
    fun isRelease(): Boolean = !isDebugBuild()

    fun isReleaseBuild(): Boolean = isRelease()

    fun isLogEnabled(): Boolean = isDebugBuild()

    @JvmStatic
    fun isLogDisabled(): Boolean = !isLogEnabled()

    /** Debug builds poll the chat status faster. */
    fun isFastStatus(): Boolean = isDebugBuild()

    fun isGestureEnabled(): Boolean = true

    /**
     * The legacy storage permissions are disabled from Android 13 on (never granted to an app that
     * targets it), so asking for them there would only stall the caller.
     */
    fun isDisabled(): Boolean = isAndroid13OrLater()

    /** Android 15 draws apps edge to edge. */
    fun isEdgeToEdge(): Boolean = isAndroid15OrLater()

    fun isAtLeastOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isAtLeastTiramisu(): Boolean = isAndroid13OrLater()

    fun supportsNotificationChannels(): Boolean = isAtLeastOreo()

    fun supportsShadowColor(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun supportsForegroundServiceType(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun supportsCallStyle(): Boolean = isAndroid12OrLater()

    @JvmStatic
    fun useInsetsController(): Boolean = isAndroid11OrLater()

    fun shouldUseInsetsController(): Boolean = useInsetsController()

    @JvmStatic
    fun getSignatureSha1List(): List<String> = getAppSignatureHashes()

    /** Signed with the app's own release key. */
    @JvmStatic
    fun isJalberioApk(): Boolean = isReleaseSigned()

    /** Installed from Google Play. */
    @JvmStatic
    fun isGoogleApk(): Boolean = try {
        // A null installer, as with a sideloaded install, is unequal to the Play Store package and
        // gives false; an exception also gives false.
        WmApp.appContext.packageManager.getInstallerPackageName(WmApp.appContext.packageName) == "com.android.vending"
    } catch (e: Exception) {
        false
    }
}
