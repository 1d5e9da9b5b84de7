/*
 * Wraps an inflated web view, a progress bar and an optional title view in one layout, and passes
 * navigation and lifecycle calls on to the web view. Construction inflates the layout, applies the
 * web settings and installs the page and chrome clients, in that order, because both later steps
 * act on the web view found during inflation. loadUrl stores the address and the title view that
 * the clients read later. When a page finishes, its title is copied into that view; when the
 * renderer is killed, the web view is rebuilt inside the container and the stored address is
 * reloaded. The start, finish, error and progress callbacks all set the progress bar's visibility,
 * and hideProgressAlways blocks every path that would show it.
 */
package com.jalberio.im.component.web

import logging.Logger
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.share.RouteActivity
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf

@SuppressLint("SetJavaScriptEnabled")
class WebViewContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Nullable because it is dropped and replaced when the renderer is killed; every method
     * reaches it through a safe call, so calls made while it is null do nothing.
     */
    var webView: ObservableWebView? = null
    /**
     * Set only by loadUrl; while it is null, page titles are not shown anywhere.
     */
    var title: TextView? = null
    lateinit var progress: ProgressBar
    lateinit var container: FrameLayout
    /**
     * Holds the last non-empty address passed to loadUrl, which is reloaded after the web view is
     * rebuilt.
     */
    var url: String? = null
    /**
     * When true, the callbacks never make the progress bar visible, though they still hide it and
     * update its value.
     */
    var hideProgressAlways = false
    var showWebViewAfterFinished = false

    /**
     * progress and container must be assigned here before any client callback can run, since the
     * callbacks use them without null checks.
     */
    init {
        initView(context)
        initSettings()
        setupWebClients()
    }

    /**
     * Returns false when there is no current web view.
     */
    fun canGoBack(): Boolean {
        webView?.let { return it.canGoBack() }
        return false
    }

    fun canGoForward(): Boolean {
        webView?.let { return it.canGoForward() }
        return false
    }

    /**
     * Returns true only when a back step was available and has been issued.
     */
    fun goBack(): Boolean {
        if (canGoBack()) {
            webView?.goBack()
            return true
        }

        return false
    }

    fun goForward(): Boolean {
        if (canGoForward()) {
            webView?.goForward()
            return true
        }

        return false
    }

    private fun setupWebClients() {
        // Clients attach to whichever web view is current; this runs again after a rebuild so the
        // new instance gets its own clients.
        webView?.let { whichWebView ->
            whichWebView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (showWebViewAfterFinished) {
                        view.setInvisibleOrVisible(true)
                    }

                    if (!hideProgressAlways) {
                        progress.visibility = View.VISIBLE
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    progress.visibility = View.GONE
                    view.setVisibleIf(true)
                    // The title view is the one given to the latest loadUrl; when there is none,
                    // these lines do nothing.
                    this@WebViewContainer.title?.text = view.title
                    this@WebViewContainer.title?.setVisibleIf(true)
                    Logger.d("web title: [${view.title}]")
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    // Only hides the progress bar; everything else goes through the superclass
                    // handling.
                    progress.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // A request without a URL skips this block and returns false, so the web view
                    // loads it itself.
                    request.url?.toString()?.let {
                        Logger.d("webview shouldOverrideUrlLoading url: ${request.url}")
                        try {
                            // URLs beginning with "http://" or "https://" are page links.
                            return if (it.startsWith("http://") || it.startsWith("https://")) {
                                super.shouldOverrideUrlLoading(view, request)
                            } else {
                                // Any other scheme is handed to the router
                                RouteActivity.openUri(context, it)
                                true
                            }
                        } catch (ignore: Exception) {
                        }

                        // Reached only when the check or routing throws; the exception is
                        // swallowed and the navigation is still blocked.
                        return true
                    }

                    return false
                }

                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
                    // Only a killed renderer is recovered here; a real crash returns false without
                    // rebuilding anything.
                    if (!detail.didCrash()) {
                        // The renderer was killed rather than crashing: rebuild the WebView.
                        Logger.f("")
                        // 1. remove the old WebView from the layout and destroy it
                        webView?.let {
                            this@WebViewContainer.container.removeView(it)
                            it.destroy()
                            webView = null
                        }

                        // 2. create a new WebView
                        webView = ObservableWebView(context)
                        this@WebViewContainer.container.addView(webView)

                        // 3. apply settings and webClients, and load the page shown before.
                        initSettings()
                        // The new instance gets these same callbacks, so a later kill is recovered
                        // the same way.
                        setupWebClients()
                        // Does nothing if loadUrl was never called with a non-empty address.
                        url?.let { webView?.loadUrl(it) }

                        return true
                    }

                    return false
                }
            }

            whichWebView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // At 100 or above the bar is hidden; below that, it is shown again if a finish
                    // or error hid it, e.g. a new load reporting 30 after a page ended shows the
                    // bar again with value 30.
                    if (newProgress >= 100) {
                        progress.visibility = View.GONE
                    } else {
                        if (progress.visibility == View.GONE && !hideProgressAlways) {
                            progress.visibility = View.VISIBLE
                        }
                        progress.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
        }
    }

    /**
     * Inflates into this layout itself; the view found under the web view id must be an
     * ObservableWebView, or the assignment fails.
     */
    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context).inflate(LayoutRes2.cus_layout_webview, this)
        webView = rootView.findViewById(ResourceIds.web_view)
        val userAgent = webView?.settings?.userAgentString
        Logger.d("WebView User Agent -> $userAgent")

        progress = rootView.findViewById(ResourceIds.pb_web_view)
        container = rootView.findViewById(ResourceIds.view_web_view_container)
    }

    private fun initSettings() {
        // Settings belong to one web view instance, so they are applied again to each rebuilt one.
        webView?.run {
            // Config settings
            val webSettings: WebSettings = settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.allowFileAccess = true
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
            webSettings.databaseEnabled = true
            webSettings.saveFormData = true          //设置自动保存Form表单
            webSettings.domStorageEnabled = true        //设置支持DOM Storage API
            webSettings.setGeolocationEnabled(true)
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            isHorizontalScrollBarEnabled = false
            isScrollbarFadingEnabled = true
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            overScrollMode = OVER_SCROLL_NEVER
        }
    }

    /**
     * Empty addresses are ignored, so the stored url and title view keep their previous values.
     */
    fun loadUrl(url: String, title: TextView? = null) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url
            this.title = title
            webView?.loadUrl(url)
        }
    }

    fun destroyWebView() {
        webView?.run {
            visibility = View.GONE
            destroy()
        }
    }

    /**
     * Turns JavaScript off while paused; resumeWebView turns it back on, so the two calls are
     * meant to be used in pairs.
     */
    fun pauseWebView() {
        webView?.run {
            settings?.javaScriptEnabled = false
            onPause()
        }
    }

    fun resumeWebView() {
        webView?.run {
            settings?.javaScriptEnabled = true
            onResume()
        }
    }

    fun setProgressDrawable(@DrawableRes id: Int) {
        progress.progressDrawable = ResourcesCompat.getDrawable(resources, id, null)
    }

    /**
     * textZoom is a percentage where 100 is normal size, e.g. 120 makes text a fifth larger.
     */
    fun setTextSize(size: Int) {
        webView?.settings?.textZoom = size
    }
}
