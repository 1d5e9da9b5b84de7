/*
 * Builds and drives the overflow popup on the community profile screen. showPopup picks a layout
 * from the owner and refreshing flags, inflates and sizes it, stores the PopupWindow on the
 * activity and wires each menu item to a handler. Every handler reads that stored popup with a
 * non-null assertion, so showPopup must run before any handler fires. Follow changes go through
 * the activity's view model, with a confirm dialog only for unfollowing. Deleting a space runs a
 * native sequence (clear history, leave, remove contact) on the IO dispatcher and leaves the
 * screen on success, while sharing fetches an invite key off the main thread and then opens a
 * share sheet.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.connections.model.ConnectionRepository
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.commonui.dialog.BlockDialog
import com.jalberio.im.component.commonui.dialog.ReportDialog
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.feed.activity.FeedEditProfileActivity
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.feed.dialog.UniverseFeedShareLinkBottomDialog
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.dismissTextConfirmedDialog
import com.jalberio.im.component.utils.extension.getCommunityInviteKey
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.handleCommunityBlocked
import com.jalberio.im.component.utils.extension.setDrawableRes
import com.jalberio.im.component.utils.extension.showDialogSafely
import com.jalberio.im.component.utils.extension.showErrorToast
import com.jalberio.im.component.utils.extension.showFailedToast
import Peers.ContactIds
import Peers.NativeClassHolder
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the follow-toggle views of the last inflated popup so updateFollowState can refresh them
 * after the popup has been built.
 */
class FeedProfilePopHelper(private val activity: FeedProfileActivity) {

    /**
     * These stay null until showPopup runs, so an earlier updateFollowState call changes nothing
     * because of the safe calls. Each showPopup replaces them with the new popup's views.
     */
    private var toggleFollowIcon: ImageView? = null
    private var toggleFollowText: TextView? = null
    private var toggleFollowButton: View? = null

    /**
     * The row shows the action a tap will perform: when isFollowing is true it shows the unfollow
     * icon and text, and when it is false it shows follow.
     */
    fun updateFollowState(isFollowing: Boolean) {
        if (isFollowing) {
            // 当前已关注，显示取消关注的图标和文字
            toggleFollowIcon?.setDrawableRes(DrawableIds.ic_feed_pop_unfollow)
            toggleFollowText?.text = getStringOrEmpty(StringResourceIds.UNFOLLOW)
        } else {
            // 当前未关注，显示关注的图标和文字
            toggleFollowIcon?.setDrawableRes(DrawableIds.ic_feed_pop_follow)
            toggleFollowText?.text = getStringOrEmpty(StringResourceIds.FOLLOW)
        }
    }

    fun showPopup(isOwner: Boolean, isFollowing: Boolean) {
        // The title is refreshed from the contact's display name for communityId every time the
        // popup is built.
        activity.titleText.text = RelationUtils.getContactDisplayName(ConnectionRepository.fetchContactInfo(activity.communityId))

        // The order of the branches matters. A refreshing non-owner gets the dismissed layout,
        // while an owner gets the owner layout even while refreshing. For example, isOwner=false
        // with refreshing=true gives pop_title_feed_profile_dismissed, and with refreshing=false
        // it gives the member layout.
        val layoutId: Int = when {
            activity.refreshing && !isOwner -> LayoutRes2.pop_title_feed_profile_dismissed
            isOwner -> LayoutRes2.pop_title_feed_profile_owner
            !isOwner -> LayoutRes2.pop_title_feed_profile_member
            else -> LayoutRes2.pop_title_feed_profile_dismissed
        }

        val view = View.inflate(activity, layoutId, null)
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the view reports its
        // natural content size and the popup uses that width and height.
        view.measure(0, 0)
        val popupWindow = PopupWindow(view, view.measuredWidth, view.measuredHeight)
        activity.popupWindow = popupWindow
        // A background together with the focusable and outside-touchable flags lets a tap outside
        // the popup, or the back key, close it.
        activity.popupWindow?.setBackgroundDrawable(BitmapDrawable())
        activity.popupWindow?.isFocusable = true
        activity.popupWindow?.isOutsideTouchable = true

        // Each layout holds only some of these items, so ids missing from the chosen layout return
        // null and get no listener.
        view.findViewById<View>(ResourceIds.pop_edit)?.setOnClickListener {
            onEditClick(activity, it)
        }
        view.findViewById<View>(ResourceIds.pop_share)?.setOnClickListener {
            onShareClick(activity, this, it)
        }
        view.findViewById<View>(ResourceIds.pop_delete)?.setOnClickListener {
            onDeleteClick(activity, this, it)
        }
        view.findViewById<View>(ResourceIds.pop_toggle_follow)?.setOnClickListener {
            onDismissClick(activity, it)
        }
        view.findViewById<View>(ResourceIds.pop_report)?.setOnClickListener {
            onReportClick(activity, this, it)
        }
        view.findViewById<View>(ResourceIds.pop_block)?.setOnClickListener {
            onBlockClick(activity, this, it)
        }

        // This second setOnClickListener on pop_toggle_follow replaces the one set above, so a tap
        // on that item reaches onToggleFollowClick.
        toggleFollowButton = view.findViewById(ResourceIds.pop_toggle_follow)
        toggleFollowButton?.setOnClickListener {
            onToggleFollowClick(activity, it)
        }

        toggleFollowIcon = view.findViewById(ResourceIds.pop_toggle_follow_icon)
        toggleFollowText = view.findViewById(ResourceIds.pop_toggle_follow_text)
        // The icon and text are synced with the caller's follow state right after inflation,
        // because the layout's defaults are not relied on.
        updateFollowState(isFollowing)
    }

