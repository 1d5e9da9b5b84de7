/*
 * Runs one screen of an account move between two devices, taking the old or new side according to
 * the from argument. onCreateView binds the views, wires clicks and keyboard insets, starts the
 * old-device pairing when from is 1, and observes the activity-scoped CodeViewModel's migrateState
 * stream. Each state update goes through onMigrateStateChanged into showStatus or showInput, which
 * switch between the progress bar and the passcode form; submitPasscode then confirms or sets the
 * passcode off the main thread. The finished flag is set on success or failure; once set, later
 * state updates are ignored, and each place that sets it also stops the view model's state
 * fetching.
 */
package com.jalberio.im.component.qr.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalberio.im.component.login.mnemonic.MnemonicLoginActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.qr.insets.AccountMigrateInsetsAnimationCallback
import com.jalberio.im.component.qr.model.CodeViewModel
import com.jalberio.im.component.utils.KeyBoardHelper
import com.jalberio.im.component.utils.extension.setSelfAvatar
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.utils.extension.toastSucceed
import com.jalberio.im.core.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import Peers.MigrateState
import Peers.NativeClassHolder
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import unnamed.LoginRepository

/**
 * Argument key for the role: 1 takes the old-device paths, and any other value takes the
 * new-device ones.
 */
private const val FROM = "from"
/**
 * Argument key for the scanned link, which is passed to startMigrateOnOldDevice; createFragment
 * stores an empty string here.
 */
private const val LINK = "link"

/**
 * The second half of moving an account by QR code. On the old device (from 1) it pairs with the
 * scanned link and asks the passcode that lets the transfer start; on the new device (from 0) it
 * shows whose account arrives and, once it is here, asks the passcode the account gets here.
 */
class QrScanMigrateFragment : Fragment() {

