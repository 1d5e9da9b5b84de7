/*
 * Edits one value of a contact or group and saves it through the native client. The
 * intent_modify_profile_flag extra picks the mode: 0 is the contact display name, 1 the group
 * display name, 2 the group name and 3 the group region. The Launcher functions build the intent.
 * onCreate reads the peer id and mode, binds views, shows the matching container, fills the fields
 * from the cached contact and only then attaches listeners. Save, or Done on the keyboard, routes
 * by mode to saveContact, saveGroupDisplayName or saveGroup; each runs on the IO dispatcher, then
 * on the main thread posts LiveEventBus events, finishes and toasts on success.
 */
package com.jalberio.im.component.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonButton
import com.jalberio.im.component.commonui.dialog.CommonPickerDialog
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.event.EventChatString
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.loadAvatar
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.setOnThrottledClickListener
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showSucceededToast
import com.jalberio.im.component.utils.extension.showToastMessage
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import Peers.TextLimits

/**
 * Acts as its own listener for the region picker's value pick and for dialog dismissal.
 */
class SetDisplayNameActivity : BaseActivity(), CommonPickerDialog.ValuePickListener,
    DialogInterface.OnDismissListener {
    /**
     * Cached contact for peerId, set by loadContact. Modes 1 to 3 write their edits into it before
     * saving, and they do nothing when it is null.
     */
    var contact: Contact? = null
    /**
     * -1 marks a missing intent_peer_id extra, and every save function returns at once in that
     * case.
     */
    var peerId: Int = -1
    /**
     * Read from the intent in onCreate with the same default of 2. A value outside 0..3 matches no
     * branch in initView or onSaveClicked, so Save then only hides the keyboard.
     */
    private var modifyFlag: Int = 2 // 0=联系人修改名  1 = 群显示名 2 = 群名称 3 =地区

    // 联系人昵称
    lateinit var contactDisplayCount: TextView          // 联系人昵称计数
    lateinit var contactDisplayEdit: EditText           // 联系人昵称编辑
    lateinit var contactDisplayContainer: View          // 联系人昵称 容器

    // 群显示名
    lateinit var groupInfoContainer: View               // 群信息，头像  名称 容器
    lateinit var groupDisplayCount: TextView            // 群显示名计数
    lateinit var groupDisplayEdit: EditText             // 群显示名编辑
    lateinit var groupDisplayContainer: View            // 群显示名 容器

    // 群名称
    lateinit var groupNameCount: TextView               // 群名称计数
    lateinit var groupNameEdit: EditText                // 群名称编辑
    lateinit var groupNameContainer: View               // 群名称 容器

    // 群地区
    lateinit var groupRegionContainer: View             // 群地区 容器
    lateinit var groupRegion: TextView                  // 群地区 名称
    lateinit var save: CommonButton
    lateinit var back: View

    lateinit var groupName: TextView
    lateinit var groupAvatar: ImageView
    private var contactName: String = ""
    lateinit var title: TextView

    companion object Launcher {
        /**
         * Opens mode 0 for a contact; only this launcher passes the peer name.
         */
        fun start(context: Context, peerId: Int, peerName: String) {
            val intent = Intent(context, SetDisplayNameActivity::class.java)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_peer_name", peerName)
            intent.putExtra("intent_modify_profile_flag", 0)
            context.startActivity(intent)
        }

        /**
         * 0 = 修改联系人名称
         * 1 = 群显示名
         * 2 = 群名称
         * 3 = 地区
         */
        fun startForGroup(context: Context, peerId: Int, modifyFlag: Int) {
            val intent = Intent(context, SetDisplayNameActivity::class.java)
            intent.putExtra("intent_peer_id", peerId)
            intent.putExtra("intent_modify_profile_flag", modifyFlag)
            context.startActivity(intent)
        }
    }


    /**
     * The order matters: views are bound before the loaders write into them, and bindListeners
     * runs last so the counters are computed from the loaded text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peerId = intent.getIntExtra("intent_peer_id", -1)
        modifyFlag = intent.getIntExtra("intent_modify_profile_flag", 2)
        contactName = intent.getStringExtra("intent_peer_name") ?: ""
        setContentView(LayoutRes2.activity_set_display_name)
        initView()
        loadContact()
        loadGroupName()
        loadNameIntoFields()
        bindListeners()
    }

    /**
     * Binds the views of all four modes, because the loaders and bindListeners touch every field
     * whatever the mode.
     */
    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        title = findViewById(ResourceIds.tv_activity_title)

        groupName = findViewById(ResourceIds.tv_chat_group_info_name)
        groupAvatar = findViewById(ResourceIds.iv_chat_group_info_avatar)
        groupInfoContainer = findViewById(ResourceIds.view_chat_group_info_container)
        groupDisplayContainer =
            findViewById(ResourceIds.view_activity_group_set_display_name_edit_container)
        groupDisplayEdit = findViewById(ResourceIds.et_activity_group_set_display_name)
        groupDisplayCount = findViewById(ResourceIds.tv_group_content_count)

        groupNameContainer = findViewById(ResourceIds.view_activity_set_group_name_edit_container)
        groupNameEdit = findViewById(ResourceIds.et_activity_set_group_name)
        groupNameCount = findViewById(ResourceIds.tv_group_name_content_count)

        groupRegionContainer = findViewById(ResourceIds.view_activity_group_region_container)
        groupRegion = findViewById(ResourceIds.tv_activity_edit_profile_set_region)

        contactDisplayCount = findViewById(ResourceIds.tv_regular_display_name_content_count)
        contactDisplayEdit = findViewById(ResourceIds.et_activity_set_regular_display_name)
        contactDisplayContainer =
            findViewById(ResourceIds.view_activity_set_regular_display_name_edit_container)

        save = findViewById(ResourceIds.bt_activity_set_display_name_save)

        // Save starts unselected, and the text-change handlers and onValuePick select it. Saving
        // never depends on this state, since onSaveClicked does not read it.
        save.isSelected = false
        save.text = getString(StringResourceIds.SAVE_BUTTON)

        // Exactly one of the four edit containers is made visible per mode. The group info header
        // is hidden in every mode, though modes 1 to 3 still load the group avatar into it.
        when (modifyFlag) {
            0 -> {  // 修改联系人名称
                groupInfoContainer.setVisibleIf(false)
                title.setText(getString(StringResourceIds.SET_DISPLAY_NAME))
                contactDisplayContainer.setVisibleIf(true)
                groupDisplayContainer.setVisibleIf(false)
                groupNameContainer.setVisibleIf(false)
                groupRegionContainer.setVisibleIf(false)
            }
            1 -> {  // 群显示名
                groupInfoContainer.setVisibleIf(false)
                title.setText(getString(StringResourceIds.SET_DISPLAY_NAME))
                loadAvatar(groupAvatar, peerId, true)
                contactDisplayContainer.setVisibleIf(false)
                groupDisplayContainer.setVisibleIf(true)
                groupNameContainer.setVisibleIf(false)
                groupRegionContainer.setVisibleIf(false)
                contact?.run {
                    // Falls back to the plain name when the display name is null or empty.
                    val groupDisplayName = displayName?.takeIf { it.isNotEmpty() } ?: name
                    groupDisplayEdit.setText(groupDisplayName)
                }
            }
            2 -> { // 群名称
                groupInfoContainer.setVisibleIf(false)
                title.setText(getString(StringResourceIds.SET_GROUP_NAME))
                loadAvatar(groupAvatar, peerId, true)
                contactDisplayContainer.setVisibleIf(false)
                groupDisplayContainer.setVisibleIf(false)
                groupNameContainer.setVisibleIf(true)
                groupRegionContainer.setVisibleIf(false)
                contact?.run {
                    groupNameEdit.setText(name)
                }
            }
            3 -> {  // 群地区
                groupInfoContainer.setVisibleIf(false)
                title.setText(getString(StringResourceIds.SET_GROUP_REGION))
                loadAvatar(groupAvatar, peerId, true)
                contactDisplayContainer.setVisibleIf(false)
                groupDisplayContainer.setVisibleIf(false)
                groupNameContainer.setVisibleIf(false)
                groupRegionContainer.setVisibleIf(true)
            }
        }
    }

    private fun bindListeners() {
        back.setOnClickListener { onBackClicked(it) }
        save.setOnClickListener { onSaveClicked() }

        // This byte limit, one below TextLimits.NAME_LENGTH, is shown in all three counters and
        // given to each length filter.
        val maxLength = TextLimits.NAME_LENGTH - 1

        contactDisplayEdit.run {
            setOnTouchListener { v, event -> onContactNameTouch(v, event) }
            setOnFocusChangeListener { view, hasFocus -> onContactNameFocus(view, hasFocus) }
            InputLengthFilter.applyLengthFilterWithToast(contactDisplayEdit, maxLength, "")
            // The counter shows the byte count from stringToUtf8Bytes over the limit. For example,
            // a NAME_LENGTH of 33 would make "abc" read 3/32.
            contactDisplayCount.text =
                "${contactDisplayEdit.text.toString().stringToUtf8Bytes().size}/$maxLength"
            addTextChangeListener { p -> onContactNameChanged(p) }
            // Done on this field calls saveContact directly rather than onSaveClicked, so it skips
            // the keyboard hide there. Returning false leaves the IME's own Done handling in
            // place.
            setOnEditorActionListener { view, actionId, event ->
                onContactNameAction(
                    view,
                    actionId,
                    event
                )
            }
        }

        groupDisplayEdit.run {
            setOnTouchListener { v, event -> onGroupDisplayTouch(v, event) }
            setOnFocusChangeListener { view, hasFocus -> onGroupDisplayFocus(view, hasFocus) }
            InputLengthFilter.applyLengthFilterWithToast(groupDisplayEdit, maxLength, "")
            groupDisplayCount.text =
                "${groupDisplayEdit.text.toString().stringToUtf8Bytes().size}/$maxLength"
            addTextChangeListener { s -> onGroupDisplayChanged(s) }
            setOnEditorActionListener { view, actionId, event ->
                onGroupDisplayAction(
                    view,
                    actionId,
                    event
                )
            }
        }

        groupNameEdit.run {
            setOnTouchListener { v, event -> onGroupNameTouch(v, event) }
            setOnFocusChangeListener { view, hasFocus -> onGroupNameFocus(view, hasFocus) }
            InputLengthFilter.applyLengthFilterWithToast(groupNameEdit, maxLength, "")
            groupNameCount.text =
                "${groupNameEdit.text.toString().stringToUtf8Bytes().size}/$maxLength"
            addTextChangeListener { s -> onGroupNameChanged(s) }
            setOnEditorActionListener { view, actionId, event ->
                onGroupNameAction(
                    view,
                    actionId,
                    event
                )
            }
        }

        // A touch marks the row selected and returns false, so the throttled click still opens the
        // picker.
        groupRegionContainer.run {
            setOnTouchListener { v, event -> onRegionTouch(v, event) }
            setOnThrottledClickListener { showRegionPicker() }
        }
    }

    /**
     * Uses displayName when it is non-empty, otherwise name, and writes it into both the contact
     * and group display fields. When both are null or empty, the fields keep their current text.
     */
    fun loadNameIntoFields() {
        val displayName = contact?.displayName
        val name = contact?.name
        val finalName = if (displayName.isNullOrEmpty()) {
            name
        } else {
            displayName
        }
        finalName?.takeIf { it.isNotEmpty() }?.let { name ->
            contactDisplayEdit.setText(name)
            groupDisplayEdit.setText(name)
        }
    }

    /**
     * Reads peerId's entry from ConnectionRepository.cacheContacts; with no entry, contact stays
     * null and no view is touched.
     */
    fun loadContact() {
        contact = ConnectionRepository.cacheContacts[peerId]
        contact?.run {
            val name = if (displayName.isNullOrEmpty()) {
                name
            } else {
                displayName
            }
            groupName.text = name
            // This writes the raw displayName, which may be null. loadNameIntoFields runs
            // afterwards and replaces it with the name fallback when that is non-empty.
            groupDisplayEdit.setText(contact?.displayName)
            // Shows the local region name, or the unset label when it is null or empty;
            // onSaveClicked turns that label back into an empty region.
            groupRegion.text = locationLocal?.takeIf { it.isNotEmpty() }
                ?: getString(StringResourceIds.UNSET_BUTTON)
        }
    }

    /**
     * Fills the group name field from the contact's name, and leaves the field as it is when the
     * name is null or empty.
     */
    fun loadGroupName() {
        contact?.name?.takeIf { it.isNotEmpty() }?.let { name ->
            groupNameEdit.setText(name)
        }
    }

    /**
     * 设置联系人昵称
     */
    fun saveContact() {
        if (peerId == -1) {
            return
        }
        // The native call and the contact fetch run off the main thread. All work is skipped when
        // AppStatusManager reports the process killed.
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Sends the edit text as UTF-8 bytes, and the boolean result decides which toast
                // appears.
                val result = NativeClassHolder.instance.osnContactSetDisplayName(
                    peerId,
                    contactDisplayEdit.text.toString().stringToUtf8Bytes()
                )
                // Awaits the contact fetch for peerId whatever the native result was, before
                // switching back to the main thread.
                ConnectionRepository.fetchContactInfoAwait(peerId)
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        if (result) {
                            val event = EventChatString(peerId, contactDisplayEdit.text.toString())
                            // On success two events go out: the new name paired with the peer id,
                            // and then the bare peer id on the profile-changed channel.
                            LiveEventBus.get(
                                "event_set_display_name_succeed",
                                EventChatString::class.java
                            ).postDelay(event, 0)

                            LiveEventBus.get("osne_event_contact_profile_changed", Int::class.javaObjectType).postDelay(peerId, 0)

                            finish()
                            showSucceededToast(true)
                        } else {
                            showToastMessage(getString(StringResourceIds.SAVE_FAILED))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // Failures here are only printed and logged, so neither toast appears and the
                // screen stays open.
                e.printStackTrace()
                Logger.log(e.message ?: "")
            }
        }
    }

    /**
     * 修改群 名称，地区
     */
    fun saveGroup() {
        if (peerId == -1) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                var result = false
                // onSaveClicked has already edited contact, so this JSON carries the new name or
                // region. A null contact or empty JSON leaves result false and shows the failure
                // toast.
                val contactJson = ConnectionRepository.fetchContactJson(contact)?.stringToUtf8Bytes()
                if (contactJson.hasNonNullBytes()) {
                    val nativeClass = NativeClassHolder.instance
                    result = nativeClass.osnGroupSetProfile(
                        peerId,
                        contactJson!!
                    )
                }

                // Unlike saveContact, only a successful update awaits the contact fetch.
                if (result) {
                    ConnectionRepository.fetchContactInfoAwait(peerId)
                }

                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        if (result) {
                            // The payload is the Class object for the boolean primitive, posted on
                            // a channel typed as Class.
                            LiveEventBus.get(
                                "event_set_group_profile_succeed",
                                Class::class.java
                            ).postDelay(Boolean::class.javaPrimitiveType, 0)
                            finish()
                            showSucceededToast(true)
                        } else {
                            showToastMessage(getString(StringResourceIds.SAVE_FAILED))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e.message ?: "")
            }
        }
    }

    /**
     * 设置群显示名
     * 使用联系人昵称设置，群对应的是群ID
     */
    fun saveGroupDisplayName() {
        if (peerId == -1) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                var result = false
                // The JSON only serves as a guard: the native call gets the edit text, not the
                // JSON, and is skipped when the JSON is empty.
                val contactJson = ConnectionRepository.fetchContactJson(contact)?.stringToUtf8Bytes()
                if (contactJson.hasNonNullBytes()) {
                    // Uses the contact display-name call with the group's peer id, as the KDoc
                    // says. No contact fetch follows here.
                    result = NativeClassHolder.instance.osnContactSetDisplayName(
                        peerId,
                        groupDisplayEdit.text.toString().stringToUtf8Bytes()
                    )
                }
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        if (result) {
                            LiveEventBus.get(
                                "event_set_group_profile_succeed",
                                Class::class.java
                            ).postDelay(Boolean::class.javaPrimitiveType, 0)
                            finish()
                            showSucceededToast(true)
                        } else {
                            showToastMessage(getString(StringResourceIds.SAVE_FAILED))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e.message ?: "")
            }
        }
    }

    private fun showRegionPicker() {
        // A null or empty location list opens no picker.
        val list: Array<String>? = ProfileRepository.fetchLocationList()
        if (list.isNullOrEmpty()) {
            return
        }
        val currentContact = contact
        // Example: with list [A, B, C] and stored region B, indexOf gives 1 and selection is 2,
        // and index 2 of values [unset, A, B, C] is B.
        val selection: Int = if (currentContact != null) {
            val locationString = when {
                currentContact.locationLocal.isNullOrEmpty() -> {
                    // With no local name, the region text is looked up from the stored location
                    // id.
                    ProfileRepository.getLocationById(currentContact.location)
                }
                else -> currentContact.locationLocal
            }
            // indexOf gives -1 when the stored region is not in the list. Adding 1 then
            // selects index 0, the prepended unset entry.
            list.indexOf(locationString) + 1
        } else {
            // Without a contact, the picker opens on the first real region, not on the unset
            // entry.
            1
        }
        // Prepending the unset label shifts every list index by one, which is why the selection
        // above adds 1.
        val values = list.toMutableList().apply {
            add(0, getString(StringResourceIds.UNSET_BUTTON))
        }.toTypedArray()

        val dialog = CommonPickerDialog(
            groupRegion,
            values,
            if (selection < 0) 0 else selection,
            this
        )
        showDialogIfNotShown(dialog, supportFragmentManager, "2")
    }

    /**
     * Ignores the index and only marks Save selected. onSaveClicked takes the region to save from
     * groupRegion's text.
     */
    override fun onValuePick(value: Int) {
        save.isSelected = true
    }

    /**
     * Hides the keyboard first, then runs the default back handling later through runDelayed.
     */
    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        runDelayed { defaultBackPressed() }
    }

    /**
     * Calls the inherited back handling, which the overridden onBackPressed otherwise bypasses.
     */
    private fun defaultBackPressed() {
        super.onBackPressed()
    }

    /**
     * Clears the selected look that onRegionTouch puts on the region row.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        groupRegionContainer.isSelected = false
    }

    private fun onContactNameFocus(view: View, hasFocus: Boolean) {
    }

    /**
     * Returning false lets the EditText handle the touch as usual.
     */
    private fun onContactNameTouch(view: View, event: MotionEvent): Boolean {
        return false
    }

    private fun onContactNameAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveContact()
        }
        return false
    }

    private fun onContactNameChanged(s: String) {
        contactDisplayCount.text = "${s.stringToUtf8Bytes().size}/${TextLimits.NAME_LENGTH - 1}"
        // Save is selected whenever the text differs from the contact's name, not its displayName.
        // With no contact, name is null and any text counts as changed.
        save.isSelected = s != contact?.name
    }

    private fun onGroupDisplayFocus(view: View, hasFocus: Boolean) {
    }

    private fun onGroupDisplayTouch(view: View, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Unlike the contact field, Done here goes through onSaveClicked, so the current mode decides
     * what is saved.
     */
    private fun onGroupDisplayAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSaveClicked()
        }
        return false
    }

    private fun onGroupDisplayChanged(s: String) {
        groupDisplayCount.text = "${s.stringToUtf8Bytes().size}/${TextLimits.NAME_LENGTH - 1}"
        // Same rule as the contact field: the text is compared against name, not displayName.
        save.isSelected = s != contact?.name
    }

    private fun onGroupNameFocus(view: View, hasFocus: Boolean) {
    }

    private fun onGroupNameTouch(view: View, event: MotionEvent): Boolean {
        return false
    }

    private fun onGroupNameAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSaveClicked()
        }
        return false
    }

    private fun onGroupNameChanged(s: String) {
        groupNameCount.text = "${s.stringToUtf8Bytes().size}/${TextLimits.NAME_LENGTH - 1}"
        // Selected for any non-empty text, even when it equals the current name.
        save.isSelected = s.isNotEmpty()
    }

    /**
     * Returning false lets the container's click listener still fire and open the picker.
     */
    private fun onRegionTouch(view: View, event: MotionEvent): Boolean {
        groupRegionContainer.isSelected = true
        return false
    }

    /**
     * Activity.onTouchEvent only gets touches that no view consumed, so tapping empty space hides
     * the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    /**
     * Routes by mode. Modes 1 to 3 write the edit into contact before saving, and when contact is
     * null they return without hiding the keyboard.
     */
    private fun onSaveClicked() {
        when (modifyFlag) {
            0 -> {
                saveContact()
            }
            1 -> {
                contact?.run {
                    displayName = groupDisplayEdit.text.toString()
                    saveGroupDisplayName()
                } ?: return
            }
            2 -> {
                contact?.run {
                    name = groupNameEdit.text.toString()
                    saveGroup()
                } ?: return
            }
            3 -> {
                contact?.run {
                    // The unset label stands for no region. For example, text equal to
                    // UNSET_BUTTON gives region "" and the id returned by getLocationIdByName("").
                    val region = if (groupRegion.text.toString() == getString(StringResourceIds.UNSET_BUTTON)) {
                        ""
                    } else {
                        groupRegion.text.toString()
                    }
                    val location = ProfileRepository.getLocationIdByName(region)
                    // Sets both the location id and the local name on contact before saveGroup
                    // serializes it.
                    this.location = location
                    this.locationLocal = region
                    saveGroup()
                } ?: return
            }
        }
        // Reached for mode 0, and for non-null contacts in modes 1 to 3, as soon as the save has
        // been launched rather than when it finishes.
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * The title's back view takes the same hide-keyboard-then-delayed-back path as the system back
     * key.
     */
    private fun onBackClicked(view: View) {
        onBackPressed()
    }
}
