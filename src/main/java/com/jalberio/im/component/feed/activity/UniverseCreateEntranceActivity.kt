/*
 * Entrance screen that offers two creation paths, feed creation and space creation, plus a back
 * button. Both create buttons start disabled in initView. They are enabled only after the
 * community policy dialog is requested from a callback posted to the feed button, so initView must
 * run before that callback.
 */
package com.jalberio.im.component.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.commonui.dialog.CommunityPolicyDialog
import com.jalberio.im.component.universe.SpaceCreateActivity
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity
import app.res2.LayoutRes2
import app.res2.ResourceIds

class UniverseCreateEntranceActivity : BaseActivity() {

    lateinit var back: View
    lateinit var feedCreate: View
    lateinit var chatCreate: View

    companion object {

        /**
         * Builds a plain explicit intent with no extras or flags and starts it from the caller's
         * context.
         */
        fun start(context: Context) {
            val intent = Intent(context, UniverseCreateEntranceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_universe_create_entrance)
        initView()
        setupListeners()
        // Show the policy dialog once the view is attached
        feedCreate.post { showPolicyDialog() }
    }

    private fun initView() {

        back = findViewById(ResourceIds.view_activity_title_back)
        feedCreate = findViewById(ResourceIds.view_space_create_entrance_feed)
        // Until the posted showPolicyDialog runs, taps on either create button have no effect.
        feedCreate.isEnabled = false // 默认禁用创建按钮
        chatCreate = findViewById(ResourceIds.view_space_create_entrance_chat)
        chatCreate.isEnabled = false // 默认禁用创建按钮
    }

    private fun setupListeners() {

        back.setOnClickListener { onBackClicked() }
        feedCreate.setThrottledClick { openFeedCreate() }
        chatCreate.setThrottledClick { openSpaceCreate() }
    }

    private fun openSpaceCreate() {
        SpaceCreateActivity.start(this)
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    private fun openFeedCreate() {
        FeedCreateActivity.start(this)
    }

    /**
     * The buttons are enabled right after showDialog returns, not when the dialog is closed, so
     * enabling does not depend on what the user does in it. The call's result is returned
     * unchanged.
     */
    private fun showPolicyDialog() = CommunityPolicyDialog.showDialog(supportFragmentManager)
        .also {
            feedCreate.isEnabled = true // 显示政策后启用创建按钮
            chatCreate.isEnabled = true // 显示政策后启用创建按钮
        }

    /**
     * Status bar icons are dark in light theme and light in dark mode.
     */
    override fun setStatusBar() {
        ImmersionBar.with(this, false).apply {
            statusBarDarkFont(!ThemeUtils.isDarkMode())
            navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
            init()
        }
    }
}
