/*
 * A text view styled as a rounded, centered button whose background and text color both follow its
 * selected state. applySkin rebuilds the theme-dependent look each time it runs. The setSelected
 * override keeps the text color in step with the selection, so the background drawable and the
 * text color are picked from the same selected flag.
 */
package com.jalberio.im.component.commonui.button

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.res.ResourcesCompat
import appcompat.widget.SkinCompatTextView
import background.drawable.DrawableCreator
import app.res2.ColorIds
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getThemeColor
import com.jalberio.im.component.utils.extension.getThemeColorForState
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.R

class CusButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SkinCompatTextView(context, attrs) {

    override fun applySkin() {
        super.applySkin()

        // Background built from the selected and unselected button colors
        val drawable = DrawableCreator.Builder()
            .setSelectedSolidColor(getThemeColor(ColorIds.primary_btn_bg_select_color))
            .setUnSelectedSolidColor(getThemeColor(ColorIds.primary_btn_bg_unselect_color_3))
            .build()

        // The corner radius is 24 dp converted to pixels, so it keeps the same physical size on
        // every screen density.
        setRoundCornerOutline(this, dpToPx(24))
        gravity = Gravity.CENTER
        background = drawable
        textSize = 14f
        // Setting this through the override below also applies the matching text color, so a
        // skin change refreshes the text color as well as the background.
        isSelected = isSelected
        typeface = ResourcesCompat.getFont(context, R.font.manrope_bold)
    }

    /**
     * This runs on every selection change, including the self-assignment in applySkin. The color
     * id is resolved on each call rather than cached, so a call after a theme change picks up the
     * new color.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setTextColor(
            getThemeColorForState(
                if (selected) {
                    ColorIds.primary_btn_selected_text_color
                } else {
                    ColorIds.primary_btn_unselected_text_color
                }
            )
        )
    }
}
