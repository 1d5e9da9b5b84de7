/*
 * A settings icon view that keeps its drawable as a resource id and resolves it through
 * ThemeUtils: once at construction, again on each applySkin, and whenever setSettingStyle swaps
 * the id. Measuring asks for a 24dp square and lets the parent's spec bound or override it, as
 * CommonLeftArrow does.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import appcompat.widget.SkinCompatImageView
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import app.res2.DrawableIds

class CommonSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatImageView(context, attrs) {

    /**
     * applySkin resolves this id again. setSettingStyle updates it, so a skin change
     * keeps the chosen drawable.
     */
    var cacheBackgroundResId: Int = 0
    init {
        if (!isInEditMode) {
            // Set only outside edit mode; in the layout editor the id stays 0 and no background is
            // assigned.
            cacheBackgroundResId = DrawableIds.ic_setting_black_new
            background = ThemeUtils.getDrawable(cacheBackgroundResId)
        }
    }

    override fun applySkin() {
        super.applySkin()
        background = ThemeUtils.getDrawable(cacheBackgroundResId)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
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
        // Example at 2x density: UNSPECIFIED in both directions gives 48x48px, while EXACTLY 96px
        // wide gives 96px; the drawable's own size is never consulted.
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

    /**
     * Storing the id before setting the background is what lets a later applySkin redraw this icon
     * instead of the default one.
     */
    fun setSettingStyle(@DrawableRes resId: Int){
        cacheBackgroundResId = resId
        background = ThemeUtils.getDrawable(resId)
    }
}
