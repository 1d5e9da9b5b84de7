/*
 * Supplies a header section for an indexable list whose rows show only a fixed placeholder layout.
 * The base class receives the index, title and entities, while this adapter only inflates the view
 * and binds nothing from them.
 */
package com.jalberio.im.component.connections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import com.jalberio.im.component.commonui.recyclerview.indexable.IndexableHeaderAdapter
import com.jalberio.im.component.connections.data.ConnectionsHeaderEntity

class ConnectionsPlaceHolderHeaderAdapter(index: String?, indexTitle: String?, datas: List<ConnectionsHeaderEntity>?) :
    IndexableHeaderAdapter<ConnectionsHeaderEntity>(index, indexTitle, datas) {

    private var context: Context? = null
    /**
     * Every header row from this adapter reports view type 1.
     */
    override fun getItemViewType() = 1

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_conn_tab_list_head_place_holder, parent, false)
        return ConnectionsHeaderPlaceHolderViewHolder(itemView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: ConnectionsHeaderEntity?) {
        // Binding is only this cast, so the placeholder stays as inflated; a holder of any other
        // class would throw ClassCastException here.
        holder as ConnectionsHeaderPlaceHolderViewHolder
    }

    /**
     * Needs no fields because nothing is bound to the view.
     */
    inner class ConnectionsHeaderPlaceHolderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
