/*
 * Shows a bottom popup that lists the members of a group chat so the user can @-mention them, and
 * inserts the chosen mention into the chat's edit box. Once the activity reaches the started
 * state, the popup and its list are built a single time, and then four event subscriptions are
 * registered. A trigger event reloads the member list and opens the popup. Three add events (from
 * the list, from an avatar, or everyone) each insert a mention and close the popup. Every handler
 * acts only when the top chat activity has this screen's peerId, so other chat screens that are
 * open ignore the event.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableLayout
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.mention.MentionContactListAdapter
import com.jalberio.im.component.message.mention.MentionContactListFooterAdapter
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setBottomOutlineRound
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import Peers.AppConstants
import app.res2.LayoutRes2
import app.res2.StyleRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class ChatGroupMentionHelper(val activity: ChatActivity) {

    lateinit var mentionContactList: IndexableLayout
    lateinit var mentionPop: PopupWindow
    lateinit var mentionPopClose: View
    lateinit var mentionContactListAdapter: MentionContactListAdapter


    /**
     * handleMentionPop must run before handleEvent because the handlers use the lateinit popup and
     * adapter that it assigns.
     */
    init {
        activity.lifecycleScope.launchWhenStarted {
            handleMentionPop()
            handleEvent()
        }
    }

    /**
     * Checking isShowing makes this a no-op when the popup is hidden, and both branches give Unit.
     */
    private fun dismissMentionPop() = if (mentionPop.isShowing) mentionPop.dismiss() else Unit


    /**
     * A new list is built on every call. If there is no participant list, the result is empty, and
     * participants without contact info are skipped.
     */
    private fun getMentionContacts() = mutableListOf<Contact>().apply {
        ConnectionRepository.participantOfGroup(activity.peerId)?.toMutableList()?.forEach {
            // the current user is not offered as a mention target
            if (it != AppConstants.currentUid) {
                ConnectionRepository.fetchContactInfo(it)?.run {
                    add(this)
                }
            }
        }
    }

    private fun handleEvent() = activity.apply {

        // The adapter is refilled each time the popup opens, so members who joined or left since
        // the last open are shown correctly. The handler runs only for group conversations.
        observeEvent("event_mention_contact_trigger", Boolean::class.java) { isTriggered ->
            val topActivity = AppStatusManager.getTopChatActivity()
            if (topActivity != null && topActivity.peerId == peerId && isTriggered != null && isGroupConversation) {
                mentionContactListAdapter.setDatas(getMentionContacts())
                mentionContactListAdapter.notifyDataSetChanged()
                showMentionPop()
            }
        }

        observeEvent("event_mention_contact_add_from_list", Contact::class.java) { contact ->
            val topActivity = AppStatusManager.getTopChatActivity()
            if (topActivity != null && topActivity.peerId == peerId && contact != null) {
                // The label is the displayName when it is non-empty, otherwise the name. Both uid
                // and name are asserted non-null here.
                binding.editBox.mentionManager?.insert(
                    id = contact.uid!!,
                    text = if (!contact.displayName.isNullOrEmpty()) contact.displayName ?: "" else contact.name!!,
                    isFromMentionBtn = false
                )
                dismissMentionPop()
            }
        }

        observeEvent("event_mention_contact_add_from_avatar", Contact::class.java) { contact ->
            val topActivity = AppStatusManager.getTopChatActivity()
            if (topActivity != null && topActivity.peerId == peerId && contact != null) {
                // Contacts with a null or empty uid are ignored. Because this path starts from an
                // avatar, the keyboard is shown and the input is focused so the user can keep
                // typing.
                if (!contact.uid.isNullOrEmpty()) {
                    binding.editBox.mentionManager?.insert(id = contact.uid!!, text = RelationUtils.getContactDisplayName(contact), isFromMentionBtn = true)
                    KeyboardUtils.showKeyboard(binding.editBox.input)
                    binding.editBox.input.requestFocus()
                    dismissMentionPop()
                }
            }
        }

        // The event payload is not used. A fixed id is inserted with the localized everyone label.
        observeEvent("event_mention_contact_add_everyone", Contact::class.java) {
            val topActivity = AppStatusManager.getTopChatActivity()
            if (topActivity != null && topActivity.peerId == peerId) {
                binding.editBox.mentionManager?.insert(
                    id = "\u2002",
                    text = getString(StringResourceIds.EVERYONE),
                    isFromMentionBtn = false
                )
                dismissMentionPop()
            }
        }
    }

    private fun handleMentionPop() {
        // The view must be focusable in touch mode to receive key events. The back listener closes
        // the popup but returns false, so the key event still reaches other handlers.
        val mentionContactPopView = View.inflate(activity, LayoutRes2.pop_mention_contact, null).apply {
            isFocusableInTouchMode = true
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK && mentionPop.isShowing) mentionPop.dismiss()
                false
            }
        }
        // The popup height is three quarters of the screen height, so a 2400 px screen gives 1800
        // px.
        val mentionPopHeight = DimensionUtils.getScreenHeight().times(3).div(4)
        mentionPop = PopupWindow(mentionContactPopView, ViewGroup.LayoutParams.MATCH_PARENT, mentionPopHeight)
        mentionPopClose = mentionContactPopView.findViewById(ResourceIds.view_ait_contact_pop_close)
        mentionContactPopView.findViewById<View>(ResourceIds.view_mention_pop_root).setBottomOutlineRound(dpToPx(10))
        mentionContactList = mentionContactPopView.findViewById(ResourceIds.list_ait_contacts)
        mentionContactList.layoutManager = LinearLayoutManager(activity)
        OverScrollDecoratorHelper.setUpOverScroll(mentionContactList.mRecy, 0)
        mentionContactListAdapter = MentionContactListAdapter()
        mentionContactList.setAdapter(mentionContactListAdapter)
        // The footer adapter gets a single placeholder contact with id -1 and empty strings.
        mentionContactList.addFooterAdapter(MentionContactListFooterAdapter(null, null, listOf(Contact(-1, "", ""))))
        mentionPopClose.setOnClickListener {
            Logger.d("mention pop close clicked")
            if (mentionPop.isShowing) {
                mentionPop.dismiss()
            }
        }
    }


    private fun showMentionPop(): PopupWindow {
        // The window settings are applied again on every show. A focusable, outside-touchable
        // window with a background closes on outside taps. INPUT_METHOD_NOT_NEEDED lets the popup
        // overlap the keyboard area.
        mentionPop.isFocusable = true
        mentionPop.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        mentionPop.setBackgroundDrawable(BitmapDrawable())
        mentionPop.isOutsideTouchable = true
        mentionPop.animationStyle = StyleRes2.PopupTransitionAnimation
        // When the popup is already visible, it is left as it is instead of being shown again.
        if (!mentionPop.isShowing) mentionPop.showAtLocation(activity.binding.root, Gravity.BOTTOM, 0, 0)
        return mentionPop
    }
}
