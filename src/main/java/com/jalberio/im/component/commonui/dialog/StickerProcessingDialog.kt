/*
 * Shows a non-cancellable dialog that hosts the sticker transfer Compose screen for a list of
 * strings, and closes itself through a delayed call once that screen reports completion. showOnce
 * is the entry point. The list is passed through the constructor property rather than fragment
 * arguments, which is why a restored instance is dismissed in onCreate. initView inflates the
 * container binding, sets the Compose content and locks the dialog against back presses and
 * outside touches.
 */
package com.jalberio.im.component.commonui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentManager
import app.binding.ComposeDialogContainerBinding
import com.jalberio.im.component.sticker.StickerTransferScreen
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.designsystem.theme.CusAppTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class StickerProcessingDialog(
    val list: List<String>
) : CommonDialogFragment() {
    constructor() : this(emptyList())

    companion object {

        fun showOnce(
            fm: FragmentManager,
            list: List<String>,
        ) {
            if (fm.findFragmentByTag(StickerProcessingDialog::class.java.simpleName) != null) {
                return
            }
            val dialog = StickerProcessingDialog(list)
            dialog.showDialogIfNotShown(fm, StickerProcessingDialog::class.java.simpleName)
        }
    }

    lateinit var binding: ComposeDialogContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The framework rebuilds a restored fragment through the no-arg constructor, which gives
        // an empty list, so the restored copy is closed instead of shown.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(inflater: LayoutInflater): View {
        binding = ComposeDialogContainerBinding.inflate(inflater)
        initCompose()
        handleBackPressed()
        return binding.root
    }

    private fun initCompose() {
        binding.composeView.setContent {
            composeContent()
        }
    }

    @Composable
    private fun composeContent() {
        CusAppTheme {
            // The trailing lambda is the screen's completion callback. It hands
            // dismissAllowingStateLoss to runDelayed with the activity and 2000, and the
            // state-loss variant lets the close go through even after state has been saved.
            StickerTransferScreen(list) {
                runDelayed(activity, 2000) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun handleBackPressed() {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume every key event so the back key cannot close the dialog
        dialog?.setOnKeyListener { _, _, _ -> return@setOnKeyListener true }
    }
}
