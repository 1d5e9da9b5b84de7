@file:JvmName("ComponentExtKt")
@file:JvmMultifileClass

package com.jalberio.im.component.utils.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Outline
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.net.URLDecoder
import java.net.URLEncoder
import com.jalberio.im.component.utils.AppEnv

// View helpers, text/byte conversions and main-thread scheduling that need no app context.

/** Default gap between two accepted clicks of one view. */
const val THROTTLE_INTERVAL_MILLIS = 500L

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

// ---- visibility ----

/** VISIBLE when [visible], else GONE. */
fun View.setVisibleIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleOrGone(visible: Boolean) = setVisibleIf(visible)

@JvmName("setVisibleIfOf")
fun setVisibleIf(view: View?, visible: Boolean) {
    view?.setVisibleIf(visible)
}

fun View.setVisible(isVisible: Boolean) = setVisibleIf(isVisible)

@JvmName("setVisibleOf")
fun setVisible(view: View?, isVisible: Boolean) {
    view?.setVisibleIf(isVisible)
}

/** INVISIBLE (keeps its space) when [invisible], else VISIBLE. */
fun View.setInvisibleOrVisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

@JvmName("setInvisibleOrVisibleOf")
fun setInvisibleOrVisible(view: View?, invisible: Boolean) {
    view?.setInvisibleOrVisible(invisible)
}

/** INVISIBLE when [invisible], else VISIBLE. */
fun View.setInVisible(invisible: Boolean) = setInvisibleOrVisible(invisible)

