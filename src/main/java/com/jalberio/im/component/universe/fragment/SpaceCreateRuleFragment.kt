/*
 * Runs the last rules step of creating a space. Three toggles write their state into the hosting
 * SpaceCreateActivity and swap notice texts. The create button asks that activity to perform the
 * creation, then opens the contact chooser with the values the activity has collected.
 * onCreateView inflates the layout, initView binds views and sets defaults, and initListener then
 * attaches the handlers. Each handler writes to the activity only when the host is a
 * SpaceCreateActivity.
 */
package com.jalberio.im.component.universe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.universe.SpaceCreateActivity
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseKeyboardFragment
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpaceCreateRuleFragment: BaseKeyboardFragment() {
    lateinit var create: CommonButton
    lateinit var togglePublic: ToggleButton
    lateinit var toggleNSFW:ToggleButton
    lateinit var tipsPublic:TextView
    lateinit var toggleInvite: ToggleButton
    lateinit var tipsLinkable:TextView
    lateinit var nsfwContainer: View
    // Guards against repeated taps while a create request is running
    private var busy = false

    companion object{
        fun create(): SpaceCreateRuleFragment {
            return SpaceCreateRuleFragment()
        }
    }

    /**
     * Must run before initListener, because the listeners use the lateinit views bound here.
     */
    private fun initView(root:View){
        create = root.findViewById(ResourceIds.view_universe_create_rule_next)
        create.text = getString(StringResourceIds.CREATE_BUTTON)
        create.minimumWidth = 80.dpToPx()

        // Adds an over-scroll bounce effect to the scroll container of this layout.
        OverScrollDecoratorHelper.setUpOverScroll(root.findViewById<ScrollView>(ResourceIds.scroll))

        togglePublic = root.findViewById(ResourceIds.tb_universe_create_rule_public)
        toggleNSFW = root.findViewById(ResourceIds.tb_universe_create_rule_nsfw)
        nsfwContainer = root.findViewById(ResourceIds.nsfw_container)
        tipsPublic = root.findViewById(ResourceIds.tv_universe_create_rule_public_tips)
        // Set before any listener is attached, so this default does not call onPublicChanged. The
        // activity's isOpen and the tip text are not touched by it.
        togglePublic.isChecked = true

        toggleInvite = root.findViewById(ResourceIds.tb_universe_create_rule_invite)
        tipsLinkable = root.findViewById(ResourceIds.tv_universe_create_rule_linkable_tips)
        // As with togglePublic, no handler runs here, so allowInvite and tipsLinkable keep
        // whatever they already hold.
        toggleInvite.isChecked = true
    }

    private fun initListener(){
        create.setOnClickListener { onCreateClick() }
        togglePublic.setOnCheckedChangeListener { button, isChecked -> onPublicChanged(button,isChecked) }
        toggleNSFW.setOnCheckedChangeListener { button, isChecked -> onNsfwChanged(button,isChecked) }
        toggleInvite.setOnCheckedChangeListener { button, isChecked -> onInviteChanged(button,isChecked) }
    }

    /**
     * Runs the activity's creation step and, only if it reports success, opens the contact chooser
     * for the new community.
     */
    private fun onCreateClick(){
        if (busy) return
        if(requireActivity() is SpaceCreateActivity) {
            // Set before launching, so a second tap while the suspended creation is still running
            // returns at the busy check.
            busy = true
            val mActivity = requireActivity() as SpaceCreateActivity
            // The coroutine lives on the activity's lifecycleScope, so it is cancelled if the
            // activity is destroyed mid-request.
            mActivity.lifecycleScope.launch(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    // A false result clears busy so the user can tap create again.
                    if (!mActivity.performCreateUniverseCommunityDeso()) {
                        busy = false
                        return@launch
                    }
                    // Reads the community fields from the activity after creation, so the chooser
                    // receives the values the creation step left there.
                    ChooseContactUserActivity.startUniverseGroupCreateFromScratch(requireActivity(),
                        mActivity.communityId,
                        mActivity.communityName,
                        mActivity.avatarUrl,
                        mActivity.description,
                        mActivity.announcement,
                        mActivity.isOpen,
                        mActivity.allowInvite,
                        mActivity.allowComments
                    )
                    busy = false
                } catch (e: Exception) {
                    // Any exception clears busy and is logged. A null message is logged as an
                    // empty string.
                    busy = false
                    e.printStackTrace()
                    Logger.error(e.message?:"")
                }
            }
        }
    }

    /**
     * The NSFW toggle drives the activity's requireApproval flag, not a separately named NSFW
     * field.
     */
    private fun onNsfwChanged(button: ToggleButton,isChecked: Boolean){
        if(requireActivity() is SpaceCreateActivity) {
            (requireActivity() as SpaceCreateActivity).requireApproval = isChecked
        }
    }

    private fun onInviteChanged(button: ToggleButton,isChecked: Boolean){
        if(requireActivity() is SpaceCreateActivity) {
            (requireActivity() as SpaceCreateActivity).allowInvite = isChecked
        }
        // The tip text changes even when the host is not a SpaceCreateActivity, unlike
        // onPublicChanged.
        tipsLinkable.text = getString(if (isChecked) StringResourceIds.INVITE_LINK_NOTICE else StringResourceIds.INVITE_LINK_NOTICE_TWO)
    }
    private fun onPublicChanged(button: ToggleButton,isChecked: Boolean){
        if(requireActivity() is SpaceCreateActivity) {
            (requireActivity() as SpaceCreateActivity).isOpen = isChecked
            tipsPublic.text = getString(if (isChecked) StringResourceIds.PUBLIC_SPACE_NOTICE else StringResourceIds.PUBLIC_SPACE_NOTICE_TWO)
            // The NSFW row is shown only for public spaces. Turning public off hides it but leaves
            // requireApproval as it was.
            nsfwContainer.setVisibleIf(isChecked)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val root = inflater.inflate(LayoutRes2.fragment_create_rule_universe,container,false)
        initView(root)
        initListener()
        return root
    }
}
