/*
 * Shows one text property of a community picked by peerId (its name, description or announcement)
 * and, when editFree is set, lets the user change and save it. The start launcher puts mode,
 * editFree and peerId into intent extras, which onCreate reads before inflating the layout.
 * initView binds views, applies editFree to focusability, counters and the save button, then calls
 * handleEditMode. handleEditMode shows the container that matches the mode and loads the current
 * value from UniverseCommunityRepository on the IO dispatcher, then writes it into the field on
 * the main thread. initListener wires each field's counter, length filter and save enabling, and
 * the save button writes the current mode's field on IO and finishes the activity when the write
 * succeeds.
 */
package com.jalberio.im.component.universe

import logging.Logger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.replaceEscapedNewlines
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.visibleIf
import com.jalberio.im.component.utils.extension.showFailedToast
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All configuration comes from intent extras read in onCreate, so mode, editFree and peerId are
 * only assigned there and every later method branches on them.
 */
class SpaceInfoEditActivity : BaseActivity() {
    // view init start
    lateinit var back: View
    /**
     * Header text; handleEditMode sets it to the label of the field being edited.
     */
    lateinit var title: TextView
    // view init end

    private var mode = 0
    /**
     * When false the screen is read-only: the edits can't take focus, the counters and save button
     * are hidden and creatorContainer is shown instead. When true, save is shown but starts
     * disabled.
     */
    private var editFree = false

    //name edit
    lateinit var nameContainer: View
    lateinit var nameEditLine: View
    lateinit var nameEdit: EditText
    /**
     * Shows the size of the name from stringToUtf8Bytes against the 63 limit, so the figure is a
     * byte count, not a character count.
     */
    lateinit var nameCount: TextView

    //desc edit
    lateinit var descContainer: View
    lateinit var descEdit: EditText
    /**
     * Same byte counter for the description, against a limit of 200.
     */
    lateinit var descCount: TextView

    //anno edit
    lateinit var annoContainer: View
    lateinit var annoEdit: EditText
    /**
     * Same byte counter for the announcement, against a limit of 600.
     */
    lateinit var annoCount: TextView

    lateinit var creatorContainer: View
    lateinit var save: CommonButton
    /**
     * Starts true and is cleared on the main thread once a fetched value has been put into the
     * visible field. It stays true when the fetch returns empty, throws, or is stopped by the
     * process-killed check.
     */
    private var prefillPending: Boolean = true

    /**
     * Key passed to every repository read and write; it is -1 when the caller gave no peer id
     * extra.
     */
    private var peerId = -1

    /**
     * The extras are read before setContentView and initView because initView and handleEditMode
     * branch on mode and editFree. initListener must come after initView because it uses the
     * lateinit views that initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE makes the window resize, rather than be covered, when the soft keyboard
        // opens over the edit fields.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mode = intent.getIntExtra("intent_universe_community_edit_mode", 0)
        editFree = intent.getBooleanExtra("intent_universe_community_edit_free", false)
        peerId = intent.getIntExtra("intent_peer_id", -1)
        setContentView(LayoutRes2.activity_space_info_edit)
        initView()
        initListener()
    }

    /**
     * Binds every view first and only then applies editFree and the mode, so nothing here reads an
     * unassigned lateinit field.
     */
    private fun initView() {
        nameContainer = findViewById(ResourceIds.view_activity_set_regular_display_name_edit_container)
        nameEditLine = findViewById(ResourceIds.view_login_enter_line)
        nameEdit = findViewById(ResourceIds.et_activity_set_regular_display_name)
        nameCount = findViewById(ResourceIds.tv_content_count)
        descCount = findViewById(ResourceIds.tv_universe_create_desc_enter_count)
        annoCount = findViewById(ResourceIds.tv_universe_create_anno_enter_count)
        descEdit = findViewById(ResourceIds.ed_universe_create_desc_enter)
        annoEdit = findViewById(ResourceIds.ed_universe_create_announce_enter)
        descContainer = findViewById(ResourceIds.view_universe_create_desc_enter_container)
        annoContainer = findViewById(ResourceIds.view_universe_create_announce_enter_container)
        creatorContainer = findViewById(ResourceIds.view_creator_container)
        save = findViewById(ResourceIds.bt_activity_set_display_name_save)
        save.text = getString(StringResourceIds.SAVE_BUTTON)
        save.visibleIf(editFree)
        // The save button starts disabled; only the text-change listeners added in initListener
        // turn it on.
        save.isEnabled = false
        // Exactly one of save and creatorContainer is visible, depending on editFree.
        creatorContainer.visibleIf(!editFree)

        // A field that can't take focus can't be typed into, so when editFree is false the fields
        // only display the prefilled text.
        nameEdit.isFocusable = editFree
        nameEdit.isCursorVisible = editFree
        nameCount.visibleIf(editFree)

        annoEdit.isFocusable = editFree
        annoEdit.isCursorVisible = editFree
        annoCount.visibleIf(editFree)

        descEdit.isFocusable = editFree
        descEdit.isCursorVisible = editFree
        descCount.visibleIf(editFree)

        back = findViewById(ResourceIds.view_activity_title_back)
        title = findViewById(ResourceIds.tv_activity_title)
        // Called last because it writes to title and the three containers, and all of them are
        // bound above.
        handleEditMode()
    }

