/*
 * Shows the feed notification list, pages it 15 rows at a time, and offers a popup that clears
 * every notification. onCreate builds the views and the popup, subscribes to two LiveData streams
 * of the view model, asks for the first page and then listens for theme switches. The first-page
 * stream replaces the adapter's rows, and the next-page stream appends to them. A new page is
 * requested with the timestamp of the last shown row. Load-more stays on only while the latest
 * response held more than 15 items.
 */
package com.jalberio.im.component.feed.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.feed.adapter.FeedNotificationsListAdapter
import com.jalberio.im.component.feed.data.FeedNotificationData
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.binding.FeedNotificationsBinding
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class FeedNotificationsActivity : BaseActivity() {
    /**
     * Built lazily on first access, which is setContentView in onCreate.
     */
    val binding by lazy { inflateBinding() }

    val viewModel: UniverseViewModel by viewModels()
    
    /**
     * These lateinit views are assigned in initView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultView: CommonDefaultView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: FeedNotificationsListAdapter

    // 设置
    lateinit var popupWindow: PopupWindow

    private fun inflateBinding(): FeedNotificationsBinding {
        return FeedNotificationsBinding.inflate(layoutInflater)
    }

    private fun initEvent() {
        // 监听主题切换
        observeEvent(this, "event_theme_switched", Boolean::class.java, Observer<Boolean> { refreshAdapter(it) })
    }

    /**
     * Any non-null theme event rebinds every row so it redraws with the current theme; a null
     * value is ignored.
     */
    private fun refreshAdapter(b: Boolean?) {
        if (b != null) recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun initView() {
        defaultView = findViewById(ResourceIds.view_default)
        binding.titleBar.initSetting {
            showSettingsPopup()
        }
        binding.titleBar.title = getString(StringResourceIds.MESSAGE_NOTIFICATION_SETTINGS)
        defaultView.setVisibleIf(false)
        defaultView.iconRes = DrawableIds.ic_default_view_mail_box
        defaultView.text = getString(StringResourceIds.NO_NOTIFICATION)
        refreshLayout = findViewById<SmartRefreshLayout>(ResourceIds.srl_space_notifications_list)
        recyclerView = findViewById<RecyclerView>(ResourceIds.rv_space_notifications_list).apply {
            layoutManager = LinearLayoutManager(this@FeedNotificationsActivity)
        }
        adapter = FeedNotificationsListAdapter()
        recyclerView.adapter = adapter
        // Pull-to-refresh stays off, and load-more stays off until a first page with more than 15
        // items arrives.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnLoadMoreListener {
            loadMoreNotifications()
        }
    }

    // 首次加载通知获取观察到的结果
    private fun onNotificationsLoaded(data: List<FeedNotificationData>?) {
        // Null data is ignored. An empty list shows the default view and empties the adapter. With
        // 20 items, load-more turns on and rows 0 to 14 are shown. With 10 items, all are shown
        // and load-more stays off.
        data?.let { notifications ->
            if (notifications.isEmpty()) {
                defaultView.setVisibleIf(true)
                adapter.items.clear()
                adapter.notifyDataSetChanged()
            } else {
                refreshLayout.setEnableLoadMore(notifications.size > 15)
                if (notifications.size > 15) {
                    adapter.items = ArrayList(notifications.subList(0, 15))
                } else {
                    adapter.items = ArrayList(notifications)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    // 更多加载通知获取观察到的结果
    private fun onMoreNotificationsLoaded(data: List<FeedNotificationData>?) {
        // The load-more indicator is stopped before the null check, so it also ends when the data
        // is null.
        refreshLayout.finishLoadMore()
        data?.let { notifications ->
            refreshLayout.setEnableLoadMore(notifications.size > 15)
            // With 15 rows shown and 16 received, 15 rows are appended and
            // notifyItemRangeInserted(15, 15) animates only the new rows.
            val preListSize = adapter.items.size
            if (notifications.size > 15) {
                adapter.items.addAll(ArrayList(notifications.subList(0, 15)))
            } else {
                adapter.items.addAll(ArrayList(notifications))
            }
            adapter.notifyItemRangeInserted(preListSize, adapter.items.size - preListSize)
        }
    }

    private fun showSettingsPopup() {
        showPopup()
    }

    private fun onClearClicked(view: View) {
        // Empties the local list, shows the empty view and closes the popup if it is open.
        UniverseCommunityRepository.instance.cleanFeedNotifications()
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        defaultView.setVisibleIf(true)
        if (popupWindow.isShowing) popupWindow.dismiss()
    }

    private fun initPopup() {
        val popup = View.inflate(this, LayoutRes2.pop_feed_notifications, null)
        // Measuring with 0, 0 (unspecified specs) gives the content's natural size, which sizes
        // the window and the offset in showPopup.
        popup.measure(0, 0)
        popupWindow = PopupWindow(popup, popup.measuredWidth, popup.measuredHeight)
        // A background plus focusable and outside-touchable lets a tap outside the window or Back
        // dismiss it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popup.findViewById<View>(ResourceIds.pop_clear).setOnClickListener { onClearClicked(it) }
    }

    private fun observeViewModel() {
        viewModel.feedNotiList.observe(this, Observer { onNotificationsLoaded(it) })
        viewModel.feedMoreNotiList.observe(this, Observer{ onMoreNotificationsLoaded(it) })
    }

    fun loadMoreNotifications() {
        val items = adapter.items
        if (!items.isNullOrEmpty()) {
            // The last row's timestamp is the paging cursor; when the list is empty, no request is
            // made.
            viewModel.getMoreNotiList((items[items.size - 1] as FeedNotificationData).timestamp)
        }
    }

    fun showPopup() {
        // The x offset lines the popup's right edge up with the button's right edge, then moves it
        // 5dp left. For example, a 120px popup, a 40px button and 15px for 5dp give -95. The y
        // offset lifts the popup 16dp.
        popupWindow.showAsDropDown(binding.titleBar.setting,
            -popupWindow.contentView.measuredWidth + binding.titleBar.setting.measuredWidth - dpToPx(5),
            dpToPx(-16))
    }

    fun loadStartNotifications() {
        viewModel.getStartNotiList()
    }

    /**
     * initView and initPopup must run before the observers and the first load, because the
     * callbacks use the adapter, defaultView and popupWindow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        initPopup()
        observeViewModel()
        loadStartNotifications()
        initEvent()
    }

    override fun setStatusBar() {
        val bean = ImmersionBar.with(this, false)
        // Dark status-bar icons are used only when the theme is not dark.
        bean.statusBarDarkFont(!ThemeUtils.isDarkTheme())
        bean.navigationBarColorInt(DialogWindowUtils.getNavigationBarColor())
        bean.init()
    }

    companion object {
        fun start(activity: BaseActivity) {
            // Starts the screen without extras; it needs no arguments.
            val starter = Intent(activity, FeedNotificationsActivity::class.java)
            activity.startActivity(starter)
        }
    }
}
