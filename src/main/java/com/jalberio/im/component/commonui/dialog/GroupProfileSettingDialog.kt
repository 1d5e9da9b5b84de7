/*
 * Shows a menu of group profile actions for one group, identified by peerId. initView inflates the
 * layout, binds the rows, picks the delete label from the relationship value and wires the clicks.
 * Three rows open SetDisplayNameActivity for the group and close the menu. Delete runs a chain:
 * confirmDelete removes this menu and shows a confirmation dialog. Confirming runs performDelete,
 * which leaves the group, then removes the contact, then shows a toast and navigates.
 */
package com.jalberio.im.component.commonui.dialog

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.profile.SetDisplayNameActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import Peers.ContactIds
import Peers.NativeClassHolder
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

/**
 * The relationship value is only read through RelationUtils, both for labels and for the
 * group-owner flag sent with the leave call. A from value of 4 sends a successful delete to
 * MainActivity instead of going back.
 */
class GroupProfileSettingDialog(val peerId: Int, val name: String,  var from: Int = -1,val relationship:Int ) : CommonDialogFragment() {

    lateinit var display: TextView
    lateinit var groupName: TextView
    lateinit var region: TextView
    lateinit var delete: TextView
    lateinit var cancel: TextView


    /**
     * Stays null until initView assigns it, so the non-null assertions in initView rely on the
     * inflate that comes first.
     */
    var root: View? = null

    private fun ignoreClick() {
    }

    private fun handleCancelClick() {
        dismiss() // Dismiss the dialog when cancel is clicked
    }

    /**
     * The three openers differ only in the code they pass (1, 2, 3), which tells
     * SetDisplayNameActivity which group field to edit.
     */
    private fun openDisplayNameSetting() {
        SetDisplayNameActivity.startForGroup(requireContext(), peerId, 1)
        dismiss()
    }

    private fun openGroupNameSetting() {
        SetDisplayNameActivity.startForGroup(requireContext(), peerId, 2)
        dismiss()
    }

    private fun openRegionSetting() {
        SetDisplayNameActivity.startForGroup(requireContext(), peerId, 3)
        dismiss()
    }

    private fun confirmDelete(deleteText: String) {
        // Skips everything when the fragment has no context, because requireActivity below would
        // throw.
        if (context == null) return
        requireActivity().supportFragmentManager.apply {
            // Removes this menu in a transaction added to the back stack, so popping the back
            // stack would bring the menu back; the confirmation dialog then takes its place.
            beginTransaction().remove(this@GroupProfileSettingDialog).addToBackStack(null).commit()
            // The same isJoined test as the delete label: a joined member gets the withdrawal
            // wording, any other relationship gets the dissolution wording.
            val title = if (RelationUtils.isJoined(relationship)) {
                getString(StringResourceIds.GROUP_WITHDRAWAL_CONFIRMATION)
            } else {
                getString(StringResourceIds.GROUP_DISSOLUTION_CONFIRMATION)
            }
            // Inside apply, this is the FragmentManager. Confirm runs performDelete and then
            // closes the confirmation. Cancel only closes it.
            TextConfirmedDialog.showOnce(
                this, title,
                deleteText,
                ColorIds.dialog_bottom_delete_text_color,
                confirmListener = {
                    performDelete()
                    //Dismiss deep confirmation dialog box
                    TextConfirmedDialog.dismiss(requireActivity().supportFragmentManager)
                },
                contentTextSizeSp = 14f,
                contentTextColorResId = ColorIds.dialog_bottom_content_text_color,
                cancelListener = {
                    TextConfirmedDialog.dismiss(requireActivity().supportFragmentManager)
                }
            )
        }
    }


    private fun performDelete(){
        // The whole delete is skipped, with no toast, when AppStatusManager reports the process as
        // killed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val exit = NativeClassHolder.instance.osnGroupLeave(
                        peerId,
                        RelationUtils.isGroupOwner(relationship)
                    )
                    // The contact is removed only after a successful leave. A failed leave hides
                    // the loading indicator and counts as a failure, so remove is false.
                    val remove = if (exit) {
                        NativeClassHolder.instance
                            .osnContactRemove(peerId, ContactIds.COMMON)
                    } else {
                        (requireActivity() as? BaseActivity)?.hideLoading()
                        false
                    }
                    // A false from either native call gives the failure toast. Only true from both
                    // gives the success toast and the navigation below.
                    val msg =getText(if (remove) StringResourceIds.SUCCEEDED_TIPS else StringResourceIds.DELETE_FAILED)
                    showToast(msg.toString())
                    if (remove) {
                        if (from == 4){
                            val intent = Intent(requireContext(), MainActivity::class.java)
                            startActivity(intent)
                        }else {
                            (requireActivity() as BaseActivity).onBackPressed()
                            // The deleted peerId is posted 200 ms after the back press rather than
                            // at once, so listeners get it once that navigation has been
                            // dispatched.
                            LiveEventBus.get("event_contact_deleted", Int::class.javaObjectType).postDelay(peerId,200)

                        }
                        dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.log(e.message ?: "")
                    (activity as? BaseActivity)?.hideLoading()
                    showToast(getText(StringResourceIds.DELETE_FAILED).toString())
                }
            }
        }
    }

    override fun initView(inflater: LayoutInflater): View {
        root = inflater.inflate(LayoutRes2.dialog_group_profile_setting, null)
        display = root!!.findViewById (ResourceIds.tv_profile_setting_set_display_name)
        groupName = root!!.findViewById (ResourceIds.tv_profile_setting_set_group_name)
        region = root!!.findViewById (ResourceIds.tv_profile_setting_set_group_region)
        delete = root!!.findViewById (ResourceIds.tv_profile_setting_delete)
        cancel = root!!.findViewById (ResourceIds.tv_dialog_cancel)
        // The delete row's label also becomes the body text of the confirmation dialog, so both
        // always match the relationship.
        val deleteText =if (RelationUtils.isJoined(relationship)) {
            getString(StringResourceIds.DELETE_AND_QUIT_GROUP)
        } else {

            getString(StringResourceIds.DELETE_AND_DISMISS_GROUP)
        }
        delete.text = deleteText


        display.setThrottledClick {
            ignoreClick()
        }
        delete.setThrottledClick {
            confirmDelete(deleteText)
        }
        display.setThrottledClick {
            openDisplayNameSetting()
        }
        groupName.setThrottledClick {
            openGroupNameSetting()
        }
        region.setThrottledClick {
            openRegionSetting()
        }
        // Cancel uses a plain listener, not the throttled one, so repeated taps all reach dismiss.
        cancel.setOnClickListener {
            handleCancelClick()
        }
        return root!!
    }
}
