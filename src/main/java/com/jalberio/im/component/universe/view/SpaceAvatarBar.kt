/*
 * Shows a horizontal row of at most three community avatars for a peer and does not take touches.
 * initList loads the peer's list off the main thread through UniverseCommunityRepository, sorts it
 * with ContactComparators.comparator, then on the main thread shows or hides the given container
 * and passes the list to updateItems. updateItems keeps the first three entries in items, which
 * AvatarAdapter reads by position. AvatarSpacing sets the gaps around each avatar. Loading runs in
 * the hosting context's lifecycleScope, so that context must be a LifecycleOwner, which init
 * checks.
 */
package com.jalberio.im.component.universe.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.connections.ContactComparators
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.RecyclerViewUtils
import com.jalberio.im.component.utils.extension.isGenderSet
import com.jalberio.im.component.utils.extension.loadCommunityAvatarByLink
import com.jalberio.im.component.utils.extension.setVisibleIf
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds

class SpaceAvatarBar : RecyclerView {

    /**
     * Replaced as a whole by updateItems. The adapter reads it by position, so it must only change
     * on the main thread before notifyDataSetChanged.
     */
    private var items: ArrayList<Contact> = arrayListOf()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : super(context)

    init {
        isEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = AvatarAdapter()
        addItemDecoration(AvatarSpacing())
        requireLifecycleOwner()
    }

    // The hosting context has to be a LifecycleOwner; fails early otherwise.
    private fun requireLifecycleOwner() {
        context as LifecycleOwner
    }

    fun initList(peerId: Int? = null, greeting: String? = null, container: View) {
        // A null peerId starts no load and leaves both the list and the container as they are.
        peerId?.let { uid ->
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // The process state is checked here before the repository call and again on the
                // main thread before any view is touched.
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    val friends =
                        UniverseCommunityRepository
                            .fetchCommunityListById(uid, greeting)
                    // Sorts the fetched list in place, so the three avatars kept later are the
                    // first three in comparator order.
                    Collections.sort(friends, ContactComparators.comparator)
                    withContext(Dispatchers.Main) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            // An empty result hides the container. updateItems ignores an empty
                            // list, so the old avatars stay bound while hidden.
                            container.setVisibleIf(friends.isNotEmpty())
                            updateItems(friends)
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
    }

    /**
     * Returns false without calling super, so no event reaches the list or its children and the
     * parent sees every touch as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }


    fun updateItems(datas: List<Contact>) {
        if (datas.isNotEmpty()) {
            items.clear()
            // For example, 5 sorted contacts keep indices 0 to 2, while 2 contacts are copied
            // whole.
            items = if (datas.size > 3) {
                ArrayList(datas.subList(0, 3))
            } else {
                ArrayList(datas)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    inner class AvatarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * getItemViewType returns this value for every position, and onCreateViewHolder inflates
         * the same layout whatever the type.
         */
        var viewType = 0

        inner class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar: ImageView = view.findViewById(ResourceIds.iv_item_space_avatar_list)
        }

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_space_avar_bar, parent, false)
            return AvatarViewHolder(view!!)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is AvatarViewHolder) {
                return
            }
            // Indexes items by the holder's absolute adapter position, not by the position
            // argument.
            val pos = items[holder.absoluteAdapterPosition]
            val folderCover = pos.spaceLink
            holder.avatar.loadCommunityAvatarByLink(
                folderCover,
                if (!pos.gender.isGenderSet()) 0 else 8.dpToPx()
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }


    inner class AvatarSpacing : ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = 22.dpToPx()
            outRect.bottom = 22.dpToPx()
            // With three items, the left gaps are 0, 16 and 16dp. Only the last item gets a 22dp
            // right gap, and the others keep the right value that super set.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = 0.dpToPx()
            } else {
                outRect.left = 16.dpToPx()
            }
            if (parent.getChildLayoutPosition(view) == RecyclerViewUtils.getRecyclerItemCount(this@SpaceAvatarBar) - 1) {
                outRect.right = 22.dpToPx()
            }
        }
    }


}
