/*
 * Scans QR codes live from the camera preview or from a gallery photo, and routes each decoded
 * string to a handler chosen by its text prefix. onCreate builds the views, creates the CameraScan
 * with a QR-only DecodeConfig and starts it once the camera permission is held. onStart and onStop
 * then resume and pause the camera, the beep and scanning. Camera hits arrive through
 * onScanResultCallback, and a picked, cropped photo is decoded off the main thread in parsePhoto.
 * Both paths end in handleQrResult, which first pauses scanning; each branch that rejects a code
 * resumes scanning after 2000 ms.
 */
package com.jalberio.im.component.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import statusbar.StatusBarUtils as StatusBarCompat
import com.google.zxing.Result
import com.jalberio.im.component.album.PictureSelector
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import com.jalberio.im.component.commonui.dialog.FullScreenLoadingDialog
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.handleInviteLink
import com.jalberio.im.component.utils.extension.inviteSchemeHead
import com.jalberio.im.component.utils.extension.mainThreadDelay
import com.jalberio.im.component.utils.extension.createSimpleSelectorCircleDrawable
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.library.qrcode.zxing.BeepManager
import com.jalberio.im.library.qrcode.zxing.CameraScan
import com.jalberio.im.library.qrcode.zxing.DecodeConfig
import com.jalberio.im.library.qrcode.zxing.DecodeFormatManager
import com.jalberio.im.library.qrcode.zxing.DefaultCameraScan
import com.king.view.viewfinderview.ViewfinderView
import com.jalberio.im.library.qrcode.zxing.analyze.MultiFormatAnalyzer
import com.jalberio.im.library.qrcode.zxing.common.BitmapUtils
import scanner.PermissionUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class CaptureActivity : BaseActivity(), CameraScan.OnScanResultCallback {
  /**
   * Stays null when AppStatusManager reports the app invalid at initCameraScan, and every camera
   * call in this class then does nothing through the safe-call operator.
   */
  var cameraScan: CameraScan? = null
    private set
  protected var previewView: PreviewView? = null
  protected var viewfinderView: ViewfinderView? = null
  protected var ivFlashlight: View? = null
  /**
   * Sent back under CameraScan.SCAN_RESULT by performScanSuccess; it starts as an empty string.
   */
  private var link = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val layoutId = getLayoutId()
    if (isContentView(layoutId)) {
      setContentView(layoutId)
    }
    // initView runs before initViewModel, so the camera and its result callback are set up before
    // the profile observer is registered.
    initEvent()
    initView()
    initViewModel()
  }

  override fun onStart() {
    super.onStart()
    // Paired with onStop: the camera, beep and continuous scanning are switched on each time the
    // activity becomes visible and off each time it is hidden, so a scan paused by handleQrResult
    // is resumed on return.
    cameraScan?.setPlayBeep(true)
    cameraScan?.startCamera()
    cameraScan?.continueScan(true)
  }

  override fun onStop() {
    cameraScan?.setPlayBeep(false)
    cameraScan?.stopCamera()
    cameraScan?.continueScan(false)
    super.onStop()
  }

  /**
   * Observes the profile LiveData of the activity-scoped view model. A null profile shows "not
   * recognized". An expiry time earlier than now shows "expired" and resumes scanning after 2000
   * ms. Otherwise scanning is paused and the result is returned to the caller.
   */
  private fun initViewModel() {
    model.profile.observe(
        this
    ) { data: ProfileData? ->
      if (data == null) {
        toast(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
        return@observe
      }
      // Example: expired = 1000 and now = 5000 gives 1000 < 5000, so the code counts as expired; a
      // null expired throws here because of the non-null assertion.
      if (data.expired!! < System.currentTimeMillis()) {
        toast(StringResourceIds.QR_CODE_EXPIRED)
        Handler(Looper.getMainLooper()).postDelayed({ cameraScan?.continueScan(true) }, 2000)
        return@observe
      }
      cameraScan?.continueScan(false)

      performScanSuccess()
    }
  }

  /**
   * Returns RESULT_OK with the link extra to whoever started this activity for a result, then
   * closes it.
   */
  private fun performScanSuccess() {
    val intent = Intent()
    intent.putExtra(CameraScan.SCAN_RESULT, link)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  private fun initEvent() {}
  fun initView() {

    loadingDialog = FullScreenLoadingDialog(this)

    // 获取预览控件
    previewView = findViewById(getPreviewViewId())
    val flBack = findViewById<View>(ResourceIds.view_activity_title_back)
    val myQrIcon = findViewById<ImageView>(ResourceIds.iv_capture_qr_my_qr)
    myQrIcon.background = createSimpleSelectorCircleDrawable(64.dp,
                                                             getColor(ColorIds.black_no_alpha50),
                                                             getColor(ColorIds.black_no_alpha50))

    val photoIcon = findViewById<ImageView>(ResourceIds.iv_capture_qr_photo)
    photoIcon.background = createSimpleSelectorCircleDrawable(64.dp,
                                                              getColor(ColorIds.black_no_alpha50),
                                                              getColor(ColorIds.black_no_alpha50))

    flBack.setOnDebouncedClickListener {
      onBackPressed()
    }
    photoIcon.setOnDebouncedClickListener { accessPhotos() }
    myQrIcon.setOnDebouncedClickListener { accessMyQr() }

    // A zero id means the layout has no such view; the lookup is then skipped and the field stays
    // null, which the flashlight and torch code checks for.
    val viewfinderViewId = getViewfinderViewId()
    if (viewfinderViewId != 0) {
      viewfinderView = findViewById(viewfinderViewId)
    }
    val flashlightId = getFlashlightId()
    if (flashlightId != 0) {
      ivFlashlight = findViewById(flashlightId)
      if (ivFlashlight != null) {
        ivFlashlight!!.setOnClickListener { onClickFlashlight() }
      }
    }

    //初始化 CameraScan
    initCameraScan()
    //启动相机预览
    startCamera()
  }

  private fun accessMyQr() {
    startActivity(Intent(this, InviteActivity::class.java))
  }

  override fun setStatusBar() {
    StatusBarCompat.setStatusBarColor(
        this,
        getColor(ColorIds.capture_status_bar_color),
        false)
  }

  protected fun onClickFlashlight() {
    toggleTorchState()
  }

  fun initCameraScan() {
    // When the app is flagged invalid, no scanner is created, which also makes startCamera,
    // onStart, onStop and the torch toggle do nothing.
    if (AppStatusManager.isAppInvalid()) {
      return
    }
    // The scan result callback is this activity, so camera decodes reach
    // onScanResultCallback(Result).
    cameraScan = DefaultCameraScan(this, previewView)
    cameraScan?.setOnScanResultCallback(this)

    //设置解码配置
    val decodeConfig = DecodeConfig()
    decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS) //只识别二维码
        .setSupportLuminanceInvertMultiDecode(true) //是否支持多码识别反色码
        .setSupportLuminanceInvert(true) //是否支持识别反色码（黑白反色的码）
        .setFullAreaScan(false) //设置是否全区域识别
        .setAreaRectRatio(0.8f) //设置识别区域比例
        .setAreaRectVerticalOffset(0) //设置识别区域垂直方向偏移量
        .setAreaRectHorizontalOffset(0) //设置识别区域水平方向偏移量
    // Each setter is reached through a safe call, so the chain runs only on a non-null scanner and
    // ends by installing a multi-format analyzer that decodes with the config built above.
    cameraScan?.setPlayBeep(
        true) //设置是否播放音效
        ?.setVibrate(true) //设置是否震动
        ?.setNeedAutoZoom(
            true) //是否需要自动缩放
        ?.setAnalyzer(MultiFormatAnalyzer(decodeConfig))
  }

  /**
   * Starts the preview only with the camera permission; otherwise it asks with
   * CAMERA_PERMISSION_REQUEST_CODE, and onPermissionsGranted calls this method again for that
   * code.
   */
  fun startCamera() {
    if (AppStatusManager.isAppInvalid()) {
      return
    }
    if (cameraScan != null) {
      if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
        cameraScan!!.startCamera()
      } else {
        PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE)
      }
    }
  }

  /**
   * EasyPermissions runs this method again once every permission requested under RC_READ_PHOTO is
   * granted, so a first tap that shows the permission dialog still opens the gallery afterwards.
   */
  @AfterPermissionGranted(RC_READ_PHOTO)
  private fun accessPhotos() {
    val readPerm = Manifest.permission.READ_EXTERNAL_STORAGE
    val writePerm = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (EasyPermissions.hasPermissions(this, readPerm, writePerm)) {
      choosePhotoAndCrop()
    } else {
      EasyPermissions
          .requestPermissions(
              this,
              "Accessing photos needs permission",
              RC_READ_PHOTO,
              readPerm,
              writePerm)
    }
  }

  /**
   * Opens an image-only gallery for a single photo with cropping on and the camera entry off; only
   * the cropped path of the first item is decoded, so a result without cutPath is dropped with no
   * message.
   */
  private fun choosePhotoAndCrop() {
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
            val media = result[0]
            val cutPath = media.cutPath ?: return
            parsePhoto(cutPath)
          }

          override fun onCancel() {}
        })
  }

  private fun releaseCamera() {
    if (cameraScan != null) {
      cameraScan!!.release()
    }
  }

  /**
   * Reads the current torch state and writes its inverse to both the camera and the icon's
   * selected state, e.g. torch off gives enableTorch(true) and isSelected = true.
   */
  protected fun toggleTorchState() {
    if (cameraScan != null) {
      val isTorchEnabled = cameraScan!!.isTorchEnabled
      cameraScan!!.enableTorch(!isTorchEnabled)
      if (ivFlashlight != null) {
        ivFlashlight!!.isSelected = !isTorchEnabled
      }
    }
  }

  /**
   * Shows the invalid-code toast only for RESULT_OK on REQUEST_CODE_PHOTO with no data intent;
   * every other result is left to the base class.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == CaptureActivity.REQUEST_CODE_PHOTO &&
        data == null) {
      toast(StringResourceIds.INVALID_QR_CODE_POPUP_CONTENT)
    }
  }

  /**
   * Decodes the image at path qr by trying two directions in parallel. Both copies start as the
   * file compressed to 480 by 480. One copy is enlarged and the other shrunk, up to six times
   * each, and each attempt parses the current bitmap and stops at the first non-empty text.
   */
  private fun parsePhoto(qr: String) {
    lifecycleScope.launch(Dispatchers.IO) {
      var result: String? = null
      // Written inside the async blocks and read only after both awaits, so each holds the last
      // attempt of its direction.
      var goResultBigger: String? = null
      var goResultSmaller: String? = null
      withContext(Dispatchers.IO) {
        var bitmapBigger = BitmapUtils.compressBitmap(qr, 480, 480)
        var bitmapSmaller = BitmapUtils.compressBitmap(qr, 480, 480)
        val jobBigger = async {
          for (i in 0 until 6) {
            bitmapBigger = BitmapUtils.big(bitmapBigger)
            goResultBigger = BitmapUtils.parseQRCode(bitmapBigger)
            Timber.d("qr code bigger result:[$goResultBigger]")
            if (!goResultBigger.isNullOrEmpty()) {
              break
            }
          }
        }
        val jobSmaller = async {
          for (i in 0 until 6) {
            bitmapSmaller = BitmapUtils.small(bitmapSmaller)
            goResultSmaller = BitmapUtils.parseQRCode(bitmapSmaller)
            Timber.d("qr code smaller result:[$goResultSmaller]")
            if (!goResultSmaller.isNullOrEmpty()) {
              break
            }
          }
        }
        jobBigger.await()
        jobSmaller.await()

        // The enlarged result wins when both directions decode; the shrunk one is used only when
        // the enlarged one is null or empty, e.g. bigger = "" and smaller = "abc" gives "abc".
        result = if (goResultBigger.isNullOrEmpty()) goResultSmaller else goResultBigger
        // The beep and vibration play after every photo decode, whether or not a code was found.
        BeepManager(this@CaptureActivity).playBeepSoundAndVibrate()
      }

      // Result handling switches to the main thread because the toasts and activity starts in
      // handleQrResult are UI work.
      withContext(Dispatchers.Main) {
        if (!TextUtils.isEmpty(result)) {
          handleQrResult(result!!)
        } else {
          toast(StringResourceIds.INVALID_QR_CODE_POPUP_CONTENT)
        }
      }
    }
  }

  /**
   * Pauses continuous scanning, then dispatches on the text prefix. Community, feed and space
   * links go to the community invite handler, and greeting links are checked against a fetched
   * profile. "[[wire.mg" starts the old-device migration. inviteSchemeHead links go to the invite
   * handler, which also receives the scanner.
   */
  fun handleQrResult(result: String) {
    cameraScan?.continueScan(false)
    Timber.d("qr result:$result")
    if (result.startsWith("[[wire.community") || result.startsWith("[[wire.cmmt.feed") ||
        result.startsWith("[[wire.cmmt.space")) {
      handleCommunityInviteLink(this, result)
    } else if (result.startsWith("[[wire.greeting")) {
      val now = System.currentTimeMillis()
      // fetchProfileByLink is a plain call on the calling thread; the log line reports how many
      // milliseconds it took.
      val profile = ProfileRepository.fetchProfileByLink(result)
      Timber.d("qr detect profile time[${System.currentTimeMillis() - now}ms]")
      if (profile == null) {
        toast(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
        mainThreadDelay(this, 2000) { cameraScan?.continueScan(true) }
        return
      }
      // A null expired counts as 0, which is earlier than any current time, so such a profile is
      // treated as expired.
      if ((profile.expired ?: 0) < System.currentTimeMillis()) {
        toast(StringResourceIds.QR_CODE_EXPIRED)
        mainThreadDelay(this, 2000) { cameraScan?.continueScan(true) }
        return
      }
      // A valid greeting opens the profile screen with the link and a source value of 2, then
      // leaves this screen through onBackPressed.
      val intent = Intent(this, ProfileActivity::class.java)
      intent.putExtra("intent_string_link", result)
      intent.putExtra("intent_from", 2)
      startActivity(intent)
      onBackPressed()
    } else if (result.startsWith("[[wire.mg")) {
      AccountMigrateActivity.startOldDeviceMigrate(this, result)
      finishAfterTransition()
    } else if (result.startsWith(inviteSchemeHead)) {
      handleInviteLink(this, result, cameraScan = cameraScan)
    } else {
      toast(StringResourceIds.QR_CODE_NOT_RECOGNIZED)
      mainThreadDelay(this, 2000) { cameraScan?.continueScan(true) }
    }
  }

  /**
   * Always returns true after handling; the Result overload below passes only the decoded text.
   */
  private fun onScanResultCallback(result: String): Boolean {
    handleQrResult(result)
    return true
  }

  override fun onScanResultCallback(result: Result): Boolean {
    return onScanResultCallback(result.text)
  }

  fun getLayoutId(): Int {
    return LayoutRes2.activity_capture
  }

  fun getFlashlightId(): Int {
    return ResourceIds.iv_capture_qr_flashlight
  }

  fun getPreviewViewId(): Int {
    return ResourceIds.previewView
  }

  fun getViewfinderViewId(): Int {
    return ResourceIds.view_qr_capture
  }

  /**
   * Always true, so onCreate always sets the layout from getLayoutId.
   */
  fun isContentView(layoutId: Int): Boolean {
    return true
  }

  /**
   * Only the camera request code restarts the camera; photo grants are handled by the annotation
   * on accessPhotos.
   */
  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    super.onPermissionsGranted(requestCode, perms)
    if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
      startCamera()
    }
  }

  /**
   * Any denied request, camera or storage, finishes the activity.
   */
  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    super.onPermissionsDenied(requestCode, perms)
    finish()
  }

  /**
   * The preview reference is dropped before the scanner is released.
   */
  override fun onDestroy() {
    previewView = null
    releaseCamera()
    super.onDestroy()
  }

  companion object {
    /**
     * REQUEST_CODE_PHOTO is compared in onActivityResult, RC_READ_PHOTO links accessPhotos to its
     * permission request, and CAMERA_PERMISSION_REQUEST_CODE links startCamera to
     * onPermissionsGranted.
     */
    const val REQUEST_CODE_SCAN = 0X01
    const val REQUEST_CODE_PHOTO = 0X02
    const val RC_CAMERA = 1
    const val RC_READ_PHOTO = 2
    const val CAMERA_PERMISSION_REQUEST_CODE = 0X86
    var DATA_FROM_QR = "data_from_qr"
    const val RESULT_CODE_QR = 3
  }

  /**
   * Created lazily on first access in initViewModel and scoped to this activity, so it survives
   * configuration changes.
   */
  private val model: ProfileViewModel by viewModels()
}
