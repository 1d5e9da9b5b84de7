/*
 * On click, shows or hides the control group, but does nothing while a full renderer exists and is
 * hidden.
 */
package com.jalberio.im.component.voip.view

import android.view.View
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setVisibleIf

/**
 * 控制按钮显隐点击监听整个布局
 */
class VideoToggleClickListener(
    private val activity: VoipActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val renderer = activity.fullRenderer
        // If there is no full renderer (null), the toggle still happens.
        if (renderer != null && !renderer.isVisible()) return
        activity.groupComponents.setVisibleIf(!activity.groupComponents.isVisible())
    }
}
