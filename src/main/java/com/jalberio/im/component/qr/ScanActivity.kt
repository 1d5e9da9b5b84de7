/*
 * Runs a QR scanner screen that reads codes from the live camera or from a picked, cropped gallery
 * image, and sends each decoded string to a login, payment, withdrawal, community, profile,
 * migration or invite flow. Camera frames arrive in onScanResultCallback and photo decodes in
 * parsePhoto. Both paths end in handleScanResult, which pauses analysis and then leaves the
 * screen, hands cameraScan to a helper, or turns analysis back on after a delay. The lifecycle
 * methods, the torch toggle and the branches that resume analysis all share the cameraScan
 * instance, which exists only after initView runs. intentFrom must be read from the intent before
 * the camera starts, because it gates the login and payment branches.
 */
package com.jalberio.im.component.qr

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import analyzer.BarcodeAnalyzer
import com.google.mlkit.vision.barcode.common.Barcode
import com.gyf.immersionbar.ImmersionBar
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.BaseCameraScan
import com.king.camera.scan.CameraScan
import com.king.camera.scan.analyze.Analyzer
import com.king.view.viewfinderview.ViewfinderView
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.beepay.main.BeepayActivity
import com.jalberio.im.component.beepay.main.BpScanLoginActivity
import com.jalberio.im.component.beepay.pin.BpPinResetActivity
import com.jalberio.im.component.beepay.withdraw.BpWithdrawActivity
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DateFormatter
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.extractExpiredTime
import com.jalberio.im.component.utils.extension.extractNonce
import com.jalberio.im.component.utils.extension.getInviteBaseUrl
import com.jalberio.im.component.utils.extension.handleCommunityInviteLinkWithScan
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.isBeepayPaymentUri
import com.jalberio.im.component.utils.extension.isBitcoinUri
import com.jalberio.im.component.utils.extension.isEthereumUri
import com.jalberio.im.component.utils.extension.isUsdcUri
import com.jalberio.im.component.utils.extension.isUsdtUri
import com.jalberio.im.component.utils.extension.matchesPatternFully
import com.jalberio.im.component.utils.extension.parseAddressAndAmount
import com.jalberio.im.component.utils.extension.requirePinThen
import com.jalberio.im.component.utils.extension.runOnMainThreadDelayed
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.showMessage
import com.jalberio.im.core.BaseActivity
import decode.DecodeFormats
import decode.DecodeHints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import permission.RunAfterPermission
import pub.devrel.easypermissions.EasyPermissions
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import imaging.BitmapCompressor
import scanner.PermissionUtils

/**
 * QR scanning activity
 * Supports: community links, greeting links, Beepay URIs, account migration links
 */
class ScanActivity : BaseActivity(), CameraScan.OnScanResultCallback<List<Barcode>> {

    /**
     * Null until initView builds it. Every use goes through ?., so any call made before then does
     * nothing.
     */
    private var cameraScan: CameraScan<List<Barcode>>? = null
    /**
     * Set only by onScanResultCallback, so a code decoded from a photo never reaches
     * returnScanResult through this field.
     */
    private var scanResult = ""
    private val viewModel: ProfileViewModel by viewModels()
    /**
     * Read from the "intent_from_community_create" extra. The default of -1 turns on the login and
     * payment branches in handleScanResult, and any value of 0 or more skips them.
     */
    private var intentFrom = -1

    lateinit var previewView: PreviewView
    lateinit var viewfinderView: ViewfinderView
    lateinit var ivFlashlight: View

    companion object {
        var qrDataKey = "data_from_qr"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statusBarConfig = ImmersionBar.with(this, false)
        statusBarConfig.statusBarColor(ColorIds.transparent)
        statusBarConfig.statusBarDarkFont(false)
        statusBarConfig.init()
        setContentView(LayoutRes2.activity_capture)
        // initFromIntent runs before initView because initView starts the camera, and
        // handleScanResult reads intentFrom as soon as a code arrives.
        initFromIntent()
        initEvent()
        initView()
        observeProfile()
    }

    override fun setStatusBar() {
    }

    /**
     * Finishes the activity for any denied request code, so refusing photo access closes the
     * scanner just as refusing the camera does.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        finish()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 134 is the code startCamera uses when it asks for CAMERA, so a grant retries
        // startCamera.
        if (requestCode == 134) {
            startCamera()
        }
    }

    /**
     * Runs on every return to the foreground and turns analysis back on, even if a branch of
     * handleScanResult had paused it before the screen was hidden.
     */
    override fun onStart() {
        super.onStart()
        cameraScan?.setPlayBeep(true)
        cameraScan?.startCamera()
        cameraScan?.setAnalyzeImage(true)
    }

