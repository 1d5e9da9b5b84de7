/*
 * Shows an action dialog for one peer with rename, delete and cancel choices, and runs the chosen
 * action. initView sets the delete label from isGroup and wires each button to a private handler.
 * A contact is removed at once, while a group first asks through TextConfirmedDialog. Both
 * removals call osnContactRemove on the IO dispatcher, wait 200 ms, then on the main thread show a
 * result tip, close dialogs, and restart MainActivity on success.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.profile.SetDisplayNameActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.onClick
import com.jalberio.im.component.utils.extension.showTip
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.ContactIds
import Peers.NativeClassHolder

/**
 * peerId and name are handed to SetDisplayNameActivity, and peerId is also the id given to the
 * native removal; isGroup picks both the delete label and whether a confirmation step is shown.
 */
class ProfileSettingDialog(val peerId: Int, val name: String, var from: Int = -1, var isGroup: Boolean = false) : CommonDialogFragment() {
    /**
     * The fragment framework uses this no-argument constructor when it recreates the dialog, so a
     * recreated instance does not hold the caller's peer; onCreate closes it for that reason.
     */
    constructor() : this(0, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the dialog was restored, not opened by a caller, so it is closed
        // before it can act on the default arguments.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(inflater: LayoutInflater): View {
        val view = inflater.inflate(LayoutRes2.dialog_profile_setting, null)
        val tvDisplayName = view.findViewById<TextView>(ResourceIds.tv_profile_setting_set_display_name)
        val tvDelete = view.findViewById<TextView>(ResourceIds.tv_profile_setting_delete_contact)
        tvDelete.text = if (!isGroup) {
            getString(StringResourceIds.CONTACT_OPERATION_DELETE_CONTACT)
        } else {
            getString(StringResourceIds.DELETE_GROUP)
        }
        val tvCancel = view.findViewById<TextView>(ResourceIds.tv_dialog_cancel)

        tvDelete.onClick { confirmDelete(this@ProfileSettingDialog) }

        tvDisplayName.onClick { openSetDisplayName(this@ProfileSettingDialog) }

        tvCancel.onClick { closeDialog(this@ProfileSettingDialog)  }

        return view
    }

    private fun performDeleteContact() {
        // The native removal runs off the main thread, and the coroutine is tied to this
        // fragment's lifecycle scope.
        this.lifecycleScope.launch(Dispatchers.IO) {
            // The process-killed check repeats on the main thread, since the state can change
            // during the call and the delay.
            if (AppStatusManager.isProcessKilled()) return@launch
            var result = false
            try {
                result = NativeClassHolder.instance.osnContactRemove(peerId, ContactIds.DEFAULT)
                delay(200)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // The tip text follows the boolean from the native call: true gives the
                        // success text, false the failure text.
                        val tips = getText(if (result) StringResourceIds.SUCCEEDED_TIPS else StringResourceIds.DELETE_FAILED)
                        tips.showTip()
                        dismissAllowingStateLoss()
                        if (result) {
                            // The cast throws if the host activity is not a BaseActivity; the
                            // inner catch then logs it, after the tip has already been shown.
                            MainActivity.restartApp(requireActivity() as BaseActivity);
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message?:"")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }

    private fun performDeleteGroup() {
        this.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            var result = false
            try {
                // Groups are removed through the same osnContactRemove call with
                // ContactIds.DEFAULT as contacts are; only the dialog handling afterwards differs.
                result = NativeClassHolder.instance.osnContactRemove(peerId, ContactIds.DEFAULT)
                delay(200)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        val tips = getText(if (result) StringResourceIds.SUCCEEDED_TIPS else StringResourceIds.DELETE_FAILED)
                        tips.showTip()
                        // Finds the confirmation dialog by the TextConfirmedDialog class simple
                        // name used as its tag; its confirm button has usually closed it already.
                        val dialog = requireActivity().supportFragmentManager.findFragmentByTag(TextConfirmedDialog::class.java.simpleName) as? DialogFragment
                        // The confirmation dialog is closed here only if it is still found and
                        // attached; otherwise nothing is done.
                        if (dialog != null && !dialog.isDetached) {
                            dialog.dismissAllowingStateLoss()
                        }
                        if (result) {
                            MainActivity.restartApp(requireActivity() as BaseActivity);
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message?:"")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }

    private fun confirmDelete(dlg: ProfileSettingDialog) {
        // The removal is committed with addToBackStack, so popping the back stack re-adds this
        // dialog.
        dlg.requireActivity().supportFragmentManager.beginTransaction().remove(dlg).addToBackStack(null).commit()
        if (isGroup) {
            // The confirm callback starts the group removal and closes the confirmation, while
            // cancel only closes it.
            TextConfirmedDialog.showOnce(dlg.requireActivity().supportFragmentManager,
                dlg.getString(StringResourceIds.GROUP_DELETE),
                dlg.getString(StringResourceIds.DELETE_BUTTON),
                confirmListener = {
                    performDeleteGroup()
                    TextConfirmedDialog.dismiss(dlg.requireActivity().supportFragmentManager)
                },
                cancelListener = {
                    TextConfirmedDialog.dismiss(dlg.requireActivity().supportFragmentManager)
                }, confirmColorRedId = ColorIds.dialog_bottom_delete_text_color)
        } else {
            // Contacts get no confirmation step; removal starts right after this dialog's removal
            // is committed.
            performDeleteContact()
        }
    }

    private fun openSetDisplayName(dlg: ProfileSettingDialog) {
        // The editing screen opens with this peer's id and name, and then this dialog closes.
        SetDisplayNameActivity.start(dlg.requireContext(),  dlg.peerId,  dlg.name)
        dlg.dismiss()
    }

    private fun closeDialog(dlg: ProfileSettingDialog) {
        dlg.dismiss()
    }



}
