/*
 * Inflates its layout into this FrameLayout and keeps references to its text view, container and
 * card. The text property writes through to the text view. The views are looked up from init, so
 * they are bound before any caller can assign text.
 */
package com.jalberio.im.component.voip.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds

import com.jalberio.im.component.utils.extension.getContextColor

class RtcProfileMessageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * The initial value goes straight to the backing field without running the setter, so the text
     * view shows whatever the layout gives it until the first assignment.
     */
    var text: String = ""
        set(value) {
            field = value
            textView.text = field
        }

    lateinit var textView: TextView
    lateinit var card: CardView
    lateinit var container: View

    init {
        initViews()
    }

    fun initViews() {
        LayoutInflater.from(context).inflate(LayoutRes2.cus_rtc_profile_msg_btn, this)
        textView = findViewById(ResourceIds.view_profile_button_card_str)
        container = findViewById(ResourceIds.view_profile_button_card)
        card = findViewById(ResourceIds.card_view_profile_button_card)

        // The card's ambient shadow is tinted with a colour resolved through the context rather
        // than using the default shadow colour.
        card.setOutlineAmbientShadowColor(
            getContextColor(
                context,
                ColorIds.blue_common_alpha_80
            )
        )
    }
}