    /**
     * Beep, camera and analysis are turned off before super.onStop, so no frame is analyzed while
     * the screen is hidden.
     */
    override fun onStop() {
        cameraScan?.setPlayBeep(false)
        cameraScan?.stopCamera()
        cameraScan?.setAnalyzeImage(false)
        super.onStop()
    }

    override fun onDestroy() {
        releaseCamera()
        super.onDestroy()
    }

    override fun onScanResultCallback(result: AnalyzeResult<List<Barcode>>) {
        val resultList = result.result
        // Only a frame with exactly one barcode is handled. With zero or several codes, analysis
        // keeps running and the next frame is tried.
        if (resultList.size == 1) {
            scanResult = resultList[0].displayValue ?: ""
            handleScanResult(scanResult)
        }
    }

    /**
     * Central dispatch for scan results
     */
    private fun handleScanResult(result: String) {
        // Analysis is paused first, so no second result arrives while this one is handled. The
        // branches then leave the screen, hand cameraScan to a helper, or turn analysis back on
        // after a delay.
        cameraScan?.setAnalyzeImage(false)
        Logger.d("qr result:$result")

        // Branches are tried in order and the first match wins. For example, a string that passes
        // both the payment-URI check and isBitcoinUri opens the payment screen, not the
        // withdrawal. The first six branches also require intentFrom < 0.
        when {
            intentFrom < 0 && result.matchesPatternFully() && extractNonce(result).isNotEmpty() -> {
                val nonce = extractNonce(result)
                val expiredTime = extractExpiredTime(result)
                Logger.d(
                    """
                    qr result parsed nonce-> [$result] 
                    expire time-> [$expiredTime ${DateFormatter.format(expiredTime, DateFormatter.Template.STRING_WHOLE_6)}]
                """.trimIndent()
                )
                // Expiry is checked against SettingRepository.systemCurrentTime, not the device
                // clock, and 0 counts as expired. For example, expiredTime 1000 with
                // systemCurrentTime 1500 shows the expired message and resumes scanning after 2000
                // ms.
                if (nonce.isEmpty() || expiredTime == 0L || expiredTime < SettingRepository.systemCurrentTime) {
                    showMessage(StringResourceIds.QRCODE_EXPIRED)
                    runOnMainThreadDelayed(2000) {
                        cameraScan?.setAnalyzeImage(true)
                    }
                } else {
                    BpScanLoginActivity.start(this, nonce)
                    finishAfterTransition()
                }
            }

            // After the PIN step this opens the payment screen for the parsed address under the
            // BTC category. amt goes to the PIN step only.
            intentFrom < 0 && isBeepayPaymentUri(result) -> {
                val (addr, amt) = parseAddressAndAmount(result)
                requirePinThen(
                    this, BpPinResetActivity.Companion.From.QR_SCAN,
                    BeepayCategory.BTC,
                    addr,
                    amt
                ) {
                    BeepayActivity.start(this, addr)
                }
                // The scanner finishes right after requirePinThen is called, without waiting for
                // its callback.
                finishAfterTransition()
            }

            // This branch and the three after it differ only in the URI check and in the category
            // passed to both the PIN step and the withdrawal screen.
            intentFrom < 0 && isUsdcUri(result) -> {
                val (addr, amt) = parseAddressAndAmount(result)
                requirePinThen(
                    this, BpPinResetActivity.Companion.From.QR_SCAN,
                    BeepayCategory.USDC,
                    addr,
                    amt
                ) {
                    BpWithdrawActivity.startWithdraw(this, BeepayCategory.USDC, addr, amt)
                }
                finishAfterTransition()
            }

            intentFrom < 0 && isUsdtUri(result) -> {
                val (addr, amt) = parseAddressAndAmount(result)
                requirePinThen(
                    this, BpPinResetActivity.Companion.From.QR_SCAN,
                    BeepayCategory.USDT,
                    addr,
                    amt
                ) {
                    BpWithdrawActivity.startWithdraw(this, BeepayCategory.USDT, addr, amt)
                }
                finishAfterTransition()
            }

            intentFrom < 0 && isBitcoinUri(result) -> {
                val (addr, amt) = parseAddressAndAmount(result)

                requirePinThen(
                    this, BpPinResetActivity.Companion.From.QR_SCAN,
                    BeepayCategory.BTC,
                    addr,
                    amt
                ) {
                    BpWithdrawActivity.startWithdraw(this, BeepayCategory.BTC, addr, amt)
                }

                finishAfterTransition()
            }

            intentFrom < 0 && isEthereumUri(result) -> {
                val (addr, amt) = parseAddressAndAmount(result)

                requirePinThen(
                    this, BpPinResetActivity.Companion.From.QR_SCAN,
                    BeepayCategory.ETH,
                    addr,
                    amt
                ) {
                    BpWithdrawActivity.startWithdraw(this, BeepayCategory.ETH, addr, amt)
                }

                finishAfterTransition()
            }

            // These prefixes are checked whatever intentFrom holds. The helper receives
            // cameraScan, since this branch does not turn analysis back on itself.
            result.startsWith("[[wire.community") || result.startsWith("[[wire.cmmt.feed") || result.startsWith(
                "[[wire.cmmt.space"
            ) -> {
                handleCommunityInviteLinkWithScan(this, result, cameraScan = cameraScan)
            }

            result.startsWith("[[wire.greeting") -> {
                val time = System.currentTimeMillis()
                // The profile lookup is timed, and its duration is logged in milliseconds.
                val profileData = ProfileRepository.fetchProfileByLink(result)
                Logger.d("qr detect profile time[${System.currentTimeMillis() - time}ms]")
                if (profileData == null) {
                    showMessage(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
                    runOnMainThreadDelayed(2000) {
                        cameraScan?.setAnalyzeImage(true)
                    }
                } else if ((profileData.expired ?: 0L) < System.currentTimeMillis()) {
                    showMessage(StringResourceIds.QR_CODE_EXPIRED)
                    runOnMainThreadDelayed(2000) {
                        cameraScan?.setAnalyzeImage(true)
                    }
                } else {
                    // The profile screen receives the scanned link and intent_from 2, and
                    // onBackPressed then closes the scanner.
                    val intent = Intent(this, ProfileActivity::class.java).apply {
                        putExtra("intent_string_link", result)
                        putExtra("intent_from", 2)
                    }
                    startActivity(intent)
                    onBackPressed()
                }
            }

            // Migration links leave the scanner at once, with no expiry check in this branch.
            result.startsWith("[[wire.mg") -> {
                AccountMigrateActivity.start(this, result)
                finishAfterTransition()
            }

            result.startsWith(getInviteBaseUrl()) -> {
                // handleInviteLink receives cameraScan, as the community helper does.
                handleInviteLink(this, result, cameraScan = cameraScan)
            }

            else -> {
                // The not-recognized message appears after 500 ms, and scanning resumes after 2000
                // ms.
                runOnMainThreadDelayed(500) {
                    showMessage(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
                }
                runOnMainThreadDelayed(2000) {
                    cameraScan?.setAnalyzeImage(true)
                }
            }
        }
    }

    private fun observeProfile() {
        // Each value posted to viewModel.profile goes to handleProfileResult while this activity's
        // lifecycle is active.
        viewModel.profile.observe(this) { data ->
            handleProfileResult(data)
        }
    }

    private fun resumeAnalyze() {
        cameraScan?.setAnalyzeImage(true)
    }

    private fun initFromIntent() {
        val intentFromData = intent
        intentFrom = intentFromData.getIntExtra("intent_from_community_create", -1)
    }

    private fun parsePhoto(path: String) {
        // The coroutine runs on the IO dispatcher and is tied to the activity lifecycle.
        // AppStatusManager.isProcessKilled is checked before decoding and again on the main thread
        // before the UI is touched.
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Decoding runs on IO. Any exception from reading or decoding is logged, the
                // loading dialog is hidden and a no-code message is shown.
                val bitmap = BitmapFactory.decodeFile(path)
                // A null or empty result means no QR code was found in the image.
                val decodingQrCodeFromPhoto = BitmapCompressor.decodeQrCode(bitmap)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    // Errors from hideLoading or handleScanResult are caught here and only logged,
                    // so they never trigger the outer catch's no-code message.
                    try {
                        hideLoading()
                        if (!decodingQrCodeFromPhoto.isNullOrEmpty()) {
                            handleScanResult(decodingQrCodeFromPhoto)
                        } else {
                            showMessage(StringResourceIds.NO_CODE_FOUND)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
                withContext(Dispatchers.Main) {
                    hideLoading()
                    showMessage(StringResourceIds.NO_CODE_FOUND)
                }
            }
        }
    }

    @RunAfterPermission(2)
    private fun accessPhotos() {
        // Android 13 (TIRAMISU) and later use the per-media read permissions. Older versions use
        // READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // With the permissions held, the gallery picker opens. Otherwise they are requested with
        // code 2, and a denial ends in onPermissionsDenied, which finishes the activity.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            openGalleryPicker()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "Accessing photos needs permission",
                2,
                *permissions
            )
        }
    }

