/*
 * Shows a popup of a space conversation's recent speakers so the user can pick someone to mention
 * in the message input. Once the activity reaches STARTED, it builds the popup views one time and
 * then registers event observers. The trigger observer loads contacts on the IO dispatcher, fills
 * the adapter and shows the popup. The add observers insert the chosen mention through the edit
 * box's mention manager and close the popup. Each observer first checks that the chat activity
 * AppStatusManager reports as top has this activity's peerId, so other open chats ignore the
 * event.
 */
package com.jalberio.im.component.message.chat

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import logging.Logger
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableLayout
import com.jalberio.im.component.message.mention.MentionContactListAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import com.jalberio.im.component.utils.extension.setVisibleIf
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatSpaceMentionHelper(val activity: ChatActivity) {

    /**
     * These lateinit views are assigned only in handleMentionPop, so reading them before the
     * started-state coroutine runs throws UninitializedPropertyAccessException.
     */
    lateinit var mentionPop: PopupWindow
    lateinit var mentionPopClose: View

    lateinit var mentionContactList: IndexableLayout
    lateinit var mentionContactListAdapter: MentionContactListAdapter

    /**
     * Holds the empty-state view that is shown in place of the list when no contacts come back; it
     * is nullable because findViewById may return null.
     */
    var defaultContainer: View? = null
    var default: CommonDefaultView? = null

    init {
        // The popup views must be built before the observers are registered, because every event
        // handler touches mentionPop and the list.
        activity.lifecycleScope.launchWhenStarted {
            handleMentionPop()
            handleEvent()
        }
    }

    private fun dismissMentionPop() {
        if (mentionPop.isShowing) {
            mentionPop.dismiss()
        }
    }

    /**
     * The block returns null when the process is killed or the repository throws, and the trailing
     * elvis turns that into an empty list. Callers therefore always get a list; for example, a
     * repository failure is logged and the empty state is shown.
     */
    suspend fun getMentionContactList() = withContext(Dispatchers.IO) {
        if (AppStatusManager.isProcessKilled()) {
            return@withContext null
        }
        try {
            val latestSpeakers = UniverseCommunityRepository.getLatestSpeakers(activity.peerId)
            Logger.info(
                """
            community [${activity.peerId}], mention contacts:$latestSpeakers
        """.trimIndent()
            )
            latestSpeakers
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e.message ?: "")
            null
        }
    } ?: emptyList()


    /**
     * Registers four observers keyed by event-name strings, all bound to this activity.
     */
    private fun handleEvent() {
        observeEvent(activity, "event_mention_contact_trigger", Boolean::class.java) {
            val topChatActivity = AppStatusManager.getTopChatActivity()
            // Besides the peer match, this opens the popup only for a non-community space
            // conversation and a non-null payload; the Boolean's value itself is never read.
            if (topChatActivity != null && topChatActivity.peerId == activity.peerId && !isCommunityPeer(activity.peerId) && it != null && activity.isSpaceConversation) {
                // This runs on Main because the result updates views; the switch to IO happens
                // inside getMentionContactList.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        getMentionContactList().let {
                            // Exactly one of the list and the empty state is visible: zero
                            // speakers shows the empty view with the NO_USERS text, while one or
                            // more shows the list.
                            setVisibleIf(mentionContactList, it.isNotEmpty())
                            setVisibleIf(defaultContainer, it.isEmpty())
                            mentionContactListAdapter.setDatas(it)
                            mentionContactListAdapter.notifyDataSetChanged()
                        }
                        showMentionPop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            }
        }

        observeEvent(activity, "event_mention_contact_add_from_list", Contact::class.java) {
            val topChatActivity = AppStatusManager.getTopChatActivity()
            if (topChatActivity != null && topChatActivity.peerId == activity.peerId && it != null) {
                activity.binding.editBox.mentionManager?.apply {
                    // The label is displayName unless it is null or empty, otherwise name. For
                    // example, displayName "" and name "Ann" gives "Ann".
                    insert(
                        it.uid.orEmpty(),
                        if (it.displayName.isNullOrEmpty()) {
                            it.name.orEmpty()
                        } else {
                            it.displayName ?: ""
                        },
                        false
                    )
                }
                dismissMentionPop()
            }
        }


        observeEvent(activity, "event_mention_contact_add_from_avatar", Contact::class.java) {
            val topChatActivity = AppStatusManager.getTopChatActivity()
            if (topChatActivity != null && topChatActivity.peerId == activity.peerId && it != null) {
                // Contacts with a null or empty uid are ignored here, so nothing is inserted and
                // the popup stays as it is.
                if (!it.uid.isNullOrEmpty()) {
                    activity.binding.editBox.mentionManager?.apply {
                        insert(
                            it.uid.orEmpty(),
                            it.getContactDisplayName(),
                            true
                        )
                    }
                    // The keyboard is shown and the input focused so typing can continue right
                    // after an avatar pick.
                    KeyboardUtils.showKeyboard(activity.binding.editBox.input)
                    activity.binding.editBox.input.requestFocus()
                    dismissMentionPop()
                }
            }
        }

        // This handler never reads the Contact payload, so a null payload still works; it inserts
        // a single en-space character as the id with the localized EVERYONE label.
        observeEvent(activity, "event_mention_contact_add_everyone", Contact::class.java) {
            val topChatActivity = AppStatusManager.getTopChatActivity()
            if (topChatActivity != null && topChatActivity.peerId == activity.peerId) {
                activity.binding.editBox.mentionManager?.apply {
                    insert(
                        "\u2002",
                        activity.getString(StringResourceIds.EVERYONE),
                        false
                    )
                }
                dismissMentionPop()
            }
        }
    }

    /**
     * 处理@成员的Pop
     */
    private fun handleMentionPop() {
        // The view is inflated with no parent because the PopupWindow becomes its container.
        @SuppressLint("InflateParams") val view = View.inflate(activity, LayoutRes2.pop_mention_contact, null)
        // The root must be focusable in touch mode to receive key events. The listener returns
        // false, so the back key still reaches other handlers after the popup is dismissed.
        view.isFocusableInTouchMode = true
        view.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && mentionPop.isShowing) {
                mentionPop.dismiss()
            }
            false
        }
        // The width fills the parent and the height is three quarters of the screen; for example,
        // a 2400 px screen gives 1800 px.
        mentionPop = PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, DimensionUtils.getScreenHeight() * 3 / 4)
        defaultContainer = view.findViewById(ResourceIds.default_container)
        default = view.findViewById(ResourceIds.recent_default)
        default?.apply {
            iconRes = DrawableIds.ic_default_view_contacts
            text = activity.getString(StringResourceIds.NO_USERS)
        }
        mentionPopClose = view.findViewById(ResourceIds.view_ait_contact_pop_close)

        view.findViewById<View>(ResourceIds.view_mention_pop_root).apply {
            // Rounds the root's bottom corners with a 10 dp radius.
            setBottomOutlineRound(this, dpToPx(10))
        }

        mentionContactList = view.findViewById(ResourceIds.list_ait_contacts)
        mentionContactList.setLayoutManager(LinearLayoutManager(activity))

        OverScrollDecoratorHelper.setUpOverScroll(mentionContactList.mRecy, 0)
        mentionContactListAdapter = MentionContactListAdapter()
        mentionContactList.setAdapter(mentionContactListAdapter)

        // bringToFront raises the close button above its siblings so it draws on top and receives
        // touches.
        mentionPopClose.bringToFront()
        mentionPopClose.setOnClickListener {
            Logger.debug("mention pop close clicked")
            if (mentionPop.isShowing) {
                mentionPop.dismiss()
            }
        }
    }

    /**
     * Reapplies the popup settings on every call. A non-null background together with outside
     * touchability lets a tap outside dismiss the popup, and INPUT_METHOD_NOT_NEEDED keeps the
     * keyboard from resizing it. showAtLocation runs only while the popup is hidden, so a repeated
     * trigger refreshes the list without showing it twice.
     */
    fun showMentionPop(): PopupWindow {
        mentionPop.isFocusable = true
        mentionPop.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        mentionPop.setBackgroundDrawable(BitmapDrawable())
        mentionPop.isOutsideTouchable = true
        mentionPop.animationStyle = StyleRes2.PopupTransitionAnimation
        if (!mentionPop.isShowing) {
            mentionPop.showAtLocation(activity.binding.root, Gravity.BOTTOM, 0, 0)
        }
        return mentionPop
    }

}
