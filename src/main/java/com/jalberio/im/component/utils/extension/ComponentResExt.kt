/*
 * Helpers that read strings, colours, drawables and dimensions through WmApp's application
 * context, and that show toasts, a dialog on the top activity and a timeout snackbar. Most
 * functions only forward to a few core ones (getStringOrEmpty, getColorRes, getDrawableOrNull,
 * getDimensionPx and showToast), so a change to a core function reaches every alias that calls it.
 * String lookups and lookups of app-context drawables catch failures and give an empty string or
 * null. Colour and dimension lookups let resource errors reach the caller. The file-level JvmName
 * and JvmMultifileClass annotations put these functions into the ComponentExtKt facade.
 */
@file:JvmName("ComponentExtKt")
@file:JvmMultifileClass

package com.jalberio.im.component.utils.extension

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.view.View
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp

// Strings, colours, drawables and toasts read through the application context.

fun getStringOrEmpty(resId: Int): String =
    runCatching { WmApp.appContext.getString(resId) }.getOrDefault("")

/**
 * Without its own JVM name, this extension would compile to the same static getStringOrEmpty(int)
 * as the function above, and the two would clash.
 */
@JvmName("getStringOrEmptyOf")
fun Int.getStringOrEmpty(): String = getStringOrEmpty(this)

fun getString(resId: Int): String = getStringOrEmpty(resId)

/** The text of a string resource id, e.g. StringResourceIds.CREATED_BY.string(). */
fun Int.string(): String = getStringOrEmpty(this)

fun getResString(resId: Int): String = getStringOrEmpty(resId)

fun strings(resId: Int): String = getStringOrEmpty(resId)

/**
 * Unlike the string lookup, a missing colour id is not caught here: ContextCompat.getColor throws
 * Resources.NotFoundException to the caller.
 */
fun getColorRes(resId: Int): Int = ContextCompat.getColor(WmApp.appContext, resId)

fun Int.resolveColor(): Int = getColorRes(this)

@JvmName("resolveColorOf")
fun resolveColor(resId: Int): Int = getColorRes(resId)

fun Context.getContextColor(resId: Int): Int = ContextCompat.getColor(this, resId)

@JvmName("getContextColorOf")
fun getContextColor(context: Context, resId: Int): Int = context.getContextColor(resId)

/**
 * Any failure in the lookup, such as an unknown id, gives null instead of an exception.
 */
fun Int.getDrawableOrNull(): Drawable? =
    runCatching { ContextCompat.getDrawable(WmApp.appContext, this) }.getOrNull()

@JvmName("getDrawableOrNullOf")
fun getDrawableOrNull(resId: Int): Drawable? = resId.getDrawableOrNull()

fun Int.drawable(): Drawable? = getDrawableOrNull()

@JvmName("drawableOf")
fun drawable(resId: Int): Drawable? = resId.getDrawableOrNull()

fun getDrawable(resId: Int): Drawable? = resId.getDrawableOrNull()

/**
 * This overload uses the given context, so that context's theme applies, and it does not catch
 * lookup failures.
 */
fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

/**
 * getDimension gives density-scaled pixels as an unrounded Float, e.g. a dimension of 8dp at
 * density 2.0 gives 16.0.
 */
fun Int.getDimensionPx(): Float = WmApp.appContext.resources.getDimension(this)

@JvmName("getDimensionPxOf")
fun getDimensionPx(resId: Int): Float = resId.getDimensionPx()

/**
 * Unlike getDimensionPx, the receiver here goes straight to dpToPx and is not looked up as a
 * resource id.
 */
fun Int.getDp(): Int = dpToPx()

@JvmName("getDpOf")
fun getDp(value: Int): Int = value.dpToPx()

val Number.dp: Int get() = dpToPx()

fun Number.dp2Px(): Int = dpToPx()

