/*
 * Base bottom-sheet dialog fragment: each subclass supplies its content through initView, and
 * onCreateDialog rounds that view's outline, sets it as content and pins the window to the bottom.
 * Once shown, the sheet opens fully expanded and the fragment is dismissed when the sheet is
 * dragged hidden.
 */
package com.jalberio.im.component.commonui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setBottomOutlineRound

@StabilityInferred(parameters = 0)
abstract class CommonBottomSheetDialog: BottomSheetDialogFragment() {
    abstract fun initView(): View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because this fragment's default dialog is a BottomSheetDialog, whose
        // behavior is used below.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val sheetView = initView()
        sheetView.setBottomOutlineRound(16.dpToPx())
        dialog.setContentView(sheetView)

        dialog.window?.setGravity(Gravity.BOTTOM)

        isCancelable = true

        dialog.setOnShowListener {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes a downward drag hide the sheet instead of stopping at the peek
            // height.
            dialog.behavior.skipCollapsed = true
            dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // The state-loss variant avoids an exception if the fragment's state was
                        // already saved.
                        dismissAllowingStateLoss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // bạn có thể tùy chỉnh thêm ở đây nếu cần
                }
            })
        }

        return dialog
    }
}
