/*
 * Shows a web page inside a Material bottom sheet dialog with a title and back, forward, refresh,
 * share and open-in-browser controls. The init block runs in a fixed order: initView inflates the
 * layout and puts this view into the dialog, attachBottomSheetBehavior then configures the sheet
 * that has become its parent, and bindListeners wires the buttons. The web view's vertical scroll
 * position is tracked in scrollOffset, so a downward drag only moves the sheet while the page is
 * at its top. Callers open the sheet with show(url) and close it with dismiss.
 */
package com.jalberio.im.component.web

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.openUrl
import com.jalberio.im.component.utils.extension.setBottomOutlineRoundFloat
import com.jalberio.im.component.utils.extension.shareText
import com.jalberio.im.core.BaseActivity

internal class BottomSheetWebView(context: Context) : FrameLayout(context) {
    private var webViewContainer: WebViewContainer? = null

    private var titleView: TextView? = null
    private var backButton: View? = null
    private var forwardButton: View? = null
    private var refreshButton: View? = null
    private var shareButton: View? = null
    private var browserButton: View? = null

    /**
     * Latest vertical scroll of the web view, where 0 means the page is at its top.
     */
    private var scrollOffset: Int = 0

    val dialog: BottomSheetDialog = BottomSheetDialog(context)

    init {
        initView(context)
        attachBottomSheetBehavior()
        bindListeners()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun initView(context: Context) {
        View.inflate(context, LayoutRes2.bottom_sheet_webview, this)
        webViewContainer = findViewById(ResourceIds.web_view_container)
        webViewContainer?.hideProgressAlways = true
        titleView = findViewById(ResourceIds.title)
        backButton = findViewById(ResourceIds.back)
        forwardButton = findViewById(ResourceIds.forward)
        refreshButton = findViewById(ResourceIds.refresh)
        shareButton = findViewById(ResourceIds.share)
        browserButton = findViewById(ResourceIds.browser)

        setBottomOutlineRoundFloat(this, 12.dpToPxFloat())
        dialog.setContentView(this)

        dialog.window?.apply {
            // We have to override the background for the root widget of this dialog, manually
            findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
                setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    fun show(url: String) {
        webViewContainer?.loadUrl(url, titleView)
        dialog.show()
    }

    fun attachBottomSheetBehavior() {
        (parent as? View)?.let {
            val b = BottomSheetBehavior.from(it)
            // The sheet opens fully expanded. With skipCollapsed set, dragging it down goes
            // straight from expanded to hidden.
            b.state = BottomSheetBehavior.STATE_EXPANDED
            b.skipCollapsed = true
            b.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // A drag that starts while the page is scrolled down, for example
                        // scrollOffset 240, is cancelled by forcing the sheet back to expanded. At
                        // 0 the drag proceeds.
                        if (scrollOffset > 0) {
                            b.state = BottomSheetBehavior.STATE_EXPANDED
                            return
                        }
                    }
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Swiping the sheet away also dismisses the dialog.
                        this@BottomSheetWebView.dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    fun bindListeners() {
        webViewContainer?.let { wvContainer ->
            wvContainer.webView?.onScrollChangedCallback = ObservableWebView.OnScrollChangedCallback { _, y, _, _ ->
                scrollOffset = y
            }
            backButton?.setOnClickListener { wvContainer.goBack() }
            forwardButton?.setOnClickListener { wvContainer.goForward() }
            // Reloads whatever URL the container currently holds, or an empty string if it holds
            // none.
            refreshButton?.setOnClickListener { wvContainer.loadUrl(wvContainer.url ?: "", wvContainer.title) }
            shareButton?.setOnClickListener { (wvContainer.context as BaseActivity).shareText(wvContainer.url ?: "") }
            browserButton?.setOnClickListener { openUrl(wvContainer.context, wvContainer.url ?: "") }
        }
    }
}
