/*
 * A bottom sheet for push notification settings that fills nine tenths of the screen height.
 * showDialog stays silent when this dialog or a VersionUpdateDialog is already tagged in the
 * manager. initView inflates the binding, rounds the bottom outline, sets the button label, and
 * wires the next, help and close actions. Each onResume checks whether a visible
 * TextConfirmedDialog can close because push permission is now granted.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import app.binding.DialogPushModeSettingBinding
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.checkPushPermission
import com.jalberio.im.component.utils.extension.clickWithDebounce
import com.jalberio.im.component.utils.extension.dpToPxFloat
import com.jalberio.im.component.utils.extension.runAction
import com.jalberio.im.component.utils.extension.setBottomOutlineRoundFloat
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.web.WebViewActivity
import com.jalberio.im.core.BaseActivity

/**
 * The button text defaults to empty and is passed straight to setButtonText.
 */
class PushModeSettingDialog(val button:String = ""):CommonDialogFragment() {

    lateinit var binding: DialogPushModeSettingBinding
    override fun initView(inflater: LayoutInflater): View {
        binding = DialogPushModeSettingBinding.inflate(inflater)
        binding.pushDecor.setBottomOutlineRoundFloat(15.dpToPxFloat())
        binding.pushModeSetting.setButtonText(button)
        binding.pushModeSetting.setActionAfterNext {
            dismissAllowingStateLoss()
        }
        binding.pushModeSetting.setActionAfterNext {
            // When checkPushPermission returns true the sheet closes at once; the trailing lambda,
            // which also dismisses, is handed to checkPushPermission to run as that call decides.
            if((requireActivity() as BaseActivity).checkPushPermission(null) {
                dismissAllowingStateLoss()
            })
                dismissAllowingStateLoss()
        }
        binding.question.clickWithDebounce {
            WebViewActivity.start(requireActivity(), "https://messenger.example/main#/faq/User%20Guides/Notifications/unarchive.all")
        }
        runAction {
            // The close button is reached through the nested view's own binding and simply
            // dismisses.
            binding.pushModeSetting.binding.ivClose.clickWithDebounce {
                dismissAllowingStateLoss()
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (parentFragmentManager.findFragmentByTag(TextConfirmedDialog::class.java.simpleName) as? CommonDialogFragment)?.let {
            if(it.isVisible) {
                // Because this runs on every resume, both dialogs close as soon as the permission
                // check passes while the confirmation is visible.
                if((requireActivity() as BaseActivity).checkPushPermission()) {
                    it.dismissAllowingStateLoss()
                    dismissAllowingStateLoss()
                }

            }
        }
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            //去除默认的Padding
            it.decorView.setPadding(0, it.decorView.paddingTop, 0, it.decorView.paddingBottom)
            //设置宽高
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DimensionUtils.getScreenHeight()*9/10)
            it.attributes = it.attributes.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            }
        }

    }
    companion object {
        fun showDialog(fm: FragmentManager,button:String) {
            // An existing VersionUpdateDialog also blocks this sheet.
            if (fm.findFragmentByTag(PushModeSettingDialog::class.java.simpleName) != null|| fm.findFragmentByTag(
                    VersionUpdateDialog::class.java.simpleName
                ) != null
            ) {
                return
            }
            PushModeSettingDialog(button).showDialogIfNotShown(fm, PushModeSettingDialog::class.java.simpleName)
        }
    }
}
