/*
 * Full-screen activity that displays one URL in a WebViewContainer with title, back, forward,
 * share, refresh and open-in-browser controls. start passes the URL through the intent_url extra.
 * onCreate reads the URL, inflates the layout, finds the views, binds listeners and loads the
 * page, in that order, because the listeners and the load use the views that were looked up. An
 * empty or missing URL hides the bottom bar and the progress indicator and leaves refresh unbound.
 * The container's pause, resume and destroy calls follow the activity lifecycle.
 */
package com.jalberio.im.component.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.openUrl
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.shareText
import com.jalberio.im.core.BaseActivity
import logging.Logger

internal class WebViewActivity : BaseActivity() {
    /**
     * Set once in onCreate, and empty when the intent carries no URL.
     */
    private var url: String = ""

    // view
    private lateinit var webView: WebViewContainer
    lateinit var exit: View
    lateinit var back: View
    lateinit var crossArrowIcon: ImageView
    lateinit var title: TextView
    lateinit var refreshContainer: View
    lateinit var bottom: View
    lateinit var browser: View
    lateinit var forward: View
    lateinit var share: View
    lateinit var refreshIcon: ImageView
    lateinit var settingIcon: ImageView

    companion object {
        fun start(context: Context, url: String) {
            Logger.d("web url loading in WebView [${url}] host[${""}]")
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("intent_url", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which the later checks treat as no URL.
        url = intent.getStringExtra("intent_url") ?: ""
        setContentView(LayoutRes2.activity_web_view)

        initView()
        bindListeners()
        loadUrl()
    }

    private fun initView() {
        webView = findViewById(ResourceIds.wv_web_view_activity)
        if (url.isEmpty()) {
            webView.hideProgressAlways = true
        }
        exit = findViewById(ResourceIds.view_activity_title_back)
        refreshContainer = findViewById(ResourceIds.view_title_refresh_container)
        refreshIcon = findViewById(ResourceIds.iv_title_refresh)
        settingIcon = findViewById(ResourceIds.iv_title_setting)
        back = findViewById(ResourceIds.view_web_view_go_back)
        crossArrowIcon = findViewById(ResourceIds.view_activity_title_back_cross_arrow)
        title = findViewById(ResourceIds.tv_activity_webview_title)
        forward = findViewById(ResourceIds.view_web_view_go_forward)
        bottom = findViewById(ResourceIds.view_activity_web_view_bottom)
        browser = findViewById(ResourceIds.view_web_view_browser)
        share = findViewById(ResourceIds.view_web_view_share)

        bottom.setVisibleIf(url.isNotEmpty())
    }

    private fun bindListeners() {
        exit.setThrottledClickListener { onBackPressed() }
        back.setThrottledClickListener { webView.goBack() }
        forward.setThrottledClickListener { webView.goForward() }
        // Share and browser use the URL passed at start, not any page the user has navigated to
        // since.
        share.setThrottledClickListener { shareText(url) }
        browser.setThrottledClickListener { openUrl(this, url) }
        // Refresh is bound only when there is a URL, and it reloads that starting URL rather than
        // the current page.
        if (!TextUtils.isEmpty(url)) {
            refreshContainer.setOnClickListener { loadUrl() }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the web view along with the activity.
        webView.destroyWebView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger.d("WebView onLowMemory")
    }

    override fun onPause() {
        super.onPause()
        // The web view is paused and resumed in step with the activity.
        webView.pauseWebView()
    }

    override fun onResume() {
        super.onResume()
        webView.resumeWebView()
    }

    fun loadUrl() {
        webView.loadUrl(url, title)
    }
}
