/*
 * Sets up and runs a feed profile screen on behalf of the activity it is given: it reads the
 * intent, binds the views into the activity's fields, wires the delete popup, LiveData feeds and
 * event-bus listeners, and reacts to lifecycle changes. initAll is the entry point and calls the
 * other setup steps in a fixed order. Incoming feed pages are de-duplicated against the adapter's
 * items, added at most five at a time, and an empty placeholder row at index 1 is added or removed
 * to match. Post deletion runs from popup to confirm dialog to repository revoke and then to the
 * adapter. On destroy, the community may be left and its contact and chat entries removed.
 */
package com.jalberio.im.component.feed.helper

import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.isSpaceDeleted
import com.jalberio.im.component.utils.extension.isUnreadMessage
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.saveToDownloads
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showFileMissingToast
import com.jalberio.im.component.utils.extension.showQrCode
import logging.Logger
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.chat.model.ChatListRepository
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.TimeZone

/**
 * Row 0 of the adapter is treated as a header, and index 1 holds either the first post or a
 * placeholder Message whose content is null. All methods here mutate the activity's fields and the
 * list helper's adapter directly.
 */
class FeedProfileInitHelper(private val activity: FeedProfileActivity) : LifecycleObserver {
    /**
     * Set true in ON_START and false in ON_STOP, so it tells whether the screen is between those
     * two events.
     */
    var started = false

    init {
        // Registering here makes the @OnLifecycleEvent methods below run for the activity's
        // lifecycle without further wiring.
        activity.lifecycle.addObserver(this)
    }

    /**
     * Must run before any step that touches the activity's view fields; initAll calls it right
     * after the intent is read.
     */
    fun bindViews() {
        activity.root = activity.findViewById(ResourceIds.root)
        activity.bottomNaviHolder = activity.findViewById(ResourceIds.android_35_naviholder)
        activity.default = activity.findViewById(ResourceIds.default_activity_profile_main)
        activity.back = activity.findViewById(ResourceIds.view_activity_title_back)
        activity.backIcon = activity.findViewById(ResourceIds.iv_activity_title_back_arrow)
        activity.titleText = activity.findViewById(ResourceIds.tv_activity_title_text)
        activity.titleFollow = activity.findViewById(ResourceIds.view_title_follow)
        activity.setting = activity.findViewById(ResourceIds.view_title_setting_container)
        activity.settingView = activity.findViewById(ResourceIds.view_title_setting_view)
        // The white setting icon is the default; showSpaceDeleted switches it to the black one.
        activity.settingView.setSettingStyle(DrawableIds.ic_setting_white_new)
        activity.wallpaper = activity.findViewById(ResourceIds.iv_activity_feed_head_bg)
        activity.titleContainer = activity.findViewById(ResourceIds.view_activity_title)
        activity.refreshLayout = activity.findViewById(ResourceIds.srl_activity_feed_smart_refresh_layout)
        activity.recyclerView = activity.findViewById(ResourceIds.rv_activity_feed_profile_list)
        activity.bottom = activity.findViewById(ResourceIds.view_activity_post_profile_new_post)
        activity.bottomAvatar = activity.findViewById(ResourceIds.civ_activity_post_profile_new_post_avatar)
        activity.bottomGroup = activity.findViewById(ResourceIds.group)
    }

