/*
 * Collects the rules for a new feed inside FeedCreateActivity: whether it is public, whether it is
 * marked NSFW, and how long it stays valid. Each toggle writes straight into fields on the host
 * activity, and the create button copies the chosen validity text into the activity before calling
 * its performCreateFeedDeso. On success it posts a switch event and opens the contact chooser with
 * the activity's feed details. initView must run before initListener, because the listeners use
 * lateinit views that initView assigns.
 */
package com.jalberio.im.component.feed.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.ToggleButton
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.feed.activity.FeedCreateActivity
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.parseTtlText
import com.jalberio.im.component.utils.extension.parseSizeToBytes
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.core.BaseKeyboardFragment

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import logging.Logger

import com.jalberio.im.component.utils.AppStatusManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UniverseCreateFeedRuleFragment : BaseKeyboardFragment() {

    lateinit var createButton: CommonButton
    lateinit var togglePublic: ToggleButton
    lateinit var toggleNSFW: ToggleButton
    lateinit var nsfwContainer: View
    lateinit var tipsPublic: TextView
    lateinit var timeLimit: TextView
    lateinit var timeLimitContainer: View
    lateinit var timeArr: Array<String>
    /**
     * Blocks repeat taps on the create button while a create is running. It is cleared after
     * success, after a false result and after an exception, so the user can tap again.
     */
    private var submitting = false

    companion object {
        /**
         * Takes no arguments; all state comes from the host activity once the fragment is
         * attached.
         */
        fun newInstance(): UniverseCreateFeedRuleFragment {
            return UniverseCreateFeedRuleFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            LayoutRes2.fragment_create_feed_rule_universe,
            container, false
        )
        // Must come before initListener, whose lambdas read createButton, togglePublic and the
        // other lateinit fields.
        initView(view)
        initListener()
        return view
    }

    private fun initListener() {
        // The picker gets the timeLimit view and the option list. timeArr[2] is the 48-hour entry,
        // the same text timeLimit starts with.
        timeLimitContainer.setThrottledClick {
            // 时间限制列表
            val timePicker = CommonPickerDialog(
                timeLimit,
                timeArr,
                2
            )
            timePicker.showDialogIfNotShown(
                requireActivity().supportFragmentManager,
                CommonPickerDialog::class.java.simpleName
            )
        }

        createButton.setOnClickListener {
            if (submitting) return@setOnClickListener
            val activity = requireActivity()
            (activity as? FeedCreateActivity)?.run {
                // Set before the coroutine starts, so a second tap during the suspend call returns
                // at the guard above.
                submitting = true
                // 更新TTL时间
                ttl = timeLimit.text.toString().parseTtlText()
                // 更新最大TTL时间
                maxMembers = "6.4 MB".parseSizeToBytes()

                // Inside run, lifecycleScope and communityId, name and the other fields resolve
                // to the activity, so the job follows the activity's lifecycle.
                lifecycleScope.launch(Dispatchers.Main) {
                    // 检查进程状态，已销毁的话 不执行
                    if (AppStatusManager.isProcessKilled()) return@launch
                    try {
                        // A false result ends the flow here without the event or navigation and
                        // unlocks the button for a retry.
                        if (performCreateFeedDeso().not()) {
                            submitting = false
                            return@launch
                        }
                        // A zero delay still goes through postDelay, so observers get the event
                        // through the bus rather than inside this call.
                        LiveEventBus.get("event_community_fragment_switch_to_yours", Boolean::class.javaObjectType)
                            .postDelay(true, 0L)
                        // 聊天 选择用户Activity
                        ChooseContactUserActivity.start(
                            requireActivity(),
                            communityId,
                            name,
                            avatarPath,
                            backgroundPath,
                            description,
                        )
                        submitting = false

                    } catch (e: Exception) {
                        submitting = false
                        // Errors are printed and logged but not shown to the user; the screen just
                        // stays usable.
                        e.printStackTrace()
                        Logger.log(e.message ?: "")
                    }
                }
            }
        }

        // 公开/私有 切换
        togglePublic.setOnCheckedChangeListener { _, isChecked ->
            val activity = requireActivity()
            (activity as? FeedCreateActivity)?.let {
                // The tip text and the NSFW row follow the same flag, so the NSFW option is only
                // offered for public feeds.
                it.isPublic = isChecked
                tipsPublic.text = getString(
                    if (isChecked) StringResourceIds.PUBLIC_SPACE_NOTICE else StringResourceIds.PUBLIC_SPACE_NOTICE_THREE
                )
                nsfwContainer.setVisibleIf(isChecked)
            }
        }

        toggleNSFW.setOnCheckedChangeListener { _, isChecked ->
            val activity = requireActivity()
            (activity as? FeedCreateActivity)?.let {
                // Only the flag on the activity changes here; hiding the row does not reset this
                // value.
                it.isEncrypted = isChecked
            }
        }
    }

    private fun initView(view: View) {
        createButton = view.findViewById(ResourceIds.view_universe_create_rule_next)
        createButton.text = getString(StringResourceIds.CREATE_BUTTON)
        // Sets a minimum width so the button keeps a fixed tap area whatever the translated label
        // length.
        createButton.minimumWidth = 80.dpToPx()
        val scrollView = view.findViewById<ScrollView>(ResourceIds.scroll)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)

        togglePublic = view.findViewById(ResourceIds.tb_universe_create_rule_public)
        toggleNSFW = view.findViewById(ResourceIds.tb_universe_create_rule_nsfw)
        nsfwContainer = view.findViewById(ResourceIds.nsfw_container)
        tipsPublic = view.findViewById(ResourceIds.tv_universe_create_rule_public_tips)
        // No change listener exists yet, so nothing set up in initListener reacts to this first
        // value.
        togglePublic.isChecked = true

        // ttl
        timeLimit = view.findViewById(ResourceIds.tv_feed_rule_valid_time)
        // Starts at 48 hours, the same string as timeArr[2], so the label matches an entry in the
        // picker.
        timeLimit.text = String.format(getString(StringResourceIds.TERM_OF_VALIDITY_HOURS), "48")
        timeLimitContainer = view.findViewById(ResourceIds.view_universe_create_feed_valid_time_container)
        // Has seven options from one hour to one year. Singular and plural resources are chosen by
        // count, so "1" uses TERM_OF_VALIDITY_HOUR and "24" uses TERM_OF_VALIDITY_HOURS.
        timeArr = arrayOf(
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_HOUR), "1"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_HOURS), "24"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_HOURS), "48"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_WEEK), "1"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_MONTH), "1"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_MONTHS), "3"),
            String.format(getString(StringResourceIds.TERM_OF_VALIDITY_YEAR), "1")
        )

    }
}
