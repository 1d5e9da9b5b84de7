/*
 * Adapter for an indexed connections list. It builds index-title rows and content rows, and
 * listType decides whether content rows use the contact layout or the space layout. Binding sets
 * the check icon, avatar and name of each row and attaches a click listener. In choose mode, a
 * click toggles Contact.checked and keeps the static ConnectionsFragment.checkedCount in step with
 * the activity's view-model count. It applies pick limits that depend on fragment.actionMode and
 * posts the contact and the count on LiveEventBus. Outside choose mode, a contact-row click opens
 * a chat or a profile.
 */
package com.jalberio.im.component.connections

import Peers.AppConstants
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableAdapter
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_FORWARD
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_ADD_MEMBERS
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_SHARING
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE
import com.jalberio.im.component.connections.ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.extension.appendGroupSize
import com.jalberio.im.component.utils.extension.ellipsizeGroupName
import com.jalberio.im.component.utils.extension.getActivity
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.isGroup
import com.jalberio.im.component.utils.extension.setContactAvatar
import com.jalberio.im.component.utils.extension.setSpaceListContactAvatarById
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.toast
import kotlin.jvm.JvmStatic
import unnamed.LoginRepository

/**
 * This adapter binds contact or space rows under index titles. In choose mode, taps toggle a
 * selection that is counted in ConnectionsFragment.checkedCount.
 */