    /**
     * The edit screen starts first and the popup is dismissed afterwards. The !! throws if
     * activity.popupWindow has been cleared.
     */
    private fun onEditClick(activity: FeedProfileActivity, it: View) {
        FeedEditProfileActivity.start(activity, activity.communityId)
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
    }

    private fun onShareClick(activity: FeedProfileActivity, helper: FeedProfilePopHelper, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
        helper.performPopShareFeedClick()
    }

    private fun onDeleteClick(activity: FeedProfileActivity, helper: FeedProfilePopHelper, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
        helper.showDeleteSpaceConfirm()
    }

    private fun onDismissClick(activity: FeedProfileActivity, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
    }

    private fun onReportClick(activity: FeedProfileActivity, helper: FeedProfilePopHelper, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
        // Confirming the report dialog runs reportCommunity, which calls the same
        // handleCommunityBlocked path that blocking uses.
        ReportDialog.showOnce(helper.activity.supportFragmentManager) {
            reportCommunity(helper, activity)
        }
    }

    private fun reportCommunity(helper: FeedProfilePopHelper, activity: FeedProfileActivity) {
        handleCommunityBlocked(helper.activity,
            activity.communityId
        )
    }

    private fun onBlockClick(activity: FeedProfileActivity, helper: FeedProfilePopHelper, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
        // The block dialog shows the double-confirm text, and only its confirm callback calls
        // blockCommunity.
        val dialog = BlockDialog(activity.getString(StringResourceIds.BLOCK_USER_DOUBLE_CONFIRM)
        ) {
            blockCommunity(helper, activity)
        }
        showDialogSafely(dialog, helper.activity.supportFragmentManager)
    }

    private fun blockCommunity(helper: FeedProfilePopHelper, activity: FeedProfileActivity) {
        handleCommunityBlocked(helper.activity,
            activity.communityId
        )
    }

