/*
 * Shows a list of suggestion strings as a grid in a popup under an anchor view, with an arrow
 * image pointing at the anchor. The constructor wraps the inflated layout in a FrameLayout, binds
 * the list to a MnemonicAutoCompleteAdapter and reads the screen size and a side margin. show()
 * then measures the content, chooses a horizontal offset that keeps the popup inside the screen
 * margins, moves the arrow to stay over the anchor's center, and calls showAsDropDown. The
 * constructor casts its context to Activity, so any other context fails.
 */
package com.jalberio.im.component.commonui.pop

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.login.mnemonic.MnemonicAutoCompleteAdapter
import kotlin.math.ceil
import kotlin.math.min

class MneAutoCompletePopWindow : PopupWindow {
    private val context: Context
    private var container: FrameLayout
    private val list: List<String>
    private val screenWidth: Int
    private val screenHeight: Int

    //左右两边留的空隙
    private val MIN_MARGIN_LEFT_RIGHT: Int
    lateinit var recyclerView: RecyclerView
    lateinit var arrow: ImageView

    constructor(context: Context, list: List<String>) : super(context) {
        this.context = context
        this.list = list
        container = FrameLayout(context)
        container.addView(LayoutInflater.from(context).inflate(LayoutRes2.pop_mne_auto_complete, null))
        // initView reads list and the inflated views, so it must run after both are assigned.
        initView()
        contentView = container
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0x00000000))
        isClippingEnabled = false
        this.isOutsideTouchable = true

        val defaultDisplay = (context as Activity).windowManager
        val displayMetrics = DisplayMetrics()
        defaultDisplay.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        MIN_MARGIN_LEFT_RIGHT = context.resources.getDimensionPixelOffset(DimenRes.dp16)
    }

    private fun initView() {
        recyclerView = container.findViewById(ResourceIds.rv_mne_auto_complete)
        arrow = container.findViewById(ResourceIds.iv_mne_auto_complete_arrow)
        val adapter = MnemonicAutoCompleteAdapter(list)
        recyclerView.adapter = adapter
        // The row count is computed but the span count stays at 4 columns
        val count = if (list.size > 4) {
            min(6, ceil(list.size / 4.0).toInt())
            4
        } else {
            list.size
        }
        recyclerView.layoutManager = GridLayoutManager(context, count)
    }

    fun getContext() = context

    fun getList() = list

    /**
     * WRAP_CONTENT maps to UNSPECIFIED so the content measures at its natural size; any other
     * value is measured EXACTLY at that size.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode: Int
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED
        } else {
            mode = View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    private fun setArrowMargin(leftMargin: Int) {
        // The cast requires the arrow's parent in the layout to be a LinearLayout.
        val arrowLP = arrow.layoutParams as LinearLayout.LayoutParams
        arrowLP.leftMargin = leftMargin
        arrow.layoutParams = arrowLP
    }

    fun show(anchor: View) {
        contentView.measure(makeDropDownMeasureSpec(width), makeDropDownMeasureSpec(height))

        val location = Rect()
        anchor.getGlobalVisibleRect(location)

        val anchorLeft = location.left
        val anchorRight = location.right

        val contentWidth = contentView.measuredWidth
        val contentHeight = contentView.measuredHeight
        val contentX = contentView.x
        val contentY = contentView.y

        val anchorWidth = anchor.width
        val anchorHeight = anchor.height

        // Example: content 300px and anchor 100px give horizontalDistance 200 and diffX -100,
        // centering the popup on the anchor, and an arrow margin of 150, the content's middle.
        val horizontalDistance = contentWidth - anchorWidth
        val diffX = -horizontalDistance / 2
        val halfAnchorWidth = anchorWidth / 2

        var finalContentOffsetX = diffX
        var finalArrowMargin = -diffX + halfAnchorWidth

        // Only a popup wider than its anchor is moved off center.
        if (contentWidth > anchorWidth) {
            // Right overflow: with a 1080px screen, a 48px margin, anchorRight 1000 and
            // horizontalDistance 200, 1200 exceeds 1032, so the offset becomes -168 and the arrow
            // margin 218.
            if (anchorRight + horizontalDistance > screenWidth - MIN_MARGIN_LEFT_RIGHT) {
                finalContentOffsetX = screenWidth - MIN_MARGIN_LEFT_RIGHT - (anchorRight + horizontalDistance)
                finalArrowMargin = -finalContentOffsetX + halfAnchorWidth
                // Goes back to centering when anchorRight plus half the content width still stays
                // inside the right margin.
                if (anchorRight + contentWidth / 2 < screenWidth - MIN_MARGIN_LEFT_RIGHT) {
                    finalContentOffsetX = diffX
                    finalArrowMargin = -finalContentOffsetX + halfAnchorWidth
                }
            } else if (anchorLeft + diffX < 0) {
                finalContentOffsetX = 0
                finalArrowMargin = anchorWidth / 2
            }
        }

        setArrowMargin(finalArrowMargin)
        // The offset shifts the popup horizontally from the anchor's bottom-left corner.
        super.showAsDropDown(anchor, finalContentOffsetX, 0)
    }
}
