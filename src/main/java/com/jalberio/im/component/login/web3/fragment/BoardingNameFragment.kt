/*
 * Collects a display name during account boarding and, on submit, hands it to the hosting
 * BoardingAccountActivity's flow. initListener wires the Next button, the IME Done action and a
 * byte counter to the name field. The counter handler also sets next.isSelected, and both submit
 * paths read that as the enable flag. performNext runs on the activity's lifecycleScope: it
 * uploads a profile with the name and uid, ensures a local user entity on the IO dispatcher,
 * completes login once per loading flag, changes the passcode and advances to the mnemonic step.
 */
package com.jalberio.im.component.login.web3.fragment

import logging.Logger
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.BoardingNameBinding
import com.jalberio.im.component.login.web3.BoardingAccountActivity
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.profile.data.ProfileData
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.KeyboardUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.TextLimits
import unnamed.LoginRepository

class BoardingNameFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView. Listeners capture the value taken in
     * initListener, while performNext and the Done handler re-read this field and fall back when
     * it is null.
     */
    private var binding: BoardingNameBinding? = null

    private fun initViewModel() {
    }

    private fun initListener() {
        val b = binding ?: return
        b.next.setThrottledClickListener {
            submitIfSelected(b, this@BoardingNameFragment)
        }

        b.nameEdit.setOnTouchListener { v: View?, event: MotionEvent? ->
            onNameTouch(v, event)
        }

        b.nameEdit.onFocusChangeListener =
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                onNameFocusChanged(v, hasFocus)
            }

        InputLengthFilter.applyLengthFilter(b.nameEdit, TextLimits.NAME_LENGTH - 1)
        // Seeds the counter for the initial text before any change event fires. The figure counts
        // UTF-8 bytes, not characters, so "abc" shows 3 and a single "é" shows 2.
        b.nameCount.text = "${b.nameEdit.text.toString().stringToUtf8Bytes().size}/${TextLimits.NAME_LENGTH - 1}"
        b.nameEdit.addTextChangeListener { text: String ->
            updateNameCounter(b, text)
        }
        b.nameEdit.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onNameEditorAction(this@BoardingNameFragment, v, actionId, event)
        }
    }

    /**
     * Requires BoardingAccountActivity as the host, otherwise the cast throws. withContext is
     * awaited before the login and passcode steps. Any exception thrown before showMneStep is
     * logged and leaves the user on this step.
     */
    fun performNext() {
        (requireActivity() as BoardingAccountActivity).apply {
            lifecycleScope.launch(Dispatchers.Main) {
                // Returns without touching any repository when the process is flagged as killed.
                if (AppStatusManager.isProcessKilled()) return@launch
                try {
                    // The typed name is stored in the activity's accountAddress and reused as the
                    // profile name. A missing binding yields an empty string.
                    accountAddress = this@BoardingNameFragment.binding?.nameEdit?.text?.toString() ?: ""
                    val profileData = ProfileData().apply {
                        name = accountAddress
                    }
                    LoginRepository.uid = uid
                    profileData.uid = uid
                    ProfileRepository.uploadProfileWithoutCommunity(profileData)
                    withContext(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) return@withContext
                        // This will be executed on IO dispatcher
                        try {
                            // Failures here are logged and swallowed, so the login and passcode
                            // steps below still run.
                            SettingRepository.insertUserEntityIfNotExists(uid)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    // This block runs only when loading is false.
                    if (!loading) {
                        LoginRepository.completeLogin()
                        chatViewModel.insertTextImmediately()
                        // Setting loading makes the completeLogin and insertTextImmediately pair
                        // run at most once while loading stays true.
                        loading = true
                    }
                    LoginRepository.changePasscode(
                        passcode,
                        accountName
                    )
                    // After changePasscode, the stored passcode becomes accountName, the value the
                    // passcode step wrote. Later changes start from it.
                    passcode = accountName
                    showMneStep()
                    KeyboardUtils.hideKeyboard(this@apply)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BoardingNameBinding.inflate(inflater, container, false)
        // Next starts disabled; updateNameCounter enables it once text exists.
        binding?.next?.isSelected = false
        initListener()
        initViewModel()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {

        private fun updateNameCounter(b: BoardingNameBinding, text: String) {
            b.nameCount.text = "${text.stringToUtf8Bytes().size}/${TextLimits.NAME_LENGTH - 1}"
            // Enabling uses character length, not bytes, so any non-empty text enables Next, even
            // a single space.
            b.next.isSelected = text.length > 0
        }

        private fun submitIfSelected(b: BoardingNameBinding, fragment: BoardingNameFragment) {
            if (b.next.isSelected) {
                fragment.performNext()
            }
        }

        private fun onNameTouch(v: View?, event: MotionEvent?): Boolean = false

        private fun onNameFocusChanged(v: View?, hasFocus: Boolean) {
        }

        private fun onNameEditorAction(
            nameFragment: BoardingNameFragment,
            v: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done goes through the same next.isSelected check the button uses.
                nameFragment.binding?.let { submitIfSelected(it, nameFragment) }
            }
            // Returning false leaves the IME's default Done handling in place.
            return false
        }
    }
}
