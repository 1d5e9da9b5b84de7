/*
 * Shows a bottom sheet that lists a community's latest speakers and lets the user check contacts
 * and block them. onCreate sets the style, onCreateDialog hooks expansion on show, onStart sizes
 * the window, and onViewCreated wires the buttons and loads the list in a coroutine. The adapter
 * reports the checked count back, which drives the Block button's enabled state and label. Tapping
 * Block calls SettingRepository once per checked contact, posts "event_update_block_list" and
 * dismisses. The nullable binding is shared by all of these steps and is read with !! after
 * onCreateView.
 */
package com.jalberio.im.component.universe.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.adapter.ContactSelectAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.getNavigationBarColor
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.binding.DialogSpaceRecentBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * communityId is passed unchanged to getLatestSpeakers; because every constructor parameter has a
 * default, a no-argument constructor also exists, and an instance built through it gets -1.
 */
class SpaceRecentContactsDialog(val communityId: Int = -1) :
    BottomSheetDialogFragment() {

    private var binding: DialogSpaceRecentBinding? = null
    /**
     * Created only inside the loading coroutine, so it is null before then and
     * blockSelectedContacts, which reads it with ?., would block nobody.
     */
    var adapter: ContactSelectAdapter? = null

    lateinit var childManager: FragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored from saved state closes itself instead of rebuilding its contents.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        this.setStyle(DialogFragment.STYLE_NORMAL, StyleRes2.TranslateBottomSheetDialog)
        childManager = childFragmentManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in its
        // onCreateDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Set the behavior of the BottomSheetDialog to expand when shown
        bottomSheetDialog.setOnShowListener { di -> expandBottomSheet(bottomSheetDialog, this@SpaceRecentContactsDialog, di) }
        return dialog
    }

    /**
     * Create the view for the dialog, inflating the layout and initializing the ViewBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogSpaceRecentBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.also { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.screenHeight
                )
                // Full width and screen height, anchored to the bottom, with the decor padding
                // cleared so the sheet's content reaches the window edges.
                window.setGravity(Gravity.BOTTOM)
                window.getDecorView().setPadding(0, 0, 0, 0)

                window.setNavigationBarColor(getNavigationBarColor())
            }
        }
    }

    /**
     * Basic initialization and setup for the dialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mBlock = binding!!.block

        // Block stays disabled until the adapter reports at least one checked contact.
        mBlock.setEnabled(false)
        mBlock.setOnClickListener { v -> blockSelectedContacts(mBlock) }

        // Round the root outline and add listeners for the close button and navigation bar color
        binding!!.root.setBottomOutlineRound(dpToPx(12))

        binding!!.close.setThrottledClickListener { closeDialog() }

        // Set default view properties
        val recentDefault = binding!!.recentDefault
        recentDefault.iconRes = DrawableIds.ic_default_view_contacts
        recentDefault.text = getString(StringResourceIds.NO_USERS)

        // The event's value is ignored; any theme switch just repaints the navigation bar of the
        // current window, and the observer is tied to the view lifecycle.
        viewLifecycleOwner.observeEvent<Boolean>("event_theme_switched", Boolean::class.java, Observer<Boolean> { theme ->
            var dialog = dialog
            if (dialog != null) {
                dialog!!.window?.setNavigationBarColor(getNavigationBarColor())
            }
        })

        val recyclerView = binding!!.list

        lifecycleScope.launch(Dispatchers.Main) {
            // When AppStatusManager reports the process was killed, nothing is loaded and the list
            // stays empty.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                adapter = ContactSelectAdapter() { count ->
                    if (count == 0) {
                        binding!!.block.setEnabled(false)
                        binding!!.block.text = getString(StringResourceIds.BLOCK)
                    } else {
                        binding!!.block.setEnabled(true)
                        binding!!.block.text = getString(StringResourceIds.BLOCK) + " (" + count + ")"
                    }
                }
                recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                recyclerView.setAdapter(adapter)
                //-- Fetch recent contacts
                //-- load recent contacts
                val repository = UniverseCommunityRepository
                // Any exception from this call or the view updates is caught below and only
                // logged, leaving the empty view and list as they were.
                val speakers: List<Contact?> = repository.getLatestSpeakers(communityId)
                //-- process list data
                val contacts = java.util.ArrayList<Contact?>(speakers)
                // An empty result shows the "no users" placeholder and hides the list; otherwise
                // the reverse, and only then is data handed to the adapter.
                binding!!.defaultContainer.setVisibleIf(contacts.isEmpty())
                binding!!.list.setVisibleIf(!contacts.isEmpty())
                if(!contacts.isEmpty()) {
                    adapter?.setDatas(contacts)
                    adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
            }
        }
    }

    private fun closeDialog() {
        dismissAllowingStateLoss()
    }

    private fun blockSelectedContacts(mBlock: CommonButton) {
        // Repeats the enabled check because the plain click listener does not rely on the button
        // ignoring clicks while disabled.
        if (!mBlock.isEnabled()) {
            return
        }
        val activity = requireActivity()
        // Runs in the activity's scope rather than the fragment's, so the work is not cancelled
        // when this dialog is dismissed, only when the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                (requireActivity() as BaseActivity).showLoading()
                val uidList = ArrayList<String>()
                // Only checked Contact items with a non-empty longUid are blocked, one call each;
                // if a call throws, later contacts are skipped, loading is hidden and the dialog
                // stays open.
                adapter?.items?.filterIsInstance<Contact>()?.forEach { contact ->
                    if (contact.isChecked && !contact.longUid
                            .isNullOrEmpty()
                    ) {
                        SettingRepository.setSomeoneBlocked(
                            null,
                            null,
                            null,
                            contact.longUid!!,
                            null,
                            true)
                    }
                }
                (requireActivity() as BaseActivity).hideLoading()
                // Posts true on "event_update_block_list" so observers elsewhere can refresh their
                // block lists.
                LiveEventBus.get("event_update_block_list", Boolean::class.javaObjectType).postDelay(true, 0L)
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.f(e.message ?: "")
                (activity as? BaseActivity)?.hideLoading()
            }
        }
    }

    companion object {
        // Function to expand the BottomSheetDialog when it is shown
        private fun expandBottomSheet(
            bottomSheetDialog: BottomSheetDialog,
            dialog: SpaceRecentContactsDialog,
            dialogInterface: DialogInterface
        ) {
            // Get the BottomSheetBehavior and set it to expanded state
            val sheet = bottomSheetDialog.behavior
            // Called from the show listener, so the sheet opens fully expanded instead of at its
            // peek height.
            sheet.setState(BottomSheetBehavior.STATE_EXPANDED)

            // Add a callback to handle state changes of the BottomSheet
            sheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dismiss the dialog once the BottomSheet is hidden or collapsed
                    when (newState) {
                        // Dragging the sheet down to hidden or collapsed closes the dialog rather
                        // than leaving it partly visible.
                        BottomSheetBehavior.STATE_HIDDEN -> dialog.dismissAllowingStateLoss()
                        BottomSheetBehavior.STATE_COLLAPSED -> dialog.dismissAllowingStateLoss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }
}
