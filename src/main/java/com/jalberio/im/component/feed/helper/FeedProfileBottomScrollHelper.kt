/*
 * Drives the profile screen's pull-to-refresh and the look of its title bar as the list scrolls.
 * init must run first: initStatusBar sets immersionBar, which updateTitleStyle needs, before
 * initRefresh adds the scroll listener. Each scroll calls onScrollChanged, which restyles the
 * title from the list offset unless the refresh header is being pulled. A private listener sets
 * headerMoving, scales the wallpaper with the pull and starts feed reloads. resetState restores
 * the visuals and the scroll fields.
 */
package com.jalberio.im.component.feed.helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlin.math.abs
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener as SimpleMultiPurposeListener
import logging.Logger
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import com.scwang.smart.refresh.layout.api.RefreshHeader
import app.res2.ColorIds
import app.res2.DrawableIds

class FeedProfileBottomScrollHelper(val activity: FeedProfileActivity) {

    /**
     * The refresh listener writes this, and onScrollChanged reads it. It is true while the header
     * offset is above 0.
     */
    var headerMoving = false
    private var atTop = true
    private var headerOffset = 0
    private var lastOffset = 0

    lateinit var immersionBar: ImmersionBar

    fun init() {
        initStatusBar()
        initRefresh()
    }

    fun onScrollChanged() {
        activity.apply {
            val verticalOffset = recyclerView.computeVerticalScrollOffset()
            val headerHeight = (refreshLayout.refreshHeader as ClassicsHeader).height
            val footerHeight = (refreshLayout.refreshFooter as ClassicsFooter).height
            // While the header is pulled, the offset is ignored and the transparent top style is
            // forced.
            if (!headerMoving) {
                updateTitleStyle(verticalOffset)
                val infoTop = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(0)?.run { top }
                Logger.d("feed profile infoTop:[$infoTop] offsets:[$verticalOffset], status${ImmersionBar.getStatusBarHeight(this@FeedProfileBottomScrollHelper.activity)}" +
                        " header$headerHeight,  footer$footerHeight,  headermoving$headerMoving")
            } else {
                updateTitleStyle(0)
            }
        }
    }

    /**
     * Fonts start light over a transparent status bar; updateTitleStyle switches them as the title
     * becomes solid.
     */
    fun initStatusBar() {
        activity.apply {
            immersionBar = ImmersionBar.with(this).also {
                it.transparentStatusBar()
                it.statusBarDarkFont(false)
                it.navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
                window.setBackgroundDrawable(ThemeUtils.getThemeDrawable(ColorIds.primary_main_bg_color))
                it.init()
            }
        }
    }

    fun initRefresh() {
        activity.apply {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@FeedProfileBottomScrollHelper.onScrollChanged()
                }
            })

            refreshLayout.apply {
                setRefreshHeader(ClassicsHeader(this.context))
                setEnableRefresh(true)
                setEnableLoadMore(false)
                // The header can be dragged to 1.10 times its height. Load more is turned off
                // here, so onLoadMore runs only if it is enabled elsewhere.
                setHeaderMaxDragRate(1.10f)
                setOnMultiListener(
                    FeedProfileRefreshListener(this@FeedProfileBottomScrollHelper.activity, this, this@FeedProfileBottomScrollHelper)
                )
            }
        }
    }

    fun updateTitleStyle(verticalOffset: Int) {
        val isDarkMode = ThemeUtils.isDarkMode()
        activity.apply {
            // The offset is measured against 164dp, so the 0.2 threshold is about 32.8dp. A 40dp
            // scroll gives 40 / 164 ≈ 0.24, which selects the solid title.
            val percent = abs(verticalOffset).toFloat() / 164.dp
            Logger.verbose("feed profile offsets: verticalOffset[$verticalOffset], percent[$percent]")
            if (percent > 0.2) {
                if (isDarkMode) {
                    this@FeedProfileBottomScrollHelper.immersionBar.statusBarDarkFont(false).init()
                    backIcon.background = DrawableIds.ic_arrow_left_new_white.getDrawableOrNull()
                } else {
                    // In light mode this gives dark fonts on the solid bar, matching the dark back
                    // arrow.
                    this@FeedProfileBottomScrollHelper.immersionBar.statusBarDarkFont(!ThemeUtils.isDarkMode()).init()
                    backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new)
                }
                titleContainer.setBackgroundColor(ThemeUtils.resolveThemeColor(ColorIds.status_bg_color))
                titleText.setVisibleIf(true)

                setting.setVisibleIf(true)
                titleFollow.setVisibleIf(false)
                settingView.setSettingStyle(DrawableIds.ic_setting_black_new)
            } else {
                // Below the threshold, both themes use light fonts, a white arrow and a
                // transparent title bar over the wallpaper.
                if (isDarkMode) {
                    this@FeedProfileBottomScrollHelper.immersionBar.statusBarDarkFont(false).init()
                    backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new_white)
                } else {
                    this@FeedProfileBottomScrollHelper.immersionBar.statusBarDarkFont(false).init()
                    backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new_white)
                }
                titleContainer.setBackgroundColor(getColor(ColorIds.transparent))
                titleText.setVisibleIf(false)
                setting.setVisibleIf(true)
                titleFollow.setVisibleIf(false)
                settingView.setSettingStyle(DrawableIds.ic_setting_white_new)
            }
        }
    }

    fun resetState() {
        activity.apply {
            titleContainer.setBackgroundColor(getColor(ColorIds.transparent))
            titleText.setVisibleIf(false)
            backIcon.background = ThemeUtils.getThemeDrawable(DrawableIds.ic_arrow_left_new_white)
            settingView.setSettingStyle(DrawableIds.ic_setting_white_new)
            setting.setVisibleIf(true)
            titleFollow.setVisibleIf(false)
            wallpaper.scaleX = 1.0f
            wallpaper.scaleY = 1.0f
        }
        // These fields go back to their start values so the next scroll is styled as if at the
        // top.
        headerMoving = false
        atTop = true
        headerOffset = 0
        lastOffset = 0
    }

    /**
     * Connects refresh-layout events to the helper's fields, the activity's wallpaper and its list
     * loads.
     */
    private class FeedProfileRefreshListener(
        private val activity: FeedProfileActivity,
        private val layout: SmartRefreshLayout,
        private val helper: FeedProfileBottomScrollHelper
    ) : SimpleMultiPurposeListener() {

        override fun onHeaderMoving(header: RefreshHeader, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
            // Any offset above 0 marks the header as moving, and 0 clears the flag when the header
            // settles.
            helper.headerMoving = offset > 0
            Logger.d("feed profile header moving[$offset], percent[$percent]")
            // This is integer division, so an offset of 45 stores 22.
            helper.headerOffset = (offset) / 2
            // The scale grows with the pull fraction: a percent of 0.5 scales the wallpaper to
            // 1.5. At rest, percent 0 returns it to 1.
            activity.wallpaper.scaleX = (1 + percent)
            activity.wallpaper.scaleY = (1 + percent)
        }

        override fun onLoadMore(refreshLayout: RefreshEvent) {
            Logger.d("feed profile refresh : [onLoadMore]")
            Logger.d("feed profile offsets:[onLoadMore]")
            activity.listHelper.loadMoreFeed()
        }

        override fun onRefresh(refreshLayout: RefreshEvent) {
            Logger.d("feed profile refresh : [onRefresh]")
            activity.listHelper.refreshFeedList()
            // The refresh is marked finished right after the reload starts, so the header retracts
            // without waiting for the new data.
            layout.finishRefresh()
        }
    }
}
