/*
 * An empty-state panel inflated from a layout with an icon, a message and a CommonButton. Setting
 * text or buttonText pushes the value straight into those views, and an empty buttonText hides the
 * button. iconRes is resolved through ThemeUtils both when it is set and on every applySkin, so
 * the icon follows skin changes.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.setVisibleIf
import constraint.SkinCompatConstraintLayout
import app.res2.LayoutRes2
import app.res2.ResourceIds

class CommonDefaultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatConstraintLayout(context, attrs) {

    lateinit var textView: TextView
    lateinit var barIcon: ImageView
    lateinit var button: CommonButton
    var iconRes: Int? = null
        set(value) {
            field = value
            // The drawable goes in as the background of barIcon, not as its image; it reads the
            // field just stored.
            barIcon.background = ThemeUtils.getDrawable(this.iconRes)
        }

    var text: String = ""
        set(value) {
            field = value
            textView.text = value
        }

    var buttonText: String = ""
        set(value) {
            field = value
            button.text = value
            // Example: an empty string hides the button, and "Retry" shows it with that label.
            button.setVisibleIf(value.length > 0)
        }

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_common_default_view, this)
        textView = findViewById(ResourceIds.tv_cus_common_default_text)
        barIcon = findViewById(ResourceIds.iv_cus_common_default_icon)
        button = findViewById(ResourceIds.tv_cus_common_default_button)
    }

    override fun applySkin() {
        super.applySkin()
        barIcon.background = ThemeUtils.getDrawable(this.iconRes)
    }


    fun setOnClickListener(action: () -> Unit) {
        // The click goes to the inner button's handler, not to this layout.
        button.setOnClickListener {
            action()
        }
    }
}
