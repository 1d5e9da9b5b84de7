/*
 * A bar that reports connection quality. It inflates its layout once, and setStatus swaps the icon
 * and the text to match the given level.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.ChatNetBarBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setImageRes
import constraint.SkinCompatConstraintLayout

class ChatNetStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null ) : SkinCompatConstraintLayout(context, attrs) {

    var binding : ChatNetBarBinding;

    init {
        binding = ChatNetBarBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Connection levels that setStatus maps to an icon and a text; GREEN sets neither.
     */
    enum class NET_STATUS {
        GREEN,
        ORANGE,
        RED
    }

    /**
     * isSpace only matters for RED: true shows the FALLBACK_CONNECTION string and false shows the
     * UNREACHABLE_CONNECTION one. GREEN leaves whatever icon and text an earlier call set.
     */
    fun setStatus(status : NET_STATUS, isSpace : Boolean = false) {
        binding.apply {
            when (status) {
                NET_STATUS.GREEN-> {
                }
                NET_STATUS.ORANGE-> {
                    netIcon.setImageRes(DrawableIds.ic_chat_net_orange);
                    netDesc.text = StringResourceIds.UNSTABLE_CONNECTION.getStringOrEmpty();
                }
                NET_STATUS.RED-> {
                    netIcon.setImageRes(DrawableIds.ic_chat_net_red);
                    val value = if (isSpace) StringResourceIds.FALLBACK_CONNECTION else StringResourceIds.UNREACHABLE_CONNECTION
                    netDesc.text = value.getStringOrEmpty()
                }
            }
        }
    }
}
