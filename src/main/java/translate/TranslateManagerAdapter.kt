/*
 * Shows the configured languages as rows, each with a delete icon whose taps are reported through
 * `listener`. `updateList` diffs the incoming list against `items`, sends the changes to the
 * RecyclerView and then replaces the contents of `items`. Binding reads `items` by the holder's
 * absolute position, so `items` must hold the new data by the time rows are bound.
 */
package translate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import model.LanguageItem
import com.jalberio.im.component.translate.model.TranslateRepository.Language
import com.jalberio.im.component.utils.extension.setDrawableRes
import com.jalberio.im.component.utils.extension.setOnDebounceClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf

class TranslateManagerAdapter : RecyclerView.Adapter<TranslateManagerAdapter.LanguageViewHolder>() {

    interface OnLanguageDeleteListener {
        fun onLanguageDelete(language: Language)
    }

    /**
     * When no listener is set, delete taps are ignored.
     */
    var listener: OnLanguageDeleteListener? = null
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Backing list for every row. It is replaced wholesale only through `updateByDiff`.
     */
    val items = arrayListOf<LanguageItem>()

    inner class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(ResourceIds.language)
        val icon: ImageView = itemView.findViewById(ResourceIds.icon)
        val dividerView: View = itemView.findViewById(ResourceIds.divider)
    }

    private inline fun updateByDiff(
        list: ArrayList<LanguageItem>
    ): Boolean {
        // The callback reads `items` directly rather than a copy, so the diff must be calculated
        // before `items` is cleared below.
        val diffCallback = LanguageDiffCallback(items, list)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)

        items.clear()
        // Copies the caller's list so later changes to it do not alter the rows. Returns the
        // `addAll` result.
        return items.addAll(list.toMutableList())
    }

    private fun handleOnLanguageDelete(item: LanguageItem) {
        listener?.onLanguageDelete(item.language)
    }

    fun updateList(list: ArrayList<LanguageItem>?, rv: RecyclerView) {
        // A null or empty list is ignored, so this path can never empty the adapter.
        if (list.isNullOrEmpty()) return
        updateByDiff(list)
    }

    private fun bindDataToView(holder: LanguageViewHolder, position: Int) {
        // Reads the item by `absoluteAdapterPosition` rather than the `position` argument.
        val item = items[holder.absoluteAdapterPosition]
        holder.nameView.text = item.language.displayName

        // The divider is hidden only on the last row. With 3 items, the row at index 2 has no
        // divider.
        setVisibleIf(holder.dividerView, holder.absoluteAdapterPosition != items.lastIndex)
        // The "en" row never shows a delete icon, so it cannot be deleted from this list.
        setVisibleIf(holder.icon, item.language.code != "en")
        holder.icon.setDrawableRes(DrawableIds.ic_delete_language)
        // The lambda captures the item bound here, so a tap reports the language shown at bind
        // time.
        holder.icon.setOnDebounceClickListener { handleOnLanguageDelete(item) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_translate_mgr_download, parent, false)
        return LanguageViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        bindDataToView(holder, position)
    }

}
