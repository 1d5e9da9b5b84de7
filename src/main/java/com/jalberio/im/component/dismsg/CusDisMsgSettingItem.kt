/*
 * A settings row that inflates its layout into itself and shows a description, a check mark and a
 * divider. toggle keeps the public checked flag in step with the check mark's visibility, which
 * the caller reads back later.
 */
package com.jalberio.im.component.dismsg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.DisMsgSettingItemBinding
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setVisibleIf

class CusDisMsgSettingItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    var checked = false

    /**
     * The two-argument inflate adds the layout's children to this row during construction, so
     * every setter can use binding at once.
     */
    var binding: DisMsgSettingItemBinding = DisMsgSettingItemBinding.inflate(
        LayoutInflater.from(context), this
    )

    fun toggle(toggle: Boolean) {
        // The check mark's visibility takes the inverse of toggle, while checked stores toggle
        // unchanged.
        binding.check.setInvisibleOrVisible(!toggle)
        checked = toggle
    }

    fun setDesc(desc: String) {
        binding.desc.text = desc
    }

    fun setDividerVisible(enable: Boolean) {
        binding.divider.setVisibleIf(enable)
    }
}
