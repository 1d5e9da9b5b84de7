/*
 * A confirm-or-cancel dialog whose title and confirm label are supplied by the caller. Confirm
 * runs actionBlock if one was given and then dismisses; cancel only dismisses.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import app.binding.DialogBlockBinding2

class BlockNewDialog(
    val content: String = "", val confirmStr: String = "", val actionBlock: (() -> Unit)? = null
) : CommonDialogFragment() {
    lateinit var binding: DialogBlockBinding2

    override fun initView(inflater: LayoutInflater): View {
        binding = DialogBlockBinding2.inflate(inflater)
        binding.title.text = content
        binding.confirm.text = confirmStr
        binding.confirm.setOnClickListener {
            actionBlock?.invoke()
            this.dismiss()
        }
        binding.tvDialogCancel.setOnClickListener {
            this.dismiss()
        }
        return binding.root
    }

    /**
     * This adds nothing beyond the superclass behavior.
     */
    override fun onStart() {
        super.onStart()
    }
}
