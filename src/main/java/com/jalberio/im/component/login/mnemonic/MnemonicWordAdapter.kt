/*
 * Backs a RecyclerView of editable mnemonic word fields, one row per entry of words, and reads
 * them back as one space-separated phrase. Each bind records the row's EditText in wordEditTexts
 * under its adapter position, swaps in a fresh TextWatcher and listeners, and gives the last row a
 * Done action while every other row gets Next. Typing in a focused field, or clicking a field,
 * with at least three characters asks the hosting activity's view model for autocomplete words.
 * Text changes, Done and moves to the next field report the field to listener, and focus changes
 * set focusedPosition and toggle the row's underline.
 */
package com.jalberio.im.component.login.mnemonic

import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.KeyboardUtils

class MnemonicWordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source texts for the rows; getItemCount follows its size, and an entry only seeds a field's
     * text when that row is bound.
     */
    var words: List<String> = ArrayList()

    /**
     * Holds the EditText of each currently bound row, keyed by adapter position, so
     * getMnemonicString and the Next action can reach fields by position; rows never bound have no
     * entry.
     */
    val wordEditTexts =
        SparseArray<EditText>(18)
    /**
     * Assigned from the inflated view's context in onCreateViewHolder, so the adapter must sit
     * inside a MnemonicLoginActivity, or the cast there throws.
     */
    lateinit var activity: MnemonicLoginActivity
    /**
     * Position of the field that last gained focus, changed only by the focus listeners; it stays
     * 0 until then.
     */
    var focusedPosition = 0
        private set

    interface WordInputListener {
        fun onWordChanged(editText: EditText?)
    }

    /**
     * Receives the affected field after every text change, on Done in the last field, and when
     * Next moves focus to a following field.
     */
    var listener: WordInputListener? = null
        private set


    fun setWordInputListener(listener: WordInputListener?) {
        this.listener = listener

    }


    /**
     * Joins field texts in ascending key order of wordEditTexts, adding a space after each entry
     * whose key is not size() - 1. With keys 0, 1 and 2 holding "a", "b" and "c", size is 3, so
     * only key 2 gets no space and the result is "a b c"; with no bound fields it returns an empty
     * string.
     */
    fun getMnemonicString(): String {
        val sb = StringBuilder()
        for (i in 0 until wordEditTexts.size()) {
            val key = wordEditTexts.keyAt(i)
            sb.append(wordEditTexts.get(key).text.toString())
            if (key != wordEditTexts.size() - 1) {
                sb.append(" ")
            }
        }
        Logger.d("MnemonicLoginActivity getMnemonicString word count:${wordEditTexts.size()}")
        return sb.toString()
    }

    fun bindWord(holder: WordViewHolder, position: Int) {
        // Uses the holder's absolute adapter position instead of the position argument; this value
        // keys wordEditTexts, the tags and every listener closure set below.
        val correctPosition = holder.absoluteAdapterPosition
        Logger.d("mne word list position[$correctPosition]")
        holder.line.isSelected = false
        // Removing the watcher from the previous bind keeps watchers from piling up on a recycled
        // field and stops the setText below from notifying listener or requesting autocomplete.
        holder.textWatcher?.let { holder.editText.removeTextChangedListener(it) }
        // Positions past the end of words leave the field's current text unchanged.
        if (correctPosition < words.size) {
            holder.editText.setText(words[correctPosition])
        }

        holder.editText.setTag(correctPosition)
        holder.itemView.setTag(correctPosition)

        // Rebinding a recycled holder stores its EditText under the new position. The entry for
        // its former position is removed first.
        val formerIndex = wordEditTexts.indexOfValue(holder.editText)
        if (formerIndex >= 0) {
            wordEditTexts.removeAt(formerIndex)
        }
        wordEditTexts.put(correctPosition, holder.editText)
        // Only the final row gets the Done action and its editor handler; its focus handler does
        // the same work as the one used for the other rows.
        if (correctPosition == words.size - 1) {
            holder.editText.imeOptions = EditorInfo.IME_ACTION_DONE
            val editText = holder.editText
            editText.onFocusChangeListener =
                View.OnFocusChangeListener { view: View, focus: Boolean -> applyFocusChange(holder, this@MnemonicWordAdapter, correctPosition, view, focus) }
            // The watcher is saved in the holder so the next bind of this holder can remove it
            // before changing the text.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    if (listener != null) {
                        listener!!.onWordChanged(holder.editText)
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Logger.d("mne login edit count:$count, before:$before")
                    // The focus check keeps text changes on unfocused fields from requesting
                    // autocomplete; fewer than three characters never request it.
                    if (editText.length() >= 3 && editText.isFocused) {
                        activity.viewModel.getMneAutoCompleteWords(holder.editText.text.toString())
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }
            }.also { holder.textWatcher = it })
            editText.setOnClickListener { view: View -> onWordClicked(editText, this@MnemonicWordAdapter, holder, view) }
            editText.setOnEditorActionListener { view: TextView, actionId: Int, event: KeyEvent? ->
                onWordEditorAction(
                    this@MnemonicWordAdapter, holder, view, actionId, event
                )
            }
        } else {
            holder.editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            val editText = holder.editText
            editText.onFocusChangeListener =
                View.OnFocusChangeListener { view: View, focus: Boolean -> onWordFocusChanged(holder, this@MnemonicWordAdapter, correctPosition, view, focus) }
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    if (listener != null) {
                        listener!!.onWordChanged(holder.editText)
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Logger.d("mne login edit count:$count, before:$before")
                    if (editText.length() >= 3 && editText.isFocused) {
                        activity.viewModel.getMneAutoCompleteWords(holder.editText.text.toString())
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }
            }.also { holder.textWatcher = it })
            editText.setOnClickListener { view: View -> onNextWordClicked(editText, this@MnemonicWordAdapter, holder, view) }
            editText.setOnEditorActionListener { view: TextView, actionId: Int, event: KeyEvent? ->
                onNextWordEditorAction(
                    correctPosition, this@MnemonicWordAdapter, view, actionId, event
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return words.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindWord(holder as WordViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val view: View = inflater.inflate(
            LayoutRes2.item_mne_login_list_new,
            parent,
            false
        )
        // Runs before any bind, so activity is set before the watchers and click handlers can use
        // it.
        activity = view.context as MnemonicLoginActivity
        return WordViewHolder(view)
    }

    /**
     * Inner class so it can reach the adapter; textWatcher holds the watcher added by the latest
     * bind and is null before the first bind.
     */
    inner class WordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val editText: EditText
        val line: View
        var textWatcher: TextWatcher? = null

        init {
            editText = view.findViewById(ResourceIds.et_mne_login_list_item)
            line = view.findViewById(ResourceIds.line_mne_login_list_item)
        }
    }

    companion object {
        // Marks the underline selected while focused and remembers the focused position
        private fun applyFocusChange(
            holder: WordViewHolder,
            adapter: MnemonicWordAdapter,
            position: Int,
            view: View,
            focused: Boolean,
        ) {
            holder.line.isSelected = focused
            if (focused) {
                adapter.focusedPosition = position
            }
        }

        /**
         * Moves the cursor to the end of the text and, once there are at least three characters,
         * requests autocomplete words for it without checking focus.
         */
        private fun onWordClicked(
            editText: EditText,
            adapter: MnemonicWordAdapter,
            holder: WordViewHolder,
            view: View,
        ) {
            editText.setSelection(editText.text.toString().length)
            if (editText.length() >= 3) {
                adapter.activity.viewModel.getMneAutoCompleteWords(holder.editText.text.toString())
            }
        }

        /**
         * On Done, hides the keyboard and reports the field to listener; returning false lets the
         * default editor action handling run as well.
         */
        private fun onWordEditorAction(
            adapter: MnemonicWordAdapter,
            holder: WordViewHolder,
            view: TextView,
            actionId: Int,
            event: KeyEvent?,
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(adapter.activity)
                if (adapter.listener != null) {
                    adapter.listener!!.onWordChanged(holder.editText)
                }
            }
            return false
        }


        private fun onWordFocusChanged(
            holder: WordViewHolder,
            adapter: MnemonicWordAdapter,
            position: Int,
            view: View,
            focused: Boolean,
        ) {
            holder.line.isSelected = focused
            if (focused) {
                adapter.focusedPosition = position
            }
        }


        private fun onNextWordClicked(
            editText: EditText,
            adapter: MnemonicWordAdapter,
            holder: WordViewHolder,
            view: View,
        ) {
            editText.setSelection(editText.text.toString().length)
            if (editText.length() >= 3) {
                adapter.activity.viewModel.getMneAutoCompleteWords(holder.editText.text.toString())
            }
        }


        // Moves focus to the following word field on the IME "next" action
        private fun onNextWordEditorAction(
            position: Int,
            adapter: MnemonicWordAdapter,
            view: TextView,
            actionId: Int,
            event: KeyEvent?,
        ): Boolean {
            // Looks up the field at position + 1; for example, Next in the field at position 4
            // asks for key 5, and if that row is not bound the lookup is null and nothing happens.
            // Posting defers the focus change until the current editor action callback has
            // returned.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (position <= adapter.wordEditTexts.size() - 1) {
                    val editText = adapter.wordEditTexts.get(position + 1)
                    editText?.post { focusWord(editText, adapter) }
                }
            }
            return false
        }


        private fun focusWord(editText: EditText, adapter: MnemonicWordAdapter) {
            // Places the cursor at the end before taking focus, then reports the newly focused
            // field to listener.
            editText.setSelection(editText.length())
            editText.requestFocus()
            if (adapter.listener != null) {
                adapter.listener!!.onWordChanged(editText)
            }
        }
    }


}
