/*
 * Feeds a staggered-grid RecyclerView of Contact entries, drawing each one as either a square
 * space card or a feed card with a wallpaper background and a community avatar. New data enters
 * through updateItems. It stores the full list in allItems and a copy without NSFW-flagged entries
 * in filteredItems, saves the layout manager state, and then dispatchCurrentList picks one of the
 * two lists and hands it to dispatchUpdates. That method diffs the shown items against a snapshot
 * on the IO dispatcher, then on the main thread applies the diff, replaces items and restores the
 * saved scroll state. attachContext must receive a LifecycleOwner before any update, because the
 * coroutine scope is taken from it.
 */
package com.jalberio.im.component.universe.adapter

import logging.Logger
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.jalberio.im.component.album.engine.model.ContactGreetingWallpaper
import com.jalberio.im.component.album.engine.model.ContactLinkAvatar
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.universe.ContactDiffCallback
import com.jalberio.im.component.universe.content.UniverseContentDiscoveryFragment
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.getDisplayName
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.isFeed
import com.jalberio.im.component.utils.extension.isNsfw
import com.jalberio.im.component.utils.extension.isSpace
import com.jalberio.im.component.utils.extension.loadCommunityAvatarByLink
import com.jalberio.im.component.utils.extension.replaceEscapedNewlines
import com.jalberio.im.component.utils.extension.setImageRes
import com.jalberio.im.component.utils.extension.setVisibleIf
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recyclerView is used only to reach its layout manager, so scroll state can be saved before
 * an update and restored after it.
 */
