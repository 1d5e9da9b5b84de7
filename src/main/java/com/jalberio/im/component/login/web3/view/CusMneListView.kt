/*
 * Renders a space-separated phrase as a three-column grid of words inside a skinned frame layout.
 * Assigning mne stores the string and hands it to showMne, which replaces the RecyclerView's
 * adapter with one holding the split words. The inner adapter binds each word to an item layout's
 * text view. Construction only inflates the binding, so nothing shows until mne is set to a
 * non-empty value.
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
import app.binding.CusMneListViewBinding
import app.res2.LayoutRes2
import app.res2.ResourceIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx

class CusMneListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {
    lateinit var binding: CusMneListViewBinding
    lateinit var mneAdapter: MneAdapter
    /**
     * Each assignment, even of the same value, rebuilds the grid through showMne.
     */
    var mne: String = ""
        set(value) {
            field = value
            this.showMne(value)
        }

    init {
        if (!this.isInEditMode) {
            this.binding = CusMneListViewBinding.inflate(LayoutInflater.from(context), this, true)
            this.mneAdapter = MneAdapter()

        }
    }

    fun showMne(mne: String) {
        // An empty string leaves any grid already shown in place, so setting mne to "" does not
        // clear the view.
        if (mne.isEmpty()) return

        this.binding.mneList.let { mneList ->
            mneAdapter = MneAdapter()
            // The split is on single spaces only. "a b c d" gives four cells: three in the first
            // row and one in the second. Two spaces in a row yield an empty cell between the
            // words.
            mneAdapter.items = mne.split(" ").toMutableList()
            mneList.adapter = mneAdapter
            val layoutManager = GridLayoutManager(mneList.context, 3)
            mneList.layoutManager = layoutManager

            val measuredWidth = DimensionUtils.screenWidth
            val height = 86.dpToPx()

        }
    }


    inner class MneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        lateinit var context: Context
        /**
         * showMne replaces this list wholesale before the adapter is attached, so getItemCount and
         * bindItem see the final list without any change notification.
         */
        var items: List<String> = mutableListOf()

        fun bindItem(holder: MneViewHolder, position: Int) {
            items[position].let { mne ->

                holder.text.text = mne

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MneViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes2.item_mne_boarding_list, parent, false)
            context = view.context
            return MneViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size;
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as MneViewHolder, position);
        }


        inner class MneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val text = itemView.findViewById<TextView>(ResourceIds.item_mne)

        }
    }


}
