/*
 * Draws a circular download or upload status indicator as a skinnable view. Depending on the
 * current state code, it draws either a gray full ring with a colored arc for the percentage and
 * an icon inside, or one icon stretched over the whole view. Changing the state loads only the
 * icon for that state from BitmapCache, and applySkin reloads every icon and resets both ring
 * colors. Progress changes go through updateProgress, either at once or frame by frame from a
 * ValueAnimator, which stores progressDP and invalidates. onMeasure records widthDP and heightDP,
 * and each draw method sizes itself from them, so the view must be measured before it draws.
 */
package com.jalberio.im.component.commonui.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import appcompat.widget.SkinCompatView
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StyleableIds
import com.jalberio.im.component.utils.BitmapCache
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import skin.ResourceColors

class DownloadProgress : SkinCompatView {

    /**
     * The colored arc is stroked this many pixels wider than the gray ring under it, so it covers
     * the ring's full width where they overlap.
     */
    private val circleOffset = 1

    /**
     * Each icon stays null until the state setter, applySkin or a public setter loads it; the ring
     * draw methods skip a null icon.
     */
    private var defaultBitmap: Bitmap? = null
    private var downloadBitmap: Bitmap? = null
    private var pauseBitmap: Bitmap? = null
    private var blackErrorBitmap: Bitmap? = null
    private var grayErrorBitmap: Bitmap? = null
    private var redErrorBitmap: Bitmap? = null
    /**
     * Kept so that a new progress value can cancel an animation still running before it starts
     * another.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * Reads the same value as progressDP; the setter below decides between animating and jumping.
     */
    var progress: Int
        get() = progressDP
        /**
         * 当前进度为 0 或 100 时不做动画，直接更新
         */
        set(progress) {
            // While a transfer is under way (1..99), values above 100 are dropped here, e.g. 40
            // then 150 leaves 40. At 0 or 100 they reach updateProgress, which also ignores them.
            if (progressDP != 0 && progressDP != 100 && progress > 100) {
                return
            }

            // Cancelling first stops two animators from writing progressDP at once; the old one's
            // last frame is not replayed.
            progressAnimator?.cancel()
            // From a value in 1..99 the change is animated over 1000 ms, e.g. 40 to 70 calls
            // updateProgress with each step in between, so the listener sees intermediate values.
            // From 0 or 100 the new value is applied in one step.
            if (progressDP != 0 && progressDP != 100) {
                val animator = ValueAnimator.ofInt(progressDP, progress).setDuration(1000L)
                animator.addUpdateListener { animation -> updateProgress(animation.animatedValue as Int) }
                animator.start()
                progressAnimator = animator
            } else {
                updateProgress(progress)
            }
        }

    /**
     * Raw state holder that onDraw switches on; writing it directly only invalidates and does not
     * load the icon for the new state.
     */
    var stateDP: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Public state setter; use it rather than stateDP so the icon for the new state is loaded
     * before the next draw.
     */
    var state: Int
        get() = stateDP
        set(state) {
            // Setting the current state again does nothing, not even a redraw.
            if (stateDP == state) {
                return
            }
            stateDP = state

            // Only the icon for the new state is loaded, and one already loaded is reused. The
            // full-size draw methods other than drawRedError read their icon with !!, so they rely
            // on this step or on applySkin.
            when (stateDP) {
                DOWNLOAD_DEFAULT_STATE -> if (defaultBitmap == null) {
                    defaultBitmap = getDefaultBitmap()
                }
                DOWNLOAD_STATE -> if (downloadBitmap == null) {
                    downloadBitmap = getDownloadBitmap()
                }
                DOWNLOAD_PAUSE_STATE -> if (pauseBitmap == null) {
                    pauseBitmap = getPauseBitmap()
                }
                DOWNLOAD_OFFLINE_STATE -> if (offlineBitmap == null) {
                    offlineBitmap = getOfflineBitmap()
                }
                DOWNLOAD_RED_ERROR_STATE -> if (redErrorBitmap == null) {
                    redErrorBitmap = getRedErrorBitmap()
                }
                DOWNLOAD_GRAY_ERROR_STATE -> if (grayErrorBitmap == null) {
                    grayErrorBitmap = getGrayErrorBitmap()
                }
                DOWNLOAD_BLUE_ERROR_STATE -> if (blueErrorBitmap == null) {
                    blueErrorBitmap = getBlueErrorBitmap()
                }
                DOWNLOAD_BLACK_ERROR_STATE -> if (blackErrorBitmap == null) {
                    blackErrorBitmap = getBlackErrorBitmap()
                }
                DOWNLOAD_WHITE_ERROR_STATE -> if (whiteErrorBitmap == null) {
                    whiteErrorBitmap = getWhiteErrorBitmap()
                }
                DOWNLOAD_FINISH_STATE -> if (finishBitmap == null) {
                    finishBitmap = getFinishBitmap()
                }
                // drawPending dereferences pendingBitmap with !!.
                DOWNLOAD_PENDING_STATE -> if (pendingBitmap == null) {
                    pendingBitmap = getPendingBitmap()
                }
                UPLOAD_PAUSE_STATE -> if (pauseUpBitmap == null) {
                    pauseUpBitmap = getPauseUploadBitmap()
                }
            }
            // Redraw after the bitmap is in place so onDraw sees both the new state and its icon.
            invalidate()
        }
    private var offlineBitmap: Bitmap? = null
    private var whiteErrorBitmap: Bitmap? = null
    private var blueErrorBitmap: Bitmap? = null

