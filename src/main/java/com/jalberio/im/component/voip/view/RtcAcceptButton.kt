/*
 * Inflates the accept-button layout into this frame and keeps its icon. A selection set on the
 * button is copied to the icon. The click wrapper reads isEnabled and isClickable on each tap, not
 * when the listener is set.
 */
package com.jalberio.im.component.voip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import app.res2.LayoutRes2
import app.res2.ResourceIds

/**
 * Green accept button of an incoming call; it takes no click once disabled or made unclickable.
 */
class RtcAcceptButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val icon: ImageView

    init {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_accept_btn_view, this)
        // requireViewById throws if the inflated layout has no view with this id.
        icon = requireViewById(ResourceIds.iv_rtc_accept_icon)
    }

    fun setOnButtonClickListener(block: () -> Unit) {
        setOnClickListener {
            if (isEnabled && isClickable) block.invoke()
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        icon.isSelected = selected
    }
}
