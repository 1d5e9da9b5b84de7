/*
 * A skinnable frame layout that lists the blocked contacts of a community vertically, or shows an
 * empty-state view when there are none. Init sets the empty-state icon and text and creates the
 * single adapter. update attaches and clears that adapter, then loads the blocked contacts on an
 * IO coroutine, caches them per community, and hands them to the adapter on the main thread.
 * setUnblockAction passes an unblock callback to the same adapter.
 */
package com.jalberio.im.component.universe.list

import logging.Logger
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.SpaceBlockListBinding2
import app.res2.DrawableIds
import app.res2.StringResourceIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.universe.adapter.SpaceBlockListAdapter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.drawable
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CusSpaceBlockList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatFrameLayout(context, attrs) {

    private val binding = SpaceBlockListBinding2.inflate(LayoutInflater.from(context), this)
    private var adapter: SpaceBlockListAdapter? = null

    init {
        binding.listDefault.apply {
            iconRes = DrawableIds.ic_default_view_contacts
            text = StringResourceIds.NO_BLOCK_USERS.getStringOrEmpty()
        }
        adapter = SpaceBlockListAdapter()
        binding.list.verticalScrollbarThumbDrawable = drawable(DrawableIds.shape_scrollbar_bottom_sheet_dialog)
    }

    /**
     * Returns the Job so callers can cancel the load. The coroutine runs in the host's
     * lifecycleScope, so context must be a LifecycleOwner (the cast throws otherwise), and the
     * work is cancelled when that lifecycle ends.
     */
    fun update(communityId: Int): Job {
        binding.list.adapter = adapter
        binding.list.layoutManager = LinearLayoutManager(context)
        // Emptying the items first stops rows from an earlier call showing while the new load
        // runs.
        adapter?.apply {
            selectedIndex = communityId
            items = mutableListOf()
            notifyDataSetChanged()
        }
        return (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Each stage checks isProcessKilled and stops early, before it touches the repository
            // or the views.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // A null result becomes an empty list, so the empty-state view is shown.
                val blockedList = UniverseCommunityRepository.getCommunityBlockedContacts().orEmpty()
                val list = mutableListOf<Contact>()
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // Visibility is set from the fetched list here, then set again from the
                        // copied list once the adapter has its items.
                        binding.listDefault.setVisibleIf(blockedList.isEmpty())
                        binding.list.setVisibleIf(blockedList.isNotEmpty())
                    }catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
                if (blockedList.isNotEmpty()) {
                    for (contact in blockedList ) {
                        list.add(contact)
                    }
                }
                // The copied list is cached under communityId even when it is empty.
                UniverseCommunityRepository.cacheCommunityList(communityId, list)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        Logger.d("community [${communityId}], all blocked list:$list")
                        adapter?.apply {
                            items = list
                            notifyDataSetChanged()
                        }
                        binding.list.setVisibleIf(list.isNotEmpty())
                        binding.listDefault.setVisibleIf(list.isEmpty())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // Any failure in fetching or caching is only logged, so the cleared list stays on
                // screen.
                e.printStackTrace()
                Logger.e(e.message ?: "")
            }
        }
    }


    fun setUnblockAction(unblockAction: () -> Unit) {
        // Each call replaces the callback set by the previous one.
        adapter?.onBlockCallback = unblockAction
    }

}
