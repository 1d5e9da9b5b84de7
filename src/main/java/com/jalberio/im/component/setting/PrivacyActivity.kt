/*
 * Builds the privacy settings screen. It has a back control, rows that open the password reset,
 * device list and mnemonic backup screens, a toggle for sending logs, and a delete-account row
 * that leads through two dialogs. onCreate sets the layout, then initView looks up every view,
 * then setupListeners labels the rows and attaches handlers. initView must run before
 * setupListeners, or the lateinit fields are still unset. The handlers are top-level functions
 * that take the activity as an argument, and the log toggle reads and writes
 * LoginRepository.analysisAllowed directly.
 */
package com.jalberio.im.component.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager

import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

import com.jalberio.im.component.commonui.CommonBarView
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.dialog.PasswordEnterDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.utils.WindowInsetsUtils
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.BaseActivity

import unnamed.LoginRepository

import wm.widget.ScrollViewIntercepted

@StabilityInferred(parameters = 0)
class PrivacyActivity : BaseActivity() {

    /**
     * These view fields are assigned only in initView, so reading one before onCreate has run it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var back: View
    lateinit var change: CommonBarView
    lateinit var devices: CommonBarView
    lateinit var mnemonic: CommonBarView
    lateinit var logs: ToggleButton
    lateinit var delete: CommonBarView
    lateinit var root: ViewGroup
    private lateinit var scrollView: ScrollViewIntercepted


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_privacy)
        initView()
        setupListeners()
    }

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        change = findViewById(ResourceIds.view_activity_privacy_change_password)
        // The device row is made visible in code, whatever visibility the layout gives it.
        devices = findViewById<CommonBarView>(ResourceIds.view_activity_privacy_multi_devices).apply {
            visibility = View.VISIBLE
        }
        mnemonic = findViewById(ResourceIds.view_activity_privacy_mnemonic_bar)
        logs = findViewById(ResourceIds.tb_sending_log)
        // The toggle is seeded from the stored flag here, before setupListeners attaches its
        // listener. Setting isChecked at this point therefore does not trigger onSendingLogToggled
        // and write the same value back.
        logs.isChecked = LoginRepository.analysisAllowed
        delete = findViewById(ResourceIds.view_activity_privacy_delete_account_bar)
        root = findViewById(ResourceIds.root)
        scrollView = findViewById(ResourceIds.scroll_bounce)

        WindowInsetsUtils.setupWindowInsets(root, true, true)
    }

    private fun setupListeners() {
        back.setOnClickListener { navigateBack(this, it) }
        change.apply {
            setText(getString(StringResourceIds.RESET_PASSCODE_BUTTON))
            setIconRes(DrawableIds.ic_privacy_password)
            setOnClickListener { openResetPassword(this@PrivacyActivity, it) }
        }
        mnemonic.apply {
            setText(getString(StringResourceIds.BACKUP_MNEMONIC))
            setIconRes(DrawableIds.ic_privacy_mne)
            setOnClickListener { openMnemonicBackup(this@PrivacyActivity, it) }
        }

        // Each flip of the toggle writes straight to LoginRepository.analysisAllowed, with no
        // confirmation step and no way to undo it.
        logs.setOnCheckedChangeListener { buttonView, isChecked ->
            onSendingLogToggled(buttonView, isChecked)
        }
        delete.apply {
            setText(getString(StringResourceIds.DELETE_ACCOUNT_ENTRY))
            setIconRes(DrawableIds.ic_privacy_delete)
            // The delete row hides its arrow, while the other rows keep theirs.
            hideArrow()
            setOnClickListener { showDeleteAccountDialog(this@PrivacyActivity, it) }
        }

        devices.apply {
            setText(getString(StringResourceIds.MY_DEVICES_ENTRANCE))
            setIconRes(DrawableIds.ic_privacy_devices)
            setOnClickListener { openMyDevices(this@PrivacyActivity, it) }
        }
    }
}

private fun openMyDevices(activity: PrivacyActivity, view: View) {
    activity.startActivity(Intent(activity, MyDevicesActivity::class.java))
}

private fun navigateBack(activity: PrivacyActivity, view: View) {
    activity.onBackPressed()
}

private fun onSendingLogToggled(buttonView: ToggleButton, isChecked: Boolean) {
    LoginRepository.analysisAllowed = isChecked
}

private fun openResetPassword(activity: PrivacyActivity, view: View) {
    activity.startActivity(Intent(activity, SettingResetPasswordActivity::class.java))
}

private fun openMnemonicBackup(activity: PrivacyActivity, view: View) {
    activity.startActivity(Intent(activity, MnemonicBackupActivity::class.java))
}

/**
 * This is the first step of deleting an account. The confirm button reuses the delete row's label,
 * is drawn in the delete text color, and its callback moves on to the password dialog.
 */
private fun showDeleteAccountDialog(activity: PrivacyActivity, view: View) {
    val supportFragmentManager = activity.supportFragmentManager
    val msg = activity.getString(StringResourceIds.DELETE_ACCOUNT_POPUP_CONTENT)
    val confirm = activity.getString(StringResourceIds.DELETE_ACCOUNT_ENTRY)
    TextConfirmedDialog.showOnce(
        supportFragmentManager, msg,
        confirm,
        ColorIds.dialog_bottom_delete_text_color,
        {
            openPasswordDialog(activity, it)
        }
    )
}

private fun openPasswordDialog(activity: PrivacyActivity, v: View) {
    // The confirmation dialog is dismissed first, so the password dialog does not open on top of
    // it.
    activity.dismissTextConfirmedDialog()
    // A new PasswordEnterDialog is created on every call. Whether it is actually shown is left to
    // showDialogIfNotShown with the given tag.
    val passwordDialog = PasswordEnterDialog()
    val supportFragmentManager: FragmentManager = activity.supportFragmentManager
    passwordDialog.showDialogIfNotShown(supportFragmentManager, "1")
}
