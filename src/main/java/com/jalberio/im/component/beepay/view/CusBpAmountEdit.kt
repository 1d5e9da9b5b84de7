/*
 * Edit text whose styling depends on whether it holds text: when empty it has a small, regular,
 * muted look, and any content switches it to a large, bold, primary-colored look.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import app.res2.ColorIds
import appcompat.widget.SkinCompatEditText
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.R

class CusBpAmountEdit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SkinCompatEditText(context, attrs) {

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // This runs on every change, so clearing the field returns it to 14sp regular, and typing
        // one character switches it to 24sp extrabold.
        if (text?.isEmpty() == true) {
            setTextColor(ThemeUtils.getColor(ColorIds.setting_item_location_color))
            typeface = ResourcesCompat.getFont(context, R.font.manrope_regular)
            textSize = 14f
        } else {
            setTextColor(ThemeUtils.getColor(ColorIds.primary_text_color))
            typeface = ResourcesCompat.getFont(context, R.font.manrope_extrabold)
            textSize = 24f
        }
    }
}
