/*
 * Hosts a camera screen in a FrameLayout that binds CameraX use cases to the hosting
 * LifecycleOwner, lets the user take a photo or record a video, shows the result for review, and
 * then confirms or cancels it. Startup runs in this order: init, initView, a posted
 * initCameraProvider, then bindUseCases, which binds only the preview. Each CaptureLayout callback
 * then swaps ImageCapture or VideoCapture in beside the preview when it is needed. The result is
 * stored in photoFile or videoFile and shown in photoView, or looped in textureView through a
 * MediaPlayer; confirm hands it to WmCameraListener and the media scanner, while cancel deletes it
 * and restores the live view. cameraExecutor runs photo-save and analysis callbacks, is shut down
 * on detach and is recreated on attach.
 */
package com.jalberio.library.camera

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCapture.OnImageSavedCallback
import androidx.camera.core.ImageCapture.OutputFileOptions
import androidx.camera.core.ImageCapture.OutputFileResults
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import logging.Logger
import com.bumptech.glide.Glide
import capture.CaptureEventListener
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleableIds
import com.jalberio.library.camera.listener.TypeListener
import com.jalberio.library.camera.listener.OnVideoPlayPrepareListener
import com.jalberio.library.camera.listener.WmCameraListener
import coroutines.CoroutineErrors
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WmCamera @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {
    private var iconSrc = 0
    /**
     * iconLeft and iconRight stay 0 when the attributes are unset and are passed as they are to
     * CaptureLayout.setIconSrc.
     */
    private var iconLeft = 0
    private var iconRight = 0
    /**
     * playVideoPreview creates the player lazily; stopVideoPreview and onDetachedFromWindow
     * release it and set it to null. onAttachedToWindow reads null as "no preview playing".
     */
    private var mediaPlayer: MediaPlayer? = null
    private var textureView: TextureView? = null
    /**
     * Wraps textureView's SurfaceTexture for the MediaPlayer. Each new Surface replaces the old
     * one, which is released first, so at most one is alive.
     */
    private var videoSurface: Surface? = null
    /**
     * The three state codes are exposed only through the getters below; nothing else in this class
     * reads them.
     */
    companion object WmCameraCompanion {
        // 状态：只拍照
        private val STATE_PHOTO = 0x101
        // 状态：只录像
        private val STATE_VIDEO = 0x102
        // 状态：拍照或录像
        private val STATE_RECORD = 0x103

        fun getRecordState(): Int {
            return STATE_RECORD
        }
        fun getPhotoState(): Int {
            return STATE_PHOTO
        }
        fun getVideoState(): Int {
            return STATE_VIDEO
        }

        /**
         * Builds the name from the current time formatted with the given pattern and appends the
         * extension, for example "yyyy-MM-dd-HH-mm-ss-SSS" plus ".jpg". The pattern has
         * millisecond resolution, and the folder is not created here.
         */
        fun createOutputFile(baseFolder: File, format: String, extension: String) =
            File(baseFolder, SimpleDateFormat(format, Locale.getDefault()).format(System.currentTimeMillis()) + extension)
    }
    /**
     * Internal flash states, separate from ImageCapture's own constants; updateFlashIcon maps each
     * one to the matching ImageCapture mode.
     */
    private val FLASH_MODE_AUTO = 0x21
    private val FLASH_MODE_ON = 0x22
    private val FLASH_MODE_OFF = 0x23
    /**
     * Assigned in initView, and replaced in onAttachedToWindow when an earlier detach has shut it
     * down.
     */
    private lateinit var cameraExecutor: ExecutorService
    // 显示拍摄的照片
    private var photoView: ImageView? = null
    private var captureLayout: CaptureLayout? = null
    private var wmCameraListener: WmCameraListener? = null
    private var lifecycleOwner: LifecycleOwner? = null
    // 录制时间长度
    private var duration: Int = 0
    // 关闭操作的事件监听
   private var backClickListener: View.OnClickListener? = null
    // 录像时间,单位:毫秒
    private var recordTime: Long = 0
    private var cameraContainer: FrameLayout? = null
    private var backButton: View? = null
    private var photoBaseLayer: View? = null
    /**
     * Set by pickOutputDirectory in initView. setOutputDirectory can replace it, and
     * createOutputFile writes into it without creating it.
     */
    private lateinit var outputDirectory: File
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var switchButton: ImageView? = null
    private var flashButton: ImageView? = null
    /**
     * Assigned late in initView. bindUseCases and applyPreviewTransform read its display, which
     * exists only once the view is attached.
     */
    private lateinit var viewFinder: PreviewView
    private var recording: Recording? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var flashMode = FLASH_MODE_OFF
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null
    private var displayId: Int = -1
    /**
     * Starts on the back lens. initCameraProvider overwrites it with the first lens available, and
     * the switch button toggles it.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    /**
     * Rebuilt on every bindUseCases call. The capture callbacks use it with !!, so they depend on
     * bindUseCases having run first.
     */
    private var cameraSelector: CameraSelector? = null
    private var displayManager: DisplayManager? = null
    /**
     * photoFile and videoFile hold the latest capture until confirm or cancel. resetViews deletes
     * the files but keeps the references, so confirm uses exists() to tell which one is current.
     */
    private var photoFile: File? = null
    private var videoFile: File? = null

    init {
        lifecycleOwner = context as LifecycleOwner
        context.theme.obtainStyledAttributes(
            attributeSet, StyleableIds.WmCameraView, defStyle, 0
        ).apply {
            // The styled attributes must be recycled after reading. initView runs after this block
            // because it uses the values read here.
            iconSrc = getResourceId(StyleableIds.WmCameraView_iconSrc, DrawableIds.ic_camera_switch)
            iconLeft = getResourceId(StyleableIds.WmCameraView_iconLeft, 0)
            iconRight = getResourceId(StyleableIds.WmCameraView_iconRight, 0)
            // 获取自定义属性，录像时间，默认10s
            duration = getInteger(StyleableIds.WmCameraView_duration_max, 10 * 1000)
            recycle()
        }
        initView()
    }
    /**
     *  设置拍摄保存的文件路径
     */
    fun setOutputDirectory(path:String):WmCamera {
        // Missing folders are created with mkdirs, and the method returns this so calls can be
        // chained; files captured earlier stay where they were written.
        outputDirectory = File(path)
        if(!outputDirectory.exists()){
            outputDirectory.mkdirs()
        }
        return this
    }

    /**
     *  设置回调接口
     */
    fun setCameraListener(wmCameraListener: WmCameraListener?): WmCamera {
        this.wmCameraListener = wmCameraListener
        return this
    }

    /**
     * 返回键的点击事件监听
     */
    fun setBackClickListener(listener: View.OnClickListener): WmCamera {
        this.backClickListener = listener
        return this
    }

    /**
     *  设置录制的时间,默认10s,单位秒
     */
    fun setduration(maxDurationTime:Int): WmCamera {
        // Converts seconds to milliseconds, so 15 becomes 15000. Only CaptureLayout receives the
        // value; the duration field keeps the attribute value.
        captureLayout?.setDuration(maxDurationTime*1000)
        return this
    }

    /**
     *  触发拍摄
     */
    fun triggerCapture(){
        // Simulates a press on the capture button, so the same photo or record path runs as for a
        // real touch.
        captureLayout?.btn_capture?.performCapture()
    }

    private fun setBindToLifecycle(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    private fun bindUseCases() {
        // The real display metrics are only logged and do not affect the use cases.
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        Logger.debug("Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")
        val screenAspectRatio = 0
        Logger.debug("Preview aspect ratio: $screenAspectRatio")
        val rotation = viewFinder.display.rotation
        // Without a provider the method reports the error and returns before building anything, so
        // the use-case fields keep their previous values.
        val cameraProvider = cameraProvider ?: run {
            CoroutineErrors.report("Camera initialization failed.")
            return
        }
        // A new selector and new use cases are built on every call, including after each lens
        // switch.
        cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
        // The 1080x1440 target is a 3:4 portrait size, matching the container height set in
        // initView.
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetResolution(Size(1080,1440))
            .setTargetRotation(rotation)
            .build()
        // Called after the new ImageCapture exists, so the current flashMode carries over to it.
        updateFlashIcon()
        // Create a Recorder with specific quality selection strategy
        val qualitySelector = QualitySelector.from(
            Quality.SD, FallbackStrategy.higherQualityOrLowerThan(Quality.SD)
        )

        // Requests SD quality; the fallback accepts a higher quality or, failing that, one below
        // SD.
        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector) // Set the quality selector
            .build()
        videoCapture = VideoCapture.withOutput(recorder)
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()
        // The analyzer runs on cameraExecutor and only logs the average luma of each frame.
        imageAnalysis?.setAnalyzer(cameraExecutor, LuminosityAnalyzer { luma ->
            Logger.debug("Average luminosity: $luma")
        })
        // Unbinding everything first removes the capture use cases bound by earlier callbacks, so
        // after a lens switch only the preview is live.
        cameraProvider.unbindAll()
        try {
            // Only the preview is bound here; onTakePhoto and onRecordStart bind ImageCapture or
            // VideoCapture when they need them. A binding exception is logged, and the surface
            // provider is then left unset.
            camera = cameraProvider.bindToLifecycle(
                this.lifecycleOwner!!, cameraSelector!!, preview
            )
            Logger.info("WmCamera Use case binding success")
            preview?.setSurfaceProvider(viewFinder.surfaceProvider)
        } catch (exc: Exception) {
            Logger.info("WmCamera Use case binding failed:$exc")
        }
    }
    private fun initView() {
        // Inflating with this as the root attaches the layout to WmCamera and returns WmCamera
        // itself, so view and cameraContainer both refer to this instance.
        val view = inflate(context, LayoutRes2.cus_camera_view, this)
        val viewContainer = view.findViewById<View>(ResourceIds.view_camera_container)
        val layoutParams = viewContainer.layoutParams
        // The container height is 4/3 of the screen width: a screen 1080 pixels wide gives 1440.
        layoutParams.height = (resources.displayMetrics.widthPixels * 4f / 3f).toInt()
        viewContainer.layoutParams = layoutParams
        cameraContainer = view as FrameLayout
        displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        captureLayout = view.findViewById(ResourceIds.capture_layout)
        // The attribute value is already in milliseconds and is passed unchanged, unlike
        // setduration, which takes seconds.
        captureLayout?.setDuration(duration)
        captureLayout?.setIconSrc(iconLeft, iconRight)
         textureView = view.findViewById(ResourceIds.mVideo)
        photoView = view.findViewById(ResourceIds.image_photo)
        photoBaseLayer = view.findViewById(ResourceIds.image_photo_base_layer)
        backButton = view.findViewById(ResourceIds.view_activity_title_back)
        // The back button forwards to CaptureLayout's btn_return, so both run the same handler.
        backButton?.setOnClickListener{
            captureLayout?.let {
                it.btn_return?.performClick()
            }
        }
        switchButton = view.findViewById(ResourceIds.image_switch)
        switchButton?.setImageResource(iconSrc)
        switchButton?.let {
            // The button stays disabled until updateSwitchEnabled finds both lenses.
            it.isEnabled = false
            it.setOnClickListener {
                // Flips between the back and front lens, then rebinds from scratch with the new
                // selector.
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    CameraSelector.LENS_FACING_FRONT
                } else {
                    CameraSelector.LENS_FACING_BACK
                }
                bindUseCases()

            }
        }
        flashButton = view.findViewById(ResourceIds.image_flash)
        // imageCapture is still null at this point, so only the icon is set.
        updateFlashIcon()
        flashButton?.setOnClickListener {
            // Each tap advances one step through the cycle OFF, AUTO, ON, then back to OFF.
            when (flashMode) {
                FLASH_MODE_OFF -> flashMode = FLASH_MODE_AUTO
                FLASH_MODE_AUTO -> flashMode = FLASH_MODE_ON
                FLASH_MODE_ON -> flashMode = FLASH_MODE_OFF
            }
            updateFlashIcon()
        }
         viewFinder = view.findViewById(ResourceIds.video_preview)

        // A single thread, so photo saves and frame analysis run in order, off the main thread.
        cameraExecutor = Executors.newSingleThreadExecutor()
        outputDirectory = pickOutputDirectory(context)
        // Posted so it runs after attach, when viewFinder.display is non-null; initCameraProvider
        // and bindUseCases depend on that.
        viewFinder.post {
            displayId = viewFinder.display.displayId
            initCameraProvider()
        }


        captureLayout?.setCaptureLisenter(object : CaptureEventListener{
            override fun onTakePhoto() {
                // 拍摄照片
                switchButton?.visibility = View.INVISIBLE
                flashButton?.visibility = View.INVISIBLE
                // Swaps the recorder out and ImageCapture in beside the preview, so only one
                // capture use case is bound at a time.
                cameraProvider?.unbind(videoCapture)
                cameraProvider?.bindToLifecycle(
                    this@WmCamera.lifecycleOwner!!, cameraSelector!!, imageCapture, preview
                )
                imageCapture?.let { imageCapture ->
                    photoFile = createOutputFile(
                        this@WmCamera.outputDirectory, "yyyy-MM-dd-HH-mm-ss-SSS", ".jpg"
                    )
                    val metadata = ImageCapture.Metadata().apply {
                        // Front-camera photos are saved mirrored, the same way the preview shows
                        // them.
                        isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
                    }
                    val outputOptions = OutputFileOptions.Builder(Objects.requireNonNull(photoFile))
                        .setMetadata(metadata).build()
                    // Callbacks arrive on cameraExecutor, so the UI work in onImageSaved is posted
                    // to photoView.
                    imageCapture.takePicture(
                        outputOptions, this@WmCamera.cameraExecutor, object : OnImageSavedCallback {
                            override fun onError(exc: ImageCaptureException) {
                                Logger.info("Photo capture failed: ${exc.message}")
                                // Errors reach the listener with code 0 and the exception's
                                // message and cause.
                                wmCameraListener?.onError(0,exc.message.toString(),exc.cause)
                            }

                            override fun onImageSaved(output: OutputFileResults) {
                                // Falls back to the file's Uri when savedUri is null; the value is
                                // only logged.
                                val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                                Logger.debug("Photo capture succeeded: $savedUri")
                                if (photoFile!!.exists()) {
                                    photoView?.post {
                                        Glide.with(context).load(photoFile).into(photoView!!)
                                        photoView?.visibility = VISIBLE
                                        photoBaseLayer?.visibility = VISIBLE
                                        // Shows the captured image over the preview and switches
                                        // CaptureLayout to its confirm and cancel buttons.
                                        captureLayout?.showConfirmButtons()
                                    }
                                }
                            }
                        })
                }
            }

            override fun onRecordStart() {
                switchButton?.visibility = View.INVISIBLE
                flashButton?.visibility = View.INVISIBLE
                // Mirrors onTakePhoto: ImageCapture goes out and VideoCapture comes in, while the
                // preview bound by bindUseCases stays active.
                cameraProvider?.unbind(imageCapture)
                cameraProvider?.bindToLifecycle(
                    this@WmCamera.lifecycleOwner!!, cameraSelector!!, videoCapture
                )
                val videoFileLocal = createOutputFile(
                    this@WmCamera.outputDirectory, "yyyy-MM-dd-HH-mm-ss-SSS", ".mp4"
                )
                val options = FileOutputOptions.Builder(videoFileLocal).build()
                      // withAudioEnabled records sound as well, and record events are delivered on
                      // the main thread. recording becomes null if videoCapture is null.
                      recording = this@WmCamera.videoCapture?.output?.prepareRecording(context,options)?.apply {
                    withAudioEnabled()
                }?.start(ContextCompat.getMainExecutor(context)) { recordEvent ->
                    when (recordEvent) {
                        is VideoRecordEvent.Finalize -> {
                            val file = videoFileLocal
                            // On error the listener is notified and videoFile keeps its previous
                            // value.
                            if (recordEvent.hasError()) {
                                wmCameraListener?.onError(recordEvent.error, "Video capture failed", recordEvent.cause)
                                return@start
                            }
                            videoFile = file
                            // onRecordStop stores the duration before calling stop, so it is
                            // already set when Finalize arrives. A 1200 ms clip is deleted and
                            // nothing is shown, while 1500 ms or more goes to preview. If the
                            // delete fails, the short clip is previewed anyway.
                            if (recordTime < 1500) {
                                if (videoFile!!.exists() && videoFile!!.delete()) {
                                    return@start
                                }
                            }
                            textureView?.post {
                                textureView?.visibility = VISIBLE
                                captureLayout?.showConfirmButtons()
                                // Mirrors the texture when the front lens is active.
                                applyPreviewTransform(textureView!!)
                                // Plays at once if the SurfaceTexture already exists; otherwise it
                                // waits for onSurfaceTextureAvailable, because playVideoPreview
                                // builds its Surface from that texture.
                                if (textureView!!.isAvailable) {
                                    playVideoPreview(videoFile!!,object : OnVideoPlayPrepareListener {
                                        override fun onPrepared() {
                                            // The live preview is hidden only once the player is
                                            // ready, so the screen is never blank in between.
                                            viewFinder.visibility = GONE
                                        }
                                    })
                                } else {
                                    textureView?.surfaceTextureListener = object :
                                        TextureView.SurfaceTextureListener {
                                        override fun onSurfaceTextureAvailable(
                                            surface: SurfaceTexture, width: Int, height: Int
                                        ) {
                                            playVideoPreview(videoFile!!,object : OnVideoPlayPrepareListener {
                                                override fun onPrepared() {
                                                    viewFinder.visibility = GONE
                                                }
                                            })
                                        }

                                        override fun onSurfaceTextureSizeChanged(
                                            surface: SurfaceTexture, width: Int, height: Int
                                        ) {
                                        }

                                        // Returning true lets the TextureView release the
                                        // SurfaceTexture.
                                        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                                        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onRecordStop(time: Long) {
                // Stored before stop so the Finalize handler can read it.
                recordTime = time
               recording?.stop()
                recording = null
            }

            // runCatching swallows any exception thrown during the reset, and .let { } discards
            // the Result, so the override returns Unit.
            override fun onRecordTooShort(time: Long) = runCatching {
                recordTime = time
                switchButton?.visibility = VISIBLE
                flashButton?.visibility = VISIBLE
                captureLayout?.resetCaptureLayout()
                captureLayout?.setTextWithAnimation("Recording time is too short")
                recording?.stop()
                recording = null
            }.let { }
            override fun onProgress(progress: Float) {
            }
        })

        captureLayout?.setTypeLisenter(object : TypeListener{
            // stopVideoPreview runs before resetViews so the player no longer reads the video file
            // when resetViews deletes it.
            override fun cancel() {
                stopVideoPreview()
                resetViews()
            }

            override fun confirm() {
                Logger.debug("WmCamera confirm click")
                    // Video takes precedence: if a recorded file still exists, it is reported and
                    // the photo branch is skipped; otherwise the latest existing photo is
                    // reported.
                    if (videoFile != null) {
                        if (videoFile!!.exists()) {
                            stopVideoPreview()
                            wmCameraListener?.recordSuccess(videoFile!!)
                            scanMediaFile(videoFile)
                            return
                        }
                    }
                    if (photoFile != null) {
                        if (photoFile!!.exists()) {
                            wmCameraListener?.captureSuccess(photoFile!!)
                            scanMediaFile(photoFile)
                        }
                    }

            }
        })
        // The left button of CaptureLayout forwards to the listener set by setBackClickListener;
        // nothing happens if none was set.
        captureLayout?.setLeftClickListener { backClickListener?.onClick(it) }
    }
    /**
     * Needs textureView's SurfaceTexture to exist, which is why callers check isAvailable first.
     */
    private fun playVideoPreview(videoFile: File,onVideoPlayPrepareListener:OnVideoPlayPrepareListener?) {
        try {

            if(mediaPlayer==null)mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                // reset returns a reused player to the idle state, so setDataSource is allowed
                // again.
                reset()
                setDataSource(videoFile.absolutePath)
                videoSurface?.release()
                videoSurface = Surface(textureView!!.surfaceTexture)
                setSurface(videoSurface)
                isLooping = true
                setOnPreparedListener { mp ->
                    mp.start()
                    // Resizes the height to keep the video's aspect ratio: a 640x480 video gives a
                    // ratio of 1.333, so a view 1080 pixels wide becomes 810 tall.
                    val videoRatio = mp.videoWidth * 1.0f / mp.videoHeight
                    val layoutParams = textureView!!.layoutParams
                    layoutParams.height = (textureView!!.width / videoRatio).toInt()
                    textureView!!.layoutParams = layoutParams
                    onVideoPlayPrepareListener?.onPrepared()
                }
                // Prepares asynchronously; start and the resize happen in the listener once
                // preparation completes.
                prepareAsync()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun stopVideoPreview() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        videoSurface?.release()
        videoSurface = null
        textureView?.visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onDetachedFromWindow shuts the executor down, so a reattached view needs a fresh one
        // before any further photo saves or analysis.
        if (cameraExecutor.isShutdown) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        val file = videoFile
        // Restarts the looping preview after reattach if a video was under review. The posted
        // check on mediaPlayer keeps a second player from starting.
        if (textureView?.visibility == VISIBLE && file != null && file.exists()) {
            textureView?.post {
                if (textureView?.isAvailable == true && mediaPlayer == null) {
                    playVideoPreview(file, null)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Releases the player and surface but keeps textureView visible, which lets
        // onAttachedToWindow restart playback.
        mediaPlayer?.release()
        mediaPlayer = null
        videoSurface?.release()
        videoSurface = null
        // Tasks already queued still finish after shutdown; new ones are rejected until
        // onAttachedToWindow creates another executor.
        cameraExecutor.shutdown()
        super.onDetachedFromWindow()
    }
    /**
     * Scales about the centre of the real display size: -1 on x mirrors the image horizontally,
     * while 1 and 1 leave it unchanged.
     */
    private fun applyPreviewTransform(textureView: TextureView) {
        val textureViewMatrix = Matrix()
        val windowMetric = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        if (lensFacing == 0) { // 前置摄像头
            textureViewMatrix.postScale(-1f, 1f, windowMetric.widthPixels * 1f / 2, windowMetric.heightPixels * 1f / 2)
        } else {
            textureViewMatrix.postScale(1f, 1f, windowMetric.widthPixels * 1f / 2, windowMetric.heightPixels * 1f / 2)
        }
        textureView.setTransform(textureViewMatrix)
    }
    private fun resetViews() {
        // Deletes whichever capture files exist. The references stay set, and confirm's exists
        // checks rely on that.
        videoFile?.let { file ->
            if (file.exists()) {
                file.delete()
            }
        }
        photoFile?.let { file ->
            if (file.exists()) {
                file.delete()
            }
        }
        photoView?.visibility = INVISIBLE
        photoBaseLayer?.visibility = GONE
        switchButton!!.visibility = VISIBLE
        flashButton!!.visibility = VISIBLE
        // Restores the live preview that was hidden when video playback started.
        viewFinder.visibility = VISIBLE
        captureLayout?.resetCaptureLayout()
    }
    private fun scanMediaFile(dataFile: File?) {
        if (dataFile == null) return
        // The MIME type comes from the text after the last dot, so ".mp4" gives "video/mp4". The
        // completion callback is null, so the end of the scan is not observed.
        MediaScannerConnection.scanFile(context, arrayOf(dataFile.absolutePath), arrayOf(
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                dataFile.absolutePath.substring(
                    dataFile.absolutePath.lastIndexOf(
                        "."
                    ) + 1
                )
            )
        ), null
        )
    }

    private fun updateFlashIcon() {
        // The else branch ignores unknown values and leaves both the icon and the mode unchanged.
        flashMode.let {
            when (it) {
                FLASH_MODE_AUTO -> {
                    flashButton!!.setImageResource(DrawableIds.ic_flash_auto)
                    // imageCapture may still be null before binding; in that case only the icon
                    // changes, and bindUseCases applies the mode later.
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_AUTO
                }
                FLASH_MODE_ON -> {
                    flashButton!!.setImageResource(DrawableIds.ic_flash_on)
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
                }
                FLASH_MODE_OFF -> {
                    flashButton!!.setImageResource(DrawableIds.ic_flash_off)
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
                }
                else -> {}
            }
        }
    }
    private fun initCameraProvider() {
        ProcessCameraProvider.getInstance(context).also { cameraProviderFuture ->
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()
                // Prefers the back lens. If neither lens exists, it reports the error and returns
                // without binding, and the switch button stays disabled.
                lensFacing = when {
                    hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                    hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                    else -> {
                        CoroutineErrors.report("Back and front camera are unavailable")
                        return@addListener
                    }
                }
                // Runs before binding, so the button state reflects the hardware even if binding
                // later fails.
                updateSwitchEnabled()
                bindUseCases()
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * A null provider counts as having no camera.
     */
    @Throws(CameraInfoUnavailableException::class)
    private fun hasBackCamera() = cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    @Throws(CameraInfoUnavailableException::class)
    private fun hasFrontCamera() = cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    private fun pickOutputDirectory(context: Context): File {
        val appContext = context.applicationContext
        // Creates a new subfolder named after the current milliseconds under the first external
        // media directory, so each view instance writes to its own folder. Falls back to internal
        // filesDir when there is no external directory or mkdirs fails.
        val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
            File(it, System.currentTimeMillis().toString())
        }?.apply { mkdirs() }
        return if (mediaDir != null && mediaDir.exists()) mediaDir else appContext.filesDir
    }
    private fun updateSwitchEnabled() {
        // 检查摄像头支持情况，更新按钮可用性
        try {
            // Enabled only when both lenses exist; a failed query disables it.
            switchButton?.isEnabled  = hasBackCamera() && hasFrontCamera()
        } catch (e: CameraInfoUnavailableException) {
            switchButton?.isEnabled = false
        }
    }
    /**
     * Holds the registered listeners; each call to analyze updates the moving-average fps and
     * passes the mean of the Y plane to them.
     */
    private class LuminosityAnalyzer(listener: ((Double) -> Unit)?) : ImageAnalysis.Analyzer {

        /**
         * Holds the newest timestamp after each frame; nothing else reads it.
         */
        private var lastTimestamp: Long = 0

        /**
         * The number of recent frames to use for smoothing.
         */
        private val windowSize: Int = 8 // 根据需要调整这个值

        /**
         * FIFO queue to hold the timestamps
         * for each frame metadata properties.
         */
        private val timestamps: ArrayDeque<Long> = ArrayDeque(5)

        /**
         * List of listeners registered to be
         * notified with the computed luma data.
         */
        private val listeners = ArrayList<(Double) -> Unit>().apply {
            listener?.let { add(it) }
        }

        /**
         * Computed value of the current frames per second.
         * Initialized with an invalid default value as -1.0.
         */
        private var fps = -1.0

        /**
         * Helper extension function used to extract a byte array from an
         * image plane buffer
         */
        private fun ByteBuffer.toByteArray(): ByteArray {
            rewind()    // Rewind the buffer to zero
            val data = ByteArray(remaining())
            get(data)   // Copy the buffer into a byte array
            return data // Return the byte array
        }

        /**
         * Computes the average luminance of the frame's first plane
         * and passes it to all listeners.
         * @param image the current input image frame
         */
        override fun analyze(image: ImageProxy) {
            // Every frame must be closed, because ImageAnalysis delivers no new frame until the
            // current one is closed; with no listeners the frame is closed at once.
            if (listeners.isEmpty()) {
                image.close()
                return
            }

            // Keep track of frames analyzed
            val currentTime = System.currentTimeMillis()
            // push adds at the front, so the first entry is the newest and the last is the oldest.
            timestamps.push(currentTime)

            // Compute the FPS using a moving average
            while (timestamps.size >= windowSize) timestamps.removeLast()
            // The loop above keeps at most windowSize minus one, that is 7, entries.
            val timestampFirst = timestamps.peekFirst() ?: currentTime
            val timestampLast = timestamps.peekLast() ?: currentTime
            // Worked example: 7 timestamps spanning 210 ms give 210 / 7 = 30 ms per frame and 1000
            // / 30 ≈ 33.3 fps. The span is divided by the number of timestamps, not by the number
            // of intervals.
            fps = 1.0 / ((timestampFirst - timestampLast).toDouble() / timestamps.size.coerceAtLeast(1)) * 1000.0

            lastTimestamp = timestamps.first

            // Since format in ImageAnalysis is YUV, image.planes[0]
            // contains the Y (luminance) plane
            val buffer = image.planes[0].buffer
            // Extract image data from callback object
            val data = buffer.toByteArray()
            // Convert the data into an array of pixel values ranging 0-255
            val pixels = data.map { it.toInt() and 0xFF }
            // Compute average luminance for the image
            val luma = pixels.average()
            // Call all listeners with new value
            listeners.forEach { it(luma) }

            // Closing hands the frame buffer back to CameraX so the next frame can be delivered.
            image.close()
        }
    }

}
