/*
 * Keeps the app's login state and per-device settings, and wraps the native account calls used to
 * create, log in, migrate, restore and remove accounts. Each public var is delegated to a
 * KvDelegate built from a key string and a value of the property's type, so reads and writes go
 * through that delegate. Most native wrappers first check AppStatusManager.isProcessInvalid and
 * return a neutral value (false, 0, "" or null) without calling native code. The synchronous
 * loginUser and restoreAccount, and autoLoginUser (which autoLogin calls), end in completeLogin
 * when the native call succeeds. completeLogin sets the local flags, reloads the wallet config and
 * starts a background fetch of the uid; logout resets the same state through clearLoginState. The
 * suspend functions performLogin and autoLogin run on Dispatchers.IO and turn a killed process or
 * an exception into false.
 */
package unnamed

import Peers.AppConstants
import Peers.NativeClassHolder
import logging.Logger
import app.wallet.api.WalletManager
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.dialog.LoginOptionsDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.login.mnemonic.MnemonicLoginActivity
import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KvDelegate
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.bytesToString
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.randomString
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Being a Kotlin object, there is one instance per process, so every field and delegate below is
 * shared by all callers and threads.
 */
object LoginRepository {
    private val loginStatePref = KvDelegate("isLogin", false)
    private val autoLoginPref = KvDelegate("isAutoLogin", false)
    private val hideWalletPref = KvDelegate("hideWallet", true)
    private val currentUserIndexPref = KvDelegate("currentUserIndex", -1)
    private val currentUserNamePref = KvDelegate("currentUserName", "")
    private val currentGenderPref = KvDelegate("currentGender", "")
    private val migrateAvatarPref = KvDelegate("migrateAvatarBase64", "")
    private val migrateNamePref = KvDelegate("migrateName", "")
    private val uidPref = KvDelegate("uid", "")
    private val fcmTokenPref = KvDelegate("fcmToken", "")
    private val uuidTokenPref = KvDelegate("uuidToken", "")
    private val lastPageIdPref = KvDelegate("lastPageId", -1)
    private val deviceIdPref = KvDelegate("deviceId", "")
    private val developerModPref = KvDelegate("developerMod", false)
    /**
     * The argument System.currentTimeMillis() is evaluated once, when this object is first
     * initialised, not on each read.
     */
    private val timeStartInBackgroundPref = KvDelegate("timeStartInBackground", System.currentTimeMillis())
    private val analysisAllowedPref = KvDelegate("analysisAllowed", false)
    private val inviteLinkCheckedPref = KvDelegate("invitelinkchecked", false)
    private val lanuagePref = KvDelegate("lanuage", "")
    private val navigationBarHeightPref = KvDelegate("navigationBarHeight", 0)
    private val keyboardHeightPref = KvDelegate("keyboardHeight", 797)
    private val inviteTokenPref = KvDelegate("inviteToken", "")
    private val latitudePref = KvDelegate("latitude", 47.609466)
    private val longitudePref = KvDelegate("longitude", -122.265185)
    private val manualDarkPref = KvDelegate("manualDark", false)
    private val themePref = KvDelegate("theme", "system")
    private val lightNaviColorPref = KvDelegate("lightNaviColor", 0)
    private val pushModeSettingPresentedPref = KvDelegate("pushModeSettingPresented", false)
    private val pushModeSettingPresentedTimestampPref = KvDelegate("pushModeSettingPresentedTimestamp", 0L)
    private val pushModeSettingSlowModePref = KvDelegate("push_mode_setting_slow_mode", false)
    private val pushModeSettingSilentPref = KvDelegate("pushModeSettingSilent", false)
    private val notiPermissionPoppedPref = KvDelegate("notiPermissionPopped", false)
    private val wifiDialogPresentedPref = KvDelegate("wifiDialogPresented", false)
    private val translateAllowedPref = KvDelegate("translateAllowed", false)
    private val voipLogEnabledPref = KvDelegate("voipLogEnabled", false)
    private val voipDurationDebugPref = KvDelegate("voipDurationDebug", 0)
    private val taskPresentDebugPref = KvDelegate("taskPresentDebug", false)
    private val thumbImageDebugPref = KvDelegate("thumbImageDebug", false)
    private val peerNetOrangeDebugPref = KvDelegate("peerNetOrangeDebug", false)
    private val peerNetRedDebugPref = KvDelegate("peerNetRedDebug", false)
    private val peerNetRandomDebugPref = KvDelegate("peerNetRandomDebug", false)
    private val uidAddingAllowedPref = KvDelegate("uidAddingAllowed", false)
    private val cloudBetaDisplayedPref = KvDelegate("cloudBetaDisplayed", false)
    private val netDebugPref = KvDelegate("netDebug", false)

