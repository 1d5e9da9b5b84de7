/*
 * Shows blocked contacts as rows with an avatar and a name, and unblocks a contact after the user
 * confirms. A tap leads to showUnblockConfirm, which opens a BlockDialog on the host activity's
 * fm. On confirm, unblockContact starts a coroutine in the host's lifecycle scope that calls
 * SettingRepository.setSomeoneBlocked with block = false and then onBlockCallback. The caller
 * refreshes items from there. The view's context must be both a BaseActivity and a LifecycleOwner,
 * because both casts are unchecked.
 */
package com.jalberio.im.component.universe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.BlockDialog
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.loadImage
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.showDialog
import com.jalberio.im.core.BaseActivity

import logging.Logger

import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpaceBlockListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedIndex: Int = -1

    /**
     * Set from outside; a null list shows as zero rows, and the adapter never calls notify on
     * itself.
     */
    var items: MutableList<Contact>? = null
    /**
     * Runs only after an unblock call that did not throw.
     */
    var onBlockCallback: (() -> Unit)? = null
    /**
     * Reads the row through the holder's absoluteAdapterPosition rather than the position
     * argument.
     */
    fun bindItem(viewHolder: ItemViewHolder, position: Int) {
        val item = items?.getOrNull(viewHolder.absoluteAdapterPosition)!!
        // A peerId of 0 or more loads the avatar for that id; a negative one, for example -1,
        // loads the greeting as a square image instead.
        if (item.peerId!! >= 0) {
            viewHolder.itemView.getActivityOfView()?.let {
                loadAvatar(it, viewHolder.avatar, item.peerId!!)
            }
        }else{
            viewHolder.avatar.loadImage(
                item.greeting,
                circle = false,
            )
        }
        viewHolder.name.text = RelationUtils.getContactDisplayName(item)
        // The listener is set again on every bind, so a recycled view unblocks the contact it
        // shows now.
        viewHolder.itemView.setThrottledClickListener {
            showUnblockConfirm(viewHolder,item, this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(LayoutRes2.item_conn_tab_list, parent, false))

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    companion object {
        /**
         * These helpers live in the companion, so the adapter is passed in explicitly in order to
         * reach its callback.
         */
        private fun showUnblockConfirm(holder: ItemViewHolder, contact: Contact, adapter: SpaceBlockListAdapter) {
            val dialog = BlockDialog(getStringOrEmpty(StringResourceIds.UNBLOCK_USER_DOUBLE_CONFIRM)) {
                unblockContact(holder, contact, adapter)
            }
            dialog.showDialog((holder.itemView.context as BaseActivity).fm)
        }

        private fun unblockContact(holder: ItemViewHolder, contact: Contact, adapter: SpaceBlockListAdapter) {
            (holder.itemView.context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
                // Skips the unblock when the process is flagged as killed; the coroutine runs on
                // Main and is tied to the host's lifecycle.
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    // Exceptions are caught and logged, so the callback is skipped and the list
                    // stays as it is.
                    SettingRepository.setSomeoneBlocked(uid = contact.longUid, block = false)
                    adapter.onBlockCallback?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e(e.message.orEmpty())
                }
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(ResourceIds.tv_conns_item_user_name)
        val avatar: ImageView = itemView.findViewById(ResourceIds.iv_conns_item_user_avatar)
    }
}
