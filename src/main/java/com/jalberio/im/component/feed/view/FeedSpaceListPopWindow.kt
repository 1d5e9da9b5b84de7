/*
 * Shows a full-width drop-down popup with a RecyclerView of contacts over a backdrop view that
 * fades in on show and closes the popup when tapped. The constructor sets the popup flags, loads
 * the up and down arrow drawables and computes the height cap, then calls initView to wire the
 * list and the backdrop. Callers set the arrow with setArrowImageView, fill the list through
 * bindContacts and open the popup with showAsDropDown; showing and dismissing both swap and rotate
 * that arrow.
 */
package com.jalberio.im.component.feed.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res2.StyleRes2
import app.resource.AttrResources
import app.resource.DrawableResources
import app.resource.LayoutIds
import app.resource.ViewIds
import com.jalberio.im.component.album.tools.AnimUtils
import com.jalberio.im.component.album.tools.AttrsUtils
import com.jalberio.im.component.album.tools.ScreenUtils
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.feed.adapter.FeedSpacePopListAdapter

class FeedSpaceListPopWindow(private val context: Context) : PopupWindow() {
    lateinit var window: View
    /**
     * True only while super.dismiss() runs, so a nested dismiss call made from inside it returns
     * at once instead of running the animations again.
     */
    private var isDismiss = false
    var ivArrowView: ImageView? = null
    private val drawableUp: Drawable?
    private val drawableDown: Drawable?
    lateinit var mRecyclerView: RecyclerView
    lateinit var rootViewBg: View
    private val maxHeight: Int
    var adapter: FeedSpacePopListAdapter? = null

    init {
        val view = LayoutInflater.from(context).inflate(LayoutIds.picture_window_folder, null)
        window = view
        contentView = window
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = StyleRes2.PictureThemeWindowStyle
        isFocusable = true
        isOutsideTouchable = true
        update()
        drawableUp = AttrsUtils.getTypeValueDrawable(
            context,
            AttrResources.picture_arrow_up_icon,
            DrawableResources.ic_arrow_up_black_tiny
        )
        drawableDown = AttrsUtils.getTypeValueDrawable(
            context,
            AttrResources.picture_arrow_down_icon,
            DrawableResources.ic_arrow_down_black_tiny
        )
        // Caps the list height at 70% of the screen height; for example, a 2000 px screen gives
        // 1400 px.
        maxHeight = (ScreenUtils.getScreenHeight(context) * 0.7).toInt()
        initView()
    }

    fun initView() {
        rootViewBg = window.findViewById(ViewIds.rootViewBg)
        adapter = FeedSpacePopListAdapter()
        mRecyclerView = window.findViewById(ViewIds.folder_list)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter
        window.findViewById<View>(ViewIds.rootView)
        // Tapping the backdrop around the list closes the popup through the overridden dismiss.
        rootViewBg.setOnClickListener(View.OnClickListener { dismiss() })
    }

    fun bindContacts(items: List<Contact>?) {
        // A null list leaves the current items as they are; otherwise the adapter gets its own
        // mutable copy.
        if (items == null) return
        if (adapter != null) adapter!!.items = items.toMutableList()
        adapter?.notifyDataSetChanged()
        // Nine or more contacts fix the list at maxHeight so that it scrolls; eight or fewer let
        // it wrap its content.
        mRecyclerView.layoutParams.height =
            if (items.size > 8) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun showAsDropDown(anchor: View) {
        try {
            // On API 24 the popup is placed manually right below the anchor
            if (Build.VERSION.SDK_INT == 24) {
                val location = IntArray(2)
                anchor.getLocationInWindow(location)
                // Places the popup at the anchor's bottom edge in window coordinates; for example,
                // an anchor top of 200 and a height of 48 give y = 248.
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.height)
            } else {
                super.showAsDropDown(anchor)
            }
            isDismiss = false
            // Needs setArrowImageView to have been called with a non-null view; otherwise the
            // exception is caught and printed, and the steps after it are skipped.
            ivArrowView!!.setImageDrawable(drawableUp)
            AnimUtils.rotateArrow(ivArrowView, true)
            // The backdrop fades to full opacity over 250 ms, after a 250 ms delay.
            rootViewBg.animate().alpha(1f).setDuration(250).setStartDelay(250).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun setArrowImageView(ivArrowView: ImageView?) {
        this.ivArrowView = ivArrowView
    }


    override fun dismiss() {
        if (isDismiss) {
            return
        }
        // The backdrop fades out in 50 ms. The arrow is dereferenced below without a catch, so it
        // must be set before any dismiss.
        rootViewBg.animate().alpha(0f).setDuration(50).start()
        ivArrowView!!.setImageDrawable(drawableDown)
        AnimUtils.rotateArrow(ivArrowView, false)
        isDismiss = true
        super.dismiss()
        isDismiss = false
    }
}
