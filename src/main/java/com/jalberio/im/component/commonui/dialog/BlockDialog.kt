/*
 * A confirm-or-cancel dialog that shows content as its title. Confirm runs actionBlock and then
 * dismisses; cancel only dismisses.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import app.binding.DialogBlockBinding

class BlockDialog(
    val content: String = "",
    val actionBlock: (() -> Unit)? = null,
) : CommonDialogFragment() {
    lateinit var binding: DialogBlockBinding

    override fun initView(inflater: LayoutInflater): View {
        binding = DialogBlockBinding.inflate(inflater)
        binding.title.text = content
        binding.confirm.setOnClickListener {
            // With the default null action, confirm only dismisses.
            actionBlock?.invoke()
            this.dismiss()
        }
        binding.dialogCancel.setOnClickListener {
            this.dismiss()
        }
        return binding.root
    }
}
