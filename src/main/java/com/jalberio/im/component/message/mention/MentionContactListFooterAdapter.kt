/*
 * Supplies the footer section of the mention contact list, a row offering to mention everyone. The
 * row's text and icon come from fixed resources, not from the bound Contact. Tapping it posts that
 * Contact, which may be null, on a LiveEventBus key separate from single-contact picks, so a
 * listener can tell the two apart.
 */
package com.jalberio.im.component.message.mention

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableFooterAdapter
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.loadImageRes
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener

class MentionContactListFooterAdapter(
    index: String?,
    indexTitle: String?,
    datas: List<Contact>?
) :
    IndexableFooterAdapter<Contact>(index, indexTitle, datas) {
    companion object {
        /**
         * Posts on the event_mention_contact_add_everyone key with zero delay; a null contact is
         * passed through as given.
         */
        fun postAddEveryone(contact: Contact?) {
            LiveEventBus.get(
                "event_mention_contact_add_everyone",
                Contact::class.java
            ).postDelay(contact, 0)
        }
    }

    /**
     * Every footer row reports view type 0.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    /**
     * The data is only forwarded on tap and is never displayed, so every footer row looks the
     * same.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, data: Contact?) {
        if (holder is ConnsListFooterViewHolder) {
            holder.name.text = StringResourceIds.EVERYONE.getStringOrEmpty()
            holder.desc.text = StringResourceIds.MENTION_EVERYONE.getStringOrEmpty()

            holder.avatar.loadImageRes(DrawableIds.ic_mention_everyone)

            holder.itemView.setOnThrottledClickListener {
                postAddEveryone(data)
            }
        }
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
            .inflate(LayoutRes2.item_conn_tab_list_footer, parent, false)
        return ConnsListFooterViewHolder(inflate)
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter.
     */
    inner class ConnsListFooterViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(ResourceIds.iv_choose_contact_list_item_check)
        val checkContainer: View = view.findViewById(ResourceIds.view_choose_contact_list_item_check)
        val name: TextView = view.findViewById(ResourceIds.tv_conns_item_user_name)
        val desc: TextView = view.findViewById(ResourceIds.tv_conns_item_user_desc)
        val avatar: ImageView = view.findViewById(ResourceIds.iv_conns_item_user_avatar)
    }
}
