/*
 * A confirm-or-cancel dialog whose confirm tap calls the listener's onConfirm and then dismisses.
 * The companion's showOnce wraps a plain lambda in a listener and shows the dialog under the
 * class's simple name as its tag. It returns early when the manager already holds a fragment with
 * that tag, so a second call while one is attached does nothing.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import app.binding.DialogBlockListBinding
import com.jalberio.im.component.utils.extension.showDialogIfNotShown

class BlockListDialog(
    val listener: OnClickListener = object : OnClickListener {
        override fun onConfirm() {}
    }
) : CommonDialogFragment() {
    lateinit var binding: DialogBlockListBinding

    override fun initView(inflater: LayoutInflater): View {
        binding = DialogBlockListBinding.inflate(inflater)
        binding.confirm.setOnClickListener { view -> handleConfirmClick(view) }

        binding.tvDialogCancel.setOnClickListener { view -> handleCancelClick(view) }

        return binding.root
    }

    private fun handleConfirmClick(view: View) {
        listener.onConfirm()
        dismiss()
    }

    private fun handleCancelClick(view: View) {
        dismiss()
    }

    interface OnClickListener {
        fun onConfirm()
    }

    companion object {
        fun showOnce(fm: FragmentManager, block: () -> Unit) {
            // The tag lookup only sees fragments added to this manager; a dialog shown through a
            // different manager is not found.
            if (fm.findFragmentByTag(BlockListDialog::class.java.simpleName) != null) {
                return
            }
            val dialog = BlockListDialog(object : OnClickListener {
                override fun onConfirm() {
                    block.invoke()
                }
            })
            // The same simple name is used as the tag, which is the tag the check above looks for.
            dialog.showDialogIfNotShown(fm, BlockListDialog::class.java.simpleName)
        }
    }
}
