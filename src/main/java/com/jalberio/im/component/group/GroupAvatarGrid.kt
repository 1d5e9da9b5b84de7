/*
 * Shows a group's members as a five-column grid of avatar and name cells, plus optional add and
 * remove buttons. The caller supplies the items as a list of Int member IDs through updateMembers.
 * Two reserved values in that list become action cells. The inner adapter reads the view's members
 * and groupId fields directly, so each update replaces the list and redraws the whole grid.
 * Tapping a member opens its profile, and tapping an action cell posts a Boolean on a LiveEventBus
 * channel.
 */
package com.jalberio.im.component.group

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.album.decoration.GridSpacingItemDecoration
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.ProfileActivity
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import java.util.Objects

class GroupAvatarGrid : RecyclerView {
    /**
     * Stays -1 until the first non-null updateMembers call; member taps before then pass -1 as the
     * group.
     */
    private var groupId=-1
    private var members=ArrayList<Int>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : super(context)

    init {
        layoutManager = GridLayoutManager(context, 5)
        isNestedScrollingEnabled = false
        adapter = GroupAvatarAdapter()
        overScrollMode = View.OVER_SCROLL_NEVER

        // The leftover width is shared across the 4 gaps between 5 columns, e.g. a 1080 px screen
        // at 3 px per dp gives (1080 - 90 - 840) / 4, about 37 px.
        val spacing = (DimensionUtils.getScreenWidth() - 30.dpToPx() - 280.dpToPx()) / 4
        addItemDecoration(
            GridSpacingItemDecoration(
                5,
                spacing,
                false,
                15.dpToPx()
            )
        )
    }

    /**
     * A null list is ignored entirely, so groupId is not updated either. Otherwise the list is
     * copied, so later changes by the caller do not reach the grid.
     */
    fun updateMembers(list: List<Int>?, groupId: Int){
        list?.let{
            this.groupId=groupId
            members.clear()
            members = list.toMutableList() as ArrayList<Int>
            adapter?.notifyDataSetChanged()
        }
    }

    inner class GroupAvatarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val memberViewType = 0
        private val addViewType = 1
        private val removeViewType = 2

        override fun getItemCount(): Int = members.size

        // Int.MIN_VALUE marks the remove button, -Int.MAX_VALUE the add button
        override fun getItemViewType(position: Int): Int {
            return when (members[position]) {
                Int.MIN_VALUE -> {
                    removeViewType
                }
                -Int.MAX_VALUE -> {
                    addViewType
                }
                else -> {
                    memberViewType
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_group_avar_grid, parent, false)

            // Both holder types inflate the same layout and look up the same views; only the class
            // differs, and onBindViewHolder's casts rely on it.
            return if (viewType == addViewType || viewType == removeViewType){
                ActionViewHolder(Objects.requireNonNull(view))
            } else {
                MemberViewHolder(Objects.requireNonNull(view))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The type is recomputed from the position, so the casts below match the holder that
            // onCreateViewHolder built for that type.
            val viewType = getItemViewType(position)
            if (viewType == memberViewType) {
                val memberHolder = holder as MemberViewHolder
                val context = holder.itemView.context
                (context as LifecycleOwner).loadAvatar(memberHolder.avatar, members[position])
                memberHolder.name.text = ConnectionRepository.fetchContactNameSync(members[position])
                // The lambda reads the members field at tap time using the position captured when
                // the cell was bound; updateMembers rebinds every cell, which replaces this
                // listener.
                holder.itemView.setThrottledClickListener{
                    ProfileActivity.startWithGroupMember(holder.itemView.context, 5, members[position], groupId)
                }
            } else if (viewType == addViewType) {
                (holder as ActionViewHolder).icon.setImageRes(DrawableIds.ic_group_invite_gray)
                // Action cells have no label, so the text is cleared; otherwise a recycled member
                // cell would keep its old name.
                holder.name.text=""
                holder.itemView.setThrottledClickListener{
                    // The add and remove cells only post true on their channels with no delay; any
                    // action is left to whoever observes those channels.
                    LiveEventBus.get("event_tiny_group_add_member", Boolean::class.javaObjectType).postDelay(true, 0L)
                }
            }else if (viewType == removeViewType) {
                (holder as ActionViewHolder).icon.setImageRes(DrawableIds.ic_group_remove_gray)
                holder.name.text=""
                holder.itemView.setThrottledClickListener{
                    LiveEventBus.get("event_tiny_group_remove_member", Boolean::class.javaObjectType).postDelay(true, 0L)
                }
            }
        }

        inner class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar: ImageView = itemView.findViewById(ResourceIds.iv_item_group_avatar_list)
            val name: TextView = itemView.findViewById(ResourceIds.tv_item_group_avatar_list)
        }

        inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = itemView.findViewById(ResourceIds.iv_item_group_avatar_list)
            val name: TextView = itemView.findViewById(ResourceIds.tv_item_group_avatar_list)
        }
    }
}
