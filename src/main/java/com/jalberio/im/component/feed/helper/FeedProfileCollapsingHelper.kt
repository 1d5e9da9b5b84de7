/*
 * Drives the profile screen's collapsing title bar and status bar from list scrolling and the
 * pull-to-refresh header. handleCollapsing must run first: it builds the shared immersionBar, then
 * installs a RecyclerView scroll listener and a SmartRefreshLayout multi-listener. Scroll offsets
 * feed performOffsetChanged, which switches the title bar between a transparent style with white
 * icons and a white style with dark icons. While the header is pulled, onHeaderMoving sets
 * isHeaderMoving, which pins the transparent style and scales the wallpaper. resetAll restores the
 * transparent state and clears the offsets.
 */
package com.jalberio.im.component.feed.helper

import com.gyf.immersionbar.ImmersionBar
import app.res2.ColorIds
import app.res2.DrawableIds
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.utils.extension.dp
import com.jalberio.im.component.utils.extension.setVisible
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

import timber.log.Timber

class FeedProfileCollapsingHelper(activity: FeedProfileActivity) {
    /**
     * Created only in handleImmersion; resetAll and performOffsetChanged read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var immersionBar: ImmersionBar
    val activity = activity
    /**
     * Mirrors the status bar icon colour so ImmersionBar is re-initialised only when the colour
     * actually changes, not on every scroll event.
     */
    var isLightStatusBarIcon: Boolean = true
    /**
     * True while the refresh header is pulled below its rest position; it makes the scroll
     * listener ignore the real offset.
     */
    var isHeaderMoving: Boolean = false
    /**
     * Half of the latest header drag offset, set in onHeaderMoving.
     */
    var mOffset = 0
    private var mScrollY = 0
    private var storedHeaderBgTransitionY = 0f

    fun resetAll(){
        activity.apply {
            titleContainer.setBackgroundColor(getColor(ColorIds.transparent))
            titleText.setVisible(false)
            backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new_white)
            settingView.setSettingStyle(DrawableIds.ic_setting_white_new)
            setting.setVisible(true)
            titleFollow.setVisible(false)
            wallpaper_2.scaleX = 1f
            wallpaper_2.scaleY = 1f
        }
        isHeaderMoving = false
        // The status bar is re-initialised only if it currently has dark icons, which avoids a
        // redundant init call.
        if (!isLightStatusBarIcon) {
            immersionBar.statusBarDarkFont(false).init()
        }
        isLightStatusBarIcon = true
        mOffset = 0
        mScrollY = 0
    }

    fun performOffsetChanged(verticalOffset: Int) {
        activity.apply {
            // An offset of a quarter of 164.dp gives 0.25, above the 0.2 threshold, so the white,
            // dark-icon style applies. The sign is dropped, so negative offsets count the same.
            val percent: Float = abs(verticalOffset).toFloat() / 164.dp
            Timber.d("feed profile offsets: verticalOffset[$verticalOffset], percent[$percent]")
            if (percent > 0.2) {
                // Dark icons are requested only once per switch and only where the device supports
                // a dark status bar font. On devices without that support the flag stays true.
                if (isLightStatusBarIcon && ImmersionBar.isSupportStatusBarDarkFont()) {
                    immersionBar.statusBarDarkFont(true).init()
                    isLightStatusBarIcon = false
                }
                titleContainer.setBackgroundColor(getColor(ColorIds.white))
                titleText.setVisible(true)
                backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new)
                setting.setVisible(true)
                titleFollow.setVisible(false)
                settingView.setSettingStyle(DrawableIds.ic_setting_black_new)
            } else {
                // This branch is the inverse of the one above, restoring the transparent title and
                // white icons.
                if (!isLightStatusBarIcon) {
                    immersionBar.statusBarDarkFont(false).init()
                    isLightStatusBarIcon = true
                }
                titleContainer.setBackgroundColor(getColor(ColorIds.transparent))
                titleText.setVisible(false)
                backIcon.background = getDrawable(DrawableIds.ic_arrow_left_new_white)
                setting.setVisible(true)
                titleFollow.setVisible(false)
                settingView.setSettingStyle(DrawableIds.ic_setting_white_new)
            }
        }
    }

    fun handleCollapsing() {
        // The order matters: immersionBar must exist before any scroll callback can reach
        // performOffsetChanged.
        handleImmersion()
        handleRefreshLayout()
    }

    fun handleImmersion() {
        immersionBar = ImmersionBar.with(activity)
        immersionBar.transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarEnable(false).init()
    }

    private fun handleRefreshLayout() {
        activity.apply {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val verticalOffset = recyclerView.computeVerticalScrollOffset()
                    // The casts rely on the header being a ClassicsHeader and the footer a
                    // ClassicsFooter. The header is set to one below, and the heights are used
                    // only for logging.
                    val header = refreshLayout.refreshHeader as ClassicsHeader
                    val headerHeight = header.height
                    val footer = refreshLayout.refreshFooter as ClassicsFooter
                    val footerHeight = footer.height
                    // The list's own scroll offset drives the title only when the header is not
                    // being dragged.
                    if (!isHeaderMoving) {
                        performOffsetChanged(verticalOffset)
                        val layoutMg = recyclerView.layoutManager
                        // The top of the first item is computed only for the log below.
                        val infoTop = (layoutMg as LinearLayoutManager).
                            findViewByPosition(0)?.top
                        Timber.d(
                            "feed profile infoTop:[$infoTop] " +
                                    "offsets:[$verticalOffset], " +
                                    "status${ImmersionBar.getStatusBarHeight(activity)} " +
                                    "header$headerHeight, " +
                                    " footer$footerHeight, " +
                                    " headermoving$isHeaderMoving"
                        )
                    } else {
                        // During a header pull the title is forced to the fully transparent state.
                        performOffsetChanged(0)
                    }
                }
            })

            refreshLayout.apply {
                setRefreshHeader(ClassicsHeader(activity))
                setEnableRefresh(true)
                setEnableLoadMore(false)
                // This limits how far the header can be dragged, relative to its height.
                setHeaderMaxDragRate(1.1f)
                setOnMultiListener(object : SimpleMultiListener() {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        Timber.d("feed profile refresh : [onRefresh]")
                        listHelper.performRefreshLatest()
                        // The refresh is marked finished right after the list refresh is
                        // requested, without waiting for its result.
                        refreshLayout.finishRefresh()
                    }

                    override fun onHeaderMoving(
                        header: RefreshHeader?,
                        isDragging: Boolean,
                        percent: Float,
                        offset: Int,
                        headerHeight: Int,
                        maxDragHeight: Int
                    ) {
                        // Any positive offset counts as moving. When it returns to 0, scroll
                        // handling resumes.
                        isHeaderMoving = offset > 0
                        Timber.d("feed profile header moving[$offset], percent[$percent]")
                        mOffset = offset / 2
                        // Zoom the wallpaper while the header is pulled down
                        wallpaper_2.scaleX = 1 + percent
                        // A drag percent of 0.5 scales the wallpaper to 1.5 times its size.
                        // resetAll sets the scale back to 1.
                        wallpaper_2.scaleY = 1 + percent
                    }

                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        Timber.d("feed profile refresh : [onLoadMore]")
                        Timber.d("feed profile offsets:[onLoadMore]")
                        listHelper.performLoadMore()
                    }
                })
            }
        }

    }
}
