package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The wallet home's stats switch; its selected state shows whether it is on.
 */
class CusBpStatsToggle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setToggled(toggled: Boolean) {
        isSelected = toggled
    }
}
