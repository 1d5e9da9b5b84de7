/*
 * Compares two snapshots of language rows for DiffUtil. Rows count as the same when their language
 * codes match, and as unchanged when the items are equal. A change in `pending` alone becomes a
 * Bundle payload. Each callback first checks `AppStatusManager.isAppInvalid()` and then the
 * position bounds. If either check fails, it answers false or null, so the row is treated as
 * different or rebound without a payload.
 */
package translate

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import model.LanguageItem
import com.jalberio.im.component.utils.AppStatusManager

class LanguageDiffCallback(
    val oldList: List<LanguageItem>,
    val newList: List<LanguageItem>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) return false

        if (oldItemPosition >= oldList.size || newItemPosition >= newList.size){
            return false
        }

        // Identity is the language code only, so a row whose `pending` flips keeps its identity
        // and is updated in place rather than removed and reinserted.
        return oldList[oldItemPosition].language.code == newList[newItemPosition].language.code
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (AppStatusManager.isAppInvalid()) return false
        if (oldItemPosition >= oldList.size || newItemPosition >= newList.size){
            return false
        }
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        if (AppStatusManager.isAppInvalid()) return null
        if (oldItemPosition >= oldList.size || newItemPosition >= newList.size){
            return null
        }

        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // For example, when `pending` goes from true to false, the Bundle holds
        // `key_diff_pending=false`.
        return Bundle().apply {
            if (oldItem.pending != newItem.pending) {
                putBoolean("key_diff_pending", newItem.pending)
            }

            // Because `apply` is inline, this returns null from `getChangePayload` itself when no
            // field differed, so the adapter falls back to a full rebind.
            if (size() == 0) return null
        }
    }
}
