/*
 * WebView that reports every scroll change to an optional listener. onScrollChanged first lets
 * WebView handle the change, then forwards the new and old x/y offsets to onScrollChangedCallback
 * if one is set. Assigning null stops the reports.
 */
package com.jalberio.im.component.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObservableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    var onScrollChangedCallback: OnScrollChangedCallback? = null
        set(value) {
            field = value
        }

    /**
     * Impl the onScrollChanged
     */
    override fun onScrollChanged(
        currentHorizontalScroll: Int,
        currentVerticalScroll: Int,
        oldHorizontalScroll: Int,
        oldcurrentVerticalScroll: Int
    ) {
        super.onScrollChanged(
            currentHorizontalScroll,
            currentVerticalScroll,
            oldHorizontalScroll,
            oldcurrentVerticalScroll
        )
        onScrollChangedCallback?.onScrolled(
            currentHorizontalScroll,
            currentVerticalScroll,
            oldHorizontalScroll,
            oldcurrentVerticalScroll
        )

    }

    /**
     * A single-method interface, so callers can pass a lambda.
     */
    fun interface OnScrollChangedCallback {
        fun onScrolled(x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
