/*
 * Shows a fixed list of messages in a RecyclerView, one text row per message. Rows are inflated
 * from the greetings-list item layout. Each bound row shows the message content after it passes
 * through handleMessageSquare.
 */
package com.jalberio.im.component.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.handleMessageSquare

class GreetingDetailsListAdapter(val list : List<Message>) : RecyclerView.Adapter<GreetingDetailsListAdapter.GreetingDetailsListViewHolder>() {

    /**
     * Set to the context of the most recently inflated row, so it stays null until the first row
     * is created.
     */
    var context : Context? = null


    inner class GreetingDetailsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val text = itemView.findViewById<TextView>(ResourceIds.tv_greetings_list_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GreetingDetailsListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_profile_activity_greetings_list,parent,false)
        context = itemView.context
        return GreetingDetailsListViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: GreetingDetailsListViewHolder, position: Int) {
        val contentText = list[position].content
        // When content is null the TextView is left unchanged, so a recycled row keeps the text it
        // showed before.
        contentText?.let {
            holder.text.text = handleMessageSquare(it)
        }
    }
}
