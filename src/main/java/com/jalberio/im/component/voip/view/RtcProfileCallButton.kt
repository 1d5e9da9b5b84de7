package com.jalberio.im.component.voip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import app.res2.LayoutRes2

/**
 * The call button beside the message button on a profile; it inflates its own layout.
 */
class RtcProfileCallButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_profile_call_btn, this)
    }
}
