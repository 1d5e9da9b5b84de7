/*
 * A reusable title bar view: it inflates the title bar layout into itself, looks up the back,
 * title, settings and button children, then registers debounced click handlers on back and
 * settings. Callers reach the bar's parts through the four lateinit fields.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setDebouncedClick

@StabilityInferred(parameters = 0)
class WmTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var back: View
    lateinit var title: TextView
    lateinit var settings: View

    lateinit var button: TextView



    /**
     * initView must run first, because initListener reads back and settings, which are lateinit
     * and would throw if not yet assigned.
     */
    init {
        initView()
        initListener()
    }

    private fun initListener() {
        back.setDebouncedClick(action = {})

        settings.setDebouncedClick(
            action = {
                if (!settings.isVisible()) {
                    return@setDebouncedClick
                }
            }
        )
    }

    private fun initView() {
        // Passing this as root attaches the inflated views to this bar, so the findViewById calls
        // below search them.
        inflate(context, LayoutRes2.cus_title_bar, this)

        back = findViewById(ResourceIds.view_title_back)
        title = findViewById(ResourceIds.tv_title)
        settings = findViewById(ResourceIds.view_setting_container)
        button = findViewById(ResourceIds.bt_activity_set_display_name_save)
    }
}
