/*
 * Builds a popup for mentioning group members once the activity is started, then reacts to four
 * named events. The trigger event fills the list with group participants except yourself and shows
 * the popup, but only in non-community groups. Picking a contact from the list, from an avatar, or
 * choosing everyone inserts a mention into the input and closes the popup. The popup, list and
 * adapter live on activity fields that handleInit assigns and the event handlers use.
 */
package com.jalberio.im.component.message.view

import Peers.AppConstants
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.message.mention.MentionContactListAdapter
import com.jalberio.im.component.message.mention.MentionContactListFooterAdapter
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.ScreenHelper
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.observe
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import timber.log.Timber

class MessageMentionHelper(val activity: MessageActivity) {

    init {
        // launchWhenStarted defers this until STARTED; handleInit must run first because the
        // handlers use mentionPop and the adapter it creates.
        activity.lifecycleScope.launchWhenStarted {
            handleInit()
            handleEvent()
        }
    }

    private fun handleEvent() {
        activity.observe("event_mention_contact_trigger", Boolean::class.java) {
            // The boolean's value is ignored; any non-null payload acts, while one-to-one chats
            // and communities do nothing.
            it?.let {
                if (activity.isGroup()) {
                    if (activity.isCommunity().not()) {
                        // fetch group member list
                        activity.mentionContactListAdapter.setDatas(getMentionContactList())
                        activity.mentionContactListAdapter.notifyDataSetChanged()

                        // popup mention window
                        showMentionPop()
                    }
                }
            }
        }

        activity.observe("event_mention_contact_add_from_list", Contact::class.java) {
            it?.let {
                // displayName is preferred; if it is null or empty, name is used and must be
                // non-null, as must uid, or the !! throws.
                activity.input.mentionManager?.insert(it.uid!!, if (it.displayName.isNullOrEmpty())
                    it.name!! else it.displayName ?: "", false)

                // dismiss mention pop
                dismissMentionPop()
            }
        }

        activity.observe("event_mention_contact_add_from_avatar", Contact::class.java) {
            it?.let {
                // Unlike the list path, this passes true and also raises the keyboard with focus
                // on the input field.
                activity.input.mentionManager?.insert(it.uid!!, it.getContactName(), true)

                // popup keyboard
                KeyBoardHelper.show(activity.input.input)
                //request focus
                activity.input.input.requestFocus()

                // dismiss mention pop
                dismissMentionPop()
            }
        }

        activity.observe("event_mention_contact_add_everyone", Contact::class.java) {
            // The payload is not checked, so even a null event inserts this mention, using a fixed
            // id string instead of a contact uid.
            activity.input.mentionManager?.insert("\u2002", activity.getString(StringResourceIds.EVERYONE), false)

            // dismiss mention pop
            dismissMentionPop()
        }
    }

    fun handleInit() {
        //mention contact popWindow
        val aitContactPopView = View.inflate(activity, LayoutRes2.pop_mention_contact, null)
        // Being focusable in touch mode lets the view receive the back key; returning false lets
        // the event continue to other handlers.
        aitContactPopView.isFocusableInTouchMode = true
        aitContactPopView.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (activity.mentionPop.isShowing) {
                    activity.mentionPop.dismiss()
                }
            }

            return@setOnKeyListener false
        }

        // Three quarters of the screen, so 2000 px gives 1500.
        val height = (ScreenHelper.getScreenHeight() * 3) / 4
        activity.mentionPop =
            PopupWindow(aitContactPopView, ViewGroup.LayoutParams.MATCH_PARENT, height)

        activity.mentionPopClose = aitContactPopView.findViewById(ResourceIds.view_ait_contact_pop_close)
        activity.mentionContactList = aitContactPopView.findViewById(ResourceIds.list_ait_contacts)
        activity.mentionContactList.setLayoutManager(LinearLayoutManager(activity))
        OverScrollDecoratorHelper.setUpOverScroll(
            activity.mentionContactList.mRecy,
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )

        activity.mentionContactListAdapter = MentionContactListAdapter()
        // set adapter
        activity.mentionContactList.setAdapter(activity.mentionContactListAdapter)
        // set footer adapter
        val anyone = Contact(-1, "", "")
        val mentionContactListFooterAdapter =
            MentionContactListFooterAdapter(null, null, listOf(anyone))
        activity.mentionContactList.addFooterAdapter(mentionContactListFooterAdapter)

        // close pop
        activity.mentionPopClose.setOnClickListener {
            Timber.d("mention pop close clicked")
            if (activity.mentionPop.isShowing) {
                activity.mentionPop.dismiss()
            }
        }
    }

    /**
     * Does nothing when the popup is already hidden, so every add event can call it
     * unconditionally.
     */
    private fun dismissMentionPop() {
        activity.mentionPop.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun showMentionPop() {
        activity.mentionPop.run {
            // set mention pop params
            isFocusable = true
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            // Combined with isOutsideTouchable, a background drawable lets the PopupWindow dismiss
            // on outside touches on older platform versions.
            setBackgroundDrawable(BitmapDrawable())
            isOutsideTouchable = true
            animationStyle = StyleRes2.PopupTransitionAnimation

            // Prevents a second showAtLocation while the popup is already up, since a repeated
            // trigger only refreshes the list.
            if (isShowing.not()) {
                showAtLocation(activity.root, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun getMentionContactList(): MutableList<Contact> {
        val list = mutableListOf<Contact>()

        // A null participant list yields an empty result; your own id is skipped, and ids whose
        // contact lookup returns null are dropped.
        val ids = ConnectionRepository.participantOfGroup(activity.peerId)?.toMutableList()
        ids?.let {
            for (id in it) {
                if (id != AppConstants.SELF_ID) {
                    ConnectionRepository.fetchContactInfo(id)?.let { c ->
                        list.add(c)
                    }
                }
            }
        }

        return list
    }
}
