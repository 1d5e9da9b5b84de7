/*
 * A link preview box that inflates its layout, rounds its top corners by 4 dp and takes its
 * background from the theme.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.res2.ColorIds
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setTopOutlineRound
import constraint.SkinCompatConstraintLayout
import app.binding.MessageLinkPreviewBinding

class MessageLinkPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatConstraintLayout(context, attrs) {
    var binding: MessageLinkPreviewBinding
    init {
        binding = MessageLinkPreviewBinding.inflate(LayoutInflater.from(context),
            this,
        )
        initView()
        setTopOutlineRound(this, dpToPx(4))
    }

    private fun initView() {
    }

    /**
     * Runs on skin changes, so the background follows the current theme instead of staying as set
     * once.
     */
    override fun applySkin() {
        super.applySkin()
        setBackground(ThemeUtils.getDrawable(ColorIds.msg_list_link_preview_bg_color))
    }

}