    private fun onToggleFollowClick(activity: FeedProfileActivity, it: View) {
        if (activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
        // The follow state is read from the repository at tap time, not from the isFollowing flag
        // given to showPopup. Unfollowing needs confirmation, while following toggles at once.
        if (UniverseCommunityRepository.isFollowing(activity.communityId)) {
            TextConfirmedDialog.showOnce(
                activity.supportFragmentManager,
                activity.getString(StringResourceIds.UNFOLLOW_NOTICE),
                activity.getString(StringResourceIds.UNFOLLOW),
                ColorIds.dialog_bottom_delete_text_color,
                { confirmToggleFollow(activity, it) }
            )
        } else {
            activity.universeViewModel.toggleFollowState(activity.communityId)
        }
    }

    private fun confirmToggleFollow(activity: FeedProfileActivity, it: View) {
        // The confirm dialog is closed before the toggle request, so it is not left open while the
        // view model works.
        dismissTextConfirmedDialog(activity)
        activity.universeViewModel.toggleFollowState(activity.communityId)
    }


    /**
     * 执行删除空间的后台操作
     */
    fun performDeleteSpace() {
        // The whole sequence runs on the IO dispatcher in the activity's lifecycle scope. A
        // killed-process check aborts before any native call.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                activity.showLoading()

                // 1. 调用 osn_chat_clear_history 清除历史记录
                val clearHistoryResult = NativeClassHolder.instance.osnChatClearHistory(
                    activity.communityId,
                    ExtensionRunner.getClearHistoryTime(),
                    0L
                )

                // 2. 调用 osn_community_leave 离开空间
                val relation = activity.stateHelper.getContact()?.relationship
                // A missing contact or relationship falls back to -1 before isGroupOwner. That
                // result tells osnCommunityLeave which kind of leave to perform.
                val relationGroup = RelationUtils.isGroupOwner(relation ?: -1)
                val leaveResult = NativeClassHolder.instance.osnCommunityLeave(activity.communityId, relationGroup)

                // A failed leave switches to Main to hide the loader and show the toast, then
                // returns from the whole launch so contact removal never runs.
                if (!leaveResult) {
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            activity.hideLoading()
                            showFailedToast(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.logError(e.message ?: "")
                        }
                    }
                    return@launch
                }

                // 3. 调用 osn_contact_remove 移除联系人
                val removeResult = NativeClassHolder.instance.osnContactRemove(
                    activity.communityId,
                    ContactIds.COMMUNITY
                )

                if (!removeResult) {
                    withContext(Dispatchers.Main) {
                        activity.hideLoading()
                        showFailedToast(true)
                    }
                    return@launch
                }

                // 发送空间头像变更事件
                LiveEventBus.get("event_space_avatar_changed", Int::class.javaObjectType)
                    .postDelay(activity.communityId, 0L)

                // The coroutine pauses 500 ms after posting the event. Only then does Main hide
                // the loader and call onBackPressed to leave the profile page.
                delay(500)


                // 4. 成功后退出当前页面
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        activity.hideLoading()
                        activity.onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.logError(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logError(e.message ?: "")
                withContext(Dispatchers.Main) {
                    activity.hideLoading()
                    showFailedToast(true)
                }
            }
        }
    }

    /**
     * 显示删除空间确认对话框
     */
    fun showDeleteSpaceConfirm() {
        // Delete needs this confirmation. Only the confirm callback dismisses the dialog and
        // starts performDeleteSpace.
        TextConfirmedDialog.showOnce(
            activity.supportFragmentManager,
            activity.getString(StringResourceIds.DELETE_SPACE_NOTICE),
            activity.getString(StringResourceIds.DELETE_BUTTON),
            ColorIds.dialog_bottom_delete_text_color,
            { onConfirmDeleteSpace(activity, this, it) }
        )
    }

    private fun onConfirmDeleteSpace(activity: FeedProfileActivity, feedProfilePopHelper: FeedProfilePopHelper, it: View) {
        dismissTextConfirmedDialog(activity)
        feedProfilePopHelper.performDeleteSpace()
    }

    /**
     * Pop share feed click
     */
    fun performPopShareFeedClick() {
        // The coroutine runs on Main so the loader and share sheet touch UI directly, and only the
        // invite-key lookup moves to IO.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                activity.showLoading()
                // An empty string means failure: either the process was killed or
                // getCommunityInviteKey threw. The loader is hidden in both cases before the check
                // below.
                val deepLink = withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext ""
                    }
                    try {
                        getCommunityInviteKey(activity.communityId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.logError(e.message ?: "")
                        ""
                    }
                }
                activity.hideLoading()

                // An empty link shows an error toast and skips the share sheet. A non-empty one is
                // passed with communityId to UniverseFeedShareLinkBottomDialog.
                if (deepLink.isEmpty()) {
                    showErrorToast()
                    return@launch
                }

                UniverseFeedShareLinkBottomDialog.show(activity.supportFragmentManager, deepLink, activity.communityId)
            } catch (e: Exception) {
                // Failures on Main, such as showing the dialog, are only logged. No toast is shown
                // and the loader stays as it was.
                e.printStackTrace()
                Logger.logError(e.message ?: "")
            }
        }
    }
}
