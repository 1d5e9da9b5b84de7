/*
 * A back-arrow image view that picks one of two arrow drawables from the arrow_color attribute and
 * measures itself at a 24dp size in each direction, bounded by the parent's spec.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getContextColor
import com.jalberio.im.component.utils.extension.getContextDrawable
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.StyleableIds

class CommonLeftArrow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        val a = context.obtainStyledAttributes(attrs, StyleableIds.CommonLeftArrow)
        // Without the attribute the color defaults to black.
        val color =
            a.getColor(StyleableIds.CommonLeftArrow_arrow_color, getContextColor(context, ColorIds.black))
        // Only an exact match with white gets the white arrow; any other value, including a
        // near-white color, gets the normal arrow.
        if (color == getColorRes(ColorIds.white)) {
            // Set as background rather than image, so the drawable stretches to the measured
            // bounds.
            background = getContextDrawable(context, DrawableIds.ic_arrow_left_new_white)
        } else {
            background = getContextDrawable(context, DrawableIds.ic_arrow_left_new)
        }
        a.recycle()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The desired 24dp is a target, not a floor: an AT_MOST spec smaller than it still wins.
        val minw = dpToPx(24)
        val w = compatChooseSize(
            widthMeasureSpec,
            minw,
        )
        val minh = dpToPx(24)
        val h = compatChooseSize(
            heightMeasureSpec,
            minh,
        )

        // super.onMeasure is not called, so the drawable never affects size; at 3x density,
        // AT_MOST 100px gives 72px, AT_MOST 50px gives 50px, and EXACTLY 200px gives 200px.
        setMeasuredDimension(w, h)
    }

    // MeasureSpecの各種モードによる処理
    private fun compatChooseSize(measureSpec: Int, desiredSize: Int): Int {

        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        return when (specMode) {
            MeasureSpec.EXACTLY -> {
                // サイズは既に固定されているのでそのまま最大幅/高さを返す
                specSize
            }
            MeasureSpec.AT_MOST -> {
                // 自分で好きなサイズを決められるが、親が提示しているMAX値を超えられない
                // 計算結果のサイズと親より提示された最大値、最小の方を返す
                // この時、横幅なら横幅のMax、高さなら高さのMaxを使う
                // そのための引数である
                Math.min(desiredSize, specSize)
            }
            MeasureSpec.UNSPECIFIED -> {
                // 子サイズ自由
                // unspecified 親が子の望む要求するサイズをつかむのでそのまま計算したい最大幅、高さをそのまま返す
                desiredSize
            }
            else -> {
                // 仕様上今の所定義されていないのでそのまま計算した最大幅/高さを返しておく
                desiredSize
            }
        }
    }
}
