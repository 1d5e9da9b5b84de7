/*
 * A link share card whose colours depend on which side of the chat it sits. The side comes from
 * the position XML attribute at construction. applySkin then picks the left or the right palette
 * for the line, the three texts and the button.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.UnivLinkShareBinding
import app.res2.ColorIds
import app.res2.StyleableIds
import appcompat.widget.SkinCompatLinearLayout
import com.jalberio.im.component.utils.extension.ThemeUtils

class MessageUniverseLinkShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatLinearLayout(context, attrs, defStyleAttr) {

    lateinit var binding: UnivLinkShareBinding
    /**
     * Defaults to "left"; any value other than "left" gets the right-hand colours.
     */
    var position: String = "left"

    init {
        // The TypedArray must be recycled after reading, and here that happens before inflation.
        val attributes = context.obtainStyledAttributes(attrs, StyleableIds.MessageUniverseLinkShareView)
        val style = attributes.getString(StyleableIds.MessageUniverseLinkShareView_position)
        // A missing attribute gives null, which falls back to "left".
        position = style ?: "left"
        attributes.recycle()
        initView()

    }

    private fun initView() {
         // Assigns the lateinit binding. applySkin reads it, so inflation has to stay in init.
         binding = UnivLinkShareBinding.inflate(LayoutInflater.from(context), this, true);

    }


    /**
     * Both branches set the same six properties and differ only in using left or right colour ids.
     * Changing position later doesn't recolour the card until applySkin runs again. For example,
     * position "right" in XML takes the else branch and uses the msg_list_item_right_link_share
     * colours.
     */
    override fun applySkin() {
        super.applySkin()
        if (position == "left") {
            with(binding) {
                quoteStart.setBackground(ThemeUtils.getDrawable(ColorIds.msg_list_item_left_link_share_line_color))
                linkShareName.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_left_link_share_name_color))
                linkShareSubName.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_left_link_share_sub_color))
                actionDescDetail.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_left_link_share_content_color))
                shareViewButton.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_left_link_share_btn_text_color))
                shareViewButton.setBackground(ThemeUtils.getDrawable(ColorIds.msg_list_item_left_link_share_btn_bg_color))
            }
        }
        else {

            with(binding) {
                quoteStart.setBackground(ThemeUtils.getDrawable(ColorIds.msg_list_item_right_link_share_line_color))
                linkShareName.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_right_link_share_name_color))
                linkShareSubName.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_right_link_share_sub_color))
                actionDescDetail.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_right_link_share_content_color))
                shareViewButton.setTextColor(ThemeUtils.getColor(ColorIds.msg_list_item_right_link_share_btn_text_color))
                shareViewButton.setBackground(ThemeUtils.getDrawable(ColorIds.msg_list_item_right_link_share_btn_bg_color))
            }
        }
    }
}
