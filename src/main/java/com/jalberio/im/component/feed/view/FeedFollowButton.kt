/*
 * A follow toggle whose look tracks the selected state of its background view. When selected, it
 * shows the follow label and icon; when unselected, it shows the following label. The button_style
 * attribute picks which layout is inflated, and the views from that layout back the text, icon and
 * width setters. setFollowState maps a followed user to the unselected look, and the click handler
 * checks the same background selection.
 */
package com.jalberio.im.component.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleableIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf

@StabilityInferred(parameters = 0)
class FeedFollowButton(context: Context, attrs: AttributeSet?) : SkinCompatFrameLayout(context, attrs) {
    lateinit var follow: TextView
    val attrs: AttributeSet? = attrs
    lateinit var following: TextView
    lateinit var barIcon: ImageView
    lateinit var bg: View

    /**
     * Each assignment, null included, passes the value to ThemeUtils.getDrawable and sets the
     * result as the icon's background.
     */
    var iconRes: Int? = null
        set(iconRes) {
            field = iconRes
            barIcon.setBackground(ThemeUtils.getDrawable(field))
        }

    /**
     * The initializer does not run the setter, so the follow label shows the layout's text until
     * text is assigned.
     */
    var text: String = getStringOrEmpty(StringResourceIds.FOLLOW)
        set(text) {
            field = text
            this.follow.text = field
        }

    init {
        this.initView()
    }

    /**
     * Only marks the background as selected. The superclass method is not called, so the view's
     * own enabled flag stays as it was.
     */
    override fun setEnabled(enabled: Boolean) {
        bg.setSelected(enabled)
    }

    /**
     * The minimum width applies to the container and the follow label, but not to the following
     * label.
     */
    override fun setMinimumWidth(minWidth: Int) {
        super<SkinCompatFrameLayout>.setMinimumWidth(minWidth)
        follow.setMinWidth(minWidth)
    }

    // When intercepted, clicks only pass through while the button is selected
    @JvmOverloads
    fun setOnClickListener(action: () -> Unit, intercepted: Boolean = true) {
        // Throttled at 1500 ms. Because setFollowState(true) deselects the background, a followed
        // button ignores taps unless intercepted is false.
        bg.setThrottledClick(1500L) { if (!intercepted || bg.isSelected) action() }
    }

    /**
     * The superclass is not called here either; only the background selection and label visibility
     * change.
     */
    override fun setSelected(selected: Boolean) {
        bg.setSelected(selected)
        barIcon.setVisibleIf(selected)
        follow.setVisibleIf(selected)
        following.setVisibleIf(!selected)
    }

    fun setFollowState(followed: Boolean) {
        // setFollowState(false) selects the background, showing the follow label and icon; true
        // shows the following label instead.
        setEnabled(!followed)
        setSelected(!followed)
    }

    private fun initView() {
        var resId: Int = LayoutRes2.cus_feed_follow_button
        if (this.attrs != null) {
            val array = context.obtainStyledAttributes(
                this.attrs,
                StyleableIds.FeedFollowButton
            )
            val buttonStyle =
                array.getInt(StyleableIds.FeedFollowButton_button_style, 0)
            // Style 0, which is also the value when the attribute is absent, uses the feed layout;
            // any other value uses the title layout. Without attrs, the feed layout is used as
            // well.
            if (buttonStyle == 0) {
                resId = LayoutRes2.cus_feed_follow_button
            } else {
                resId = LayoutRes2.cus_title_follow_button
            }
            array.recycle()
        }
        val rootView = LayoutInflater.from(context).inflate(resId, this)
        this.follow = rootView.findViewById<TextView>(ResourceIds.view_common_button_card_follow)
        this.following = rootView.findViewById<TextView>(ResourceIds.view_common_button_card_following)
        this.barIcon = rootView.findViewById<ImageView>(ResourceIds.view_common_button_card_icon)
        this.bg = rootView.findViewById<View>(ResourceIds.view_common_button_card)

        // Starts with a selected background, while label visibility stays as the layout defines it
        // until setSelected or setFollowState runs.
        this.setEnabled(true)
    }
}
