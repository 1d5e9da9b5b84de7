/*
 * Shows each string of list as one row of a RecyclerView, with the row's text view found once in
 * MneBackupViewHolder and restyled on every bind. onCreateViewHolder stores the inflated view's
 * context, which onBindViewHolder then uses for colors and dimensions, so binding relies on
 * creation having run first. isLetterMode picks between the two styles.
 */
package com.jalberio.im.component.setting

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.res2.ColorIds
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds

class MneBackupListAdapter: RecyclerView.Adapter<MneBackupListAdapter.MneBackupViewHolder>() {

    /**
     * getItemCount reads this directly, so after it is replaced the RecyclerView shows the new
     * contents only once it is notified.
     */
    var list: List<String> = arrayListOf()
    var isLetterMode = false
    lateinit var context: Context

    inner class MneBackupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(ResourceIds.tv_mne_back_up_list_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MneBackupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_mne_back_up_list, parent, false)
        context = view.context
        return MneBackupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MneBackupViewHolder, position: Int) {
        holder.text.text = list[position]
        if (isLetterMode) {
            holder.text.typeface = Typeface.MONOSPACE
            holder.text.textSize = 16f
            holder.text.setTextColor(ContextCompat.getColor(context, ColorIds.black_main_text))
            // The cast requires the text view's parent in the item layout to be a LinearLayout;
            // any other parent throws ClassCastException here.
            val params = holder.text.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, 0, context.resources.getDimensionPixelOffset(DimenRes.dp2))
            holder.text.layoutParams = params
        } else {
            holder.text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            holder.text.textSize = 18f
            holder.text.setTextColor(ContextCompat.getColor(context, ColorIds.gray_c4c4c4))
        }
    }
}