class UnivDiscoveryFragmentListAdapter(
    private val fragment: UniverseContentDiscoveryFragment,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val spanCount = 8
    }

    /**
     * onCreateViewHolder builds a space holder only for VIEW_TYPE_SPACE and a feed holder for any
     * other value.
     */
    private val VIEW_TYPE_SPACE = 0
    private val VIEW_TYPE_FEED = 1

    /**
     * items is the list the adapter actually shows and indexes; only dispatchUpdates replaces it,
     * on the main thread, while allItems and filteredItems are source lists filled by updateItems.
     */
    val items = ArrayList<Contact>()
    val allItems = ArrayList<Contact>()
    val filteredItems = ArrayList<Contact>()

    private var listener: OnItemActionListener? = null
    private var clickEnabled = true
    private var context: Context? = null
    /**
     * Incremented by each dispatchUpdates call, so a diff that finishes late can tell a newer
     * request has superseded it.
     */
    private var updateGeneration = 0
    /**
     * Set by updateItems and consumed exactly once, by the next diff that is applied on the main
     * thread.
     */
    private var pendingLayoutState: Parcelable? = null

    /**
     * Both callbacks receive the holder's adapter position read at click time, not the position it
     * was bound at.
     */
    interface OnItemActionListener {
        fun onItemClick(position: Int)
        fun onItemHide(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_SPACE) {
            SpaceViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(LayoutRes2.item_univ_discovery_list_space, parent, false)
            )
        } else {
            FeedViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(LayoutRes2.item_univ_discovery_list_feed, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SpaceViewHolder -> bindSpaceItem(holder)
            is FeedViewHolder -> bindFeedItem(holder)
        }
    }

    /**
     * 增量更新
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Each bind clears isFullSpan, so the card keeps a single column. With no payload it falls
        // back to a full bind; otherwise only payloads[0] is read, as a Bundle whose key names
        // choose which fields to refresh.
        if (holder is SpaceViewHolder) {
            val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.isFullSpan = false
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val bundle = payloads[0] as Bundle
                for (keyName in bundle.keySet()) {
                    if (keyName == "key_chat_diff_name") {
                        bindSpaceName(holder)
                        continue
                    }
                    if (keyName == "key_chat_diff_desc") {
                        bindSpaceDesc(holder)
                    }
                }
                // The image, type icon and NSFW marker are redrawn on every payload bind, whatever
                // keys the bundle held.
                bindSpaceImage(holder)
            }
        } else if (holder is FeedViewHolder) {
            val contact: Contact = items[position]
            val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.isFullSpan = false
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val bundle = payloads[0] as Bundle
                for (keyName in bundle.keySet()) {
                    if (keyName == "key_chat_diff_name") {
                        holder.name.text = contact.getDisplayName()
                        continue
                    }
                    if (keyName == "key_chat_diff_desc") {
                        // A null or empty description is shown as "- -"; the same placeholder rule
                        // is used by every description binding here.
                        holder.desc.text = if (contact.description.isNullOrEmpty()) {
                            "- -"
                        } else {
                            contact.description?.replaceEscapedNewlines()
                        }
                    }
                }
                // As with space cards, the wallpaper, avatar and NSFW marker are reloaded on every
                // payload bind.
                bindFeedContent(holder)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any contact that is not a feed is treated as a space, including one whose gender matches
     * neither check.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item.gender.isFeed() -> VIEW_TYPE_FEED
            item.gender.isSpace() -> VIEW_TYPE_SPACE
            else -> VIEW_TYPE_SPACE
        }
    }

    fun getFullList(): ArrayList<Contact> = allItems

    fun getFilteredList(): ArrayList<Contact> = filteredItems

    fun attachContext(context: Context?) {
        this.context = context
    }

    fun enableItemClick(enabled: Boolean) {
        clickEnabled = enabled
    }

    fun setOnItemActionListener(listener: OnItemActionListener?) {
        this.listener = listener
    }

    inner class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_name)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_univ_discovery_list_item_icon)
        val desc: TextView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_detail)
        val icon: ImageView = itemView.findViewById(ResourceIds.iv_univ_discovery_list_item_desc_icon)
        val hideView: View = itemView.findViewById(ResourceIds.view_univ_disco_hide)
        val nsfwView: View = itemView.findViewById(ResourceIds.nsfw)
    }

    inner class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_name)
        val feedBackground: ImageView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_feed_bg)
        val avatarView: ImageView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_feed_avatar)
        val desc: TextView = itemView.findViewById(ResourceIds.tv_univ_discovery_list_item_detail)
        val icon: ImageView = itemView.findViewById(ResourceIds.iv_univ_discovery_list_item_desc_icon)
        val hideView: View = itemView.findViewById(ResourceIds.view_univ_disco_hide)
        val nsfwView: View = itemView.findViewById(ResourceIds.nsfw)
    }
    fun bindSpaceName(holder: SpaceViewHolder)  {
        // These helpers look the contact up by absoluteAdapterPosition rather than by a bind
        // position, so the holder must already be attached to a valid position in items.
        val item = items[holder.absoluteAdapterPosition]
        holder.name.text = item.getDisplayName()
    }
    fun bindSpaceDesc(holder: SpaceViewHolder) {
        val item = items[holder.absoluteAdapterPosition]
        holder.desc.text = if (item.description.isNullOrEmpty()) "- -" else item.description?.replaceEscapedNewlines()
    }
    fun bindSpaceImage(holder: SpaceViewHolder) {
        val avatarUrl = items[holder.absoluteAdapterPosition]
        // The small description icon follows the contact's gender: the feed icon for feeds, the
        // space icon for everything else.
        if (avatarUrl.gender.isFeed()) {
            holder.icon.setImageRes(DrawableIds.ic_discovery_list_feed_desc)
        } else {
            holder.icon.setImageRes(DrawableIds.ic_discovery_list_space_desc)
        }
        // The request is resized to the avatar's layout size, which bindSpaceItem sets to half the
        // screen width, and nothing is read from or written to Glide's disk cache.
        Glide.with(holder.avatar)
            .load(ContactLinkAvatar(avatarUrl.spaceLink, true))
            .placeholder(DrawableIds.ic_item_discovery_default)
            .error(DrawableIds.ic_item_discovery_default)
            .override(holder.avatar.layoutParams.width, holder.avatar.layoutParams.height)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(holder.avatar)
        // A null communityFlag is replaced by -1 before the NSFW check.
        holder.nsfwView.setVisibleIf((avatarUrl.communityFlag ?: -1).isNsfw())
    }
    fun bindFeedContent(holder: FeedViewHolder){
        val avatarUrl = items[holder.absoluteAdapterPosition]
        // Only feeds set the icon here; for any other contact the holder keeps whatever icon it
        // already had.
        if (avatarUrl.gender.isFeed()) {
            holder.icon.setImageRes(DrawableIds.ic_discovery_list_feed_desc)
        }
        Glide.with(holder.feedBackground)
            .load(ContactGreetingWallpaper(avatarUrl.greeting))
            .placeholder(DrawableIds.ic_item_discovery_default)
            .error(DrawableIds.ic_item_discovery_default)
            .override(holder.feedBackground.layoutParams.width, holder.feedBackground.layoutParams.height)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(holder.feedBackground)

        holder.avatarView.loadCommunityAvatarByLink(avatarUrl.spaceLink)
        holder.nsfwView.setVisibleIf((avatarUrl.communityFlag ?: -1).isNsfw())
    }
    fun bindSpaceItem(holder: SpaceViewHolder) {
        // The cell is half the screen width, and the avatar is made square at that size; for
        // example a 1080 px wide screen gives 540 px cells with 540×540 avatars.
        val spaceWidth = DimensionUtils.getScreenWidth() / 2
        val contact = items[holder.absoluteAdapterPosition]
        // Layout params are written only when they differ, which avoids touching views that
        // already have the right size.
        if (holder.itemView.layoutParams.width != spaceWidth) {
            holder.itemView.layoutParams.width = spaceWidth
        }
        if (holder.avatar.layoutParams.width != spaceWidth) {
            holder.avatar.layoutParams.width = spaceWidth
        }
        if (holder.avatar.layoutParams.height != spaceWidth) {
            holder.avatar.layoutParams.height = spaceWidth
        }
        bindSpaceName(holder)
        // The click handlers read the position when the click happens, so they stay correct after
        // items move, and do nothing while enableItemClick(false) is in effect.
        holder.hideView.invokeThrottled {
            if (clickEnabled) {
                listener?.onItemHide(holder.absoluteAdapterPosition)
            }
        }
        holder.itemView.invokeThrottled {
            if (clickEnabled) {
                listener?.onItemClick(holder.absoluteAdapterPosition)
            }
        }
        // Sizes are set first, so the Glide override in bindSpaceImage reads the new avatar
        // dimensions.
        bindSpaceImage(holder)
        bindSpaceDesc(holder)

        holder.nsfwView.setVisibleIf((contact.communityFlag ?: -1).isNsfw())
    }

    fun bindFeedItem(holder: FeedViewHolder) {
        // Feed cards use the same half-screen width, with a square background image.
        val feedWidth = DimensionUtils.getScreenWidth() / 2 // 等比例缩放
        val contact = items[holder.absoluteAdapterPosition]
        if (holder.itemView.layoutParams.width != feedWidth) {
            holder.itemView.layoutParams.width = feedWidth
        }
        if (holder.feedBackground.layoutParams.width != feedWidth) {
            holder.feedBackground.layoutParams.width = feedWidth
        }
        if (holder.feedBackground.layoutParams.height != feedWidth) {
            holder.feedBackground.layoutParams.height = feedWidth
        }
        holder.name.text = contact.getDisplayName()
        holder.nsfwView.setVisibleIf((contact.communityFlag ?: -1).isNsfw())
        holder.desc.text = if (contact.description.isNullOrEmpty()) "- -" else contact.description?.replaceEscapedNewlines()

        bindFeedContent(holder)

        holder.hideView.invokeThrottled {

            if (clickEnabled) {
                listener?.onItemHide(holder.absoluteAdapterPosition)
            }
        }

        holder.itemView.invokeThrottled {
            if (clickEnabled) {
                listener?.onItemClick(holder.absoluteAdapterPosition)
            }
        }
    }

    fun dispatchUpdates(newList: ArrayList<Contact>) {
        // Worked example: call A takes generation 1 and call B takes 2; if A's diff reaches the
        // main thread after B started, 1 != 2 and A's result is dropped.
        val generation = ++updateGeneration
        // The copy isolates this diff from later changes to allItems or filteredItems made by
        // updateItems.
        val snapshot = ArrayList(newList)
        (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Nothing is computed or applied once AppStatusManager reports the process as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // The old side of the diff is items as currently shown, and the new side is the
                // snapshot.
                val diffCallback = ContactDiffCallback(items, snapshot)
                val chatDiffs = DiffUtil.calculateDiff(diffCallback)

                withContext(Dispatchers.Main) {
                    // The kill check and the generation check are repeated on the main thread,
                    // since either can change while the diff runs.
                    if (AppStatusManager.isProcessKilled() || generation != updateGeneration) return@withContext
                    try {
                        // The diff is dispatched first and items is replaced right after, within
                        // the same main-thread block.
                        chatDiffs.dispatchUpdatesTo(this@UnivDiscoveryFragmentListAdapter) // 推送差分更新
                        items.clear()
                        items.addAll(snapshot.toMutableList())
                        // Restoring the state saved before the update keeps the scroll position
                        // after the list changes.
                        pendingLayoutState?.let { recyclerView.layoutManager?.onRestoreInstanceState(it) }
                        pendingLayoutState = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    // 分发数据更新
    fun dispatchCurrentList() {
        // While WmApp.isSplashShown is true the full list, including NSFW entries, is shown;
        // otherwise the filtered list is shown.
        if (WmApp.isSplashShown) {
            dispatchUpdates(allItems)
        } else {
            dispatchUpdates(filteredItems)
        }
    }

    fun updateItems(newItems: ArrayList<Contact>?) {
        // A null or empty list is ignored, so the previous lists and display stay as they were.
        if (!newItems.isNullOrEmpty()) {
            // spaces is the same list object as allItems, not a copy, so clearing it clears
            // allItems.
            val spaces = allItems

            spaces.clear()
            spaces.addAll(newItems)

            filteredItems.clear()
            // filteredItems keeps every contact whose flag, with null read as -1, does not pass
            // isNsfw.
            filteredItems.addAll(spaces.filter { !(it.communityFlag ?: -1).isNsfw() }  )

            // State is captured before the asynchronous diff starts, so the view can be put back
            // where it was once the new list is applied.
            pendingLayoutState = recyclerView.layoutManager?.onSaveInstanceState()
            dispatchCurrentList()
        }
    }
}
