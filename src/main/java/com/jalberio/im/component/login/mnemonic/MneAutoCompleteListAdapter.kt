/*
 * Shows a list of suggestion strings as clickable text rows for the mnemonic login screen. Each
 * row forwards its string to the optional listener when tapped. The adapter reads the caller-owned
 * mutable list directly, so the caller changes that list and then notifies the adapter. Creating a
 * row also stores the inflating context as the activity.
 */
package com.jalberio.im.component.login.mnemonic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import app.res2.ResourceIds

class MneAutoCompleteListAdapter(val list: MutableList<String>) :
    RecyclerView.Adapter<MneAutoCompleteListAdapter.MneAutoCompleteViewHolder>() {

    var activity: MnemonicLoginNewActivity? = null
    /**
     * When null, taps on a suggestion do nothing.
     */
    var listener:MneAutoWordsClickListener?=null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MneAutoCompleteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_mne_auto_complete_pop_list, parent, false)
        // The row's context must be a MnemonicLoginNewActivity, or the cast throws
        // ClassCastException.
        activity = view.context as MnemonicLoginNewActivity
        return MneAutoCompleteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(
        holder: MneAutoCompleteViewHolder,
        position: Int
    ) {
        holder.itemView.tag = position
        holder.text.text = list[position]
        holder.text.setOnClickListener {
            // The index is captured at bind time, so the word is read from whatever the list holds
            // at that index when the tap happens.
            listener?.onAutoWordsClick(list[position])
        }
    }

    interface MneAutoWordsClickListener{
        fun onAutoWordsClick(word:String)
    }

    inner class MneAutoCompleteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val text = itemView.findViewById<TextView>(ResourceIds.tv_item_list)
    }


}
