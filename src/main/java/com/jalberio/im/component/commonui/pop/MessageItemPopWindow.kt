/*
 * Shows an OperationView of message actions in a transparent, unclipped popup next to a chat item.
 * The constructor wraps the view in a FrameLayout, makes the window wrap its content and caches
 * the display size from the activity, so context must be an Activity. show places the popup as a
 * drop-down under the anchor, or above it near the bottom of the screen, and tells the
 * OperationView where its arrow goes. showAtAbsoluteXY places it at screen coordinates above or
 * below the anchor's visible rectangle. Both measure the content first.
 */
package com.jalberio.im.component.commonui.pop

import logging.Logger
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.commonui.textview.OperationView
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.core.BaseActivity
import app.res2.DimenRes
import kotlin.math.abs

class MessageItemPopWindow(
    context: Context,
    needForwardItem: Boolean,
    needDelete: Boolean = true,
    needSelect: Boolean = true,
    needRecall: Boolean = false,
    needAddSticker: Boolean = false,
) : PopupWindow(context) {

    private val mOperationView: OperationView
    private val screenWidth: Int
    private val screenHeight: Int

    private val MIN_MARGIN_LEFT_RIGHT: Int =
        context.resources.getDimensionPixelOffset(DimenRes.dp16)
    private val MIN_MARGIN_TOP: Int = context.resources.getDimensionPixelOffset(DimenRes.dp25)

    /**
     * Last placement side; true when the popup sits above the anchor. It is passed to the arrow
     * along with its margin.
     */
    private var isDown = false

    var boundMsg: Message? = null

    init {
        val mWrapperView = FrameLayout(context)
        mOperationView = OperationView(
            context,
            false,
            needForwardItem,
            needSelect = needSelect,
            needDelete = needDelete,
            needRecall = needRecall,
            needAddSticker = needAddSticker
        )
        mOperationView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mWrapperView.addView(mOperationView)
        contentView = mWrapperView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0))
        // With clipping off, the window may extend past the screen edges, which the negative
        // offsets in show rely on.
        isClippingEnabled = false
        isOutsideTouchable = true
        val wm = (context as Activity).windowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }

    /**
     * WRAP_CONTENT becomes UNSPECIFIED so the content measures to its natural size. Any other
     * value, such as a fixed 300 px, becomes EXACTLY at that size.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode: Int = when (measureSpec) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.UNSPECIFIED

            else -> View.MeasureSpec.EXACTLY
        }

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    private fun setArrowMargin(leftMargin: Int, isDown: Boolean) {
        mOperationView.setArrowMargin(leftMargin, isDown)
    }

    fun setOperationClickListener(listener: OperationView.OperationItemClickListener) {
        mOperationView.setOperationClickListener(listener)
    }

    fun show(anchor: View) {
        contentView.measure(
            makeDropDownMeasureSpec(width), makeDropDownMeasureSpec(height)
        )
        val whichViewRect = Rect()
        anchor.getGlobalVisibleRect(whichViewRect)
        var x: Int
        var y: Int
        val absoluteLeft = whichViewRect.left
        val absoluteRight = whichViewRect.right
        // Named top but holds the anchor's bottom, because showAsDropDown offsets are measured
        // from the anchor's bottom-left corner.
        val absoluteTop = whichViewRect.bottom
        val operationWidth = contentView.measuredWidth
        val operationHeight = contentView.measuredHeight
        val left = absoluteLeft
        val top = absoluteTop
        val offsetX = contentView.x
        val offsetY = contentView.y
        val whichViewWidth = anchor.width
        val whichViewHeight = anchor.height
        // Example: a 400 px popup over a 200 px anchor gives widthDiff 200 and an initial
        // arrowMargin of -100.
        val widthDiff = operationWidth - whichViewWidth
        var arrowMargin = -abs(widthDiff) / 2
        if (operationWidth > whichViewWidth) {
            // Right overflow. Anchor right 1000, screen 1080 and margin 16 give 1200 > 1064, so x
            // = -136 and the arrow is 136 + 100 = 236 from the popup's left edge.
            if (absoluteRight + widthDiff > screenWidth - MIN_MARGIN_LEFT_RIGHT) {
                x = screenWidth - MIN_MARGIN_LEFT_RIGHT - (absoluteRight + widthDiff)
                arrowMargin = -x + whichViewWidth / 2
                // If the popup's half width still fits right of the anchor, it is re-centred at
                // -widthDiff/2.
                if (absoluteRight + operationWidth / 2 < screenWidth - MIN_MARGIN_LEFT_RIGHT) {
                    // 但是item的中心没超过屏幕
                    x = -abs(widthDiff) / 2
                    arrowMargin = -x + whichViewWidth / 2
                }
            } else {
                // Centred case, for example x = -100. The negative arrowMargin is replaced by half
                // the popup width, 200, which is the popup's centre.
                x = -abs(widthDiff) / 2
                if (arrowMargin < 0) {
                    arrowMargin = operationWidth / 2
                }
                // When the centred popup would start left of the screen, it is moved to the left
                // edge and the arrow is aimed at the anchor centre.
                if (left + x < 0) {
                    // Anchor left 50 with x = -100 gives -50, so x = -50 and the arrow goes to 50
                    // + 100 = 150.
                    x = -left
                    arrowMargin = -x + whichViewWidth / 2
                }
            }
        } else {
            // Popup narrower than the anchor. A 300 px anchor and a 200 px popup give x = 50 with
            // the arrow at the popup's centre, 100.
            x = abs(whichViewWidth - operationWidth) / 2
            arrowMargin = operationWidth / 2
        }
        // Not enough room below the anchor: show the popup above it
        if (top + operationHeight > screenHeight * 5 / 6) {
            // Lifts the popup by its own height plus the anchor's height, so it ends just above
            // the anchor. The trigger is a popup bottom past 5/6 of the screen, which is 1600 on a
            // 1920 px screen.
            y = -abs(operationHeight + whichViewHeight)
            isDown = true
        } else {
            y = 0
            isDown = false
        }
        // Must run before showing so the arrow is laid out on the correct side and at the correct
        // offset.
        setArrowMargin(arrowMargin, isDown)
        super.showAsDropDown(anchor, x, y)
    }

    /**
     * Uses screen coordinates with NO_GRAVITY, so operationX and operationY are the popup's
     * absolute top-left corner.
     */
    fun showAtAbsoluteXY(anchor: View) {
        contentView.measure(
            makeDropDownMeasureSpec(width), makeDropDownMeasureSpec(height)
        )

        val whichViewRect = Rect()
        anchor.getGlobalVisibleRect(whichViewRect)
        val leftTop = Point(whichViewRect.left, whichViewRect.top)
        val rightBottom = Point(whichViewRect.right, whichViewRect.bottom)

        val operationWidth = contentView.measuredWidth
        val operationHeight = contentView.measuredHeight

        val operationX: Int
        // If the popup fits with its right edge at the anchor's right, it is right-aligned 5dp
        // past that edge; otherwise it starts 5dp left of the anchor's left edge.
        operationX = if (whichViewRect.right - operationWidth - MIN_MARGIN_LEFT_RIGHT > 0) {
            whichViewRect.right - operationWidth + 5.dpToPx()
        } else { // if no enough space,try left side, same width with left side
            whichViewRect.left - 5.dpToPx()
        }

        // Goes below the anchor when placing it above would leave less than 25dp at the top, and
        // above the anchor otherwise.
        var operationY =
            if (leftTop.y - MIN_MARGIN_TOP - operationHeight < 25.dpToPx()) {
                rightBottom.y + MIN_MARGIN_TOP / 2
            } else {
                leftTop.y - MIN_MARGIN_TOP / 2 - operationHeight
            }
        // The y position is clamped between 25dp and the screen height minus ImmersionBar.getNavigationBarHeight, the popup
        // height and the top margin.
        operationY = operationY.coerceAtLeast(25.dpToPx())
        // The upper bound subtracts the navigation bar height, which needs contentView's context
        // to be a BaseActivity.
        operationY =
            operationY.coerceAtMost(((DimensionUtils.getScreenHeight() - ImmersionBar.getNavigationBarHeight(
                contentView.context as BaseActivity)) - operationHeight - MIN_MARGIN_TOP))
        // On a screen too short for the popup, the upper bound can drop under 25dp; the popup then
        // goes a full top margin below the anchor.
        if (operationY < 25.dpToPx()) {
            operationY = rightBottom.y + MIN_MARGIN_TOP
        }

        showAtLocation(anchor, Gravity.NO_GRAVITY, operationX, operationY)
        Logger.d("OperationView position[$operationX, $operationY]")
    }

}
