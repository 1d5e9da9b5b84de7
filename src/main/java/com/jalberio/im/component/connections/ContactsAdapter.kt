/*
 * Binds indexed contact rows for a RecyclerView list, either as plain contact rows or as space
 * rows with a description line, chosen once per adapter by viewType. Content binding goes through
 * onBindContentViewHolder to one of two bind methods, which set the check icon, avatar and name
 * and install a click listener. Without multiSelect, a normal row click opens a chat or a profile.
 * With it, clicks toggle contact.isChecked, keep the static ConnectionsFragment.checkedCount in
 * step with the activity's ViewModel, and post the contact and count on LiveEventBus. Partial
 * refreshes use integer payloads: 1 resets a check icon and 2 reloads an avatar.
 */
package com.jalberio.im.component.connections

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableAdapter
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableEntity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadUniverseAvatar
import com.jalberio.im.component.utils.extension.loadUserAvatar
import com.jalberio.im.component.utils.extension.getDefaultAvatarRes
import Peers.AppConstants
import unnamed.LoginRepository
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import app.resource.ViewIds

/**
 * 联系人Adapter
 */
@Suppress("PrivatePropertyName")
class ContactsAdapter(
    private val multiSelect: Boolean,
    private val isUniverse: Boolean,
    private val fragment: ConnectionsFragment,
    private val viewType: Int
) :
    IndexableAdapter<IndexableEntity>() {

    /**
     * The constructor's viewType is compared only against VIEW_TYPE_SPACES, so any other value,
     * not just VIEW_TYPE_NORMAL, gets the normal contact layout. The selection limits below are
     * written as literal numbers in each mode.
     */
    companion object {
        val VIEW_TYPE_NORMAL = 0
        const val MAX_CHECKED_COUNT = 8
        val VIEW_TYPE_SPACES = 1
    }

    /**
     * Every content entity is cast to Contact, so an IndexableEntity of another type makes the
     * cast throw ClassCastException.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, t: IndexableEntity) {
        onBindContentViewHolder(holder, t as Contact)
    }

    override fun onBindContentViewHolderPayload(
        holder: RecyclerView.ViewHolder,
        iEntity: IndexableEntity,
        i: Int
    ) {
        // The cast is to a nullable Contact, so a null entity reaches the payload overload, which
        // then does nothing.
        onBindContentViewHolderPayload(holder, iEntity as Contact?, i)
    }

    @SuppressLint("NotifyDataSetChanged")
    // 清空recyclerView
    fun clearItems() {
        // Only the item list is cleared; selection state such as ConnectionsFragment.checkedCount
        // is left as it was.
        items.clear()
        notifyDataSetChanged()
    }

    private fun bindNormalViewHolder(contact: Contact, holder: RecyclerView.ViewHolder) {
        // peerId!! throws if peerId is null. A negative peerId, or a holder that is not a
        // ContactViewHolder, skips all binding, including the click listener.
        if (contact.peerId!! >= 0 && holder is ContactViewHolder) {
            val context = holder.itemView.context
            if (multiSelect) {
                // 空间好友或有多选需求的地方
                holder.checkContainer.setVisibleIf(true)
                // The gray state is tested first, so a contact that is both gray and checked shows
                // the gray icon.
                when {
                    contact.isCheckedGray -> {
                        // 置灰选中
                        holder.check.setImageRes(DrawableIds.ic_check_gray_circle)
                    }
                    contact.isChecked -> {
                        // 全可编辑模式
                        holder.check.setImageRes(DrawableIds.ic_check_circle)
                    }
                    else -> {
                        holder.check.setImageRes(DrawableIds.ic_uncheck_circle)
                    }
                }
            } else {
                // 不用显示多选的地方
                holder.checkContainer.setVisibleIf(false)
            }
            // 记录登陆用户信息
            if (contact.peerId == AppConstants.USER_ID && !contact.uid.isNullOrEmpty()) {
                // Binding the row whose peerId is the logged-in user's ID also records that user's
                // uid in LoginRepository, but only when the uid is non-empty.
                LoginRepository.uid = contact.uid!!
            }
            System.currentTimeMillis()
            // 是否有未读消息
            val hasUnread = RelationUtils.hasUnreadCount(contact)
            // 设置头像，赋值contact.peerId，并设置默认头像
            bindLoadAvatar(holder, contact)
            // An empty displayName falls back to contact.name. The TextView is filled first so
            // that applyEllipsize and setTextWithCount act on it afterwards.
            holder.name.text =
                if (TextUtils.isEmpty(contact.displayName)) contact.name else contact.displayName
            // 根据relationship设置name的前缀，但是不要更改ellipsize设置
            RelationUtils.applyEllipsize(
                contact.relationship,
                contact.groupSize,
                holder.name
            )
            // 设置userName
            RelationUtils.setTextWithCount(
                contact.groupSize, holder.name,
                RelationUtils.pickUnescapedName(contact.name, contact.displayName)
            )
            // This stores the current user's name in LoginRepository, or an empty string when name
            // is null.
            if (contact.peerId == AppConstants.USER_ID) LoginRepository.currentUserName =
                contact.name ?: ""

            holder.itemView.setOnClickListener { v ->
                if (!multiSelect) {
                    if (hasUnread) {
                        // 有未读消息跳转聊天页面
                        with(ChatActivity.Companion) {
                            // A row with unread messages opens the chat directly, titled with the
                            // same display name the comparator sorts by.
                            startMessage(
                                context, contact.peerId!!,
                                RelationUtils.getContactDisplayName(contact)
                            )
                        }
                    } else {
                        // 跳转联系人profile详情页
                        ProfileActivity.startWithPeer(
                            context, 1, contact.peerId!!
                        )
                    }
                } else {
                    // Gray rows are fixed selections that clicks cannot toggle.
                    if (contact.isCheckedGray) return@setOnClickListener
                    // In multi-select mode the row's context must be a ChooseContactUserActivity;
                    // any other host makes this cast throw.
                    val activity = context as ChooseContactUserActivity
                    if (contact.isChecked) {
                        // 取消选中
                        contact.isChecked = false
                        // Clearing Glide on the view cancels any pending load into it, so a late
                        // image cannot overwrite the icon set next.
                        Glide.with(holder.check).clear(holder.check)
                        holder.check.setImageRes(DrawableIds.ic_uncheck_circle)
                        // The static counter is decremented before its new value is handed to the
                        // ViewModel, so both hold the same count.
                        activity.connectionsViewModel.updateCheckedCount(--ConnectionsFragment.checkedCount)
                    } else {

                        // The counter is raised before the limit checks. Each rejecting branch
                        // lowers it again and returns before isChecked changes, so a rejected
                        // click leaves the count as it was and posts no events.
                        ++ConnectionsFragment.checkedCount

                        // Members already in the group count toward the limit; a null member list
                        // counts as 0.
                        val memberCount = fragment.oldGroupMembers?.size ?: 0
                        when (fragment.actionMode) {
                            MODE.CONNECTIONS_MODE_GROUP_CREATE -> {
                                // 创建群
                                if (ConnectionsFragment.checkedCount + memberCount > 9) {
                                    // isUniverse only chooses the toast text: a plain upper-limit
                                    // prompt, or the contact-number prompt formatted with 9.
                                    if (isUniverse) {
                                        --ConnectionsFragment.checkedCount
                                        val hintRes = activity.getString(StringResourceIds.UPPER_LIMIT_PROMPT)
                                        showToast(hintRes)
                                        return@setOnClickListener
                                    } else {
                                        --ConnectionsFragment.checkedCount
                                        val hintRes =
                                            activity.getString(StringResourceIds.CONTACT_NUMBER_PROMPT)
                                        val hint = String.format(hintRes, 9)
                                        showToast(hint)
                                        return@setOnClickListener
                                    }
                                }
                            }
                            MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> {
                                //群添加成员
                                if (ConnectionsFragment.checkedCount + memberCount > 10) {
                                    if (isUniverse) {
                                        --ConnectionsFragment.checkedCount
                                        val hintRes =
                                            activity.getString(StringResourceIds.UPPER_LIMIT_PROMPT)
                                        showToast(hintRes)
                                        return@setOnClickListener
                                    } else {
                                        --ConnectionsFragment.checkedCount
                                        val hintRes =
                                            activity.getString(StringResourceIds.CONTACT_NUMBER_PROMPT)
                                        val hint = String.format(hintRes, 9)
                                        showToast(hint)
                                        return@setOnClickListener
                                    }
                                }
                            }
                            MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> {
                                //从contact profile进入创建群
                                if (ConnectionsFragment.checkedCount + memberCount > 8) {
                                    --ConnectionsFragment.checkedCount
                                    val hintRes = activity.getString(StringResourceIds.UPPER_LIMIT_PROMPT)
                                    showToast(hintRes)
                                    return@setOnClickListener
                                }
                            }
                            MODE.CONNECTIONS_MODE_SHARING,
                            MODE.CONNECTIONS_MODE_FORWARD,
                            MODE.CONNECTIONS_MODE_SHARING_OUTSIDE_APP,
                            MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
                            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE -> {
                                // The sharing and forwarding modes test the ViewModel's
                                // checkedCount LiveData, not the static counter just incremented,
                                // and treat a null value as 0. Existing group members are not
                                // added here.
                                val checkedCount =
                                    (activity.connectionsViewModel.checkedCount.value ?: 0)
                                if (checkedCount > 8) {
                                    --ConnectionsFragment.checkedCount
                                    val hintRes =
                                        activity.getString(StringResourceIds.CONTACT_NUMBER_PROMPT)
                                    val hint = String.format(hintRes, 9)
                                    showToast(hint)
                                    return@setOnClickListener
                                }
                            }
                            else -> {

                            }
                        }
                        // The selection is committed only after the mode's limit check has passed;
                        // modes in the else branch have no limit.
                        contact.isChecked = true
                        Glide.with(holder.check).clear(holder.check)
                        holder.check.setImageRes(DrawableIds.ic_check_circle)
                        activity.connectionsViewModel.updateCheckedCount(ConnectionsFragment.checkedCount)
                    }
                    // Both checking and unchecking post the same two events with no delay.
                    // Receivers tell the two apart by reading contact.isChecked from the posted
                    // contact.
                    LiveEventBus.get("event_group_choosing_item_checked", Contact::class.java).postDelay(
                        contact,
                        0
                    )
                    // Int::class.javaObjectType gives the boxed Integer class used as the event's
                    // type.
                    LiveEventBus.get("event_group_choosing_item_size", Int::class.javaObjectType).postDelay(
                        ConnectionsFragment.checkedCount,
                        0
                    )
                }
            }

        }
    }

    /**
     * Mirrors bindNormalViewHolder for the spaces layout. It does not write to LoginRepository or
     * consider unread state, and it does nothing on click when multiSelect is off.
     */
    private fun bindSpacesViewHolder(contact: Contact, holder: RecyclerView.ViewHolder) {
        if (contact.peerId!! >= 0 && holder is SpacesViewHolder) {
            val context = holder.itemView.context
            if (multiSelect) {
                // 空间好友或有多选需求的地方
                holder.checkContainer.setVisibleIf(true)
                when {
                    contact.isCheckedGray -> {
                        // 置灰选中
                        holder.check.setImageRes(DrawableIds.ic_check_gray_circle)
                    }
                    contact.isChecked -> {
                        // 全可编辑模式
                        holder.check.setImageRes(DrawableIds.ic_check_circle)
                    }
                    // This branch covers every contact not matched above, so one of the three
                    // icons is always set.
                    !contact.isChecked -> {
                        holder.check.setImageRes(DrawableIds.ic_uncheck_circle)
                    }
                }
            } else {
                // 不用显示多选的地方
                holder.checkContainer.setVisibleIf(false)
            }
            System.currentTimeMillis()

            // 设置头像，赋值contact.peerId，并设置默认头像
            holder.avatar.loadAvatar(contact.peerId, dpToPx(8))

            holder.name.text = RelationUtils.getContactDisplayName(contact)


            // An empty or null description shows the placeholder "- -".
            holder.msg.text = contact.description.let { des ->
                if (!des.isNullOrEmpty()) {
                    contact.description
                } else {
                    "- -"
                }
            }
            holder.itemView.setOnClickListener { v ->
                if (multiSelect) {
                    if (contact.isCheckedGray) return@setOnClickListener
                    val activity = context as ChooseContactUserActivity
                    if (contact.isChecked) {
                        // 取消选中
                        contact.isChecked = false
                        Glide.with(holder.check).clear(holder.check)
                        holder.check.setImageRes(DrawableIds.ic_uncheck_circle)
                        activity.connectionsViewModel.updateCheckedCount(--ConnectionsFragment.checkedCount)
                    } else {

                        ++ConnectionsFragment.checkedCount

                        // Only the sharing and forwarding modes are limited here; group-creation
                        // modes accept any count in this layout.
                        when (fragment.actionMode) {
                            MODE.CONNECTIONS_MODE_SHARING,
                            MODE.CONNECTIONS_MODE_FORWARD,
                            MODE.CONNECTIONS_MODE_SHARING_OUTSIDE_APP,
                            MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE,
                            MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE -> {
                                val checkedCount =
                                    (activity.connectionsViewModel.checkedCount.value ?: 0)
                                // The limit is the same as in the normal layout, but the toast
                                // uses the UNIVERSE_NUMBER_LIMIT text formatted with 9.
                                if (checkedCount > 8) {
                                    --ConnectionsFragment.checkedCount
                                    val hintRes =
                                        activity.getString(StringResourceIds.UNIVERSE_NUMBER_LIMIT)
                                    val hint = String.format(hintRes, 9)
                                    showToast(hint)
                                    return@setOnClickListener
                                }
                            }
                            else -> {

                            }
                        }
                        contact.isChecked = true
                        Glide.with(holder.check).clear(holder.check)
                        holder.check.setImageRes(DrawableIds.ic_check_circle)
                        activity.connectionsViewModel.updateCheckedCount(ConnectionsFragment.checkedCount)
                    }
                    LiveEventBus.get("event_group_choosing_item_checked", Contact::class.java).postDelay(
                        contact,
                        0
                    )
                    LiveEventBus.get("event_group_choosing_item_size", Int::class.javaObjectType).postDelay(
                        ConnectionsFragment.checkedCount,
                        0
                    )
                }

            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshRange(indexShift: Int) {
        // This rebinds the first indexShift positions with payload 2, which
        // onBindContentViewHolderPayload turns into an avatar reload.
        notifyItemRangeChanged(0, indexShift, 2)
    }

    fun notifyItemChangedWithPayload(finalIndex: Int, payload: Int) {
        // Only the payload values 1 and 2 have an effect in onBindContentViewHolderPayload.
        notifyItemChanged(finalIndex, payload)
    }

    private fun bindLoadAvatar(
        contactHolder: ContactViewHolder,
        it: Contact
    ) {
        // The peer ID is written as the view tag only when no tag is set yet, so an existing tag
        // is kept.
        if (contactHolder.avatar.getTag(ViewIds.view_tag) == null) {
            contactHolder.avatar.setTag(ViewIds.view_tag, it.peerId)
        }
        // Rows with unread messages load through loadUniverseAvatar with the default avatar
        // resource; all other rows use loadUserAvatar.
        if (RelationUtils.hasUnreadCount(it)) {
            contactHolder.avatar.loadUniverseAvatar(
                it.peerId,
                getDefaultAvatarRes()
            )
        } else {
            contactHolder.avatar.loadUserAvatar(it.peerId)
        }
    }

    fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, contact: Contact) {
        // The layout choice is adapter-wide, so every content row in one adapter uses the same
        // bind method.
        if (viewType == VIEW_TYPE_SPACES) {
            bindSpacesViewHolder(contact, holder)
        } else {
            bindNormalViewHolder(contact, holder)
        }

    }

    fun onBindContentViewHolderPayload(
        holder: RecyclerView.ViewHolder?,
        contact: Contact?,
        i: Int
    ) {
        val context = holder?.itemView?.context
        if (context != null && contact != null) {
            // Payload binding expects a ContactViewHolder; only the normal layout produces one.
            val contactHolder = holder as ContactViewHolder
            // Payload 1 resets the icon to unchecked only when the check column is showing and the
            // host is the selection activity. It does not change contact.isChecked or the counter.
            if (i == 1 && contactHolder.checkContainer.visibility == View.VISIBLE && context is ChooseContactUserActivity) {
                contactHolder.check.setImageRes(DrawableIds.ic_uncheck_circle)
            } else if (i == 2) {
                bindLoadAvatar(contactHolder, contact)
            }
        }
    }

    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Section headers use their own index layout, independent of viewType.
        val view: View = LayoutInflater.from(parent?.context).inflate(
            LayoutRes2.item_conn_index_contact,
            parent, false
        )
        return IndexViewHolder(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {

        // The content layout follows the same adapter-wide viewType that onBindContentViewHolder
        // checks, so each holder reaches the matching bind method.
        return if (viewType == VIEW_TYPE_SPACES) {
            val view = LayoutInflater.from(parent?.context)
                .inflate(LayoutRes2.item_conn_tab_spaces_list, parent, false)
            SpacesViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent?.context).inflate(
                LayoutRes2.item_conn_tab_list,
                parent, false
            )
            ContactViewHolder(view)
        }

    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
        val titleVH = holder as IndexViewHolder
        titleVH.index.text = indexTitle
    }

    /**
     * View references are looked up once per holder and reused each time the row is rebound.
     */
    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer: View = view.findViewById(ResourceIds.view_choose_contact_list_item_check)
        val name: TextView = view.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_conns_item_user_avatar)

    }

    /**
     * Has the same views as ContactViewHolder plus the description line. Being a separate class,
     * it fails the ContactViewHolder type checks used elsewhere.
     */
    inner class SpacesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer: View = view.findViewById(ResourceIds.view_choose_contact_list_item_check)
        val name: TextView = view.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_conns_item_user_avatar)
        val msg: TextView = view.findViewById(ResourceIds.tv_conns_item_user_msg)
    }

    /**
     * The index text is settable only inside this holder; onBindTitleViewHolder writes its text,
     * not the field.
     */
    class IndexViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var index: TextView = view.findViewById(ResourceIds.tv_index)
            private set
    }
}
