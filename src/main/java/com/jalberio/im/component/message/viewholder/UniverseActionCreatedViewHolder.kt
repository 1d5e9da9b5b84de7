/*
 * Shows the "space created" system message as two lines. The first line depends on whether the
 * chat is public. The second line ends in a tappable invite entrance. A tap goes through
 * performInviteClick: if the space is disbanded, a toast is shown; a non-admin gets the contact
 * chooser; an admin gets a dialog that offers link or QR sharing. Link sharing runs in a coroutine
 * that fetches an invite key on the IO dispatcher behind a loading dialog, then opens the share
 * sheet. Every path casts itemView.context to ChatActivity and expects message.chat to be
 * non-null.
 */
package com.jalberio.im.component.message.viewholder

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.universe.dialog.SpaceMsgInviteDialog
import com.jalberio.im.component.universe.dialog.SpaceShareLinkBottomDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.isCommunityAdmin
import com.jalberio.im.component.utils.extension.getCommunityInviteKey
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isPublic
import com.jalberio.im.component.utils.extension.performSpaceQrShare
import com.jalberio.im.component.utils.extension.showToast
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UniverseActionCreatedViewHolder(itemView: View) : AbsViewHolder<Message>(itemView) {

    private var invite: TextView =
        itemView.findViewById(ResourceIds.tv_msg_list_item_universe_created_invite)
    private var linkableTips: TextView = itemView.findViewById(ResourceIds.tv_dialog_univ_disco_2)

    /**
     * The disbanded check comes before the admin check, so non-admins also get the toast once the
     * space is gone.
     */
    private fun performInviteClick(data: Message) {
        val activity = itemView.context as ChatActivity
        val fragmentManager = activity.supportFragmentManager
        val canInvite = data.chat!!.isCommunityAdmin()

        if(activity.isSpaceDismissed) {
           showToast(StringResourceIds.SPACE_DISBANDED)
            return
        }

        if (!canInvite) {
            // Non-admins go straight to the contact chooser, with an empty string and a
            // single-element int array.
            ChooseContactUserActivity.start(itemView.context, data.chat!!, "", intArrayOf(0))
            return
        }

        // Only admins reach this dialog, where they choose between sharing a link and sharing a QR
        // code.
        SpaceMsgInviteDialog.show(fragmentManager, object : SpaceMsgInviteDialog.InviteListener {
            override fun onLinkShareClick() {
                performLinkShareClick( data, fragmentManager)
            }

            override fun onQrShareClick() {
                performSpaceQrShare(activity, data.chat!!)
            }

        })
    }

    /**
     * The invite line is built as the participants text, a space, then the entrance text. Only the
     * entrance part is made clickable and green. For example, if the first text has 10 characters,
     * the entrance starts at index 11 and the spans run from 11 to the end.
     */
    private fun setInviteSpan(data: Message) {
        val tips =
            getStringOrEmpty(StringResourceIds.UNLIMINITED_PARTICIPANTS) + " " + getStringOrEmpty(
                StringResourceIds.INVITE_FRIENDS_ENTRANCE
            )
        val s = SpannableString(tips)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                performInviteClick( data)
            }
        }
        // indexOf finds the first occurrence. If the entrance text also appears inside the first
        // text, the span starts at that earlier point.
        s.setSpan(
            clickableSpan,
            tips.indexOf(getStringOrEmpty(StringResourceIds.INVITE_FRIENDS_ENTRANCE), 0, false),
            tips.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        s.setSpan(
            ForegroundColorSpan(getColorRes(ColorIds.green_2bcea0)),
            tips.indexOf(getStringOrEmpty(StringResourceIds.INVITE_FRIENDS_ENTRANCE), 0, false),
            tips.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        invite.movementMethod = LinkMovementMethod.getInstance()
        invite.text = s
    }

    private fun setTips(data: Message) {
        // The public flag picks one of the two tip strings.
        val isPublic = data.chat!!.isPublic()
        linkableTips.text = getStringOrEmpty(
            if (isPublic) StringResourceIds.PUBLICLY_FOUND_AND_JOINED
            else StringResourceIds.ONLY_JOIN_BY_INVITATION
        )
    }

    /**
     * Both lines are rebuilt on every bind, so the click span always refers to the message that is
     * bound now.
     */
    override fun onBind(data: Message) {
        setTips(data)
        setInviteSpan(data)
    }

    override fun onBindRecyclerView(recyclerView: RecyclerView) {
    }

    override fun onViewRecycled(holder: AbsViewHolder<*>) {
    }

    override fun onViewAttachedToWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {
    }

    override fun onViewDetachedFromWindow(recyclerView: RecyclerView, holder: AbsViewHolder<*>) {
    }

    /**
     * Returns the launched Job. It runs in the activity's lifecycleScope, so it is cancelled when
     * the activity is destroyed.
     */
    fun performLinkShareClick( data: Message, fm: FragmentManager) =
        (itemView.context as ChatActivity).lifecycleScope.launch(Dispatchers.Main) {
            // If the process was killed, the method exits before the loading dialog appears.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val activity = itemView.context as ChatActivity
                activity.loadingDialog?.show()
                var key = ""
                // The key is fetched off the main thread. It is written inside this block and read
                // only after withContext returns.
                withContext(Dispatchers.IO) {
                    // If the process is killed here or the fetch throws, key stays "" and the
                    // share dialog is not shown.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        key = getCommunityInviteKey(data.chat!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                // The loading dialog is closed before the key check, so it closes whether the
                // fetch succeeded or not.
                activity.loadingDialog?.dismissWithCheck()
                // An empty key means the fetch was skipped or failed, and then no share sheet is
                // shown.
                if (key.isEmpty()) return@launch
                SpaceShareLinkBottomDialog.show(fm, key, data.chat!!)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }

}