    /**
     * The empty-state text and icon are set every time, but the rest only runs when the space is
     * deleted. In that case activity.refreshing is true, and the list, wallpaper and follow button
     * are hidden in favour of the default view.
     */
    fun showSpaceDeleted() {
        activity.default.text = activity.getString(StringResourceIds.FEED_SPACE_DELETED_NOTIFICATION)
        activity.default.iconRes = DrawableIds.ic_default_view_search
        activity.refreshing = isSpaceDeleted(activity.communityId)
        if (!activity.refreshing) return

        setVisibleIf(activity.default, true)
        setVisibleIf(activity.wallpaper, false)
        setVisibleIf(activity.refreshLayout, false)
        // Both branches paint the status bar with the main background colour; only the font
        // darkness differs, dark font for the light theme and light font for the dark theme.
        if (ThemeUtils.isDarkTheme()) {
            activity.bottomHelperScroll.immersionBar.apply {
                statusBarColorInt(ThemeUtils.getThemeColor(ColorIds.primary_main_bg_color))
                statusBarDarkFont(false)
                init()
            }
        } else {
            activity.bottomHelperScroll.immersionBar.apply {
                statusBarColorInt(ThemeUtils.getThemeColor(ColorIds.primary_main_bg_color))
                statusBarDarkFont(true)
                init()
            }
        }
        setVisibleIf(activity.titleText, false)
        activity.backIcon.background = ThemeUtils.getThemeDrawable(DrawableIds.ic_arrow_left_new)
        activity.titleContainer.background = ThemeUtils.getThemeDrawable(ColorIds.primary_main_bg_color)
        setVisibleIf(activity.setting, true)
        setVisibleIf(activity.titleFollow, false)
        activity.settingView.setSettingStyle(DrawableIds.ic_setting_black_new)
    }

    fun refreshStatus() {
        activity.stateHelper.bindState()
    }

    /**
     * communityId falls back to -1 and the name to an empty string when the extras are missing.
     */
    fun readIntentExtras() {
        activity.communityId = activity.intent.getIntExtra("intent_community_id", -1)
        activity.universeCommunityName = activity.intent.getStringExtra("intent_universe_community_name") ?: ""
    }

    /**
     * Builds the post settings popup once; its only action here is delete.
     */
    fun initPopupMenu() {
        val root = View.inflate(activity, LayoutRes2.pop_item_feed_post_setting, null)
        // Measuring with 0,0 uses unspecified specs, so the measured width and height are the
        // layout's natural content size, which then becomes the popup size.
        root.measure(0, 0)
        activity.secondaryPopupWindow = PopupWindow(root, root.measuredWidth, root.measuredHeight)
        // A background drawable plus focusable and outside-touchable lets a tap outside the popup
        // dismiss it.
        activity.secondaryPopupWindow?.setBackgroundDrawable(BitmapDrawable())
        activity.secondaryPopupWindow?.setFocusable(true)
        activity.secondaryPopupWindow?.setOutsideTouchable(true)
        root.findViewById<View>(ResourceIds.pop_delete).setOnClickListener { showDeletePostDialog(activity, this, it) }
    }

    /**
     * Three LiveData streams: the full list, newer posts to put at the top, and older pages for
     * load-more. Each is tied to the activity's lifecycle.
     */
    fun observeFeedLists() {
        activity.universeViewModel.feedList.observe(activity) { messages ->
            onFeedListChanged(activity, this, messages)
        }
        activity.universeViewModel.feedListLatest.observe(activity) { messages ->
            onFeedListLatest(activity, messages)
        }
        activity.universeViewModel.feedListMore.observe(activity) { messages ->
            onFeedListMore(activity, messages)
        }
    }