    // Mode 1 edits the description, 2 the announcement, anything else the name.
    private fun handleEditMode() {
        // The three branches follow the same pattern and differ only in the field, the repository
        // getter and the newline handling.
        when (mode) {
            1 -> {
                title.text = getString(StringResourceIds.DESCRIPTION)
                nameContainer.visibleIf(false)
                descContainer.visibleIf(true)
                annoContainer.visibleIf(false)
                // The fetch runs on IO. The process-killed check is repeated after switching to
                // Main because that state can change while the fetch is running.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        val descContent = UniverseCommunityRepository.getCommunityDesc(peerId)
                        // An empty description leaves the field blank and prefillPending true.
                        if (descContent.isEmpty()) return@launch
                        withContext(Dispatchers.Main) {
                            if (AppStatusManager.isProcessKilled()) {
                                return@withContext
                            }
                            try {
                                // Description and announcement text go through
                                // replaceEscapedNewlines before display; the name branch sets its
                                // text as is.
                                descEdit.setText(replaceEscapedNewlines(descContent))
                                prefillPending = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.e(e.message ?: "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            }

            2 -> {
                title.text = getString(StringResourceIds.ANNOUNCEMENT)
                nameContainer.visibleIf(false)
                descContainer.visibleIf(false)
                annoContainer.visibleIf(true)
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        val announceContent = UniverseCommunityRepository.getCommunityAnnounce(peerId)
                        // Unlike the isEmpty checks in the other branches, isNullOrEmpty here also
                        // stops on a null announcement.
                        if (announceContent.isNullOrEmpty()) return@launch
                        withContext(Dispatchers.Main) {
                            if (AppStatusManager.isProcessKilled()) {
                                return@withContext
                            }
                            try {
                                annoEdit.setText(replaceEscapedNewlines(announceContent))
                                prefillPending = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.e(e.message ?: "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            }

            else -> {
                // Any mode other than 1 or 2, including the default 0, shows the name editor.
                title.text = getString(StringResourceIds.SPACE_NAME)
                nameContainer.visibleIf(true)
                descContainer.visibleIf(false)
                annoContainer.visibleIf(false)
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@launch
                    }
                    try {
                        val name = UniverseCommunityRepository.getCommunityName(peerId)
                        if (name.isEmpty()) return@launch
                        withContext(Dispatchers.Main) {
                            if (AppStatusManager.isProcessKilled()) {
                                return@withContext
                            }
                            try {
                                // This runs after onCreate has returned, so initListener has
                                // already attached the text-change listener. The prefill therefore
                                // updates the counter and, when editFree is true and the name
                                // isn't blank, enables save.
                                nameEdit.setText(name)
                                prefillPending = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.e(e.message ?: "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(e.message ?: "")
                    }
                }
            }
        }
    }

    /**
     * Each field gets the same set-up: container highlight on focus, a length filter, an initial
     * counter, a change listener for the counter and save, and a container tap that focuses the
     * field.
     */
    private fun initListener() {
        back.setThrottledClickListener {
            onBackPressed()
        }
        nameEdit.let { nedit ->
            nedit.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                nameContainer.setSelected(hasFocus)
            }
            // The name's limit of 63 matches the counter's denominator; this variant of the filter
            // also shows a toast when input goes past the limit.
            InputLengthFilter.applyLengthFilterWithToast(nedit, 63, "")
            nameCount.text = "${nedit.text.toString().stringToUtf8Bytes().size}/63"
            nedit.addTextChangeListener { s ->
                nameCount.text = "${s.stringToUtf8Bytes().size}/63"
                // Save is enabled only when the trimmed name is non-empty and editFree is true.
                // For example, a name of three spaces keeps it disabled.
                save.isEnabled = nameEdit.text.trim().toString().isNotEmpty() && editFree
            }
            // The keyboard's Done action runs the same handler as tapping save. Returning false
            // leaves the event unconsumed, so the editor's default Done handling still runs.
            nedit.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save.performClick()
                }
                false
            }
            // A tap anywhere in the container focuses the field and opens the keyboard. The cursor
            // move is posted so it happens after the text and layout have settled.
            nameContainer.setOnClickListener {
                nedit.requestFocus()
                KeyboardUtils.showKeyboard(nedit)
                nedit.post { nedit.setSelection(nedit.text.toString().length) }
            }
        }
        descEdit.let { dedit ->
            dedit.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                descContainer.setSelected(hasFocus)
            }
            // The description uses the plain filter with a limit of 200, so going past it shows no
            // toast.
            InputLengthFilter.applyLengthFilter(dedit, 200)
            descCount.text = "${dedit.text.toString().stringToUtf8Bytes().size}/200"
            dedit.addTextChangeListener { s ->
                descCount.text = "${s.stringToUtf8Bytes().size}/200"
                // Any change to the description, even clearing it, enables save when editFree is
                // true; only the name has a non-blank check.
                save.isEnabled = true && editFree
            }
            descContainer.setOnClickListener {
                dedit.requestFocus()
                KeyboardUtils.showKeyboard(dedit)
                dedit.post { dedit.setSelection(dedit.text.toString().length) }
            }
        }
        annoEdit.let { aedit ->
            aedit.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                annoContainer.setSelected(hasFocus)
            }
            // The announcement is capped at 600 with the plain filter, matching its counter.
            InputLengthFilter.applyLengthFilter(aedit, 600)
            annoCount.text = "${aedit.text.toString().stringToUtf8Bytes().size}/600"
            aedit.addTextChangeListener { s ->
                annoCount.text = "${s.stringToUtf8Bytes().size}/600"
                save.isEnabled = true && editFree
            }
            annoContainer.setOnClickListener {
                aedit.requestFocus()
                KeyboardUtils.showKeyboard(aedit)
                aedit.post { aedit.setSelection(aedit.text.toString().length) }
            }
        }

        save.setOnClickListener {
            when (mode) {
                0 -> {
                    // Each branch writes on IO, returns early if the process is marked killed, and
                    // switches to Main only to close the screen.
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@launch
                        }
                        try {
                            // The repository receives the EditText itself rather than its text,
                            // plus peerId, and returns whether the write succeeded.
                            val setSuccess = UniverseCommunityRepository.setCommunityName(nameEdit, peerId)
                            if (!setSuccess) {
                                // A false result shows the failure toast and leaves the screen
                                // open, so the user can try again.
                                showFailedToast()
                                return@launch
                            }
                            withContext(Dispatchers.Main) {
                                if (AppStatusManager.isProcessKilled()) {
                                    return@withContext
                                }
                                try {
                                    // finish only schedules the activity to close, so the success
                                    // toast call after it still runs.
                                    finish()
                                    showSucceededToast(true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.e(e.message ?: "")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.e(e.message ?: "")
                            // A CancellationException, which lifecycleScope raises when the
                            // activity is destroyed mid-write, is logged without a toast; any
                            // other exception also shows the failure toast.
                            if (e !is CancellationException) showFailedToast()
                        }
                    }
                }

                1 -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@launch
                        }
                        try {
                            // The description write follows the same success and failure handling
                            // as the name branch above.
                            val setSuccess = UniverseCommunityRepository.setCommunityDesc(descEdit, peerId)
                            if (!setSuccess) {
                                showFailedToast()
                                return@launch
                            }
                            withContext(Dispatchers.Main) {
                                if (AppStatusManager.isProcessKilled()) {
                                    return@withContext
                                }
                                try {
                                    finish()
                                    showSucceededToast(true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.e(e.message ?: "")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.e(e.message ?: "")
                            if (e !is CancellationException) showFailedToast()
                        }
                    }
                }

                2 -> {
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) {
                            return@launch
                        }
                        try {
                            // The announcement write follows the same success and failure handling
                            // as the name branch above.
                            val setSuccess = UniverseCommunityRepository.setCommunityAnnounce(
                                annoEdit,
                                peerId
                            )
                            if (!setSuccess) {
                                showFailedToast()
                                return@launch
                            }
                            withContext(Dispatchers.Main) {
                                if (AppStatusManager.isProcessKilled()) {
                                    return@withContext
                                }
                                try {
                                    finish()
                                    showSucceededToast(true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.e(e.message ?: "")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.e(e.message ?: "")
                            if (e !is CancellationException) showFailedToast()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the launch intent. Its extra keys must match the ones onCreate reads, and mode,
     * editFree and peerId are passed through unchanged.
     */
    companion object Launcher {
        fun start(
            context: Context,
            mode: Int,
            editFree: Boolean,
            peerId: Int
        ) {
            val intent = Intent(context, SpaceInfoEditActivity::class.java).apply {
                putExtra("intent_universe_community_edit_mode", mode)
                putExtra("intent_universe_community_edit_free", editFree)
                putExtra("intent_peer_id", peerId)
            }
            context.startActivity(intent)
        }
    }
}
