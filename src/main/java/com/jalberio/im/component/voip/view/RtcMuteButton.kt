/*
 * Inflates the microphone-button layout into this frame and keeps its icon. setSelected passes the
 * muted state on to the icon. The caller's block runs only while the view is both enabled and
 * clickable, checked on each tap.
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
 * Microphone button of a voice call; its selected state (muted) is shown by its icon.
 */
class RtcMuteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val icon: ImageView

    init {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_mute_btn_view, this)
        icon = requireViewById(ResourceIds.iv_icon)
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