@JvmName("setInVisibleOf")
fun setInVisible(view: View?, invisible: Boolean) {
    view?.setInvisibleOrVisible(invisible)
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.isViewVisible(): Boolean = isVisible()

fun View.visible(): Boolean = isVisible()

fun View.visibleIf(visible: Boolean) = setVisibleIf(visible)

/** Reads as [isVisible], writes as [setVisibleIf]. */
var View.isVisibleIf: Boolean
    @JvmName("isVisibleIfProperty") get() = isVisible()
    @JvmName("setVisibleIfProperty") set(value) = setVisibleIf(value)

// ---- clicks ----

/**
 * Runs [action] on click, ignoring clicks that come less than [interval] ms after the previous one
 * (see [ThrottledAction]).
 */
fun View.setThrottledClick(interval: Long = THROTTLE_INTERVAL_MILLIS, action: () -> Unit) {
    val throttled = ThrottledAction(action, interval)
    setOnClickListener { throttled.runThrottled() }
}

@JvmName("setThrottledClickOf")
fun setThrottledClick(view: View?, interval: Long = THROTTLE_INTERVAL_MILLIS, action: () -> Unit) {
    view?.setThrottledClick(interval, action)
}

fun View.setThrottledClickListener(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnThrottledClickListener(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnThrottledClick(action: () -> Unit) = setThrottledClick(action = action)

fun View.onThrottledClick(action: () -> Unit) = setThrottledClick(action = action)

fun View.invokeThrottled(action: () -> Unit) = setThrottledClick(action = action)

fun View.clickWithDebounce(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnSingleClickListener(onClick: () -> Unit) = setThrottledClick(action = onClick)

fun View.onSingleClick(action: () -> Unit) = setThrottledClick(action = action)

fun View.onClick(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnClickCallback(action: () -> Unit) = setThrottledClick(action = action)

@JvmOverloads
fun View.setIntervalClick(interval: Long = THROTTLE_INTERVAL_MILLIS, action: () -> Unit) = setThrottledClick(interval, action)

fun View.throttleClick(action: () -> Unit) = setThrottledClick(action = action)

fun View.setSingleClickListener(action: () -> Unit) = setThrottledClick(action = action)

fun View.setDebouncedClick(action: (View) -> Unit) = setThrottledClick { action(this) }

fun View.setSafeClickListener(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnDebounceClickListener(action: () -> Unit) = setThrottledClick(action = action)

fun View.setOnClickThrottled(action: () -> Unit) = setThrottledClick(action = action)

fun View.bindThrottledClick(action: () -> Unit) = setThrottledClick(action = action)

// ---- outlines ----

private fun View.clipOutline(radius: Float, rect: (w: Int, h: Int, r: Int) -> IntArray) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            val r = rect(view.width, view.height, Math.ceil(radius.toDouble()).toInt())
            outline.setRoundRect(r[0], r[1], r[2], r[3], radius)
        }
    }
    clipToOutline = true
    invalidateOutline()
}

/** Clips the view to a rectangle with all four corners rounded by [radius] px. */
fun View.setRoundCornerOutlineFloat(radius: Float) = clipOutline(radius) { w, h, _ -> intArrayOf(0, 0, w, h) }

fun View.setRoundCornerOutline(radius: Int) = setRoundCornerOutlineFloat(radius.toFloat())

@JvmName("setRoundCornerOutlineOf")
fun setRoundCornerOutline(view: View?, radius: Int) {
    view?.setRoundCornerOutline(radius)
}

fun View.setRoundedCorners(radius: Int) = setRoundCornerOutline(radius)

/** Only the two bottom corners rounded. */
fun View.setBottomOutlineRoundFloat(radius: Float) = clipOutline(radius) { w, h, r -> intArrayOf(0, -r, w, h) }

fun View.setBottomOutlineRound(radius: Int) = setBottomOutlineRoundFloat(radius.toFloat())

@JvmName("setBottomOutlineRoundOf")
fun setBottomOutlineRound(view: View?, radius: Int) {
    view?.setBottomOutlineRound(radius)
}

@JvmName("setBottomOutlineRoundFloatOf")
fun setBottomOutlineRoundFloat(view: View?, radius: Float) {
    view?.setBottomOutlineRoundFloat(radius)
}

/** Only the two top corners rounded. */
fun View.setTopOutlineRound(radius: Int) = clipOutline(radius.toFloat()) { w, h, r -> intArrayOf(0, 0, w, h + r) }

@JvmName("setTopOutlineRoundOf")
fun setTopOutlineRound(view: View?, radius: Int) {
    view?.setTopOutlineRound(radius)
}

/** Only the two right corners rounded. */
fun View.setRightOutlineRound(radius: Int) = clipOutline(radius.toFloat()) { w, h, r -> intArrayOf(-r, 0, w, h) }

/** Spaces become no-break spaces, so a title is not wrapped between its words. */
fun String.replaceSpacesWithNbsp(): String = replace(' ', '\u00A0')

// ---- views ----

/** The activity this view lives in, or null. */
fun View.getActivityOfView(): AppCompatActivity? {
    var ctx: Context? = context
    while (ctx is ContextWrapper) {
        if (ctx is AppCompatActivity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

fun View.getActivityFromView(): AppCompatActivity? = getActivityOfView()

fun View.getActivity(): AppCompatActivity? = getActivityOfView()

fun View.findActivity(): AppCompatActivity? = getActivityOfView()

val View.activityOfView: AppCompatActivity? @JvmName("activityOfViewValue") get() = getActivityOfView()

val View.activity: AppCompatActivity?
    @JvmName("activityOfView") get() = getActivityOfView()

fun ViewGroup.inflateView(layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

fun ViewGroup.inflate(layoutRes: Int): View = inflateView(layoutRes)

fun RecyclerView.ViewHolder.findItemView(id: Int): View? = itemView.findViewById(id)

@JvmName("findItemViewOf")
fun findItemView(holder: RecyclerView.ViewHolder?, id: Int): View? = holder?.findItemView(id)

fun <T : View> RecyclerView.ViewHolder.find(id: Int): T? = itemView.findViewById(id)

@JvmName("findOf")
fun <T : View> find(holder: RecyclerView.ViewHolder?, id: Int): T? = holder?.find(id)

fun ImageView.setImageRes(resId: Int) = setImageResource(resId)

fun ImageView.setImageResId(resId: Int) = setImageRes(resId)

fun ImageView.setImageResourceId(resId: Int) = setImageRes(resId)

fun ImageView.setImageResourceCompat(resId: Int) = setImageRes(resId)

fun ImageView.setIconRes(resId: Int) = setImageResource(resId)

@JvmName("setIconResOf")
fun setIconRes(view: ImageView?, resId: Int) {
    view?.setImageResource(resId)
}

fun ImageView.setDrawableRes(resId: Int) = setImageResource(resId)

@JvmName("setDrawableResOf")
fun setDrawableRes(view: ImageView?, resId: Int) {
    view?.setImageResource(resId)
}

/** Calls [onChanged] with the new text after every edit. */
fun TextView.addTextChangeListener(onChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onChanged(s?.toString().orEmpty())
        }
    })
}

fun TextView.afterTextChanged(onChanged: (String) -> Unit) = addTextChangeListener(onChanged)

fun TextView.afterTextChange(onChanged: (String) -> Unit) = addTextChangeListener(onChanged)

/** Shows [text] cut with an ellipsis at the end to fit [width] px. */
fun TextView.setEllipsizedText(text: CharSequence?, width: Int) {
    this.text = TextUtils.ellipsize(text ?: "", paint, width.toFloat(), TextUtils.TruncateAt.END)
}

/** True when the text does not fit and the view can scroll it. */
fun TextView.isOverflowingLines(): Boolean = canScrollVertically(1) || canScrollVertically(-1)

@JvmName("isOverflowingLinesOf")
fun isOverflowingLines(view: TextView): Boolean = view.isOverflowingLines()

/** Sends a tap (down + up) to the view's centre, e.g. to focus an edit box and raise the keyboard. */
fun View.simulateTouch() {
    val now = SystemClock.uptimeMillis()
    val x = width / 2f
    val y = height / 2f
    val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
    val up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)
    dispatchTouchEvent(down)
    dispatchTouchEvent(up)
    down.recycle()
    up.recycle()
}

@JvmName("simulateTouchOf")
fun simulateTouch(view: View?) {
    view?.simulateTouch()
}

// ---- dialogs ----

/**
 * Shows the dialog under [tag] unless it or another fragment with that tag is already shown; one
 * that a back-stacked transaction removed is still found by its tag but shows nothing.
 */
fun DialogFragment.showDialogIfNotShown(fm: FragmentManager, tag: String?) {
    if (isAdded || fm.isStateSaved || (tag != null && fm.findFragmentByTag(tag)?.isAdded == true)) return
    show(fm, tag)
}

@JvmName("showDialogIfNotShownOf")
fun showDialogIfNotShown(dialog: DialogFragment, fm: FragmentManager, tag: String?) =
    dialog.showDialogIfNotShown(fm, tag)

fun DialogFragment.showOnce(fm: FragmentManager, tag: String?) = showDialogIfNotShown(fm, tag)

/** Shows the dialog over the newest activity still open, when that activity can hold fragments. */
fun DialogFragment.safeShow(fm: FragmentManager) = showDialogIfNotShown(fm, javaClass.simpleName)

fun DialogFragment.showDialogSafely(fm: FragmentManager) = showDialogIfNotShown(fm, javaClass.simpleName)

@JvmName("showDialogSafelyOf")
fun showDialogSafely(dialog: DialogFragment, fm: FragmentManager) = dialog.showDialogSafely(fm)

fun DialogFragment.showWithTag(fm: FragmentManager, tag: String?) = showDialogIfNotShown(fm, tag)

fun DialogFragment.showSafely(fm: FragmentManager, tag: String?) = showDialogIfNotShown(fm, tag)

/** Shows the dialog under its class name, once. */
fun DialogFragment.showDialog(fm: FragmentManager) = showDialogIfNotShown(fm, javaClass.simpleName)

fun DialogFragment.show(fm: FragmentManager) = showDialog(fm)

@JvmName("showDialogOf")
fun showDialog(dialog: DialogFragment, fm: FragmentManager) = dialog.showDialog(fm)

/** Dismisses the TextConfirmedDialog this activity shows, if any. */
fun Activity.dismissTextConfirmedDialog() {
    val fm = (this as? FragmentActivity)?.supportFragmentManager ?: return
    (fm.findFragmentByTag("TextConfirmedDialog") as? DialogFragment)?.dismissAllowingStateLoss()
}

@JvmName("dismissTextConfirmedDialogOf")
fun dismissTextConfirmedDialog(activity: Activity?) {
    activity?.dismissTextConfirmedDialog()
}

fun dismissConfirmedDialogWithCheck(activity: Activity?) = dismissTextConfirmedDialog(activity)

// ---- debug-only blocks ----

/** Runs [block] only in debug-enabled builds (AppEnv.debugEnabled). */
fun debug(block: () -> Unit) {
    if (AppEnv.debugEnabled) block()
}

fun runIfDebug(block: () -> Unit) = debug(block)

fun runInDebug(block: () -> Unit) = debug(block)

// ---- main thread ----

fun runOnMain(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
}

fun runOnMainThread(action: () -> Unit) = runOnMain(action)

fun runOnUi(action: () -> Unit) = runOnMain(action)

fun Activity.runOnMain(action: () -> Unit) = runOnUiThread(action)

fun Activity.runOnUi(action: () -> Unit) = runOnUiThread(action)

/** Runs [action] on the main thread after [delay] ms. */
fun mainThreadDelay(delay: Long, action: () -> Unit) {
    mainHandler.postDelayed(action, delay)
}

/** Runs [action] after [delay] ms unless the activity is finishing or gone by then. */
fun Activity.runDelayed(delay: Long = 0L, action: () -> Unit) {
    mainHandler.postDelayed({
        if (!isFinishing && !isDestroyed) action()
    }, delay)
}

@JvmName("runDelayedOf")
fun runDelayed(activity: Activity?, delay: Long = 0L, action: () -> Unit) {
    activity?.runDelayed(delay, action)
}

/** Posts [action] to the main thread after [delay] ms. */
fun runDelayed(action: Runnable, delay: Long) {
    mainHandler.postDelayed(action, delay)
}

fun Activity.launchDelayed(action: () -> Unit) = runDelayed(action = action)

fun Activity.runOnUiDelayed(action: () -> Unit) = runDelayed(action = action)

fun Activity.runOnMainDelayed(delay: Long, action: () -> Unit) = runDelayed(delay, action)

fun runOnMainThreadDelayed(delay: Long, action: () -> Unit) = mainThreadDelay(delay, action)

fun Activity.mainThreadDelay(delay: Long, action: () -> Unit) = runDelayed(delay, action)

@JvmName("mainThreadDelayOf")
fun mainThreadDelay(activity: Activity?, delay: Long, action: () -> Unit) {
    activity?.runDelayed(delay, action)
}

// ---- text and bytes ----

/** Draws the text underlined. */
fun TextView.underlineText() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun String?.stringToUtf8Bytes(): ByteArray = (this ?: "").toByteArray(Charsets.UTF_8)

@JvmName("stringToUtf8BytesOf")
fun stringToUtf8Bytes(text: String?): ByteArray = text.stringToUtf8Bytes()

fun String?.toUtf8ByteArray(): ByteArray = stringToUtf8Bytes()

fun String?.toLengthBytes(): ByteArray = stringToUtf8Bytes()

fun ByteArray?.bytesToString(): String = if (this == null) "" else String(this, Charsets.UTF_8)

fun ByteArray?.toUtf8String(): String = bytesToString()

fun ByteArray?.byteArrayToString(): String = bytesToString()

/** True for a non-null, non-empty array. */
fun ByteArray?.bytesValid(): Boolean = this != null && this.isNotEmpty()

@JvmName("bytesValidOf")
fun bytesValid(bytes: ByteArray?): Boolean = bytes.bytesValid()

fun Int.isNonNegative(): Boolean = this >= 0

fun Long.isNonNegative(): Boolean = this >= 0L

fun ByteArray.base64EncodeDefault(): String = Base64.encodeToString(this, Base64.DEFAULT)

@JvmName("base64EncodeDefaultOf")
fun base64EncodeDefault(bytes: ByteArray): String = bytes.base64EncodeDefault()

fun String.base64DecodeBytes(): ByteArray = Base64.decode(this, Base64.DEFAULT)

@JvmName("base64DecodeBytesOf")
fun base64DecodeBytes(text: String): ByteArray = text.base64DecodeBytes()

fun String.decode64toBytes(): ByteArray = base64DecodeBytes()

fun String.base64DecodeToString(): String = base64DecodeBytes().bytesToString()

/** Turns literal "\n" sequences into line breaks. */
fun String.replaceEscapedNewlines(): String = replace("\\n", "\n")

@JvmName("replaceEscapedNewlinesOf")
fun replaceEscapedNewlines(text: String?): String = text.orEmpty().replaceEscapedNewlines()

/** Percentage (0..100) of [done] in [total]; 0 when total is not positive. */
@JvmName("calcPercentOf")
fun calcPercent(done: Long, total: Long): Int =
    if (total <= 0L) 0 else (done.coerceIn(0L, total) * 100 / total).toInt()

fun Long.calcPercent(total: Long): Int = calcPercent(this, total)

fun ByteArray?.isNotNullOrEmpty(): Boolean = bytesValid()

fun IntArray?.isEmptyArray(): Boolean = this == null || this.isEmpty()

@JvmName("isEmptyArrayOf")
fun isEmptyArray(array: IntArray?): Boolean = array.isEmptyArray()

/** Replaces thin and narrow no-break spaces with plain spaces. */
fun String?.replaceThinSpaces(): String = orEmpty().replace('\u2009', ' ').replace('\u202F', ' ')

@JvmName("replaceThinSpacesOf")
fun replaceThinSpaces(text: String?): String = text.replaceThinSpaces()

/** Decodes the image file at this path, or null. */
fun String?.decodeBitmap(): Bitmap? = if (isNullOrEmpty()) null else BitmapFactory.decodeFile(this)

fun currentTimeMillis(): Long = System.currentTimeMillis()

/** substring clamped to the string's bounds; "" for null. */
fun String?.substringSafe(start: Int, end: Int): String {
    val text = orEmpty()
    val from = start.coerceIn(0, text.length)
    return text.substring(from, end.coerceIn(from, text.length))
}

fun CharSequence?.safeSubstring(start: Int, end: Int): String = this?.toString().substringSafe(start, end)

fun String?.utf8Bytes(): ByteArray = stringToUtf8Bytes()

/** Length without leading and trailing whitespace/control characters. */
fun getTrimmedLength(text: CharSequence?): Int = if (text == null) 0 else TextUtils.getTrimmedLength(text)

fun String.urlDecode(): String = URLDecoder.decode(this, "UTF-8")

fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

fun isAtLeastP(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

fun isAtLeastR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/** Settings.ACTION_BIOMETRIC_ENROLL exists from Android 11 (API 30). */
fun isBiometricEnrollSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/** Copies every extra of this intent into [target]. */
fun Intent.copyIntentExtras(target: Intent) {
    extras?.let { target.putExtras(it) }
}

@JvmName("copyIntentExtrasOf")
fun copyIntentExtras(source: Intent, target: Intent) = source.copyIntentExtras(target)

/** The part of this view visible on screen, in window coordinates (empty when hidden). */
fun View.getGlobalVisibleRect(): android.graphics.Rect = android.graphics.Rect().also { getGlobalVisibleRect(it) }

/** What [view] shows now, drawn into a new bitmap; null while it has no size. */
fun viewToBitmap(view: View): Bitmap? {
    if (view.width <= 0 || view.height <= 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    return bitmap
}

/** The raw pixel bytes of this bitmap, row by row (4 bytes a pixel for ARGB_8888). */
fun Bitmap.bitmapPixels(): ByteArray =
    java.nio.ByteBuffer.allocate(byteCount).also { copyPixelsToBuffer(it) }.array()

/** The fragment manager of this activity. */
fun FragmentActivity.getFm(): FragmentManager = supportFragmentManager

/** Runs [action] (throttled) when any view this group references is clicked. */
fun androidx.constraintlayout.widget.Group.bindGroupClick(action: () -> Unit) {
    val root = parent as? View ?: return
    referencedIds.forEach { id -> root.findViewById<View>(id)?.setThrottledClick(action = action) }
}

/**
 * Disposes this subscription once [view] leaves the window, so polling stops with the page that
 * shows it. Returns the same disposable for the caller to keep.
 */
fun io.reactivex.rxjava3.disposables.Disposable.bindDisposableToLifecycle(view: View): io.reactivex.rxjava3.disposables.Disposable {
    val disposable = this
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            disposable.dispose()
        }
    })
    return disposable
}

/** Hides this view (GONE) when [gone] is true, shows it otherwise. */
fun View.goneIf(gone: Boolean) = setVisibleIf(!gone)

/** Sets all four margins of this view to [margin] pixels, where its layout params take margins. */
fun View.setMargins(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(margin, margin, margin, margin)
    layoutParams = params
}

/** True when both dimensions are known and positive. */
fun hasValidSize(width: Int?, height: Int?): Boolean =
    width != null && height != null && width > 0 && height > 0

/** True when the screen point ([x], [y]) (raw coordinates) lies inside this view. */
fun View.isPointInView(x: Int, y: Int): Boolean {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return x >= location[0] && x < location[0] + width && y >= location[1] && y < location[1] + height
}

/** A circle [size] px across, filled with [normalColor], and with [pressedColor] while pressed. */
fun createSimpleSelectorCircleDrawable(size: Int, normalColor: Int, pressedColor: Int): android.graphics.drawable.StateListDrawable {
    fun circle(color: Int) = android.graphics.drawable.GradientDrawable().apply {
        shape = android.graphics.drawable.GradientDrawable.OVAL
        setColor(color)
        setSize(size, size)
    }
    return android.graphics.drawable.StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), circle(pressedColor))
        addState(intArrayOf(), circle(normalColor))
    }
}

/** The bitmap as JPEG file bytes (full quality). */
fun android.graphics.Bitmap.bitmapToJpegBytes(): ByteArray =
    java.io.ByteArrayOutputStream().also { compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()

/** The web addresses in this text, in order, for the link preview. */
fun String.findMentions(): ArrayList<String> {
    val matcher = links.LinkPatterns.WEB_URL.matcher(this)
    val urls = ArrayList<String>()
    while (matcher.find()) urls.add(matcher.group())
    return urls
}

/** Runs [action] on each tap, at most once per throttle interval. */
fun View.runThrottled(action: () -> Unit) = setThrottledClick(action = action)

/** The web address pattern links are found by. */
fun urlPattern(): java.util.regex.Pattern = links.LinkPatterns.WEB_URL
