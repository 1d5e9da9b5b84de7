/*
 * Shows a password prompt with the current user's avatar and name, and on confirm or the
 * keyboard's done action passes the entered text as UTF-8 bytes to the native osnUserNuke call on
 * an IO coroutine. Its boolean result is handled on the main thread: true clears the login state
 * and routes to the next screen, false shows the error tip. initView binds every view before
 * initViewModel and initData run, since both use the lateinit fields.
 */
package com.jalberio.im.component.commonui.dialog

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.jalberio.im.component.login.ui.LoginNewActivity
import com.jalberio.im.component.login.web3.BoardingActivity
import com.jalberio.im.component.profile.model.ProfileViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.loadAvatar
import unnamed.LoginRepository
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes

import logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import Peers.AppConstants
import Peers.NativeClassHolder

import app.res2.LayoutRes2
import app.res2.ResourceIds

import de.hdodenhof.circleimageview.CircleImageView

class PasswordEnterDialog : CommonDialogFragment() {

    lateinit var avatar: CircleImageView
    lateinit var name: TextView
    lateinit var cancel: View
    lateinit var confirm: View
    lateinit var tips: TextView
    lateinit var enter: EditText
    lateinit var enterContainer: View

    /**
     * Scoped to this fragment, so the contact lookup lives only as long as the dialog.
     */
    private val model by viewModels<ProfileViewModel>()

    override fun initView(inflater: LayoutInflater): View {
        val root = inflater.inflate(LayoutRes2.dialog_password_enter, null)
        avatar = root.findViewById(ResourceIds.iv_dialog_password_avatar)
        name = root.findViewById(ResourceIds.tv_dialog_password_name)
        confirm = root.findViewById(ResourceIds.tv_dialog_password_enter_confirm)
        cancel = root.findViewById(ResourceIds.tv_dialog_password_enter_cancel)
        tips = root.findViewById(ResourceIds.tv_password_enter_error_tips)
        enter = root.findViewById(ResourceIds.et_dialog_password_enter)
        enterContainer = root.findViewById(ResourceIds.view_dialog_password_enter_container)
        // Must follow the findViewById calls, because the observer writes to name and initData
        // wires listeners onto the bound views.
        initViewModel()
        initData()
        return root
    }

    private fun initData() {
        // When the app is flagged invalid, no listeners are attached, so cancel and confirm do
        // nothing.
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        cancel.setOnClickListener { dismiss() }
        enter.setOnFocusChangeListener { _, hasFocus -> enterContainer.isSelected = hasFocus }
        enter.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performDelete()
                }
                // Returning false leaves the action unconsumed, so the IME still applies its
                // default handling after performDelete runs.
                return false
            }
        })
        confirm.setOnClickListener { performDelete() }
        loadAvatar(avatar)
    }

    private fun initViewModel() {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        // Null contacts are skipped, leaving the name text as laid out.
        model.contactUser.observe(viewLifecycleOwner) { contact ->
            if (contact != null) {
                name.text = contact.name
            }
        }
        model.fetchContactUser(AppConstants.currentUserId)
    }

    private fun performDelete() {
        if (activity == null) {
            return
        }
        val password = enter.text.toString()
        // An empty field returns silently without showing the error tip.
        if (password.isEmpty()) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // Checked both before the native call and again after switching to Main, so neither
            // the call nor the view updates run once the process is flagged killed.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            // The outer catch covers the native call and the inner one covers view and navigation
            // work on Main, so a failure is only logged and the dialog stays open.
            try {
                val deleteResult = NativeClassHolder.instance.osnUserNuke(password.stringToUtf8Bytes())
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }
                    try {
                        if (deleteResult) {
                            tips.visibility = View.INVISIBLE
                            LoginRepository.clearLoginState()
                            performDeleteFinished()
                            // Tolerates the host having already saved its state by the time this
                            // coroutine resumes.
                            dismissAllowingStateLoss()
                        } else {
                            tips.visibility = View.VISIBLE
                        }
                    } catch (e2 : Exception) {
                        e2.printStackTrace()
                        Logger.error(e2.message ?: "")
                    }
                }
            }catch (e : Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private fun performDeleteFinished() {
        val act = activity ?: return
        // A count of 0 restarts the task at BoardingActivity, while a count of 2 opens
        // LoginNewActivity instead.
        val count = NativeClassHolder.instance.osnUserCount()
        if (count < 1) {
            BoardingActivity.restartTask(act)
            return
        }
        LoginNewActivity.start(act)
    }
}