    /**
     * From here on every var reads and writes through its KvDelegate, so an assignment such as
     * keyboardHeight = height is handled by the delegate rather than by a plain backing field.
     */
    var isLogin: Boolean by loginStatePref
    var isAutoLogin: Boolean by autoLoginPref
    var hideWallet: Boolean by hideWalletPref
    var currentUserIndex: Int by currentUserIndexPref
    var currentUserName: String by currentUserNamePref
    var currentGender: String by currentGenderPref
    var migrateAvatarBase64: String by migrateAvatarPref
    var migrateName: String by migrateNamePref
    var uid: String by uidPref
    var fcmToken: String by fcmTokenPref
    var uuidToken: String by uuidTokenPref
    var lastPageId: Int by lastPageIdPref
    var deviceId: String by deviceIdPref
    var developerMod: Boolean by developerModPref
    var timeStartInBackground: Long by timeStartInBackgroundPref
    var analysisAllowed: Boolean by analysisAllowedPref
    var inviteLinkChecked: Boolean by inviteLinkCheckedPref
    var lanuage: String by lanuagePref
    var navigationBarHeight: Int by navigationBarHeightPref
    var keyboardHeight: Int by keyboardHeightPref
    var inviteToken: String by inviteTokenPref
    var latitude: Double by latitudePref
    var longitude: Double by longitudePref
    var manualDark: Boolean by manualDarkPref
    var theme: String by themePref
    var lightNaviColor: Int by lightNaviColorPref
    var pushModeSettingPresented: Boolean by pushModeSettingPresentedPref
    var pushModeSettingPresentedTimestamp: Long by pushModeSettingPresentedTimestampPref
    var pushModeSettingSlowMode: Boolean by pushModeSettingSlowModePref
    var pushModeSettingSilent: Boolean by pushModeSettingSilentPref
    var notiPermissionPopped: Boolean by notiPermissionPoppedPref
    var wifiDialogPresented: Boolean by wifiDialogPresentedPref
    var translateAllowed: Boolean by translateAllowedPref
    var voipLogEnabled: Boolean by voipLogEnabledPref
    var voipDurationDebug: Int by voipDurationDebugPref
    var taskPresentDebug: Boolean by taskPresentDebugPref
    var thumbImageDebug: Boolean by thumbImageDebugPref
    var peerNetOrangeDebug: Boolean by peerNetOrangeDebugPref
    var peerNetRedDebug: Boolean by peerNetRedDebugPref
    var peerNetRandomDebug: Boolean by peerNetRandomDebugPref
    var uidAddingAllowed: Boolean by uidAddingAllowedPref
    var cloudBetaDisplayed: Boolean by cloudBetaDisplayedPref
    var netDebug: Boolean by netDebugPref

    // accounts on this device as the login list last counted them
    var currentUserCount: Int = 0

    /** Keeps the keyboard height the window last reported while the keyboard was shown. */
    fun updatePreciseKeyboardHeight(height: Int) {
        // Zero or negative reports are dropped. For example, 850 followed by 0 leaves
        // keyboardHeight at 850.
        if (height > 0) {
            keyboardHeight = height
        }
    }

    /**
     * Unlike the keyboard height, any value is stored here, including 0 or a negative number.
     */
    fun updatePreciseNavigationBarHeight(height: Int) {
        navigationBarHeight = height
    }

