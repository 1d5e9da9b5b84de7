/*
 * A subclass of SubsamplingScaleImageView that adds nothing, so it behaves exactly like the base
 * view.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class MessageSubsampleImageView(context: Context?, attr: AttributeSet?) : SubsamplingScaleImageView(context, attr) {
}
