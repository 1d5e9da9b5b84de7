package com.jalberio.im.component.commonui.textview.select.helper

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Magnifier
import android.widget.PopupWindow
import android.widget.TextView
import com.jalberio.im.component.commonui.textview.OperationItem
import com.jalberio.im.component.commonui.textview.OperationView
import java.text.BreakIterator

/**
 * Text selection on a TextView. A long press selects the word under the finger (the whole text
 * when selectAll is set), marks it with selectedColor and opens the message menu (OperationView:
 * copy, select all, forward, translate) above the text; a menu tap goes to the operation
 * listener, which reads the selected text from mSelectionInfo. A tap with nothing selected goes
 * to the select listener. Two handles (cursorHandleColor, cursorHandleSizeInDp) under the ends
 * of the selection can be dragged to move them; while one is dragged the menu is hidden and, from
 * Android 9 on and when magnifierShow is set, a magnifier shows the text under the finger.
 */
class SelectTextHelper private constructor(builder: Builder) {

    /** The current selection: [mStart, mEnd) of the text, and that part of it. */
    class SelectionInfo {
        var mStart = 0
        var mEnd = 0
        var mSelectionContent: String? = null
    }

    open class DefaultSelectListener {
        /** A tap on the text while nothing is selected. */
        open fun onClick(v: View) {}
    }

    class Builder(internal val textView: TextView) {
        internal var selectedColor = 0x663F51B5
        internal var cursorHandleColor = 0xFF3F51B5.toInt()
        internal var cursorHandleSizeInDp = 24f
        internal var selectAll = true
        internal var scrollShow = true
        internal var magnifierShow = true
        internal var selectListener: DefaultSelectListener? = null

        fun setSelectedColor(color: Int) = apply { selectedColor = color }

        fun setCursorHandleColor(color: Int) = apply { cursorHandleColor = color }

        fun setCursorHandleSizeInDp(size: Float) = apply { cursorHandleSizeInDp = size }

        fun setSelectAll(selectAll: Boolean) = apply { this.selectAll = selectAll }

        /** Whether the menu stays open while the text scrolls; when false, a scroll closes it. */
        fun setScrollShow(scrollShow: Boolean) = apply { this.scrollShow = scrollShow }

        fun setMagnifierShow(magnifierShow: Boolean) = apply { this.magnifierShow = magnifierShow }

        fun setSelectListener(listener: DefaultSelectListener?) = apply { selectListener = listener }

        fun build() = SelectTextHelper(this)
    }

    private val textView = builder.textView
    private val selectedColor = builder.selectedColor
    private val selectAllOnLongPress = builder.selectAll
    private val scrollShow = builder.scrollShow
    private val selectListener = builder.selectListener
    private val handleColor = builder.cursorHandleColor
    private val handleSize =
        (builder.cursorHandleSizeInDp * builder.textView.resources.displayMetrics.density + 0.5f).toInt()
    private val magnifierShow = builder.magnifierShow
    private var startHandle: PopupWindow? = null
    private var endHandle: PopupWindow? = null

    val mSelectionInfo = SelectionInfo()
    private var operationListener: OperationView.OperationItemClickListener? = null
    private var popWindow: PopupWindow? = null
    private var selectionSpan: BackgroundColorSpan? = null
    private var touchX = 0
    private var touchY = 0

