/*
 * Shows a placeholder grid of masked entries inside a skinned frame layout. Outside the layout
 * editor, construction inflates the binding and fills a RecyclerView with 18 "****" cells, three
 * per row, which makes six rows. The inner adapter owns the list of strings and binds each one to
 * the text view of an inflated item layout.
 */
package com.jalberio.im.component.login.web3.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.MneListViewBinding
import app.res2.LayoutRes2
import app.res2.ResourceIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx

class CusMneListDefaultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {
    lateinit var binding: MneListViewBinding
    lateinit var mneAdapter: DefaultMneAdapter

    /**
     * The layout editor skips inflation, so binding and mneAdapter stay uninitialised there, and
     * any access to them in edit mode would throw.
     */
    init {
        if (!this.isInEditMode) {
            this.binding = MneListViewBinding.inflate(LayoutInflater.from(context), this, true)
            this.mneAdapter = DefaultMneAdapter()

            this.showMaskedMne()
        }
    }


    /**
     * A fresh adapter is built and refilled from an empty list on each call, so repeated calls
     * still yield exactly 18 cells rather than appending more.
     */
    fun showMaskedMne() {
        this.binding.mneList.let { mneList ->
            mneAdapter = DefaultMneAdapter()
            mneAdapter.items.clear()

            for (i in 1..18) {
                mneAdapter.items.add("****")
            }
            mneList.adapter = mneAdapter
            val layoutManager = GridLayoutManager(mneList.context, 3)
            mneList.layoutManager = layoutManager

            val measuredWidth = DimensionUtils.screenWidth
            val height = 86.dpToPx()

        }
    }


    /**
     * Inner class tied to this view. getItemCount and bindItem read items directly, so the list
     * must be filled before the adapter is attached.
     */
    inner class DefaultMneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        lateinit var context: Context
        val items: MutableList<String> = mutableListOf()

        fun bindItem(holder: DefaultMneViewHolder, position: Int) {
            items[position].let { mne ->

                holder.text.text = mne

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultMneViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_mne_boarding_default_list, parent, false)
            // Keeps the context of the most recently inflated item view; bindItem does not read
            // it.
            context = view.context
            return DefaultMneViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size;
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as DefaultMneViewHolder, position);
        }


        inner class DefaultMneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val text = itemView.findViewById<TextView>(ResourceIds.item_mne)

        }
    }


}