    /**
     * Each call builds a new BarcodeAnalyzer. setupCameraScan is its caller in this class.
     */
    private fun createAnalyzer(): Analyzer<List<Barcode>> {
        val hints = DecodeHints()
        hints.setFormats(DecodeFormats.QR_CODE)
        hints.setTryHarder(true)
        hints.setTryRotate(true)
        hints.setTryInverted(true)
        return BarcodeAnalyzer(256, intArrayOf())
    }

    private fun initEvent() {
    }

    private fun releaseCamera() {
        cameraScan?.release()
    }

    private fun toggleTorchState() {
        // A missing cameraScan counts as torch off. The flashlight view's selected state is set to
        // the new torch state, so its look follows the toggle.
        val isTorchOn = cameraScan?.isTorchEnabled ?: false
        cameraScan?.enableTorch(!isTorchOn)
        ivFlashlight.isSelected = !isTorchOn
    }

    private fun handleProfileResult(data: ProfileData?) {
        // Null data and expired data both show a message. Analysis resumes after 2000 ms only in
        // the expired case; in the null case it stays as it was.
        if (data == null) {
            showMessage(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
            return
        }
        if (data.expired!! < System.currentTimeMillis()) {
            showMessage(StringResourceIds.QR_CODE_EXPIRED)
            Handler(Looper.getMainLooper()).postDelayed({ resumeAnalyze() }, 2000)
            return
        }
        // Stop analyzing and return the result
        cameraScan?.setAnalyzeImage(false)
        // The caller receives scanResult, the last camera-decoded text, under
        // CameraScan.SCAN_RESULT.
        returnScanResult()
    }

    private fun openInviteActivity() {
        val intent = Intent(this, InviteActivity::class.java)
        startActivity(intent)
    }

    private fun openGalleryPicker() {
        // The loading dialog shows before the picker opens. It is hidden on cancel, on an empty
        // selection, on a null cutPath, or by parsePhoto once decoding ends.
        showLoading()
        // Cropping is on, so the decoded file is the cropped image taken from cutPath.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(1)
            .isCamera(false)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(list: MutableList<LocalMedia>?) {
                    if (list != null && list.isNotEmpty()) {
                        // Only the first item's cropped path is decoded. A null cutPath only
                        // hides the loading dialog.
                        list[0].cutPath?.let { path ->
                            parsePhoto(path)
                        } ?: hideLoading()
                    } else {
                        hideLoading()
                    }
                }

                override fun onCancel() {
                    hideLoading()
                }
            })
    }

    fun returnScanResult() {
        val intent = Intent()
        // scanResult is sent back with RESULT_OK, and the activity then finishes.
        intent.putExtra(CameraScan.SCAN_RESULT, scanResult)
        setResult(RESULT_OK, intent)
        finish()
    }

    fun setupCameraScan() {
        // Does nothing when AppStatusManager.isAppInvalid() is true or cameraScan is null.
        // Otherwise it sets the analyzer, binds ivFlashlight and registers this activity for
        // results, so ivFlashlight must be assigned first.
        if (!AppStatusManager.isAppInvalid()) {
            cameraScan?.setAnalyzer(createAnalyzer())
                ?.bindFlashlightView(ivFlashlight)
                ?.setOnScanResultCallback(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 2) {
            data ?: run {
                showMessage(StringResourceIds.INVALID_QR_CODE_POPUP_CONTENT)
            }
        }
    }

    fun onClickFlashlight() {
        toggleTorchState()
    }

    fun startCamera() {
        // Skipped when the app is invalid or cameraScan is not built yet. Without the CAMERA
        // permission it asks with code 134, and onPermissionsGranted calls back here.
        if (AppStatusManager.isAppInvalid() || cameraScan == null) {
            return
        }
        if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            cameraScan?.startCamera();
            return
        }
        PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 134);
    }

    fun initView() {
        loadingDialog = FullScreenLoadingDialog(this)
        previewView = findViewById(ResourceIds.previewView)

        val btnBack = findViewById<View>(ResourceIds.view_activity_title_back)
        val btnMyQr = findViewById<ImageView>(ResourceIds.iv_capture_qr_my_qr)
        btnMyQr.background = DialogWindowUtils.createRippleDrawable(
            64.dpToPx(),
            getColor(ColorIds.black_no_alpha50),
            getColor(ColorIds.black_no_alpha50)
        )
        val btnPhoto = findViewById<ImageView>(ResourceIds.iv_capture_qr_photo)
        btnPhoto.background = DialogWindowUtils.createRippleDrawable(
            64.dpToPx(),
            getColor(ColorIds.black_no_alpha50),
            getColor(ColorIds.black_no_alpha50)
        )
        btnBack.setThrottledClick { onBackPressed() }
        btnPhoto.setThrottledClick { accessPhotos() }
        btnMyQr.setThrottledClick { openInviteActivity() }

        viewfinderView = findViewById(ResourceIds.viewfinderView)
        ivFlashlight = findViewById(ResourceIds.iv_capture_qr_flashlight)
        ivFlashlight.setOnClickListener { onClickFlashlight() }

        // cameraScan is created only after previewView and ivFlashlight are found, because
        // setupCameraScan binds ivFlashlight and would fail on an unassigned lateinit.
        cameraScan = BaseCameraScan(this, previewView)
        setupCameraScan()
        startCamera()
    }
}