    private var pauseUpBitmap: Bitmap? = null
    private var pendingBitmap: Bitmap? = null
    private var finishBitmap: Bitmap? = null

    /**
     * Notified with each value updateProgress accepts, including every animation frame.
     */
    private var progressListener: ProgressListener? = null

    /**
     * Measured size in pixels, written by onMeasure and 0 until the first measure pass.
     */
    private var widthDP: Int = 0
    private var heightDP: Int = 0


    /**
     * viewerStyle picks the white icon variant over the black one; getDownloadBitmap below loads
     * the same two drawables.
     */
    private fun getDefaultBitmap(): Bitmap {
        return if (!viewerStyle) {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_pause_black)
        } else {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_pause_white)
        }
    }

    private fun getDownloadBitmap(): Bitmap {
        return if (!viewerStyle) {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_pause_black)
        } else {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_pause_white)
        }
    }

    /**
     * Requested at 56 dp square, e.g. 112 x 112 px at density 2; the draw method then scales it
     * into its inner rectangle.
     */
    private fun getPauseBitmap(): Bitmap {
        return if (!viewerStyle) {
            BitmapCache.INSTANCE.getBitmap(
                DrawableIds.ic_file_arrow_white_new,
                56.dpToPx(),
                56.dpToPx()
            )
        } else {
            BitmapCache.INSTANCE.getBitmap(
                DrawableIds.ic_file_download_arrow_just_white,
                56.dpToPx(),
                56.dpToPx()
            )
        }
    }

    private fun getPauseUploadBitmap(): Bitmap {
        return if (!viewerStyle) {
            BitmapCache.INSTANCE.getBitmap(
                DrawableIds.ic_file_up_arrow_black,
                56.dpToPx(),
                56.dpToPx()
            )
        } else {
            BitmapCache.INSTANCE.getBitmap(
                DrawableIds.ic_file_up_arrow_white,
                56.dpToPx(),
                56.dpToPx()
            )
        }
    }

    /**
     * The pending, finish and colored error icons ignore viewerStyle and always load one drawable.
     */
    private fun getPendingBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_file_pending_new)
    }

    /**
     * Offline uses a blue warning icon normally and a white one in viewer style.
     */
    private fun getOfflineBitmap(): Bitmap {
        return if (!viewerStyle) {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_blue)
        } else {
            BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_white)
        }
    }

    private fun getFinishBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_check_blue)
    }

    private fun getRedErrorBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_red)
    }

    private fun getGrayErrorBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_gray_warning)
    }

    private fun getBlueErrorBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_blue_circle)
    }

    private fun getWhiteErrorBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_white_circle)
    }

    private fun getBlackErrorBitmap(): Bitmap {
        return BitmapCache.INSTANCE.getBitmap(DrawableIds.ic_common_warning_black_circle)
    }

    private var progressWidth: Int = dp2px(2)
    private var radius: Int = 0

    private val rectf = RectF()
    private val paint = Paint()

    /**
     * Fraction of the ring rectangle cut from each side to place the icon in the default and
     * download states, e.g. 0.3 of 76 px gives 22 px per side and a 32 px icon.
     */
    var scale = 0.3f
    private var paddingScale = 1F
    /**
     * Android measures arc angles clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock
     * and it grows clockwise.
     */
    private var startAngle = 270//开始角度
    /**
     * Captured once at construction; only applySkin's log line reads it.
     */
    private var isDarkMode = ThemeUtils.isDarkMode()
    /**
     * Read only from the XML attribute in the two-argument constructor; the three-argument one
     * leaves it false.
     */
    private var viewerStyle = false
    private var circleColor: Int = 0
    /**
     * Percentage 0..100 when set through updateProgress; each draw sweeps progressDP * 3.6
     * degrees, e.g. 50 gives 180. Writing it directly skips the range check, the listener and the
     * redraw.
     */
    var progressDP: Int = 0
    private var defaultProgressColor: Int = 0
    private var downloadProgressColor: Int = 0
    private var downloadProgressWidth: Int = 0

    /**
     * Round caps give the progress arc rounded ends.
     */
    private var cap: Paint.Cap? = null

    /**
     * Callback for each progress value accepted by updateProgress.
     */
    interface ProgressListener {

        fun onProgress(value: Int)

    }

    /**
     * This constructor reads no XML attributes: state stays 0, viewerStyle stays false and no icon
     * is loaded here.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // In layout preview the resource lookups are skipped; onDraw and onMeasure check the same
        // flag.
        if (isInEditMode()) {
            return
        }
        this.defaultProgressColor =
            ResourceColors.getColor(getContext(), ColorIds.download_pb_default_color_file_detail)
        this.downloadProgressColor = ResourceColors.getColor(getContext(), ColorIds.download_pb_progress_color)
        this.downloadProgressWidth = dp2px(1)
        this.cap = Paint.Cap.ROUND
    }

    /**
     * Constructor used when the view is inflated from XML; all styled attributes are read here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode()) {
            return
        }

        val array = context.obtainStyledAttributes(attrs, StyleableIds.DownloadProgress)
        // Must be read before the state is set, because the state setter's icon loaders choose
        // variants by viewerStyle.
        this.viewerStyle =
            array.getBoolean(StyleableIds.DownloadProgress_cpb_viewer_style, false)//true,viewer;false,stationary
        this.circleColor = context.getColor(ColorIds.white)
        // The XML state goes through the state setter, which loads the bitmap for that state.
        val xmlState = array.getInteger(StyleableIds.DownloadProgress_state, 0)
        // stateDP starts at 0, so an XML state of 0 returns early from the setter and loads no
        // icon; drawDefault then draws only the rings while defaultBitmap is null.
        this.state = xmlState
        // Assigned directly, so no animation runs, no listener fires and no 0..100 check applies.
        this.progressDP = array.getInteger(StyleableIds.DownloadProgress_cpb_progress, 0)
        this.defaultProgressColor = array.getColor(
            StyleableIds.DownloadProgress_cpb_default_progress_color,
            ResourceColors.getColor(context, ColorIds.download_pb_default_color_file_detail)
        )
        this.downloadProgressColor = array.getColor(
            StyleableIds.DownloadProgress_cpb_download_progress_color,
            ResourceColors.getColor(context, ColorIds.download_pb_progress_color)
        )
        this.downloadProgressWidth = array.getDimensionPixelSize(
            StyleableIds.DownloadProgress_cpb_download_progress_width,
            dp2px(1)
        )
        this.cap = Paint.Cap.ROUND
        // The typed array is recycled only after its last read.
        array.recycle()
    }

    public override fun onDraw(canvas: Canvas) {
        if (isInEditMode()) {
            return
        }

        // A state code not listed here draws nothing of its own; only super.onDraw runs.
        when (stateDP) {
            DOWNLOAD_STATE -> drawProgress(canvas)
            DOWNLOAD_PAUSE_STATE -> drawPause(canvas)
            DOWNLOAD_OFFLINE_STATE -> drawOffline(canvas)
            DOWNLOAD_RED_ERROR_STATE -> drawRedError(canvas)
            DOWNLOAD_GRAY_ERROR_STATE -> drawGrayError(canvas)
            DOWNLOAD_BLUE_ERROR_STATE -> drawBLueError(canvas)
            DOWNLOAD_BLACK_ERROR_STATE -> drawBlackError(canvas)
            DOWNLOAD_WHITE_ERROR_STATE -> drawWhiteError(canvas)
            DOWNLOAD_PENDING_STATE -> drawPending(canvas)
            DOWNLOAD_FINISH_STATE -> drawDownloadFinish(canvas)
            DOWNLOAD_DEFAULT_STATE -> drawDefault(canvas)
            UPLOAD_PAUSE_STATE -> drawUploading(canvas)
        }

        // The parent's drawing runs after the indicator, on top of it.
        super.onDraw(canvas)
    }

    /**
     * Same ring as drawPause but with the upload arrow icon and the same 0.32 / 0.29 insets.
     */
    private fun drawUploading(canvas: Canvas) {
        val height: Int = heightDP
        val width: Int = widthDP

        val minWith = if (height > width) width else height
        radius = (minWith.toFloat() * paddingScale / 2).toInt()

        // Inset by the stroke width so the stroke, centred on the path, stays inside the view,
        // e.g. 80 px view with a 2 px stroke gives a rectangle from 2 to 78.
        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (width - downloadProgressWidth).toFloat(),
            (height - downloadProgressWidth).toFloat()
        )

        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = defaultProgressColor
        paint.strokeWidth = downloadProgressWidth.toFloat()
        paint.style = Paint.Style.STROKE
        // Full 360-degree background ring in the default color.
        canvas.drawArc(rectf, 0f, 360f, false, paint)

        paint.color = downloadProgressColor
        paint.strokeWidth = (downloadProgressWidth + circleOffset).toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = cap
        // Progress arc from startAngle over progressDP * 3.6 degrees.
        canvas.drawArc(rectf, startAngle.toFloat(), progressDP * 3.6f, false, paint)

        if (pauseUpBitmap != null) {
            // Cuts 32% of the width and 29% of the height from each side, e.g. a 76 px ring gives
            // sx 24 and sy 22, a 28 x 32 px icon. rectf is reused, so this overwrites the ring
            // rectangle after both arcs are drawn.
            val sx = (rectf.width() * 0.32).toInt()
            val sy = (rectf.height() * 0.29).toInt()
            //中间图片的绘制区域
            rectf.set(
                rectf.left + sx,
                rectf.top + sy,
                rectf.right - sx.toFloat(),
                rectf.bottom - sy.toFloat()
            )
            canvas.drawBitmap(pauseUpBitmap!!, null, rectf, null)
        }
    }

    private fun drawPending(canvas: Canvas) {

        val src = Rect(0, 0, widthDP, heightDP)
        // setBitmapSize builds a new scaled copy of the icon on every draw, sized to the whole
        // view.
        val bitmap = setBitmapSize(pendingBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun drawDownloadFinish(canvas: Canvas) {

        val src = Rect(0, 0, widthDP, heightDP)
        val bitmap = setBitmapSize(finishBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * Ring plus the default icon, inset by scale on every side.
     */
    private fun drawDefault(canvas: Canvas) {
        val height = heightDP
        val width = widthDP

        val minWith = if (height > width) width else height
        radius = (minWith.toFloat() * paddingScale / 2).toInt()

        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (width - downloadProgressWidth).toFloat(),
            (height - downloadProgressWidth).toFloat()
        )


        paint.isAntiAlias = true
        paint.isDither = true

        paint.color = defaultProgressColor
        paint.strokeWidth = downloadProgressWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawArc(rectf, 0f, 360f, false, paint)

        paint.color = downloadProgressColor
        paint.strokeWidth = (downloadProgressWidth + circleOffset).toFloat()
        paint.strokeCap = cap
        canvas.drawArc(rectf, startAngle.toFloat(), progressDP * 3.6f, false, paint)

        // With no icon loaded only the two rings are drawn.
        if (defaultBitmap != null) {
            val sx = (rectf.width() * scale).toInt()
            val sy = (rectf.height() * scale).toInt()
            //中间图片的绘制区域
            rectf.set(
                rectf.left + sx,
                rectf.top + sy,
                rectf.right - sx.toFloat(),
                rectf.bottom - sy.toFloat()
            )
            canvas.drawBitmap(defaultBitmap!!, null, rectf, null)
        }


    }

    /**
     * Ring plus the offline warning icon in a narrow inner box.
     */
    private fun drawOffline(canvas: Canvas) {
        val height = heightDP
        val width = widthDP

        val minWith = if (height > width) width else height
        radius = (minWith.toFloat() * paddingScale / 2).toInt()

        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (width - downloadProgressWidth).toFloat(),
            (height - downloadProgressWidth).toFloat()
        )


        paint.isAntiAlias = true
        paint.isDither = true

        paint.color = defaultProgressColor
        paint.strokeWidth = downloadProgressWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawArc(rectf, 0f, 360f, false, paint)

        paint.color = downloadProgressColor
        paint.strokeWidth = (downloadProgressWidth + circleOffset).toFloat()
        paint.strokeCap = cap
        canvas.drawArc(rectf, startAngle.toFloat(), progressDP * 3.6f, false, paint)

        if (offlineBitmap != null) {
            // Cuts 46% of the width and 28% of the height from each side, e.g. 76 px gives sx 34
            // and sy 21, an 8 x 34 px box for the icon.
            val sx = (rectf.width() * 0.46).toInt()
            val sy = (rectf.height() * 0.28).toInt()
            //中间图片的绘制区域
            rectf.set(
                rectf.left + sx,
                rectf.top + sy,
                rectf.right - sx.toFloat(),
                rectf.bottom - sy.toFloat()
            )
            canvas.drawBitmap(offlineBitmap!!, null, rectf, null)
        }


    }

    /**
     * Ring plus the pause-state arrow, drawn in the 0.32 / 0.29 inner box.
     */
    private fun drawPause(canvas: Canvas) {

        val height = heightDP
        val width = widthDP

        val minWith = if (height > width) width else height
        radius = (minWith.toFloat() * paddingScale / 2).toInt()

        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (width - downloadProgressWidth).toFloat(),
            (height - downloadProgressWidth).toFloat()
        )


        paint.isAntiAlias = true
        paint.isDither = true

        paint.color = defaultProgressColor
        paint.strokeWidth = downloadProgressWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawArc(rectf, 0f, 360f, false, paint)

        paint.color = downloadProgressColor
        paint.strokeWidth = (downloadProgressWidth + circleOffset).toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = cap
        canvas.drawArc(rectf, startAngle.toFloat(), progressDP * 3.6f, false, paint)

        if (pauseBitmap != null) {
            val sx = (rectf.width() * 0.32).toInt()
            val sy = (rectf.height() * 0.29).toInt()
            //中间图片的绘制区域
            rectf.set(
                rectf.left + sx,
                rectf.top + sy,
                rectf.right - sx.toFloat(),
                rectf.bottom - sy.toFloat()
            )
            canvas.drawBitmap(pauseBitmap!!, null, rectf, null)
        }


    }

    /**
     * Ring plus the download icon, inset by scale like drawDefault.
     */
    private fun drawProgress(canvas: Canvas) {
        val height = heightDP
        val width = widthDP

        val minWith = if (height > width) width else height
        radius = (minWith.toFloat() * paddingScale / 2).toInt()

        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (width - downloadProgressWidth).toFloat(),
            (height - downloadProgressWidth).toFloat()
        )


        paint.isAntiAlias = true
        paint.isDither = true

        paint.color = defaultProgressColor
        paint.strokeWidth = downloadProgressWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawArc(rectf, 0f, 360f, false, paint)

        paint.color = downloadProgressColor
        paint.strokeWidth = (downloadProgressWidth + circleOffset).toFloat()
        paint.strokeCap = cap
        // Sets the same rectangle as above from the same width, height and stroke values.
        rectf.set(
            downloadProgressWidth.toFloat(),
            downloadProgressWidth.toFloat(),
            (widthDP - downloadProgressWidth).toFloat(),
            (heightDP - downloadProgressWidth).toFloat()
        )
        canvas.drawArc(rectf, startAngle.toFloat(), progressDP * 3.6f, false, paint)


        if (downloadBitmap != null) {
            val sx = (rectf.width() * scale).toInt()
            val sy = (rectf.height() * scale).toInt()
            //中间图片的绘制区域
            rectf.set(
                rectf.left + sx,
                rectf.top + sy,
                rectf.right - sx.toFloat(),
                rectf.bottom - sy.toFloat()
            )
            canvas.drawBitmap(downloadBitmap!!, null, rectf, null)
        }

    }

    /**
     * The only full-size draw that loads its icon itself when the state setter or applySkin has
     * not.
     */
    private fun drawRedError(canvas: Canvas) {


        val src = Rect(0, 0, widthDP, heightDP)

        if (redErrorBitmap == null) {
            redErrorBitmap = getRedErrorBitmap()
        }

        val bitmap = setBitmapSize(redErrorBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * Relies on the state setter or applySkin having loaded grayErrorBitmap.
     */
    private fun drawGrayError(canvas: Canvas) {
        val src = Rect(0, 0, widthDP, heightDP)
        val bitmap = setBitmapSize(grayErrorBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun drawBLueError(canvas: Canvas) {

        val src = Rect(0, 0, widthDP, heightDP)
        val bitmap = setBitmapSize(blueErrorBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun drawBlackError(canvas: Canvas) {

        val src = Rect(0, 0, widthDP, heightDP)
        val bitmap = setBitmapSize(blackErrorBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun drawWhiteError(canvas: Canvas) {

        val src = Rect(0, 0, widthDP, heightDP)
        val bitmap = setBitmapSize(whiteErrorBitmap!!, widthDP, heightDP)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * Returns a new bitmap stretched to exactly newWidth x newHeight, ignoring aspect ratio, e.g.
     * a 48 x 48 icon for an 80 x 60 view scales by 1.667 and 1.25.
     */
    private fun setBitmapSize(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 获得图片的宽高
        val width = bm.width
        val height = bm.height
        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 取得想要缩放的matrix参数
        matrix.postScale(scaleWidth, scaleHeight)
        // 得到新的图片
        val newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)

        return newbm
    }


    /**
     * 换肤时重新生成各状态的图片并更新进度颜色
     */
    override fun applySkin() {
        super.applySkin()
        if (isInEditMode()) {
            return
        }
        Logger.debug("test redraw old isDarkMode[$isDarkMode], current isDarkMode[${ThemeUtils.isDarkMode()}]")
        // Every icon is reloaded, not only the current state's, so icons passed to the public
        // setters are replaced by the defaults.
        defaultBitmap = getDefaultBitmap()
        downloadBitmap = getDownloadBitmap()
        pauseBitmap = getPauseBitmap()
        pauseUpBitmap = getPauseUploadBitmap()
        offlineBitmap = getOfflineBitmap()
        redErrorBitmap = getRedErrorBitmap()
        grayErrorBitmap = getGrayErrorBitmap()
        blackErrorBitmap = getBlackErrorBitmap()
        whiteErrorBitmap = getWhiteErrorBitmap()
        blueErrorBitmap = getBlueErrorBitmap()
        pendingBitmap = getPendingBitmap()
        finishBitmap = getFinishBitmap()
        // Both ring colors are reset from resources here, replacing colors read from XML; the
        // default color uses a different resource than the constructors do.
        defaultProgressColor = ResourceColors.getColor(context, ColorIds.download_pb_default_color)
        downloadProgressColor = ResourceColors.getColor(context, ColorIds.download_pb_progress_color)
        Logger.debug("test redraw")
        invalidate()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // The two draw sizes are taken from the measure spec or the default ring size, and every
        // draw method reads them back.
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val wSize = MeasureSpec.getSize(widthMeasureSpec)

        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)

        // Without EXACTLY, the size is padding plus a 40 dp ring, the size the chat rows give it,
        // so repeated passes keep one size and a view without padding is not 0 wide.
        val measureWidth = if (wMode == MeasureSpec.EXACTLY) wSize else paddingLeft + dp2px(40) + paddingRight
        val measureHeight = if (hMode == MeasureSpec.EXACTLY) hSize else paddingTop + dp2px(40) + paddingBottom

        // Stored as the full measured size with padding included; the draw methods inset only by
        // the stroke width.
        widthDP = measureWidth
        heightDP = measureHeight


        setMeasuredDimension(measureWidth, measureHeight)
    }

    /**
     * Values above 100 are ignored with no redraw and no callback; values up to 100, negatives
     * included, are stored, redrawn and passed to the listener.
     */
    private fun updateProgress(progress: Int) {


        if (progress <= 100) {
            progressDP = progress
            invalidate()

            if (progressListener != null) {
                progressListener!!.onProgress(progress)
            }
        }
    }


    /**
     * 设置圆圈的背景
     * @param color 背景颜色
     */
    fun setCircleBackgroud(color: Int): DownloadProgress {
        // Returns this so calls can be chained.
        this.circleColor = color
        return this
    }

    /**
     * 设置下载之前背景图片
     * @param defaultImage 背景图片
     */
    fun setDefaultBitmap(defaultImage: Int) {
        // Decodes the resource at its natural size and does not redraw; the next draw shows it,
        // until applySkin replaces it.
        this.defaultBitmap = BitmapFactory.decodeResource(resources, defaultImage)
    }

    /**
     * 设置下载图片
     * @param downloadImage 下载时图片
     */
    fun setDownloadBitmap(downloadImage: Int) {
        this.downloadBitmap = BitmapFactory.decodeResource(resources, downloadImage)
    }

    /**
     * 设置下载完成图片
     * @param finishImage 下载完成图片
     */
    fun setFinishBitmap(finishImage: Int) {
        this.finishBitmap = BitmapFactory.decodeResource(resources, finishImage)
    }

    /**
     * 设置中间区域缩放比例
     * @param scale 缩放比
     */
    fun setPaddingScale(scale: Float): DownloadProgress {
        // Returns this for chaining; the value takes effect on the next draw.
        this.paddingScale = scale
        return this
    }

    /**
     * 设置暂停图片
     * @param pauseImage 暂停图片
     */
    fun setPauseBitmap(pauseImage: Int) {
        this.pauseBitmap = BitmapFactory.decodeResource(resources, pauseImage)
    }

    /**
     * 设置圆圈宽度
     * @param widthDp 宽度dp值
     */
    fun setProgressWidth(widthDp: Int): DownloadProgress {
        // Converts with dp2px and returns this for chaining.
        this.progressWidth = dp2px(widthDp)
        return this
    }

    /**
     * 设置开始角度
     * @param startAngle 角度
     */
    fun setStartAngle(startAngle: Int): DownloadProgress {
        // No invalidate here, so the new angle shows on the next redraw.
        this.startAngle = startAngle
        return this
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 1 dp at density 1.5 gives
     * 2 px and 40 dp gives 60 px.
     */
    fun dp2px(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5).toInt()
    }

    /**
     * State codes matched by the state setter and onDraw; an XML state attribute must use these
     * same numbers.
     */
    companion object {

        const val DOWNLOAD_BLUE_ERROR_STATE = 6
        const val DOWNLOAD_BLACK_ERROR_STATE = 7
        const val DOWNLOAD_WHITE_ERROR_STATE = 8
        const val DOWNLOAD_STATE = 1
        const val DOWNLOAD_PAUSE_STATE = 2
        const val DOWNLOAD_OFFLINE_STATE = 3
        const val DOWNLOAD_RED_ERROR_STATE = 4
        const val DOWNLOAD_GRAY_ERROR_STATE = 5
        const val DOWNLOAD_FINISH_STATE = 10
        const val DOWNLOAD_DEFAULT_STATE = 0

        const val UPLOAD_PAUSE_STATE = 110
        const val DOWNLOAD_PENDING_STATE = 9

    }
}