    fun handleWmUpdate() {
        activity.userId = UniverseCommunityRepository.instance.getCommunityMemberCount(activity.communityId)
        activity.lastUpdateTime = TimeZone.getDefault().rawOffset / 3600000L
        // Runs on the IO dispatcher in the activity's lifecycleScope, so the repository calls stay
        // off the main thread and the job is cancelled with the activity.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Skipped entirely when AppStatusManager reports the process as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val oldSizeLimit = UniverseCommunityRepository.instance
                    .getCommunityFeedLimit(activity.communityId)
                Logger.debug("feed migrate to cloud old size limit[" + (oldSizeLimit / FileCacheManager.getBinaryMega()) + "]")
                // Cap the feed storage limit at 24 GB
                if (oldSizeLimit > FileCacheManager.getBinaryBase() * FileCacheManager.getBinaryMega() * 24) {
                    val newLimit = (FileCacheManager.getBinaryBase() * FileCacheManager.getBinaryMega() * 24 / FileCacheManager.getBinaryMega())
                    UniverseCommunityRepository.instance.setCommunityFeedMaxHvsSize(activity.communityId, newLimit)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                Logger.warn(t.message ?: "")
            }
        }
    }

    /**
     * pair.first is the action name and pair.second the index into imageViewerMessages. Nothing
     * happens when that list is empty or the index is null.
     */
    fun observeImageViewerResult() {
        activity.imageViewerModel.liveData.observe(activity) { pair ->
            if (activity.imageViewerMessages.isEmpty()) return@observe
            if (pair == null || pair.second == null) {
                return@observe
            }
            val message = activity.imageViewerMessages[pair.second as Int]
            val file = File(message.hvsFilePath!!)
            // Every action needs the post's local file, so a missing file shows a toast and stops
            // before the action is chosen.
            if (!file.exists()) {
                showFileMissingToast()
                return@observe
            }
            when (pair.first) {
                "download_clicked" -> {
                    val sourceFilename = file.absolutePath
                    val data = message.content?.dataComplexRaw?.dataFeedPost
                        ?.image
                        ?.raw
                    // The saved name is the current time in milliseconds, with .gif when the
                    // post's raw image is marked as a GIF and .jpg otherwise, for example
                    // 1700000000000.jpg.
                    val isGif = data?.isGif == true
                    val targetFilename = if (isGif) {
                        "${System.currentTimeMillis()}.gif"
                    } else {
                        "${System.currentTimeMillis()}.jpg"
                    }
                    activity.saveToDownloads(sourceFilename, targetFilename)
                }
                "forward_clicked" -> {
                    // The shared cache is emptied before the launch call, so only this message is
                    // handed to the contact chooser; it is emptied again afterwards.
                    ConnectionRepository.apply {
                        cacheMessages.clear()
                        cacheMessages.add(message)
                        ChooseContactUserActivity.start(activity, cacheMessages)
                        cacheMessages.clear()
                    }
                }
                "attach_clicked" -> {
                    FileShareUtils.shareFile(activity, file)
                }
                "qr_clicked" -> {
                    showQrCode(activity, message)
                }
            }
        }
    }

    /**
     * readIntentExtras runs first because communityId is read by showSpaceDeleted, handleWmUpdate
     * and the event handlers. bindViews comes before every step that uses the views.
     */
    fun initAll() {
        readIntentExtras()
        bindViews()
        initPopupMenu()
        observeEvents()
        activity.flowHelper.handleFeedMsgFlow()
        observeFeedLists()
        observeImageViewerResult()
        activity.stateHelper.bindState()
        activity.titleHelper.init()
        activity.bottomHelperScroll.init()
        showSpaceDeleted()
        refreshStatus()
        handleWmUpdate()
    }

    /**
     * Adds the placeholder when only the header row remains, and removes it when index 1 holds a
     * real post after it. The adapter list is first replaced by a fresh ArrayList copy so it can
     * be mutated. It returns early on a null or empty list.
     */
    fun ensurePlaceholder() {
        val helper = activity.listHelper
        if (helper.adapter.items == null || !helper.adapter.items.isNotEmpty()) return
        helper.adapter.items = ArrayList(helper.adapter.items)
        // With just the header, the placeholder gets timeStamp Long.MAX_VALUE - 1 and the current
        // contact. It is inserted at position 1 and announced to the adapter.
        if (helper.adapter.items.size <= 1) {
            // Empty item shown below the header while there are no posts
            (helper.adapter.items as ArrayList<Any>).add(
                Message(
                    timeStamp = java.lang.Long.MAX_VALUE - 1,
                    communityContact = helper.activity.stateHelper.currentContact(),
                )
            )
            helper.adapter.notifyItemInserted(1)
            return
        }

        // A row at index 1 with null content is the placeholder; it is only dropped when more rows
        // exist, for example a size of 3 with a placeholder at 1 becomes 2.
        if ((helper.adapter.items[1] as Message).content != null) return
        (helper.adapter.items as ArrayList<Any?>).removeAt(1)
        helper.adapter.notifyItemRemoved(1)
    }

    private fun observeEvents() {
        // On a theme switch, the state is refreshed and rebound, the popup follow state is re-read
        // from the repository, the deleted-space styling is re-applied, and the whole list is
        // redrawn so every row picks up the new theme.
        observeEvent(activity, "event_theme_switched", Boolean::class.java) { isDarkMode ->
            if (isDarkMode != null) {
                activity.stateHelper.apply {
                    refreshState()
                    bindState()
                }
                activity.popHelper.updateFollowState(UniverseCommunityRepository.instance.isFollowing(activity.communityId))
                activity.stateHelper.refreshState()
                showSpaceDeleted()
                val adapter: RecyclerView.Adapter<*>? = activity.recyclerView.adapter
                adapter?.notifyDataSetChanged()
            }
        }

        // A post removed elsewhere is located by listHelper.indexOfMessage and the result passed
        // straight to removeItemAt.
        observeEvent(activity, "event_feed_post_removed_remote", Message::class.java) { message ->
            if (message != null) {
                val pos = activity.listHelper.indexOfMessage(message)
                activity.listHelper.removeItemAt(pos)
            }
        }

        observeEvent(activity, "osne_event_contact_profile_changed", Int::class.java) { integer ->
            if (integer != null) {
                activity.listHelper.adapter.notifyDataSetChanged()
                activity.stateHelper.refreshState()
                activity.stateHelper.bindState()
            }
        }

        // removeCurrentPost works on listHelper.selectedMessage, so that field is set first.
        observeEvent(activity, "event_feed_post_deleted", Message::class.java) { message ->
            if (message != null) {
                activity.listHelper.selectedMessage = message
                removeCurrentPost()
            }
        }

        observeEvent(activity, "event_feed_follow_state_changed", Boolean::class.java) { state ->
            if (state != null) {
                activity.listHelper.refreshHeaderItem()
                activity.popHelper.updateFollowState(state)
                activity.titleFollow.setFollowState(state)
            }
        }

        observeEvent(activity, "event_feed_follow_clicked", Boolean::class.java) {
            if (it != null) {
                activity.titleHelper.follow()
            }
        }

        observeEvent(activity, "event_feed_profile_bg_clicked", Boolean::class.java) {
            if (it != null) {
                activity.titleHelper.setProfileBackground()
            }
        }

        // Only updates for this community are handled. The row is matched on both msgCrc and
        // timeStamp, replaced in place, and rebound with payload 0 so the adapter can do a partial
        // update rather than a full rebind.
        observeEvent(activity, "event_feed_post_item_like_update", Message::class.java) { message ->
            if (message == null || message.chat != activity.communityId) return@observeEvent
            val target = activity.listHelper.adapter.items.firstOrNull { item ->
                val target = item as Message
                target.msgCrc == message.msgCrc && target.timeStamp == message.timeStamp
            }
            val position = activity.listHelper.adapter.items.indexOf(target)
            if (position < 0) return@observeEvent
            (activity.listHelper.adapter.items as ArrayList<Any?>)[position] = message
            activity.listHelper.adapter.notifyItemChanged(position, 0)
        }
    }

    /**
     * Revokes the selected post through the repository and only touches the list if that call
     * returns true. Removing the last post leaves fewer than 2 rows, so the placeholder is added
     * back.
     */
    private fun removeCurrentPost() {
        if (activity.secondaryPopupWindow!!.isShowing) {
            activity.secondaryPopupWindow!!.dismiss()
        }
        if (!UniverseCommunityRepository.instance.revokeMessage(activity.communityId, activity.listHelper.selectedMessage)) return
        val messages = activity.listHelper.selectedMessage ?: return
        val helper: FeedProfileListHelper = activity.listHelper
        val index = helper.adapter.items.indexOf(messages)
        if (index < 0) return

        (helper.adapter.items as ArrayList<Any>).remove(helper.selectedMessage!!)
        activity.listHelper.adapter.notifyItemRemoved(index)
        if (helper.adapter.items.size < 2) {
            ensurePlaceholder()
        }
        // Posted to the RecyclerView so the height check runs after the removal has been laid out.
        activity.recyclerView.post { deleteFeedProfile(activity) }
    }

    /**
     * While the list is still taller than the root view, the bottom scroll state is kept;
     * otherwise it is reset.
     */
    private fun deleteFeedProfile(activity: FeedProfileActivity) {
        if (activity.recyclerView.height > activity.root.height) {
            return
        }
        Logger.debug("feed profile delete recycler height[" + activity.recyclerView.height + "]")
        activity.bottomHelperScroll.resetState()
    }

    /**
     * First drops an existing placeholder at index 1. It then removes from a copy of the new
     * messages any that isSameMessage finds already in the adapter, and adds at most five of the
     * rest. Example: 8 arrive and 2 are duplicates, so 6 remain; more than 5 enables load-more and
     * the first 5 are added.
     */
    fun onFeedListChanged(activity: FeedProfileActivity, helper: FeedProfileInitHelper, messages: java.util.ArrayList<Message>) {
        if (activity.listHelper.adapter.items.size > 1 && (activity.listHelper.adapter.items[1] as Message).content == null) {
            (activity.listHelper.adapter.items as ArrayList<Any?>).removeAt(1)
            activity.listHelper.adapter.notifyItemRemoved(1)
        }
        val insertList = ArrayList(messages)
        try {
            val iterator = insertList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                for (i in activity.listHelper.adapter.items) {
                    val message = i as Message
                    if (message.isSameMessage(item)) {
                        iterator.remove()
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
        if (activity.listHelper.adapter.items.size > 1) {
            val item = activity.listHelper.adapter.items[1] as Message
            // Only the empty item is shown and nothing new arrived
            if (item.chat!! < 0 && item.sender!! < 0 && item.timeStamp!! <= 0 && item.msgCrc!! <= 0 && insertList.isEmpty()) {
                return
            }
        }
        // Item animations are turned off before the batch insert.
        activity.recyclerView.itemAnimator = null
        if (insertList.size > 5) {
            activity.refreshLayout.setEnableLoadMore(true)
            activity.listHelper.addMessages(ArrayList(insertList.subList(0, 5)))
        } else {
            activity.listHelper.addMessages(insertList)
        }
        // Re-checks the placeholder after adding, then starts the universe timer 200 ms later.
        helper.ensurePlaceholder()
        activity.recyclerView.postDelayed({
            helper.activity.universeHelper.startTimer()
        }, 200L)
    }

    /**
     * Newer posts are de-duplicated the same way and then inserted at the top. Index 1 is read
     * without a size check, so the adapter must already hold the header and at least one more row
     * when new items remain.
     */
    fun onFeedListLatest(activity: FeedProfileActivity, messages: kotlin.collections.List<Message>?) {
        if (messages != null) {
            Logger.debug("feed profile feedListLatest received")
            ArrayList(messages).also { insertList ->
                try {
                    val iterator = insertList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        for (i in activity.listHelper.adapter.items) {
                            if ((i as Message).isSameMessage(item)) {
                                iterator.remove()
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                }
                if (insertList.isNotEmpty()) {
                    if ((activity.listHelper.adapter.items[1] as Message).content == null) {
                        (activity.listHelper.adapter.items as ArrayList<Any?>).removeAt(1)
                        activity.listHelper.adapter.notifyItemRemoved(1)
                    }
                    activity.listHelper.addToStartRecyclerView(insertList, true)
                }
            }
        }
    }

    /**
     * Always ends the load-more spinner. A null or empty page turns off both load-more and auto
     * load-more. Otherwise more than five items adds the first five and keeps load-more on, while
     * five or fewer, for example 3, adds them all and turns it off.
     */
    fun onFeedListMore(activity: FeedProfileActivity, messages: kotlin.collections.List<Message>?) {
        activity.refreshLayout?.finishLoadMore()
        if (messages.isNullOrEmpty()) {
            activity.refreshLayout?.setEnableLoadMore(false)
            activity.refreshLayout?.setEnableAutoLoadMore(false)
        }
        if (messages != null) {
            if (messages.size > 5) {
                activity.refreshLayout?.setEnableLoadMore(true)
                activity.listHelper.addMessages(ArrayList(messages.subList(0, 5)))
            } else {
                activity.refreshLayout?.setEnableLoadMore(false)
                activity.listHelper.addMessages(ArrayList(messages))
            }
        }
    }

    /**
     * Declared as a var so the confirm behaviour can be swapped. The default closes the dialog and
     * then removes the selected post.
     */
    var onDeletePostConfirmed: (FeedProfileActivity, FeedProfileInitHelper, View?) -> Unit = { activity, initHelper, unused ->
        TextConfirmedDialog.dismiss(activity.supportFragmentManager)
        initHelper.removeCurrentPost()
    }

    /**
     * Closes the settings popup before showing the confirm dialog. Confirming goes through
     * onDeletePostConfirmed, so replacing that var changes what the delete button does.
     */
    var showDeletePostDialog: (FeedProfileActivity, FeedProfileInitHelper, View) -> Unit = { activity, initHelper, _ ->
        if (activity.secondaryPopupWindow!!.isShowing) {
            activity.secondaryPopupWindow!!.dismiss()
        }
        TextConfirmedDialog.showOnce(activity.supportFragmentManager,
            activity.getString(StringResourceIds.DELETE_POST_NOTICE),
            activity.getString(StringResourceIds.DELETE_BUTTON),
            ColorIds.dialog_bottom_delete_text_color, { initHelper.onDeletePostConfirmed(activity, initHelper, it) })
    }

    /**
     * Releases the universe helper and the single-image viewer cache. Then, unless the contact is
     * followed, RelationUtils.isJoined reports true for its group size, or the app is invalid, it
     * leaves the community and removes its contact and chat entries. Finally it posts the
     * community id on the unfollow event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        activity.universeHelper.release()
        ViewerCache.getCache("key_single").clear()
        ViewerCache.clearCache("key_single")
        val isFollow = UniverseCommunityRepository.instance
            .isFollowing(activity.stateHelper.currentContact()?.peerId)
        // A missing contact passes -1 as the group size.
        val isExitedUniverse = RelationUtils.isJoined(activity.stateHelper.currentContact()?.groupSize ?: -1)
        if (isFollow || isExitedUniverse || AppStatusManager.isAppInvalid()) return

        Peers.NativeClassHolder.instance.osnCommunityLeave(activity.communityId, false)
        ConnectionRepository.removeContact(activity.communityId)
        ChatListRepository.delete(activity.communityId)
        val i = activity.communityId
        LiveEventBus.get("event_feed_follow_state_changed_unfollow", Int::class.javaObjectType)
            .postDelay(i, 0)
    }

    /**
     * When the last adapter row is unread, the community is marked read up to the current time; an
     * empty or null list is skipped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        val helper = activity.listHelper
        if (helper.adapter.items == null || helper.adapter.items.isEmpty()) {
            return
        }
        if (isUnreadMessage(helper.adapter.items[helper.adapter.items.size - 1] as Message)) {
            MessageRepository.markAsRead(helper.activity.communityId, ExtensionRunner.now())
        }
    }

    /**
     * ON_RESUME follows ON_START, so the first onStart sees whatever isFirstLoad the activity set,
     * and every later start refreshes the list.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        activity.isFirstLoad = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        if (!activity.isFirstLoad) {
            Logger.debug("feed profile feedListLatest onStart")
            activity.listHelper.refreshFeedList()
        }
        started = true
    }

    /**
     * Cancels the list helper's sort timer and drops its pending messages, so nothing queued while
     * stopped is applied later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        started = false
        activity.listHelper.sortTimer?.cancel()
        activity.listHelper.pendingMessages.clear()
    }
}