    /**
     * isNewUser defaults to false, which is what LoginOptionsListener gets when it calls this with
     * only the activity.
     */
    fun openMnemonicLogin(activity: BaseActivity, isNewUser: Boolean = false) {
        MnemonicLoginActivity.start(activity, isNewUser)
    }

    /**
     * A native user index of 0 or more counts as logged in. An invalid process reports false
     * without calling native code.
     */
    fun checkUserLoggedIn(): Boolean {
        if (AppStatusManager.isProcessInvalid()) {
            return false
        }
        val osn = NativeClassHolder.nativeApi()
        val isLoggedIn = osn.osnUserGetIndex() >= 0
        Logger.d("deso is user login:$isLoggedIn")
        return isLoggedIn
    }

    /**
     * Returns null both for an invalid process and whenever the native call itself returns null.
     */
    fun getUserAvatar(userIndex: Int): ByteArray? {
        if (AppStatusManager.isProcessInvalid()) {
            return null
        }
        return NativeClassHolder.nativeApi().osnUserGetAvatar(userIndex)
    }

    /**
     * An empty password returns false without a native call. On success completeLogin runs with
     * its default autoLogin = false, so isAutoLogin ends up false.
     */
    fun loginUser(userIndex: Int, password: String): Boolean {
        if (AppStatusManager.isProcessInvalid()) {
            return false
        }
        if (password.isEmpty()) {
            return false
        }
        val osn = NativeClassHolder.nativeApi()
        val result = osn.osnUserLogin(userIndex, password.stringToUtf8Bytes())
        Logger.d("init time : normal login result[$result], index[$userIndex]")
        if (result) {
            completeLogin()
        }
        return result
    }

    /**
     * An empty mnemonic returns false at once. Otherwise the native result is returned as is, and
     * no login state is changed here.
     */
    fun startMigrationWithMnemonic(mnemonic: String): Boolean {
        if (mnemonic.isEmpty()) {
            return false
        }
        val osn = NativeClassHolder.nativeApi()
        return osn.osnMigrateStartOnNewDeviceWithMnemonic(mnemonic.stringToUtf8Bytes())
    }

    /**
     * Null or empty QR data is rejected before the process state is checked. A successful restore
     * runs completeLogin(false), just like a password login.
     */
    fun restoreAccount(qrData: String?): Boolean {
        if (qrData.isNullOrEmpty()) {
            return false
        }
        if (AppStatusManager.isProcessInvalid()) {
            return false
        }
        val osn = NativeClassHolder.nativeApi()
        val result = osn.osnMigrateReborn(qrData.stringToUtf8Bytes())
        if (result) {
            completeLogin(false)
        }
        return result
    }

    /**
     * Returns "" both for an invalid process and when the native data has no non-null bytes, so
     * the two cases look the same to the caller.
     */
    fun startMigrationOnNewDevice(): String {
        if (AppStatusManager.isProcessInvalid()) {
            return ""
        }
        val osn = NativeClassHolder.nativeApi()
        val data = osn.osnMigrateStartOnNewDevice()
        return if (data.hasNonNullBytes()) {
            data.bytesToString()
        } else {
            ""
        }
    }

