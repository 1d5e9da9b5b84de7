/*
 * Builds a round button from an inflated layout whose overlay view is both the click target and
 * the disabled indicator. setButtonClickable changes the flag, the overlay opacity and the icon
 * visibility together. The click listener reads the flag on each click, so enabling or disabling
 * works whether it happens before or after the listener is set. setSelected passes the selected
 * state down to the icon and its container.
 */
package com.jalberio.im.component.voip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import app.res2.LayoutRes2
import app.res2.ResourceIds

import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf

class RtcSpeakerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    lateinit var iconContainer: View
    lateinit var icon: ImageView
    lateinit var overlay: View
    /**
     * Starts as true, so clicks go through until setButtonClickable(false) is called; the
     * overlay's starting opacity comes from the layout.
     */
    private var buttonClickable: Boolean = true

    init {
        initViews()
    }

    fun initViews() {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_speaker_btn_view, this)
        overlay = findViewById(ResourceIds.overlay_view_disable)
        // The radius is given in dp and converted to pixels, so the overlay's rounded clip keeps
        // the same visual size across screen densities.
        overlay.setRoundCornerOutline(radius = 34.dpToPx())
        iconContainer = findViewById(ResourceIds.view_icon_container)
        icon = findViewById(ResourceIds.iv_icon)
    }

    fun setButtonClickable(clickable: Boolean) {
        buttonClickable = clickable
        // For example, setButtonClickable(false) makes the overlay fully opaque and hides the
        // icon, while true makes the overlay fully transparent and shows the icon again.
        overlay.alpha = if (clickable) 0f else 1f
        setVisibleIf(icon, clickable)
    }

    /**
     * Only one block is active at a time, because each call replaces the overlay's previous click
     * listener.
     */
    fun setOnButtonClickListener(block: () -> Unit) {
        // Clicks arrive through the overlay and are ignored while the button is disabled
        overlay.setOnClickListener {
            if (buttonClickable.not()) return@setOnClickListener
            block.invoke()
        }
    }

    /**
     * The state is forwarded so that the children's selected-state styling follows the button
     * itself.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        iconContainer.isSelected = selected
        icon.isSelected = selected
    }
}
