/*
 * Draws ruled underlines beneath the text like lined note paper, showing at least drawLine rows
 * even when the text is shorter. onDraw places one underline per laid-out line using
 * getLineBounds, then steps down by lineHeight until drawLine rows exist, and draws the text last.
 * setNotesMinLines keeps the row count and the view's minLines in step.
 */
package com.jalberio.im.component.commonui.edittext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import appcompat.widget.SkinCompatTextView
import app.res2.ColorIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPxFloat

class MultiLineNoteEditText(context: Context?, attrs: AttributeSet?) :
    SkinCompatTextView(context, attrs) {

    /**
     * Fixed from the text size at construction: each underline sits half the text size below its
     * baseline, so 16 px text puts it 8 px lower.
     */
    private val lineDis = textSize / 2
    private val mRect: Rect
    private val mPaint: Paint
    private var drawLine = minLines

    init {
        mRect = Rect()
        mPaint = Paint()
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1.dpToPxFloat()
        mPaint.color = ThemeUtils.getColor(ColorIds.mne_list_grid_item_underline_unselect_color)
    }

    fun setNotesMinLines(line: Int) {
        drawLine = line
        minLines = line
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val lineCount = lineCount
        val rect = mRect
        val paint = mPaint
        // Carries the last text baseline into the extra rows; with zero laid-out lines it stays 0.
        var baseline = 0
        for (i in 0 until lineCount) {
            baseline = getLineBounds(i, rect)
            canvas.drawLine(
                rect.left.toFloat(),
                baseline + lineDis.toFloat(),
                rect.right.toFloat(),
                baseline + lineDis.toFloat(),
                paint
            )
        }
        // Keep drawing underlines below the last text line up to the configured minimum
        if (lineCount < drawLine) {
            // With 2 text lines and drawLine 5, three rows are added, one, two and three
            // lineHeights below the second baseline.
            for (i in lineCount until drawLine) {
                baseline += lineHeight
                canvas.drawLine(
                    rect.left.toFloat(),
                    baseline + lineDis.toFloat(),
                    rect.right.toFloat(),
                    baseline + lineDis.toFloat(),
                    paint
                )
            }
        }
        // Called after the underlines so the text paints over them.
        super.onDraw(canvas)
    }
}
