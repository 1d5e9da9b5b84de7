/*
 * Shows a menu resource as a floating popup list placed near a screen point. Callers inflate a
 * menu into the backing Menu and then call show. showPopup copies the visible items into
 * mMenuItems, which MenuAdapter renders in the RecyclerView, and it picks a side and direction
 * that keep the list on screen. Clicking a row passes its item to mOnMenuItemClickListener and
 * dismisses the popup, and dismiss empties mMenuItems until the next show.
 */
package com.jalberio.im.component.commonui.pop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.MenuRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StyleRes2
import coroutines.CoroutineErrors
import java.util.Objects

@SuppressLint("RestrictedApi")
class FloatMenu(private val context: Context) : PopupWindow(context) {

    private val ANCHORED_GRAVITY = Gravity.TOP or Gravity.START
    private val DEFAULT_ITEM_HEIGHT = 56
    private val DEFAULT_MENU_WIDTH = 100
    private val X_OFFSET = 10

    private var mMenu: Menu = MenuBuilder(context)
    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mMenuItems = mutableListOf<MenuItem>()
    /**
     * Screen size in pixels, read once at construction and compared against the x and y passed to
     * show.
     */
    private var mScreenPoint: Point = DisplayUtil.getScreenMetrics(context)
    private var mMenuWidth: Int = DisplayUtil.dip2px(context, DEFAULT_MENU_WIDTH)
    var mOnMenuItemClickListener: OnMenuItemClickListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var mMenuAdapter: MenuAdapter? = null

    init {
        contentView = mInflater.inflate(LayoutRes2.cus_pop_layout_float_menu, null).apply {
            mRecyclerView = findViewById(ResourceIds.recyclerView)
            mRecyclerView?.layoutManager = LinearLayoutManager(context)
        }
        mMenuAdapter = MenuAdapter()
        mRecyclerView?.adapter = mMenuAdapter
        width = mMenuWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(null)
        isOutsideTouchable = true
        elevation = 15.0f
    }

    private val menuInflater: MenuInflater
        get() = MenuInflater(context)

    val menu: Menu get() = mMenu

    fun inflate(@MenuRes menuRes: Int) {
        menuInflater.inflate(menuRes, mMenu)
    }

    private fun showPopup(anchorView: View, x: Int, y: Int) {
        // A menu with no visible items shows nothing, but tryShow still returns success, so no
        // error is reported.
        if (!mMenu.hasVisibleItems()) return
        val size = mMenu.size()
        mMenuItems.clear()
        for (i in 0 until size) {
            val menuItem = mMenu.getItem(i)
            if (menuItem.isVisible) mMenuItems.add(menuItem)
        }

        mMenuAdapter?.notifyDataSetChanged()
        // Height is estimated at 56 dp per visible item, so three items at density 2.0 give 336
        // px. This value only chooses the direction; the popup itself wraps its content.
        val showHeight = DisplayUtil.dip2px(context, DEFAULT_ITEM_HEIGHT.times(mMenuItems.size))
        // Points in the left half get the menu on their right, starting at x + 10 px. Otherwise
        // the menu's right edge sits 10 px left of x: with a 200 px menu, x = 800 puts the left
        // edge at 590.
        if (x <= (mScreenPoint.x / 2)) {
            // The list opens downward from y when it fits above the screen's bottom edge;
            // otherwise it ends at y and extends upward.
            if (y + showHeight < mScreenPoint.y) {
                animationStyle = StyleRes2.top_for_left
                showAtLocation(anchorView, ANCHORED_GRAVITY, x + X_OFFSET, y)
            } else {
                animationStyle = StyleRes2.bottom_for_left
                showAtLocation(anchorView, ANCHORED_GRAVITY, x + X_OFFSET, y - showHeight)
            }
        } else {
            if (y + showHeight < mScreenPoint.y) {
                animationStyle = StyleRes2.top_for_right
                showAtLocation(anchorView, ANCHORED_GRAVITY, x - mMenuWidth - X_OFFSET, y)
            } else {
                animationStyle = StyleRes2.bottom_for_right
                showAtLocation(anchorView, ANCHORED_GRAVITY, x - mMenuWidth - X_OFFSET, y - showHeight)
            }
        }
    }

    fun show(anchorView: View, x: Int, y: Int) {
        if (tryShow(anchorView, x, y)) return
        CoroutineErrors.report("FloatMenu cannot be used without an anchor")
    }

    fun show(anchorView: View) {
        val location = IntArray(2)
        anchorView.getLocationInWindow(location)
        // Only the anchor's vertical window position is used. x is 0, so the menu always takes the
        // left-half branch and appears at x = 10.
        if (tryShow(anchorView, 0, location[1])) return
        CoroutineErrors.report("FloatMenu cannot be used without an anchor")
    }

    private fun tryShow(anchorView: View?, x: Int, y: Int): Boolean {
        // A popup that is already showing stays where it is and counts as shown.
        if (isShowing) return true
        if (anchorView == null) return false
        showPopup(anchorView, x, y)
        return true
    }

    override fun dismiss() {
        super.dismiss()
        mMenuItems.clear()
    }

    inner class MenuAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                Objects.requireNonNull(
                    mInflater.inflate(
                        LayoutRes2.item_float_menu,
                        parent,
                        false
                    )
                )
            )
        }

        override fun getItemCount(): Int {
            return mMenuItems.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.mTvValue.text = mMenuItems[position].title
            // The item is looked up when the row is clicked. dismiss runs after the listener, so
            // the listener still sees the list before it is cleared.
            holder.mTvValue.setOnClickListener {
                if (mOnMenuItemClickListener != null) {
                    val menuItem = mMenuItems[position]
                    mOnMenuItemClickListener?.onMenuItemClick(menuItem)
                }
                dismiss()
            }
        }
    }
}
