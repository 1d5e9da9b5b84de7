/*
 * Shows the greeting history list. The user can delete an entry through a long-press float menu,
 * open a profile by tapping a row, and route QR scan results. ConnectionsViewModel supplies the
 * list through greetingHistoryList and the delete outcome through nukeGreetingHistoryResult. The
 * list reloads on every onResume and whenever a new-greeting event with non-empty text arrives.
 * dispatchTouchEvent records each ACTION_DOWN screen point so the menu opens at the finger, while
 * selectedPosition and pendingDeleteItem link a menu choice to the row that is later removed.
 */
package com.jalberio.im.component.connections

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.pop.FloatMenu
import com.jalberio.im.component.commonui.pop.OnMenuItemClickListener
import com.jalberio.im.component.connections.model.ConnectionsViewModel
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.qr.AccountMigrateActivity
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import logging.Logger
import qrcode.QrResultParser
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.MenuRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import statusbar.StatusBarUtils
import ui.addVerticalItemDecoration

class GreetingsActivity : BaseActivity(), View.OnClickListener, GreetingsListAdapter.GreetingsItemClickListener {

    val viewModel: ConnectionsViewModel by viewModels()
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: GreetingsListAdapter
    lateinit var defaultView: CommonDefaultView

    /**
     * Adapter position of the last long-pressed row. The menu reads it later, so it is checked
     * again against the current list size at that point.
     */
    var selectedPosition = 0
    /**
     * Row sent for deletion and awaiting its result, or null when none is pending.
     */
    private var pendingDeleteItem: Any? = null
    /**
     * Raw screen coordinates of the latest ACTION_DOWN. They are written in dispatchTouchEvent
     * before the touch reaches the list, so a later long press can anchor the menu there.
     */
    private val touchPoint = Point()
    lateinit var floatMenu: FloatMenu


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_greetings)
        val titleBack: View = findViewById(ResourceIds.view_activity_title_back)
        val scanQr: View = findViewById(ResourceIds.view_activity_greeting_scan_qr)
        defaultView = findViewById(ResourceIds.view_default)
        defaultView.text = getString(StringResourceIds.NO_NEW_GREETINGS)
        defaultView.iconRes = DrawableIds.ic_default_view_mail_box
        // Stays hidden until an observer below reports that there are no rows.
        defaultView.setVisibility(View.GONE)
        recyclerView = findViewById(ResourceIds.rv_activity_greetings_list)
        titleBack.setOnClickListener(this)
        scanQr.setOnClickListener(this)
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@GreetingsActivity)
            addVerticalItemDecoration(0)
            // The adapter is created inside the run block, stored in the activity field and given
            // this activity as its listener, so onClick and onLongClick below receive row events.
            adapter = GreetingsListAdapter().also {
                this@GreetingsActivity.adapter = it
                this@GreetingsActivity.adapter.listener = this@GreetingsActivity
            }
        }
        initPopMenu()
        observeViewModel()
    }


    private fun initPopMenu() {
        floatMenu = FloatMenu(this).apply {
            inflate(MenuRes2.greetings_pop_float_menu)
            isOutsideTouchable = true
        }
        // Any scroll of the list dismisses an open menu.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (floatMenu.isShowing()) {
                    floatMenu.dismiss()
                }
            }
        })
        floatMenu.mOnMenuItemClickListener = (object : OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem) {
                when (item.itemId) {
                    ResourceIds.menu_item_delete -> {
                        // Handles a list that shrank between the long press and the menu choice.
                        // With 3 rows, position 3 is out of range and nothing is sent.
                        if (selectedPosition > adapter.items.size - 1) {
                            return
                        }
                        val row = adapter.items[selectedPosition]
                        val obj = row.item
                        if (obj is Message) {
                            // Only rows whose item is a Message with a non-null greeting can be
                            // deleted. pendingDeleteItem keeps the row object, not its index.
                            obj.greeting?.run {
                                pendingDeleteItem = row
                                viewModel.deleteGreetingListItem(this)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun observeViewModel() {
        // On each result, the pending row is looked up by equality. An index of -1, meaning the
        // row is gone, skips removal, and the pending item is cleared whether or not the delete
        // succeeded.
        viewModel.nukeGreetingHistoryResult.observe(this) { success: Boolean ->
            val index = adapter.items.indexOfFirst { it == pendingDeleteItem }
            pendingDeleteItem = null
            if (success && index >= 0) {
                // Removes the row that was sent for deletion, wherever it is when the result
                // arrives.
                adapter.performRealSingleDelete(index)
                // Deleting the last row shows the empty view, but here the recycler stays visible,
                // unlike in the empty-list branch below.
                if (adapter.items.isEmpty()) {
                    defaultView.setVisibility(View.VISIBLE)
                }
            }
        }
        // A null or empty list clears the adapter rows and swaps the recycler for the default
        // view; otherwise the rows go to addAll.
        viewModel.greetingHistoryList.observe(this) { items ->
            if (!items.isNullOrEmpty()) {
                defaultView.setVisibility(View.GONE)
                recyclerView.visibility = View.VISIBLE
                adapter.addAll(items)
            } else {
                adapter.items.clear()
                defaultView.setVisibility(View.VISIBLE)
                recyclerView.visibility = View.GONE
                adapter.notifyDataSetChanged()
            }
        }
        observeEvent("event_new_greeting_message", Message::class.java, Observer { message: Message? ->
            message?.let {
                Logger.d("Greeting observe new greeting, updateGreetingHistory")
                val greeting: String? = message.greeting
                // Only messages with non-empty greeting text trigger a reload.
                if (greeting?.isNotEmpty() == true) viewModel.updateGreetingHistory()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen. onCreate requests no load itself, so the first
        // list also arrives through this call.
        viewModel.updateGreetingHistory()
    }

    override fun onLongClick(view: View, position: Int) {
        selectedPosition = position
        // selectedPosition is stored before the range check, so an out-of-range press still
        // overwrites it but shows no menu.
        if (position > adapter.items.size - 1) {
            return
        }
        floatMenu.show(view, touchPoint.x, touchPoint.y)
    }

    override fun onClick(position: Int) {
        // No bounds check here; position comes straight from the adapter callback.
        val obj = adapter.items[position].item
        if (obj is Message) {
            ProfileActivity.startFromGreeting(this, obj.chat, obj.greeting, obj.timeStamp)
        }
    }

    /**
     * Runs before the child views get the touch. It records the touch point, and if the menu is
     * open it closes it and consumes the touch, so the tap under the menu does nothing.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchPoint.x = ev.rawX.toInt()
            touchPoint.y = ev.rawY.toInt()
            if (floatMenu.isShowing()) {
                floatMenu.dismiss()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Acts only on request code 1 with RESULT_OK, and a null intent shows a not-recognized
            // toast. Parsed text starting with "[[wire.greeting" opens ProfileActivity with the
            // link and intent_from 2. Text starting with "[[wire.mg" starts
            // AccountMigrateActivity, and anything else is ignored.
            if (requestCode == 1) {
                if (data == null) {
                    showToast(getString(StringResourceIds.QR_CODE_NOT_RECOGNIZED))
                    return
                }
                var text = QrResultParser.parse(data)
                Logger.d("qr scan link: $text")
                if (!TextUtils.isEmpty(text)) {
                    if (text!!.startsWith("[[wire.greeting")) {
                        val intent = Intent(this, ProfileActivity::class.java).apply {
                            putExtra("intent_string_link", text)
                            putExtra("intent_from", 2)
                        }
                        startActivity(intent)
                    } else if (text.startsWith("[[wire.mg")) {
                        AccountMigrateActivity.start(this, text)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ResourceIds.view_activity_title_back -> {
                onBackPressed()
                finish()
            }
            ResourceIds.view_activity_greeting_scan_qr -> {
                checkCameraPermissions()
            }
        }
    }

    override fun setStatusBar() {
        // In edge-to-edge mode, only the status bar icon appearance is set: light-bar appearance
        // unless dark mode is on. Otherwise, the status bar color and navigation bar color are set
        // directly.
        if (ExtensionRunner.isEdgeToEdge()) {
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.isAppearanceLightStatusBars = !ThemeUtils.isDarkMode()
        } else {
            StatusBarUtils.setStatusBarColor(this, ThemeUtils.resolveThemeColor(ColorIds.status_bg_color), !ThemeUtils.isDarkMode())
            window.navigationBarColor = DialogWindowUtils.getNavigationBarColor()
        }
    }

}