class ConnectionsListAdapter(
    val chooseMode: Boolean = false,
    val editGroupMode: Boolean = false,
    val fragment:ConnectionsFragment,
    val listType:Int = TYPE_CONTACT_USER) : IndexableAdapter<Contact>(){

    companion object{
        /**
         * Payload that redraws only the check icon as unchecked; the row's Contact.checked is left
         * as it is.
         */
        const val PAYLOAD_UNCHECKED = 1
        /**
         * Payload that reloads the avatar of rows already bound.
         */
        const val PAYLOAD_AVATAR_NAME = 2
        @JvmStatic val TYPE_CONTACT_USER = 0
        @JvmStatic val TYPE_CONTACT_SPACE = 1
    }

    /**
     * Redraws one row in place. The Int payload is one of the PAYLOAD_ constants that
     * onBindContentViewHolderPayload compares against.
     */
    fun refreshSingleItemCheck(position: Int, payload: Int) {
        // Note that it is not notifyItemRemoved(), and notifyItemChanged() is used here.
        notifyItemChanged(position, payload)
    }

    //只刷新前itemCount项的头像和名字
    fun refreshAvatarNameOnly(itemCount:Int){
        // Marks positions 0 to itemCount-1 as changed with PAYLOAD_AVATAR_NAME, so the payload
        // bind path reloads their avatars.
        notifyItemRangeChanged(0,itemCount,PAYLOAD_AVATAR_NAME)
    }

    /**
     * Holder for index-title rows; it only keeps the TextView that shows the title letter.
     */
    private class IndexVH(itemView: View): RecyclerView.ViewHolder(itemView){
        var index: TextView = itemView.findViewById<View>(ResourceIds.tv_index) as TextView
    }

    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // parent is nullable in this override, so the inflater takes the context through a safe
        // call.
        return IndexVH(LayoutInflater.from(parent?.context).inflate(LayoutRes2.item_index_contact, parent, false))
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // listType is fixed at construction, so every content row in one adapter uses the same
        // holder class.
        if(listType == TYPE_CONTACT_SPACE){
            return ConnsSpaceListViewHolder(
                LayoutInflater.from(parent?.context).inflate(LayoutRes2.item_conn_tab_spaces_list, parent, false)
            )
        }
        return ConnsListViewHolder(LayoutInflater.from(parent?.context).inflate(LayoutRes2.item_conn_tab_list, parent, false))
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        // The cast holds because onCreateTitleViewHolder only ever returns IndexVH.
        holder as IndexVH
        holder.index.text = indexTitle
    }

    override fun onBindContentViewHolderPayload(
        holder: RecyclerView.ViewHolder?,
        contact: Contact?,
        payload:Int
    ) {
        // A holder without a context, or a null contact, ends the partial bind with no change.
        val context = holder?.itemView?.context ?: return
        if(contact == null) return
        // This cast assumes a ConnsListViewHolder; a ConnsSpaceListViewHolder is a separate class,
        // so it would fail this cast.
        holder as ConnsListViewHolder
        // The unchecked icon is drawn only when the check column is shown and the host is
        // ChooseContactUserActivity. Otherwise a PAYLOAD_UNCHECKED call falls through and does
        // nothing.
        if(payload == PAYLOAD_UNCHECKED && holder.checkContainer.visibility == View.VISIBLE && context is ChooseContactUserActivity){
            Glide.with(holder.check).load(DrawableIds.ic_uncheck_circle).into(holder.check)
            return
        }
        // In the shown code this payload reloads only the avatar; the name text is not touched.
        if(payload == PAYLOAD_AVATAR_NAME) {
            updateAvatar(holder, contact)
        }
    }

    private fun updateAvatar(
        holder: ConnsListViewHolder,
        contact: Contact,
    ) {
        // The avatar is loaded through the fragment. isGroup(contact) tells the loader whether the
        // peer is a group.
        fragment.setContactAvatar(holder.avatar, contact.peer, isGroup(contact))
    }


    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        contact: Contact
    ) {
        // Dispatch follows listType, which matches the holder class that onCreateContentViewHolder
        // chose.
        if (listType == TYPE_CONTACT_SPACE)handleBindSpaces(contact, holder)
        else
            handleBindContacts(contact, holder)
    }

    private fun handleBindContacts(
        contact: Contact,
        holder: RecyclerView.ViewHolder
    ) {
        // peer must be non-null, because the !! throws on null. Negative peer ids are skipped with
        // no bind, so such a row keeps whatever a recycled holder last showed.
        if(contact.peer!! < 0) return
        if(holder is ConnsListViewHolder){
            val context = holder.itemView.context
            // The check icon has three states. checkedGray wins over checked, so a grayed row
            // shows the gray icon even when checked is true.
            if(chooseMode){
                holder.checkContainer.setVisible(true)
                if(contact.checkedGray){
                    Glide.with(holder.check).load(DrawableIds.ic_check_gray_circle).into(holder.check)
                }else if(contact.checked){
                    Glide.with(holder.check).load(DrawableIds.ic_check_circle).into(holder.check)
                }else if(!contact.checked){
                    Glide.with(holder.check).load(DrawableIds.ic_uncheck_circle).into(holder.check)
                }
            }else{
                holder.checkContainer.setVisible(false)
            }

            // Binding the row of the signed-in user (peer == AppConstants.SELF_ID) also stores
            // that contact's uid in LoginRepository, but only when the uid is non-empty.
            if( contact.peer != null && contact.peer == AppConstants.SELF_ID && !contact.uid.isNullOrEmpty()) {
                //记录当前用户的uid
                LoginRepository.uid = contact.uid!!
            }

            //头像、名字
            val t0 = System.currentTimeMillis()
            val isGroup = isGroup(contact)
            holder.itemView.getActivity()?.let {
                it.setContactAvatar(holder.avatar,contact.peer,isGroup)
            }
            // The display name wins when it is non-empty; otherwise the plain name is shown. The
            // two extension calls after this then change the same TextView, in this order: first
            // the ellipsize, then the group-size suffix.
            holder.name.text = if (TextUtils.isEmpty(contact.displayName)) contact.name else contact.displayName
            ellipsizeGroupName(contact.relationship,contact.groupSize, holder.name)
            appendGroupSize(contact.groupSize,holder.name, getContactName(contact.name, contact.displayName))
            // Like the uid above, the user's own name is recorded during binding; a null name is
            // stored as "".
            if( contact.peer != null && contact.peer == AppConstants.SELF_ID){
                LoginRepository.currentUserName = contact.name?:""
            }
            //点击事件
            holder.itemView.setOnClickListener {
                if(chooseMode ){
                    // Grayed rows are fixed and ignore taps, so they never change the count.
                    if( contact.checkedGray)return@setOnClickListener
                    context as ChooseContactUserActivity
                    // Unchecking lowers checkedCount before passing it on, so the view model gets
                    // the new value. For example, 3 becomes 2.
                    if(contact.checked){//当前已经选中，将其置为非选中状态
                        contact.checked = false
                        Glide.with(holder.check).clear(holder.check)
                        Glide.with(holder.check).load(DrawableIds.ic_uncheck_circle).into(holder.check)
                        context.connectionsViewModel.updateCheckedCount(--ConnectionsFragment.checkedCount)
                    }else{//当前处于非选中状态，将其选中
                        // The count is raised before the limit test and lowered again on refusal,
                        // so a refused tap leaves the count as it was and skips the events below.
                        ++ConnectionsFragment.checkedCount
                        // Members already in the group count toward the limit; with no member list
                        // this is 0.
                        val oldMemberCount = fragment.oldGroupMembers?.size?: 0
                        when(fragment.actionMode){ //添加成员到群组逻辑判定
                            CONNECTIONS_MODE_GROUP_CREATE -> {
                                // Picks plus existing members may not exceed 9. With no old
                                // members, a tap that would make 10 picks is refused.
                                if(ConnectionsFragment.checkedCount + oldMemberCount > 9){
                                    --ConnectionsFragment.checkedCount
                                    toast(if(editGroupMode)context.getString(StringResourceIds.UPPER_LIMIT_PROMPT)else
                                    String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_GROUP_ADD_MEMBERS -> {
                                // Here the cap on picks plus existing members is 10. For example,
                                // with 3 old members and 7 picks, the next tap gives 8 + 3 = 11
                                // and is refused.
                                if(ConnectionsFragment.checkedCount + oldMemberCount > 10){
                                    --ConnectionsFragment.checkedCount
                                    toast(if(editGroupMode)context.getString(StringResourceIds.UPPER_LIMIT_PROMPT)else
                                        String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_GROUP_CREATE_FROM_CONTACT_PROFILE -> {
                                // The cap is 8 in this mode. With 0 old members, the ninth pick
                                // gives 9 > 8 and is refused.
                                if(ConnectionsFragment.checkedCount + oldMemberCount > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(context.getString(StringResourceIds.UPPER_LIMIT_PROMPT))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_FORWARD -> {
                                // This mode tests the view-model count, not checkedCount.
                                // updateCheckedCount has not yet run for this click, so a stored
                                // value of 9 refuses the 10th pick.
                                if( context.connectionsViewModel.checkedCount.value?:0 > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_SHARING -> {
                                // Same test as the forward mode: the view-model value is read
                                // before this click's update, so at 9 the tenth pick is refused.
                                if( context.connectionsViewModel.checkedCount.value?:0 > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE -> {
                                // Link-share group add uses the same view-model limit of 9 picks.
                                if( context.connectionsViewModel.checkedCount.value?:0 > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE -> {
                                // Link-share feed invite uses the same view-model limit of 9
                                // picks.
                                if( context.connectionsViewModel.checkedCount.value?:0 > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(String.format(context.getString(StringResourceIds.CONTACT_NUMBER_PROMPT),9))
                                    return@setOnClickListener
                                }
                            }
                            else -> {}
                        }
                        // The pick is accepted. Clearing Glide first cancels any pending load into
                        // this ImageView, so an older request cannot overwrite the new icon.
                        contact.checked = true
                        Glide.with(holder.check).clear(holder.check)
                        Glide.with(holder.check).load(DrawableIds.ic_check_circle).into(holder.check)
                        // The view model receives the static count, which already includes this
                        // pick.
                        context.connectionsViewModel.updateCheckedCount(ConnectionsFragment.checkedCount)
                    }
                    //通知选中项变化
                    LiveEventBus.get("event_group_choosing_item_checked", Contact::class.java).postDelay(contact,0)
                    //通知选中数量变化
                    LiveEventBus.get("event_group_choosing_item_size", Int::class.javaObjectType).postDelay(ConnectionsFragment.checkedCount,0)
                }else{
                    // Without choose mode, a tap on a group opens its chat and a tap on any other
                    // contact opens its profile. peer is already known to be non-null from the
                    // check at the top.
                    if(isGroup){
                        ChatActivity.startMessage(context, contact.peer!!,getContactName(contact), null, true, false, false, false)
                    }else{
                        ProfileActivity.startProfile(context, 1, contact.peer!!)
                    }
                }
            }
        }
    }

    private fun handleBindSpaces(contact: Contact, holder:RecyclerView.ViewHolder){
        // The same non-null and non-negative peer rule as for contact rows applies to space rows.
        if(contact.peer!! < 0) return
        if(holder is ConnsSpaceListViewHolder){
            val context = holder.itemView.context
            // Space rows use the same three-state check icon as contact rows.
            if(chooseMode ){
                holder.checkContainer.setVisible(true)
                if(contact.checkedGray){
                    Glide.with(holder.check).load(DrawableIds.ic_check_gray_circle).into(holder.check)
                }else if(contact.checked){
                    Glide.with(holder.check).load(DrawableIds.ic_check_circle).into(holder.check)
                }else if(!contact.checked){
                    Glide.with(holder.check).load(DrawableIds.ic_uncheck_circle).into(holder.check)
                }
            }else{
                holder.checkContainer.setVisible(false)
            }
            val t0 = System.currentTimeMillis()
            holder.itemView.getActivity()?.let {
                // Space avatars go through a separate loader keyed only by peer id, with the fixed
                // arguments 0 and true.
                it.setSpaceListContactAvatarById(holder.avatar,contact.peer, 0, true)
            }
            holder.name.text = getContactName(contact)
            // A missing or empty description shows the placeholder "- -", so the line is never
            // blank.
            holder.msg.text = if(!contact.description.isNullOrEmpty())contact.description else "- -" //Text显示时需要isNullOrEmpty
            //点击事件
            holder.itemView.setOnClickListener {
                // Space rows react only in choose mode. With chooseMode false, the listener does
                // nothing.
                if(chooseMode ){
                    if( contact.checkedGray)return@setOnClickListener
                    context as ChooseContactUserActivity
                    if(contact.checked){//当前已经选中，将其置为非选中状态
                        contact.checked = false
                        Glide.with(holder.check).clear(holder.check)
                        Glide.with(holder.check).load(DrawableIds.ic_uncheck_circle).into(holder.check)
                        context.connectionsViewModel.updateCheckedCount(--ConnectionsFragment.checkedCount)
                    }else{//当前处于非选中状态，将其选中
                        ++ConnectionsFragment.checkedCount
                        // Only these four modes limit space picks. They use the view-model count
                        // read before this click, so with 9 already picked the tenth is refused.
                        // Every other mode has no cap.
                        when(fragment.actionMode){
                            CONNECTIONS_MODE_FORWARD,CONNECTIONS_MODE_SHARING,
                            CONNECTIONS_MODE_UNIVERSE_GROUP_ADD_FROM_LINK_SHARE,
                            CONNECTIONS_MODE_UNIVERSE_FEED_INVITE_FROM_LINK_SHARE-> {
                                //限制可选数量
                                if( context.connectionsViewModel.checkedCount.value?:0 > 8){
                                    --ConnectionsFragment.checkedCount
                                    toast(String.format(context.getString(StringResourceIds.UNIVERSE_NUMBER_LIMIT),9))
                                    return@setOnClickListener
                                }
                            }
                            else -> {}
                        }
                        // This is the same accept sequence as for contact rows: mark the pick,
                        // swap the icon, then push the static count to the view model.
                        contact.checked = true
                        Glide.with(holder.check).clear(holder.check)
                        Glide.with(holder.check).load(DrawableIds.ic_check_circle).into(holder.check)
                        context.connectionsViewModel.updateCheckedCount(ConnectionsFragment.checkedCount)
                    }
                    //通知选中项变化
                    LiveEventBus.get("event_group_choosing_item_checked", Contact::class.java).postDelay(contact,0)
                    //通知选中数量变化
                    LiveEventBus.get("event_group_choosing_item_size", Int::class.javaObjectType).postDelay(ConnectionsFragment.checkedCount,0)
                }
            }
        }
    }

    /**
     * Views of a contact row. The check column is shown or hidden by chooseMode during binding.
     */
    inner class ConnsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val check = itemView.findViewById<ImageView>(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer = itemView.findViewById<View>(ResourceIds.view_choose_contact_list_item_check)
        val name = itemView.findViewById<TextView>(ResourceIds.tv_conns_item_user_name)
        val avatar = itemView.findViewById<ImageView>(ResourceIds.iv_conns_item_user_avatar)
    }

    /**
     * Views of a space row. It uses the same view ids as the contact row plus msg, which shows the
     * space description.
     */
    inner class ConnsSpaceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val check = itemView.findViewById<ImageView>(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer = itemView.findViewById<View>(ResourceIds.view_choose_contact_list_item_check)
        val name = itemView.findViewById<TextView>(ResourceIds.tv_conns_item_user_name)
        val avatar = itemView.findViewById<ImageView>(ResourceIds.iv_conns_item_user_avatar)
        val msg = itemView.findViewById<TextView>(ResourceIds.tv_conns_item_user_msg)
    }

}
