/*
 * Binds one EditText per word and records each bound field in editList, keyed by adapter position.
 * That map lets the Next key move focus to the following field, and it lets getMnemonicString join
 * all the field texts. The last row gets a Done action that hides the keyboard; every other row
 * gets Next. Typing forwards the field to the TextChangeListener. When the field is focused and
 * holds 3 or more characters, typing also asks activity.model for autocomplete words. Assign list
 * before the RecyclerView binds any rows, because its size sets the row count and decides which
 * row is last.
 */
package com.jalberio.im.component.login.mnemonic

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.KeyBoardHelper

import timber.log.Timber

class MneLoginListAdapter : RecyclerView.Adapter<MneLoginListAdapter.MneLoginViewHolder>() {

    /**
     * Set in onCreateViewHolder from the row context. Reading it before the first row is created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: MnemonicLoginNewActivity
    /**
     * Updated by each field's focus listener; stays 0 until some field gains focus.
     */
    var currentFocusedPosition = 0
    var listener: TextChangeListener? = null
    var list: List<String> = ArrayList()
    /**
     * Maps each adapter position to the EditText currently bound there. The initial capacity of 18
     * is only a sizing hint.
     */
    var editList = SparseArray<EditText>(12 + 6)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MneLoginViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes2.item_mne_login_list_new, parent, false)
        activity = view.context as MnemonicLoginNewActivity
        return MneLoginViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onBindViewHolder(
        holder: MneLoginViewHolder,
        position: Int
    ) {
        // The holder's absolute position is used for every lookup and for the captured index in
        // the listeners below.
        val index = holder.absoluteAdapterPosition
        Timber.d("mne word list position[$index]")
            holder.line.isSelected = false
            // The previous binding's watcher is detached before setText. Without this, the reset
            // text would fire listener callbacks, and watchers would pile up on a recycled view.
            holder.watcher?.let { holder.text.removeTextChangedListener(it) }
            if (index < list.size) {
                holder.text.setText(list[index])
            }
            holder.text.tag = index
            holder.itemView.tag = index
            // A recycled EditText may still be registered under its old position. Removing that
            // slot keeps one field from sitting under two keys: a view bound at 0 and rebound at
            // 12 ends up only under key 12.
            val oldSlot = editList.indexOfValue(holder.text)
            if (oldSlot >= 0) {
                editList.removeAt(oldSlot)
            }
            editList.put(index,holder.text)

            // Only the final position gets the Done action. With 12 words, that is index 11.
            if(index == list.size -1) {
                holder.text.imeOptions = EditorInfo.IME_ACTION_DONE
                holder.text.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                    holder.line.isSelected = hasFocus
                    if (hasFocus) {
                        currentFocusedPosition = index
                    }
                }

                holder.text.addTextChangedListener(object : TextWatcher {

                    override fun afterTextChanged(s: Editable?) {
                        if (listener != null) {
                            listener!!.onTextChange(holder.text)
                        }
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        lengthBefore: Int,
                        lengthAfter: Int
                    ) {
                        Timber.d("mne login edit count:$lengthAfter, before:$lengthBefore")


                        // Suggestions are requested only for the focused field with at least 3
                        // characters, so text changes in unfocused fields never query the model.
                        if (holder.text.length() >= 3 && holder.text.isFocused) {
                            activity.model.getMneAutoCompleteWords(holder.text.text.toString())
                        }

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }
                }.also { holder.watcher = it })
                // A tap moves the caret to the end and re-requests suggestions for the current
                // text.
                holder.text.setOnClickListener {
                    holder.text.setSelection(holder.text.text.toString().length)
                    if (holder.text.length() >= 3) {
                        activity.model.getMneAutoCompleteWords(holder.text.text.toString())
                    }
                }
                holder.text.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        KeyBoardHelper.hide(activity)
                        listener?.onTextChange(holder.text)
                    }
                    // Returning false leaves the action unconsumed, so the system's default
                    // handling still runs.
                    false
                }
            }else {
                holder.text.imeOptions = EditorInfo.IME_ACTION_NEXT
                holder.text.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                    holder.line.isSelected = hasFocus
                    if (hasFocus) {
                        currentFocusedPosition = index
                    }
                }

                holder.text.addTextChangedListener(object : TextWatcher {

                    override fun afterTextChanged(s: Editable?) {
                        if (listener != null) {
                            listener!!.onTextChange(holder.text)
                        }
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        lengthBefore: Int,
                        lengthAfter: Int
                    ) {
                        Timber.d("mne login edit count:$lengthAfter, before:$lengthBefore")


                        if (holder.text.length() >= 3 && holder.text.isFocused) {
                            activity.model.getMneAutoCompleteWords(holder.text.text.toString())
                        }

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }
                }.also { holder.watcher = it })
                holder.text.setOnClickListener {
                    holder.text.setSelection(holder.text.text.toString().length)
                    if (holder.text.length() >= 3) {
                        activity.model.getMneAutoCompleteWords(holder.text.text.toString())
                    }
                }
                holder.text.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // Looks up the field at index + 1. The lookup yields null if that row has
                        // not been bound, and then nothing happens.
                        index.let {
                            if (it <= editList.size() - 1) {
                                // move focus to the next word's field
                                val edit: EditText? = editList[it + 1]
                                // The focus change is posted so it runs after the current editor
                                // action finishes. Moving the caret to the end first means the
                                // user keeps typing after any existing text.
                                edit?.post {
                                    edit.setSelection(edit.text.length)
                                    edit.requestFocus()
                                    listener?.onTextChange(edit)
                                }
                            }
                        }
                    }
                    false
                }
            }


    }

    /**
     * Receives the edited field after every text change, on Done, and receives the next field
     * after a Next move.
     */
    interface TextChangeListener {
        fun onTextChange(editText: EditText)
    }

    inner class MneLoginViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text = itemView.findViewById<EditText>(ResourceIds.et_mne_login_list_item)
        val line = itemView.findViewById<View>(ResourceIds.line_mne_login_list_item)
        /**
         * Keeps the watcher attached by the latest bind so the next bind can remove it.
         */
        var watcher: TextWatcher? = null
    }

    /**
     * Walks editList in ascending key order, appends each field's text, and puts a single space
     * after every entry except the one whose key equals the map size minus one.
     */
    fun getMnemonicString(): String {
        val sb = StringBuilder()
        val count = editList.size()
        for (it in 0 until count) {

            var key = editList.keyAt(it)

            var value = editList.valueAt(it)

            // editList[key] here returns the same EditText as valueAt(it).
            sb.append(editList[key].text.toString())
                // With keys 0 through 11 and size 12, the space is skipped only after key 11,
                // giving eleven separators and no trailing space.
                if (key != editList.size() - 1)
                    sb.append(" ")
        }
        Timber.d("MnemonicLoginActivity getMnemonicString, words:$count")
        return sb.toString()
    }
}
