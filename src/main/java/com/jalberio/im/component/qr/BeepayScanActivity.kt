/*
 * Reads a QR code either from a live camera preview or from a gallery image, sends the decoded
 * text to listeners through a LiveEventBus event, then closes the screen. onCreate sets up the
 * status bar, reads the category from the intent and inflates the layout. initView then wires the
 * views, builds the camera scanner, attaches the QR analyzer and starts the camera, asking for
 * camera permission first if it is missing. Camera hits arrive in onScanResultCallback. Gallery
 * picks go through accessPhotos, the picker and parsePhoto on a background coroutine. Both paths
 * end in finishWithResult, while onStart and onStop switch the camera and frame analysis on and
 * off with the activity.
 */
package com.jalberio.im.component.qr

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.common.Barcode
import com.gyf.immersionbar.ImmersionBar
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.BaseCameraScan
import com.king.camera.scan.CameraScan
import com.king.camera.scan.analyze.Analyzer
import com.king.view.viewfinderview.ViewfinderView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToastOnMain
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import pub.devrel.easypermissions.AfterPermissionGranted as PermissionRequest
import analyzer.BarcodeAnalyzer
import scanoptions.ScanFormat
import scanoptions.ScanOptionsBuilder
import imaging.BitmapCompressor
import scanner.PermissionUtils
import pub.devrel.easypermissions.EasyPermissions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BeepayScanActivity : BaseActivity(), CameraScan.OnScanResultCallback<List<Barcode>> {




    /**
     * Stays null until initView creates it. Calls that use ?. do nothing before then, but
     * configureAnalyzer and startCamera expect it to be set.
     */
    private var cameraScan: CameraScan<List<Barcode>>? = null

    /**
     * BTC until readCategoryFromIntent overwrites it from the launch intent.
     */
    var category: BeepayCategory = BeepayCategory.BTC

    /**
     * Holds the last camera result and becomes an empty string when the barcode has no
     * displayValue.
     */
    var scanResult: String = ""

    companion object {
        var dataFromQr = "data_from_qr"

        fun launch(
            context: Context,
            category: BeepayCategory
        ) {

            val intent = Intent(context, BeepayScanActivity::class.java)
            // The category travels as its ordinal, keyed by the enum class name, and
            // readCategoryFromIntent uses the same key. Reordering BeepayCategory entries
            // therefore changes which entry an index maps to.
            intent.putExtra(BeepayCategory::class.java.name, category.ordinal)
            context.startActivity(intent)
        }

    }
    private lateinit var previewView: PreviewView
    private fun initEvent() {}

    private lateinit var viewfinderView: ViewfinderView

    private lateinit var ivFlashlight: View

    fun setPreviewView(value: PreviewView) {
        previewView = value
    }

    fun setViewfinderView(value: ViewfinderView) {
        viewfinderView = value
    }



    fun setIvFlashlight(value: View) {
        ivFlashlight = value
    }


    /**
     * Must run after setContentView. It fills the lateinit view fields before the getters use
     * them. previewView has to be set before BaseCameraScan is built, and ivFlashlight before
     * configureAnalyzer binds it.
     */
    fun initView() {
        loadingDialog = FullScreenLoadingDialog(this)
        setPreviewView(findViewById<PreviewView>(ResourceIds.previewView))

        val backView = findViewById<View>(ResourceIds.view_activity_title_back)
        val inviteView = findViewById<ImageView>(ResourceIds.iv_capture_qr_my_qr)
        findViewById<View>(ResourceIds.my_qr_container).setVisibleIf(false)
        inviteView.background = DialogWindowUtils.createRippleDrawable(64.dpToPx(),getColor(ColorIds.black_no_alpha50),getColor(ColorIds.black_no_alpha50))

        val photoView = findViewById<ImageView>(ResourceIds.iv_capture_qr_photo)
        photoView.background = DialogWindowUtils.createRippleDrawable(64.dpToPx(),getColor(ColorIds.black_no_alpha50),getColor(ColorIds.black_no_alpha50))

        backView.clickWithDebounce { onBackClick() }
        photoView.clickWithDebounce { onPhotoClick() }
        inviteView.clickWithDebounce { onInviteClick() }

        setViewfinderView(findViewById<ViewfinderView>(ResourceIds.viewfinderView))


        setIvFlashlight(findViewById<View>(ResourceIds.iv_capture_qr_flashlight))
        // Routes taps through onClickFlashlight to toggleTorchState, which flips the torch and the
        // icon's selected state.
        getIvFlashlight().setOnClickListener(::onFlashlightViewClick)

        cameraScan = BaseCameraScan(this, getPreviewView())


        // The analyzer and result callback are attached before startCamera, so the first analyzed
        // frames already go to this activity.
        configureAnalyzer()
        startCamera()

    }


    private fun onFlashlightViewClick(view: View) {

        onClickFlashlight()
    }


    fun openInviteActivity() {
        val intent = Intent(this, InviteActivity::class.java)
        startActivity(intent)
    }

    /**
     * Aliased AfterPermissionGranted with code 2 makes EasyPermissions call accessPhotos again
     * once the photo permissions requested under code 2 are all granted.
     */
    @PermissionRequest(
        2
    )
    private fun accessPhotos() {
        // Android 13 and later use the split media permissions, and older versions use
        // READ_EXTERNAL_STORAGE. Either way the picker opens only when every listed permission is
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val perms = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            if (EasyPermissions.hasPermissions(this, *perms)) {
                val pickPhotoIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                openGalleryPicker()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "Accessing photos needs permission",
                    2,
                    *perms
                )
            }
        } else {
            val perms = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            if (EasyPermissions.hasPermissions(this, *perms)) {
                val pickPhotoIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                openGalleryPicker()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "Accessing photos needs permission",
                    2,
                    *perms
                )
            }
        }
    }

    private fun onInviteClick() {
        openInviteActivity()
    }

    private fun onPhotoClick() {
        accessPhotos()
    }

    private fun onBackClick() {
        onBackPressed()
    }

    override fun setStatusBar() {
        // The status bar is set up in onCreate.
    }

    /**
     * Opens a single-image picker with cropping enabled that returns right after one choice. Only
     * the cropped file path is decoded.
     */
    private fun openGalleryPicker() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(1)
            .isCamera(false)
            .isEnableCrop(true)
            .isSingleDirectReturn(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result.isNullOrEmpty()) {
                        return
                    }
                    // With no crop output path the pick is silently dropped, and no toast is
                    // shown.
                    if (result[0].cutPath == null) {
                        return
                    }

                    parsePhoto(result[0].cutPath!!)
                }

                override fun onCancel() {
                }

            })
    }


    private fun toggleTorchState() {
        // A null scanner counts as torch off. For example, off becomes enableTorch(true) and the
        // icon becomes selected, and a second tap reverses both.
        val torchState = cameraScan?.isTorchEnabled == true
        cameraScan?.enableTorch(!torchState)
        getIvFlashlight().isSelected = !torchState
    }



    private fun onViewReady(){

    }

    private fun readCategoryFromIntent() {
        val index = intent.getIntExtra(
            BeepayCategory::class.java.name,
            -1
        )
        // A missing extra gives -1 and falls back to BTC, because the null ?: BTC branch always
        // yields BTC. An index outside the enum range would throw from values()[index].
        category = if (index != -1)
            BeepayCategory.values()[index]
        else null ?: BeepayCategory.BTC

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The status bar is set here before the layout, which is why setStatusBar is left empty.
        val statusBar = ImmersionBar.with(this, false)
        statusBar.statusBarColor(ColorIds.transparent)
        statusBar.statusBarDarkFont(false)
        statusBar.init()

        // The category is read before initView, so the views are built after it is known.
        readCategoryFromIntent()


        setContentView(LayoutRes2.activity_capture)
        initEvent()
        initView()

        onViewReady()
    }




    override fun onDestroy() {
        // The scanner is released before the base class tears down.
        releaseCamera()
        super.onDestroy()
    }

    /**
     * Returns without doing anything when the app is invalid or the scanner is missing. Without
     * camera permission it requests it under code 134 and returns, and onPermissionsGranted calls
     * back in once it is granted.
     */
    fun startCamera() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        if (cameraScan == null) {
            return
        }
        if (!PermissionUtils.checkPermission(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            PermissionUtils.requestPermission(
                this,
                Manifest.permission.CAMERA,
                134
            )
            return
        }
        cameraScan!!.startCamera()
    }


    fun getIvFlashlight(): View {
        return ivFlashlight
    }

    fun getPreviewView(): PreviewView {
        return previewView
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only code 134 is handled here. Code 2 for photos is re-run through the annotation on
        // accessPhotos.
        when (requestCode) {
            134 -> {
                startCamera()
            }
        }

    }

    fun releaseCamera() {
        cameraScan?.release()
    }


    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
        super.onPermissionsDenied(requestCode, perms)
        // Any denial, whether for the camera or for photos, closes the activity.
        finish()
    }



    private fun createAnalyzer(): Analyzer<List<Barcode>> {
        val options = ScanOptionsBuilder()
        options.setFormat(ScanFormat.QR_CODE)
        options.setFullAreaScan(true)
        options.setSupportVerticalCode(true)
        options.setSupportLuminanceInvert(true)

        // The analyzer itself is limited to QR codes.
        return BarcodeAnalyzer(Barcode.FORMAT_QR_CODE)
    }

    /**
     * Throws if initView has not yet created cameraScan. The chain binds the flashlight icon to
     * the scanner and registers this activity as the result callback.
     */
    fun configureAnalyzer() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        cameraScan!!
            .setAnalyzer(createAnalyzer())
            .bindFlashlightView(getIvFlashlight())
            .setOnScanResultCallback(this)
    }


    override fun onScanResultCallback(result: AnalyzeResult<List<Barcode>>) {
        val results = result.result

        // Acts only when exactly one barcode is found. Frames with zero or several codes are
        // ignored and scanning goes on.
        if (results.size == 1) {
            scanResult  = results[0].displayValue ?: ""
            finishWithResult(scanResult)
        }

    }


     fun onClickFlashlight() {
        toggleTorchState()
    }


    /**
     * Turns the beep, the camera and frame analysis back on each time the activity becomes
     * visible, including after onStop.
     */
    override fun onStart() {
        super.onStart()
        cameraScan?.setPlayBeep(true)
        cameraScan?.startCamera()
        cameraScan?.setAnalyzeImage(true)
    }

    /**
     * Turns them off before the activity is hidden, so the camera is not kept open in the
     * background.
     */
    override fun onStop() {
        cameraScan?.setPlayBeep(false)
        cameraScan?.stopCamera()
        cameraScan?.setAnalyzeImage(false)
        super.onStop()
    }

    fun finishWithResult(scanResult: String) {
        // Analysis stops first so later frames cannot trigger a second result before finish takes
        // effect.
        cameraScan?.setAnalyzeImage(false)


        Logger.d("qr result:$scanResult")

        val bus = LiveEventBus.get(
            "event_beepay_address_scanning_success",
            String::class.java
        )

        // The delay is 0, so subscribers to this key receive the string as the activity finishes.
        bus.postDelay(scanResult,0)

        finish()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shows the invalid-code toast only for a successful result with request code 2 that
        // carries no data.
        if (resultCode == RESULT_OK && requestCode == 2 && data == null) {
            showToastOnMain(StringResourceIds.INVALID_QR_CODE_POPUP_CONTENT)
        }
    }


    /**
     * Decodes on the IO dispatcher, waits, then moves to the main thread to post the result or
     * show NO_CODE_FOUND. Process-killed checks run both before decoding and before touching the
     * UI.
     */
    private fun parsePhoto(photo: String) {

        lifecycleScope.launch (Dispatchers.IO){
            try {
                if(AppStatusManager.isProcessKilled()){
                    return@launch
                }

                val targetPhotoBmp = BitmapFactory.decodeFile(photo)
                val compressedResult = BitmapCompressor.decodeQrCode(
                    targetPhotoBmp
                )
                //log记录扫码结果
                Logger.d("qr code result:$compressedResult")
                // delay can be cancelled. If lifecycleScope is cancelled during it, the resulting
                // CancellationException reaches the outer catch, which logs it but shows no toast.
                delay(500)
                withContext(Dispatchers.Main)
                {
                    try {
                        if(AppStatusManager.isProcessKilled()){
                            return@withContext
                        }

                        // 如果没有扫描到二维码就弹框
                        if (compressedResult != null && compressedResult.isNotEmpty()){
                            finishWithResult(compressedResult)
                        }else {
                            showToastOnMain(StringResourceIds.NO_CODE_FOUND)
                        }
                    }catch (e:java.lang.Exception){
                        e.printStackTrace()
                        Logger.f(e.message?:"")
                    }

                }
            }catch (e:Exception){
                e.printStackTrace()
                Logger.f(e.message?:"")
                // Only failures other than cancellation show the no-code toast.
                if (e !is CancellationException) {
                    showToastOnMain(StringResourceIds.NO_CODE_FOUND)
                }
            }
        }

    }

}
