package com.jalberio.im.component.voip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.VoipPipRendererBinding

/**
 * Small window of a video call: the other feed's renderer and, while that feed's video is off,
 * an avatar.
 */
class RtcPipRendererContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val binding: VoipPipRendererBinding = VoipPipRendererBinding.inflate(LayoutInflater.from(context), this, true)
}