    /**
     * Reads the boolean "enw" field. Null, blank or unparsable JSON, or a missing key, all give
     * false. For example, {"enw":true} gives true and {} gives false.
     */
    fun parseWalletEnabled(payloadJson: String?): Boolean {
        return try {
            if (payloadJson.isNullOrBlank()) false
            else JSONObject(payloadJson).optBoolean("enw", false)
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Unlike loginUser, this only reports the native result and never calls completeLogin. Empty
     * passwords give false without a native call.
     */
    suspend fun performLogin(index: Int, password: String): Boolean {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                // Returning null from the block is turned into false by the ?: false after
                // withContext, the same as an exception leaving valueResult null.
                return@withContext null
            }
            var valueResult: Boolean? = null
            try {
                valueResult = if (password.isEmpty()) {
                    false
                } else {
                    NativeClassHolder.nativeApi()
                        .osnUserLogin(index, password.stringToUtf8Bytes())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
            valueResult
        } ?: false
    }

    // Removes leftover boarding users and returns the remaining user count.
    fun cleanupAndGetUserCount(): Int {
        // Scans every index from 0 to the count, removes each user whose stored name equals the
        // fixed literal, then re-reads the count. An invalid process returns 0 without any scan.
        if (AppStatusManager.isProcessInvalid()) {
            return 0
        }
        var total = NativeClassHolder.nativeApi().osnUserCount()
        if (total > 0 && total >= 0) {
            for (userIndex in 0 until total) {
                val name = NativeClassHolder.nativeApi()
                    .osnUserGetName(userIndex)?.bytesToString().orEmpty()
                if (name == "lCF58qRUM9EKMdV6") {
                    removeUser(userIndex)
                }
            }
        }
        // The count is read again after the removals, so the result reflects them. For example, 3
        // users with one match gives 2 if the removal succeeds.
        total = NativeClassHolder.nativeApi().osnUserCount()
        return total
    }

    /**
     * There is no process check here. Local state is cleared only when the native logout succeeds,
     * so a failed logout leaves isLogin and the other fields unchanged.
     */
    fun logout(): Boolean {
        val result = NativeClassHolder.nativeApi().osnUserLogout()
        if (result) {
            clearLoginState()
        }
        return result
    }

    /**
     * Returns 0 for an invalid process; otherwise returns the native index that checkUserLoggedIn
     * compares against 0.
     */
    fun getActiveUserIndex(): Int {
        if (AppStatusManager.isProcessInvalid()) {
            return 0
        }
        return NativeClassHolder.nativeApi().osnUserGetIndex()
    }

    /**
     * The native name bytes are decoded to a String. A null name becomes "".
     */
    fun getUserName(userIndex: Int): String {
        if (AppStatusManager.isProcessInvalid()) {
            return ""
        }
        return NativeClassHolder.nativeApi()
            .osnUserGetName(userIndex)?.bytesToString().orEmpty()
    }

    fun removeUser(userIndex: Int): Boolean {
        if (AppStatusManager.isProcessInvalid()) {
            return false
        }
        return NativeClassHolder.nativeApi().osnUserRemove(userIndex)
    }

    /**
     * Writes the UTF-8 bytes of {"enw":false} into the shared ref, which loadWalletConfig then
     * passes as the second native argument.
     */
    private fun createDefaultWalletParam(stringRef: Ref.ObjectRef<ByteArray>) {
        stringRef.element = """{"enw":false}""".stringToUtf8Bytes()
    }

    /**
     * An empty passcode returns false without asking native code. There is no process check here.
     */
    fun verifyPasscode(password: String): Boolean {
        if (password.isEmpty()) {
            return false
        }
        return NativeClassHolder.nativeApi()
            .osnUserVerifyPasscode(password.stringToUtf8Bytes())
    }

    /**
     * The ref starts as an empty array, so element already holds an array before
     * ExtensionRunner.run is given the block that fills it. The native result is parsed by
     * parseWalletEnabled and inverted into hideWallet: {"enw":true} makes hideWallet false, while
     * a missing or unreadable field makes it true.
     */
    fun loadWalletConfig() {
        val stringRef = Ref.ObjectRef<ByteArray>()
        stringRef.element = ByteArray(0)
        ExtensionRunner.run { createDefaultWalletParam(stringRef) }
        val data = NativeClassHolder.nativeApi()
            .osnOrderListPlatformParam("android".stringToUtf8Bytes(), stringRef.element)
        Logger.d("wallet config ${data.bytesToString()}")
        hideWallet = !parseWalletEnabled(data.bytesToString())
        Logger.d("wallet config hideWallet $hideWallet")
    }

    /**
     * The listener keeps the activity for its clicks. The dialog's simple class name serves as the
     * fragment tag passed to showDialogIfNotShown.
     */
    fun showLoginOptions(activity: BaseActivity) {
        val bottomSheetDialog = LoginOptionsDialog(LoginOptionsListener(activity))
        bottomSheetDialog.showDialogIfNotShown(
            activity.supportFragmentManager,
            LoginOptionsDialog::class.java.simpleName
        )
    }

    /**
     * Net status is requested before the flags are read. If both WmApp flags are false, the no-net
     * dialog is shown, and when called with isFromPage1 LoginNewActivity is also started; the
     * method then returns without opening AccountMigrateActivity.
     */
    fun onLoginClicked(activity: BaseActivity, isFromPage1: Boolean = false) {
        SettingRepository.fetchSystemNetStatusOnceBeforeLogin()
        Logger.d("login clicked, internet ok?[${WmApp.isLoggedIn}], swam ok?[${WmApp.isPrivacyAccepted}]")
        if (!WmApp.isLoggedIn && !WmApp.isPrivacyAccepted) {
            activity.showNoNetDialog()
            if (isFromPage1) {
                LoginNewActivity.start(activity)
            }
            return
        }
        AccountMigrateActivity.start(activity, isFromPage1)
    }

    /**
     * The result is true only if the native side reports auto login available for the current
     * index and autoLoginUser succeeds. A killed process or an exception gives false.
     */
    suspend fun autoLogin(): Boolean {
        return withContext(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@withContext null
            }
            var valueResult: Boolean? = null
            try {
                val beginTime = System.currentTimeMillis()
                val userIndex = NativeClassHolder.nativeApi().osnUserGetIndex()
                val autoLoginAvailable = isAutoLoginAvailable(userIndex)
                Logger.d("init time : auto login index[$userIndex] available [$autoLoginAvailable] ${System.currentTimeMillis() - beginTime} mills")
                // The auto login runs whenever the native side reports it as available, so the
                // session is restored on every cold start.
                val loginResult = if (autoLoginAvailable) {
                    val beginTimeResult = System.currentTimeMillis()
                    val autoLoginSuccess = autoLoginUser(userIndex)
                    val endTimeResult = System.currentTimeMillis()
                    Logger.d("init time : perform auto login [${WmApp}.autoLoginSuccess] ${endTimeResult - beginTimeResult} mills");
                    autoLoginSuccess
                } else {
                    false
                }
                // The invite token is filled at most once. A stored token is kept, and an
                // exception thrown earlier in the try block skips this step.
                if (inviteToken.isEmpty()) {
                    inviteToken = randomString(16)
                }
                valueResult = loginResult
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
            valueResult
        } ?: false
    }

    fun autoLoginUser(index: Int): Boolean {
        synchronized(this) {
            if (AppStatusManager.isProcessInvalid()) {
                return false
            }
            val result = NativeClassHolder.nativeApi().osnUserAutoLogin(index)
            if (result) {
                completeLogin(true)
            }
            return result
        }
    }

    /**
     * An empty password returns false. Creating a user does not log in or touch local state.
     */
    fun createUser(password: String): Boolean {
        if (password.isEmpty()) {
            return false
        }
        return NativeClassHolder.nativeApi().osnUserCreate(password.stringToUtf8Bytes())
    }

    @Synchronized
    fun isAutoLoginAvailable(userIndex: Int): Boolean {
        if (AppStatusManager.isProcessInvalid()) {
            return false
        }
        // The native call returns an Int, and any value of 0 or more means auto login is
        // available.
        return NativeClassHolder.nativeApi().osnUserAutoLoginAvailable(userIndex) >= 0
    }

    fun createBoardingUser(): Boolean {
        if ("lCF58qRUM9EKMdV6".isEmpty()) {
            return false
        }
        // The fixed literal is passed where createUser passes the password bytes.
        if (!NativeClassHolder.nativeApi()
                .osnUserCreate("lCF58qRUM9EKMdV6".stringToUtf8Bytes())
        ) {
            return false
        }
        // The profile name is set to the same literal that cleanupAndGetUserCount and
        // cleanupBoardingUsers compare names against.
        val profileData = ProfileData().apply {
            name = "lCF58qRUM9EKMdV6"
        }
        // The upload's result is not read. True is returned once the native create has succeeded.
        ProfileRepository.uploadProfileWithoutCommunity(profileData)
        return true
    }

    /**
     * cleanupAndGetUserCount already removes matching users; this then scans the returned count
     * again by name and logs each further removal and its result.
     */
    fun cleanupBoardingUsers() {
        val userCount = cleanupAndGetUserCount()
        Logger.d("boarding userCount:[$userCount]")
        if (userCount >= 0) {
            for (userIndex in 0 until userCount) {
                val name = getUserName(userIndex)
                if (name == "lCF58qRUM9EKMdV6") {
                    val result = removeUser(userIndex)
                    Logger.d("boarding user index:[$userIndex], name:[lCF58qRUM9EKMdV6, removed[$result]")
                }
            }
        }
    }

    /**
     * An empty password returns false. Otherwise the native reset result is returned unchanged.
     */
    fun resetPasscode(password: String): Boolean {
        if (password.isEmpty()) {
            return false
        }
        return NativeClassHolder.nativeApi()
            .osnMigrateResetPasscode(password.stringToUtf8Bytes())
    }

    /**
     * Both passcodes must be non-empty. The old one is sent first, then the new one, each as UTF-8
     * bytes.
     */
    fun changePasscode(oldPasscode: String, newPasscode: String): Boolean {
        if (newPasscode.isEmpty() || oldPasscode.isEmpty()) {
            return false
        }
        return NativeClassHolder.nativeApi()
            .osnUserChangePasscode(oldPasscode.stringToUtf8Bytes(), newPasscode.stringToUtf8Bytes())
    }

    /**
     * Resets the persisted login flags and identity fields, along with the in-memory WmApp flags.
     * lastPageId becomes 0 rather than its -1 default, and fields such as fcmToken, inviteToken
     * and currentUserIndex are left as they were.
     */
    fun clearLoginState() {
        isLogin = false
        isAutoLogin = false
        WmApp.apply {
            isNightModeSet = false
            pageSwitchCount = 0
            isFirstRun = true
            isSplashShown = false
        }
        currentUserName = ""
        lastPageId = 0
        uid = ""
        deviceId = ""
    }

    fun completeLogin(autoLogin: Boolean = false) {
        isLogin = true
        // peer ids are the account's own: contacts cached by peer id for the last account are not this one's
        synchronized(ConnectionRepository.cacheContacts) { ConnectionRepository.cacheContacts.clear() }
        // The wallet config is loaded synchronously on the calling thread before the remaining
        // flags are set.
        loadWalletConfig()
        isAutoLogin = autoLogin
        // The index is read back from native code after the login, instead of using the index
        // passed in by the caller.
        currentUserIndex = getActiveUserIndex()
        lastPageId = 0
        // setPushConfig(true) is called on every successful login path, auto or manual.
        SettingRepository.setPushConfig(true)
        val scope = WmApp.appScope
        // The uid lookup runs on the app scope with Dispatchers.IO, so uid may still be "" when
        // this method returns. The background work is skipped if the process is killed.
        scope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // A missing self contact or a null uid stores "", and that value is then passed to
                // the next two calls.
                uid = ConnectionRepository.fetchContactInfo(AppConstants.selfContactId)?.uid
                    ?: ""
                SettingRepository.insertUserEntityIfNotExists(uid)
                // runCatching keeps a deposit-address failure from reaching the outer catch. It is
                // only logged, and the user entity inserted above stays in place.
                runCatching { WalletManager.UserService.fetchDepositAddress(uid) }
                    .onFailure { error ->
                        Logger.error("setLoginStateAfterLogin Beepay Init $error")
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * Sends the dialog's two choices into this repository. A mnemonic click opens mnemonic login
     * with isNewUser = false, and a QR click calls onLoginClicked with isFromPage1 = false.
     */
    class LoginOptionsListener(private val activity: BaseActivity) : LoginOptionsDialog.OnClickListener {
        override fun onMneClick() {
            openMnemonicLogin(activity)
        }

        override fun onQrClick() {
            onLoginClicked(activity)
        }
    }
}