/** Shows [text] as a toast on the main thread; empty text shows nothing. */
fun showToast(text: String?, isLong: Boolean = false) {
    // Both null and "" return before anything is posted, while whitespace-only text is still
    // shown.
    if (text.isNullOrEmpty()) return
    runOnMain {
        // The toast uses the application context, so it holds no activity. isLong selects
        // LENGTH_LONG, otherwise LENGTH_SHORT.
        Toast.makeText(WmApp.appContext, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}

/**
 * An unknown id gives "" from getStringOrEmpty, which the empty check in showToast then drops, so
 * nothing appears.
 */
fun showToast(resId: Int, isLong: Boolean = false) = showToast(getStringOrEmpty(resId), isLong)

fun toast(text: String?) = showToast(text)

fun toast(resId: Int) = showToast(resId)

fun showToastMessage(text: String?) = showToast(text)

/** Account creation gave no uid: the user is asked to try again. */
fun showEmptyUidError() = showToast(StringResourceIds.INITIALIZATION_FAILED_RETRY)

fun showToastMessage(resId: Int) = showToast(resId)

fun showToastRes(resId: Int) = showToast(resId)

fun showResToast(resId: Int) = showToast(resId)

fun showToastByRes(resId: Int) = showToast(resId)

fun showToastOnMain(text: String?) = showToast(text)

fun showToastOnMain(resId: Int) = showToast(resId)

/**
 * showSucceededToast, showSuccessToast, showScanSuccessToast and setSendingState all end here, so
 * changing this text changes each of them.
 */
fun toastSucceed(displayIcon: Boolean = false) = showToast(StringResourceIds.SUCCEEDED_TIPS)

fun showSucceededToast(displayIcon: Boolean = false) = toastSucceed(displayIcon)

/**
 * showFailedToast, showFailureToast, showOperationFailed, showErrorToast, showScanFailedToast and
 * setSendFailedState all end here.
 */
fun toastFailed(displayIcon: Boolean = false) = showToast(StringResourceIds.FAILED)

fun showFailedToast(displayIcon: Boolean = false) = toastFailed(displayIcon)


fun showSuccessToast() = toastSucceed()

fun showFailureToast() = toastFailed()

fun showOperationFailed() = toastFailed()

fun showErrorToast() = toastFailed()

fun showMessage(resId: Int) = showToast(resId)

fun showMessage(text: String?) = showToast(text)

@JvmName("showToastOf")
fun String?.showToast() = showToast(this)

/** The save-failed prompt. */
fun showSaveError() = showToast(StringResourceIds.SAVE_FAILED)

fun showResourceToast(resId: Int) = showToast(resId)

fun showTip(resId: Int) = showToast(resId)

fun showToastTip(resId: Int, isLong: Boolean = false) = showToast(resId, isLong)

fun Int.showToastTip() = showToast(this)

fun showNetworkUnavailableToast() = showToast(StringResourceIds.NETWORK_IS_NOT_AVAILABLE)

fun showFileSizeExceededToast() = showToast(StringResourceIds.FILE_SIZE_EXCEED_LIMIT)

/** A toast shown only in debug-enabled builds. */
fun showToastDebug(text: String?) = debug { showToast(text) }

@JvmName("showToastDebugOf")
fun String?.showToastDebug() = showToastDebug(this)

fun getColor(resId: Int): Int = getColorRes(resId)

fun getThemeColor(resId: Int): Int = getColorRes(resId)

/** The app's current night-mode state. */
fun isNightMode(): Boolean = WmApp.isNightMode

fun toastRes(resId: Int) = showToast(resId)

fun toastResource(resId: Int) = showToast(resId)

fun toastDebug(text: String?) = showToastDebug(text)

fun showToastTipShort(resId: Int) = showToast(resId)

fun showToastResource(resId: Int) = showToast(resId)

fun showStringToast(resId: Int) = showToast(resId)

fun showErrorToastRes(resId: Int) = showToast(resId)

fun showNetworkUnavailable() = showNetworkUnavailableToast()

fun showStickerProcessingToast(text: String?) = showToast(text)

fun showScanSuccessToast() = showSuccessToast()

fun showScanFailedToast() = showFailedToast()

fun showToastDevelop(text: String?) = showToastDebug(text)

fun showRemindToast(resId: Int) = showToast(resId)

fun toastText(text: String?) = showToast(text)

@JvmName("toastSelf")
fun String?.toast() = showToast(this)

/**
 * toString drops any spans. A null receiver stays null and shows nothing.
 */
fun CharSequence?.showTip() = showToast(this?.toString())

/** Shows the dialog over the topmost open activity, once. */
fun DialogFragment.showDialogOnTop() {
    // Takes the last entry in AppStatusManager.activities that is not finishing. If none is open,
    // or that entry is not a FragmentActivity, nothing is shown, even when an earlier
    // FragmentActivity is still open.
    val top = com.jalberio.im.component.utils.AppStatusManager.activities.lastOrNull { !it.isFinishing } as? FragmentActivity ?: return
    // The fragment tag is the dialog's simple class name, so dialogs of the same class share one
    // tag.
    showDialogIfNotShown(top.supportFragmentManager, javaClass.simpleName)
}

/** A drawable of the current skin. */
fun getContextDrawable(context: Context, resId: Int): Drawable? = skin.ResourceColors.getDrawable(context, resId)

/** A colour of the current skin. */
fun Int.toSkinColor(): Int = skin.ResourceColors.getInstance().resolveColor(this)

fun getThemeColorForState(resId: Int): Int = resId.toSkinColor()

@JvmName("showToastOfRes")
fun Int.showToast() = showToast(this)

/** The greeting was sent. */
fun setSendingState() = toastSucceed()

fun setSendFailedState() = toastFailed()

@JvmName("copyToClipboardOf")
fun String?.copyToClipboard(shouldShowToast: Boolean = true) = copyToClipboard(this, shouldShowToast)

/**
 * Held weakly, so this file-level field does not keep the snackbar, or the view it is attached to,
 * from being collected.
 */
private var loadingTimeoutSnackbar: java.lang.ref.WeakReference<com.google.android.material.snackbar.Snackbar>? = null

/** The snackbar the last loading timeout showed, while it is still around. */
fun getSnackbarRef(): java.lang.ref.WeakReference<com.google.android.material.snackbar.Snackbar>? = loadingTimeoutSnackbar

/** A loading dialog timed out: the top screen shows the request-timed-out prompt as a snackbar. */
fun handleLoadingTimeout() {
    // With no top activity or no content view, the function returns early: no snackbar is shown
    // and the stored reference keeps its earlier value.
    val view = com.jalberio.im.component.utils.AppStatusManager.getTopActivity()
        ?.findViewById<View>(android.R.id.content) ?: return
    val bar = com.google.android.material.snackbar.Snackbar.make(
        view, getStringOrEmpty(app.res2.StringResourceIds.REQUEST_TIME_OUT), com.google.android.material.snackbar.Snackbar.LENGTH_LONG
    )
    // Each timeout replaces the stored reference. An earlier snackbar is not dismissed here.
    loadingTimeoutSnackbar = java.lang.ref.WeakReference(bar)
    bar.show()
}
