/*
 * Shows the app-update prompt as a full-screen dialog in one of two layouts. A regular prompt
 * shows release notes with a close cross, while a forced prompt uses a black-barred critical
 * layout. showDialog picks the style and blocks back-press and outside-touch dismissal,
 * onCreateView inflates both layouts and wires the one in use, and onStart sizes the window to
 * match. Both layouts' confirm buttons open the app's store page in WebViewActivity.
 */
package com.jalberio.im.component.commonui.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.VersionUpdateCriticalBinding
import app.binding.VersionUpdateDialogBinding
import app.res2.ColorIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.setting.data.RemoteAppVersion
import com.jalberio.im.component.setting.model.SystemStatusViewModel
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.onThrottledClick
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.runAction
import com.jalberio.im.component.utils.extension.showWithTag
import com.jalberio.im.component.web.WebViewActivity

@StabilityInferred(parameters = 0)
class VersionUpdateDialog(
    val forceUpdate: Boolean = false,
    val remoteVersion: RemoteAppVersion,
) : DialogFragment() {

    /**
     * The framework rebuilds fragments through this no-argument constructor, so a rebuilt instance
     * has no real version data; onCreate dismisses it in that case.
     */
    constructor() : this(false, RemoteAppVersion(0))

    lateinit var bindingRegular: VersionUpdateDialogBinding
    lateinit var bindingCritical: VersionUpdateCriticalBinding

    lateinit var model: SystemStatusViewModel

    private var startMillis: Long = 0L
    private var count: Int = 0

    companion object {
        fun showDialog(
            fm: FragmentManager?,
            forceUpdate: Boolean = false,
            version: RemoteAppVersion,
        ) {
            // Returns when there is no manager or a dialog with this tag is already attached, so
            // repeated calls don't stack prompts.
            if (fm == null || fm.findFragmentByTag(VersionUpdateDialog::class.java.simpleName) != null) {
                return
            }

            val dialog = VersionUpdateDialog(forceUpdate, version)
            if (forceUpdate) {
                dialog.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.FullScreenCriticalUpdate)
            } else {
                dialog.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    StyleRes2.Dialog_FullScreen
                )
            }

            // With cancelling off, back press and outside touch don't close it: the regular prompt
            // closes through its cross, the forced one only through the top background click.
            dialog.isCancelable = false
            dialog.showWithTag(fm, VersionUpdateDialog::class.java.simpleName)
        }
    }

    private fun initListener() {
        runAction {
            setupCloseButton()
        }
    }


    private fun initView() {
        if(forceUpdate) {
            bindingCritical.tvVersionUpdateNumber.text = String.format(getString(
                StringResourceIds.FORCE_UPDATE_VERSION_AVAILABLE,
                remoteVersion.lastestVersion
            ))
            bindingCritical.tvPolicyConfirmButton.onThrottledClick { openStoreCritical() }
        } else {
            bindingRegular.updateDetail.text = remoteVersion.releaseInfo
            bindingRegular.tvVersionUpdateNumber.text = String.format(getString(
                StringResourceIds.NEW_VERSION_FOUND,
                remoteVersion.lastestVersion
            ))
            // Records that this version's prompt was shown, e.g. lastestVersion "2.1" stores true
            // under "version_pop_2.1"; nothing is written when the version is null.
            remoteVersion.lastestVersion?.let { version -> putKv("version_pop_$version", true) }
            bindingRegular.viewVersionUpdateDismissCross.onThrottledClick { dismissRegular() }
            bindingRegular.tvPolicyConfirmButton.onThrottledClick { openStoreRegular() }
        }

    }

    /**
     * This wires a click on the critical layout's top background even when the regular layout is
     * shown, which is one reason onCreateView inflates both bindings.
     */
    private fun setupCloseButton() {
        bindingCritical.topBg.onThrottledClick {
            putKv("version_test", "")
            dismiss()
        }
    }

    private fun openStoreRegular() {
        WebViewActivity.start(requireContext(), "https://play.google.com/store/apps/details?id=com.jalberio.im")
    }

    private fun dismissRegular() {
        dismiss()
    }

    private fun openStoreCritical() {
        WebViewActivity.start(requireContext(), "https://play.google.com/store/apps/details?id=com.jalberio.im")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the dialog was rebuilt after process or configuration loss
        // without its constructor arguments, so it closes itself instead of showing default data.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both bindings are inflated every time because initListener touches bindingCritical
        // whatever the mode, and a lateinit binding left unset would throw.
        bindingRegular = VersionUpdateDialogBinding.inflate(inflater)
        bindingCritical = VersionUpdateCriticalBinding.inflate(inflater)
        val root = if (forceUpdate) bindingCritical.root else bindingRegular.root
        // initView and initListener must run after inflation, since they read the bindings
        // assigned just above.
        initView()
        initListener()
        return root
    }

    override fun onStart() {
        // Side inset in dp, applied only to the regular prompt so it floats inside the screen
        // edges.
        val padding = 35
        super.onStart()
        dialog?.window?.let { window ->
            if(!forceUpdate) {
                window.decorView.setPadding(
                    padding.dpToPx(),
                    window.decorView.paddingTop,
                    padding.dpToPx(),
                    window.decorView.paddingBottom
                )
            } else {
                val barColor = Color.BLACK
                // The forced prompt paints the status bar black through ImmersionBar and the
                // navigation bar black directly, so the bars blend with the critical layout.
                val statusBarUtil: ImmersionBar = ImmersionBar.with(this, false)
                statusBarUtil.statusBarColor(ColorIds.black)
                statusBarUtil.init()
                window.navigationBarColor = barColor
            }

            // The same value is used for both dimensions: full screen when forced, content-sized
            // otherwise.
            val windowWidth = if (forceUpdate) MATCH_PARENT else WRAP_CONTENT
            window.setLayout(windowWidth, windowWidth)
            val wlp = window.attributes
            wlp.gravity = Gravity.CENTER_HORIZONTAL
            wlp.windowAnimations = StyleRes2.PopFadeAnimation
            window.attributes = wlp
        }
    }

}