    /**
     * root, userContainer and migrateContainer are public because
     * AccountMigrateInsetsAnimationCallback reads their bounds and moves or fades them while the
     * keyboard animates.
     */
    lateinit var root: View
    lateinit var userContainer: View
    lateinit var migrateContainer: View
    private lateinit var avatar: ImageView
    private lateinit var name: TextView
    private lateinit var status: TextView
    private lateinit var progress: ProgressBar
    private lateinit var inputContainer: View
    private lateinit var passcode: EditText
    private lateinit var wrongTip: TextView
    private lateinit var confirm: View
    private lateinit var mne: TextView
    private lateinit var codeViewModel: CodeViewModel
    /**
     * The role is read from the arguments in onCreateView; it is 0 when no argument was given,
     * which takes the new-device paths.
     */
    private var from = 0
    /**
     * Once true, onMigrateStateChanged ignores every later state, so a late FAILED or DONE cannot
     * redraw a screen that has already finished or failed.
     */
    private var finished = false
    /**
     * Makes the new device fetch the arriving account's avatar and name only once, however many
     * TRANSFERRING updates come in.
     */
    private var accountShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(LayoutRes2.fragment_qr_login_migrate, container, false)
        from = arguments?.getInt(FROM) ?: 0
        userContainer = root.findViewById(ResourceIds.view_fragment_scan_migrate_user_container)
        migrateContainer = root.findViewById(ResourceIds.view_fragment_scan_migrate_container)
        avatar = root.findViewById(ResourceIds.iv_code_login_migrate_details_avatar)
        name = root.findViewById(ResourceIds.tv_code_login_migrate_details_name)
        status = root.findViewById(ResourceIds.tv_fragment_scan_migrate_prompt_status)
        progress = root.findViewById(ResourceIds.pb_login)
        inputContainer = root.findViewById(ResourceIds.view_fragment_scan_migrate_input_container)
        passcode = root.findViewById(ResourceIds.ed_login_pass_code)
        wrongTip = root.findViewById(ResourceIds.tv_login_tips_wrong_text)
        confirm = root.findViewById(ResourceIds.view_login_page_login)
        mne = root.findViewById(ResourceIds.tv_fragment_migrate_mne)
        // The passcode form, the wrong-passcode tip and the mnemonic link start hidden; state
        // updates, a failed submit or onFailed reveal them.
        inputContainer.isVisible = false
        wrongTip.isVisible = false
        mne.isVisible = false
        root.findViewById<View>(ResourceIds.view_activity_title_back).setOnClickListener { requireActivity().onBackPressed() }
        mne.setOnClickListener { MnemonicLoginActivity.start(requireActivity()) }
        confirm.setOnClickListener { submitPasscode() }
        // The listener returns false, so the Done action is not consumed and the keyboard's
        // default handling still runs after the submit.
        passcode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) submitPasscode()
            false
        }
        // One callback instance is both the insets animation callback and the apply listener:
        // onApplyWindowInsets stores the navigation bar and keyboard heights that its onStart
        // reads back.
        val insets = AccountMigrateInsetsAnimationCallback(this, WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())
        ViewCompat.setWindowInsetsAnimationCallback(root, insets)
        ViewCompat.setOnApplyWindowInsetsListener(root, insets)

        // The view model is scoped to the hosting activity, so this fragment shares the activity's
        // CodeViewModel instance rather than creating its own.
        codeViewModel = ViewModelProvider(requireActivity())[CodeViewModel::class.java]
        if (from == 1) {
            // the old device moves its own account
            setSelfAvatar(avatar)
            name.text = LoginRepository.currentUserName
            status.text = getString(StringResourceIds.QR_SCANNING_CODE_TO_LOGIN_DISCOVERING)
            // The link is null if no link argument was stored.
            codeViewModel.startMigrateOnOldDevice(arguments?.getString(LINK))
            codeViewModel.startMigrateOnOldDeviceResult.observe(viewLifecycleOwner) {
                // Only an explicit false counts as failure; true or null leaves the screen waiting
                // for state updates.
                if (it == false) onFailed()
            }
        } else {
            // These LiveData values are filled by the fetch calls made on the first TRANSFERRING
            // state.
            codeViewModel.avatarBytes.observe(viewLifecycleOwner) { Glide.with(this).load(it).into(avatar) }
            codeViewModel.name.observe(viewLifecycleOwner) { name.text = it }
        }
        // Both roles react to the same state stream, and onMigrateStateChanged branches on from.
        codeViewModel.migrateState.observe(viewLifecycleOwner) { onMigrateStateChanged(it) }
        return root
    }

    /**
     * Maps a migrate state onto the screen. On the new device, TRANSFERRING fetches the account
     * once and shows the waiting prompt; DONE then shows the form with the success prompt, unless
     * the form is already up. On the old device, PREPARE_PASSCODE shows the form and DONE closes
     * the activity. States not matched here change nothing.
     */
    private fun onMigrateStateChanged(state: Int) {
        if (finished) return
        Logger.d("migrate from[$from] state[$state]")
        when (state) {
            MigrateState.PREPARE_PASSCODE -> if (from == 1) showInput(StringResourceIds.QR_SCAN_CODE_LOGIN_PROMPT2)
            MigrateState.TRANSFERRING -> {
                if (from == 0 && !accountShown) {
                    // the account on its way: whose it is shows once
                    accountShown = true
                    codeViewModel.fetchNewDeviceMigrateAvatar()
                    codeViewModel.fetchNewDeviceMigrateName()
                    showStatus(StringResourceIds.QR_SCAN_CODE_AND_WAIT_FOR_CONFIRMATION)
                } else if (from == 1) {
                    showStatus(StringResourceIds.SYNCHRONIZING)
                }
            }
            MigrateState.FINALIZE -> showStatus(StringResourceIds.SYNCHRONIZING)
            MigrateState.DONE -> {
                if (from == 1) {
                    // Setting finished first means that any state arriving before the activity
                    // closes is not handled.
                    finished = true
                    codeViewModel.stopFetchState()
                    toastSucceed()
                    requireActivity().finishAfterTransition()
                } else if (!inputContainer.isVisible) {
                    // the account arrived without a passcode; it gets one here
                    showInput(StringResourceIds.QR_LOGIN_SUCCESS)
                }
            }
            MigrateState.FAILED -> onFailed()
        }
    }

    /**
     * showStatus and showInput are opposites: one shows the spinner and hides the form, the other
     * hides the spinner and shows the form, and both replace the status text.
     */
    private fun showStatus(text: Int) {
        status.text = getString(text)
        progress.isVisible = true
        inputContainer.isVisible = false
    }

    private fun showInput(text: Int) {
        status.text = getString(text)
        progress.isVisible = false
        inputContainer.isVisible = true
    }

    /**
     * Ends the flow by stopping state fetching and marking finished before it shows the failure
     * text, so no later state can replace that text.
     */
    private fun onFailed() {
        finished = true
        codeViewModel.stopFetchState()
        status.text = getString(StringResourceIds.QR_LOGIN_FAILED)
        progress.isVisible = false
        inputContainer.isVisible = false
        // the new device can still come in with the mnemonic
        mne.isVisible = from == 0
    }

    /**
     * Sends the typed passcode, and an empty field does nothing. The confirm button stays disabled
     * until the call returns, so one tap gives one request.
     */
    private fun submitPasscode() {
        val text = passcode.text.toString()
        if (text.isEmpty()) return
        confirm.isEnabled = false
        progress.isVisible = true
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                // Any exception from either call becomes false, so it shows the wrong-passcode tip
                // just as a rejected passcode does.
                runCatching {
                    // The old device hands the passcode to the native layer as UTF-8 bytes, while
                    // the new device sets it through LoginRepository.
                    if (from == 1) NativeClassHolder.instance.osnMigrateConfirmOnOldDevice(text.toUtf8ByteArray())
                    else LoginRepository.resetPasscode(text)
                }.getOrDefault(false)
            }
            confirm.isEnabled = true
            progress.isVisible = false
            wrongTip.isVisible = !ok
            if (!ok) return@launch
            KeyBoardHelper.hide(requireActivity())
            // On the old device, success only moves to the synchronizing view; closing waits for
            // the DONE state.
            if (from == 1) {
                inputContainer.isVisible = false
                showStatus(StringResourceIds.SYNCHRONIZING)
            } else {
                // The new device finishes here instead: it stops fetching, completes the login off
                // the main thread, then opens the main screen. The host activity must be a
                // BaseActivity for the cast to succeed.
                finished = true
                codeViewModel.stopFetchState()
                withContext(Dispatchers.IO) { LoginRepository.completeLogin() }
                MainActivity.startMainWithTab(requireActivity() as BaseActivity)
            }
        }
    }

    companion object {
        @JvmField
        val factory = Factory()
    }

    /**
     * Builds fragments with their role and link stored in the arguments, so both survive fragment
     * recreation and are read back in onCreateView.
     */
    class Factory {
        /** The new device's screen while the account arrives. */
        fun createFragment(from: Int): QrScanMigrateFragment = newInstance(from, "")

        /** from 1: the old device, pairing with the device whose code [link] was scanned. */
        fun newInstance(from: Int, link: String): QrScanMigrateFragment = QrScanMigrateFragment().apply {
            arguments = Bundle().apply {
                putInt(FROM, from)
                putString(LINK, link)
            }
        }
    }
}