    init {
        textView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchX = event.x.toInt()
                touchY = event.y.toInt()
            }
            false
        }
        textView.setOnLongClickListener {
            if (selectAllOnLongPress) selectAll() else selectWordAt(touchX, touchY)
            true
        }
        textView.setOnClickListener { v ->
            if (isPopShowing()) reset() else selectListener?.onClick(v)
        }
        textView.viewTreeObserver.addOnScrollChangedListener {
            if (!scrollShow) dismissPop()
            if (mSelectionInfo.mSelectionContent != null) showHandles()
        }
    }

    fun setOperationItemClickListener(listener: OperationView.OperationItemClickListener?) {
        operationListener = listener
    }

    fun isPopShowing(): Boolean = popWindow?.isShowing == true

    fun selectAll() {
        select(0, textView.text?.length ?: 0)
    }

    /** Clears the selection and closes the menu. */
    fun reset() {
        removeSelectionSpan()
        mSelectionInfo.mStart = 0
        mSelectionInfo.mEnd = 0
        mSelectionInfo.mSelectionContent = null
        dismissPop()
        startHandle?.dismiss()
        endHandle?.dismiss()
        startHandle = null
        endHandle = null
    }

    /** Marks the selection again and rebuilds an open menu, so both follow a theme change. */
    fun applySkin() {
        if (mSelectionInfo.mSelectionContent != null) {
            markSelection()
            if (isPopShowing()) showPop()
        }
    }

    /** Keeps links tappable after the text was set again. */
    fun setLinkmovement() {
        if (textView.movementMethod !is LinkMovementMethod) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun selectWordAt(x: Int, y: Int) {
        val text = textView.text?.toString() ?: return
        if (text.isEmpty()) return
        val offset = textView.getOffsetForPosition(x.toFloat(), y.toFloat()).coerceIn(0, text.length - 1)
        val words = BreakIterator.getWordInstance()
        words.setText(text)
        var start = words.preceding(offset + 1)
        var end = words.following(offset)
        if (start == BreakIterator.DONE) start = 0
        if (end == BreakIterator.DONE) end = text.length
        select(start, end)
    }

    private fun select(start: Int, end: Int) {
        val text = textView.text ?: return
        if (start >= end || end > text.length) return
        mSelectionInfo.mStart = start
        mSelectionInfo.mEnd = end
        mSelectionInfo.mSelectionContent = text.subSequence(start, end).toString()
        markSelection()
        showPop()
        showHandles()
    }

    private fun markSelection() {
        removeSelectionSpan()
        val text = textView.text ?: return
        val spannable = text as? Spannable ?: SpannableString(text).let {
            textView.setText(it, TextView.BufferType.SPANNABLE)
            textView.text as Spannable
        }
        val span = BackgroundColorSpan(selectedColor)
        val end = mSelectionInfo.mEnd.coerceAtMost(spannable.length)
        spannable.setSpan(span, mSelectionInfo.mStart.coerceAtMost(end), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        selectionSpan = span
    }

    private fun removeSelectionSpan() {
        val span = selectionSpan ?: return
        (textView.text as? Spannable)?.removeSpan(span)
        selectionSpan = null
    }

    private fun showPop() {
        dismissPop()
        val operationView = OperationView(
            textView.context,
            needCopyItem = true,
            needForwardItem = true,
            needReply = false,
            needSelect = false,
            needDelete = false,
            needSelectAll = true,
            needTranslate = true,
        )
        operationView.setOperationClickListener(object : OperationView.OperationItemClickListener {
            override fun onOperationClick(item: OperationItem) {
                operationListener?.onOperationClick(item)
            }
        })
        val window = PopupWindow(
            operationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = false
        operationView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        textView.getLocationInWindow(location)
        // Above the selected line, or below the text when there is no room above.
        val layout = textView.layout
        val lineTop = layout?.getLineTop(layout.getLineForOffset(mSelectionInfo.mStart)) ?: 0
        var y = location[1] + textView.totalPaddingTop + lineTop - textView.scrollY - operationView.measuredHeight
        if (y < 0) y = location[1] + textView.height
        popWindow = window
        window.showAtLocation(textView, Gravity.NO_GRAVITY, location[0], y)
    }

    private fun showHandles() {
        if (startHandle == null) startHandle = handleWindow(isStart = true)
        if (endHandle == null) endHandle = handleWindow(isStart = false)
        placeHandle(startHandle!!, mSelectionInfo.mStart, isStart = true)
        placeHandle(endHandle!!, mSelectionInfo.mEnd, isStart = false)
    }

    /** Shows the handle under [offset]: the start handle ends there, the end handle begins there. */
    private fun placeHandle(window: PopupWindow, offset: Int, isStart: Boolean) {
        val layout = textView.layout ?: return
        val location = IntArray(2)
        textView.getLocationInWindow(location)
        val x = location[0] + textView.totalPaddingLeft - textView.scrollX +
            layout.getPrimaryHorizontal(offset).toInt() - if (isStart) handleSize else 0
        val y = location[1] + textView.totalPaddingTop - textView.scrollY +
            layout.getLineBottom(layout.getLineForOffset(offset))
        if (window.isShowing) window.update(x, y, -1, -1) else window.showAtLocation(textView, Gravity.NO_GRAVITY, x, y)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleWindow(isStart: Boolean): PopupWindow {
        val handle = HandleView(isStart)
        val window = PopupWindow(handle, handleSize, handleSize, false)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isClippingEnabled = false
        var magnifier: Magnifier? = null
        handle.setOnTouchListener { _, event ->
            val location = IntArray(2)
            textView.getLocationOnScreen(location)
            // The finger sits on the handle, which hangs below the line it marks.
            val x = event.rawX - location[0]
            val y = event.rawY - location[1] - handleSize
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dismissPop()
                    if (magnifierShow && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        magnifier = Magnifier(textView)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val offset = textView.getOffsetForPosition(x, y)
                    if (isStart) {
                        mSelectionInfo.mStart = offset.coerceAtMost(mSelectionInfo.mEnd - 1).coerceAtLeast(0)
                    } else {
                        mSelectionInfo.mEnd = offset.coerceAtLeast(mSelectionInfo.mStart + 1)
                            .coerceAtMost(textView.text?.length ?: 0)
                    }
                    mSelectionInfo.mSelectionContent = textView.text?.subSequence(mSelectionInfo.mStart, mSelectionInfo.mEnd)?.toString()
                    markSelection()
                    showHandles()
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) magnifier?.show(x, y)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) magnifier?.dismiss()
                    magnifier = null
                    showPop()
                }
            }
            true
        }
        return window
    }

    /** A drop: a circle with the corner towards the text squared off. */
    private inner class HandleView(private val isStart: Boolean) : View(textView.context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = handleColor }

        override fun onDraw(canvas: Canvas) {
            val radius = width / 2f
            canvas.drawCircle(radius, radius, radius, paint)
            if (isStart) canvas.drawRect(radius, 0f, width.toFloat(), radius, paint)
            else canvas.drawRect(0f, 0f, radius, radius, paint)
        }
    }

    private fun dismissPop() {
        popWindow?.takeIf { it.isShowing }?.dismiss()
        popWindow = null
    }
}
