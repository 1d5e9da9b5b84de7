/*
 * Shows a dropdown popup listing Contact items in a vertical RecyclerView, with a dimmed backdrop
 * and an external arrow icon. Init sets up the popup and resolves the up and down arrow drawables
 * from theme attributes, with fallbacks. It also caps the list height at 70% of the screen, then
 * builds the adapter in initViews. showAsDropDown fades the backdrop in and turns the arrow up,
 * and dismiss does the reverse. setArrowImageView must be called before showing or dismissing,
 * because both force-unwrap arrowView.
 */
package com.jalberio.im.component.feed.view

import com.jalberio.im.component.chat.data.Contact
import android.content.Context
import android.graphics.drawable.Drawable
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
import com.jalberio.im.component.feed.adapter.ContactAdapter

class FolderPopupWindow(private val context: Context) : PopupWindow() {
    lateinit var rootViewBg: View
    lateinit var window: View
    lateinit var mRecyclerView: RecyclerView
    var adapter: ContactAdapter? = null
        private set
    /**
     * Height used for the list when it holds more than 8 entries, computed once in init.
     */
    private val popupMaxHeight: Int
    /**
     * Guards dismiss against running again while super.dismiss is in progress.
     */
    private var isDismiss = false
    private var arrowView: ImageView? = null
    private val arrowUpDrawable: Drawable?
    private val arrowDownDrawable: Drawable?

    init {
        window = LayoutInflater.from(context).inflate(LayoutIds.picture_window_folder, null)
        contentView = window
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = StyleRes2.PictureThemeWindowStyle
        isFocusable = true
        // Focusable plus outside-touchable lets touches outside the popup close it.
        isOutsideTouchable = true
        update()
        arrowUpDrawable = AttrsUtils.getTypeValueDrawable(
            context, AttrResources.picture_arrow_up_icon, DrawableResources.ic_arrow_up_black_tiny
        )
        arrowDownDrawable = AttrsUtils.getTypeValueDrawable(
            context, AttrResources.picture_arrow_down_icon, DrawableResources.ic_arrow_down_black_tiny
        )
        // For example, a 2400 px screen gives (2400 * 0.7).toInt() = 1680 px.
        popupMaxHeight = (ScreenUtils.getScreenHeight(context) * 0.7).toInt()
        initViews()
    }

    /**
     * A null list leaves the current items and height unchanged.
     */
    fun setFolders(list: MutableList<*>?) {
        if (list == null) {
            return
        }
        // Elements that are not Contact are dropped before they reach the adapter.
        adapter?.items = list.filterIsInstance<Contact>()
        adapter?.notifyDataSetChanged()
        // 如果item数量大于8个，手动控制列表的高度为屏幕高度的0.7
        val enableDrag = list.size > 8
        val layoutParams = mRecyclerView.layoutParams
        if (enableDrag) layoutParams.height = popupMaxHeight else layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun dismiss() {
        if (isDismiss) {
            return
        }
        // Fades the backdrop out over 50 ms, compared with the 250 ms fade-in after a 250 ms
        // delay.
        rootViewBg.animate().alpha(0f).setDuration(50).start()
        arrowView!!.setImageDrawable(arrowDownDrawable)
        AnimUtils.rotateArrow(arrowView, false)
        // Set before super.dismiss so a nested dismiss call returns early, then cleared so the
        // next show and dismiss cycle can animate again.
        isDismiss = true
        super.dismiss()
        isDismiss = false
    }

    fun initViews() {
        rootViewBg = window.findViewById(ViewIds.rootViewBg)
        adapter = ContactAdapter()
        mRecyclerView = window.findViewById(ViewIds.folder_list)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter
        window.findViewById<View>(ViewIds.rootView)
        // Tapping the dimmed backdrop closes the popup through the same animated dismiss.
        rootViewBg.setOnClickListener { dismiss() }
    }

    fun setArrowImageView(arrowImageView: ImageView?) {
        this.arrowView = arrowImageView
    }

    override fun showAsDropDown(anchor: View) {
        // Any exception from showing, the arrow update or the animation is printed and swallowed.
        // In that case the arrow and backdrop may not be updated.
        try {
            super.showAsDropDown(anchor)
            isDismiss = false
            arrowView!!.setImageDrawable(arrowUpDrawable)
            AnimUtils.rotateArrow(arrowView, true)
            rootViewBg.animate().alpha(1f).setDuration(250).setStartDelay(250).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
