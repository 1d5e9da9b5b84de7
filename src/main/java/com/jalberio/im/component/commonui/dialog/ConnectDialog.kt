/*
 * Bottom dialog that sends a contact request with an editable greeting and reports the outcome to
 * listener. newInstance puts the arguments in a bundle, and onCreate reads them back into private
 * fields. initView then fills the text box with the formatted note for name, counts its UTF-8
 * bytes against 100 and wires send and cancel. sendGreeting follows one path, chosen in the order
 * open address, community, group, then plain link. It runs the add call on an IO coroutine in the
 * app scope, then moves to the main thread to report SUCCESS, REJECTED or FAILED. The job and the
 * listener are dropped in onDestroyView.
 */
package com.jalberio.im.component.commonui.dialog

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.profile.InputLengthFilter
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.addTextChangeListener
import com.jalberio.im.component.utils.extension.setSendFailedState
import com.jalberio.im.component.utils.extension.setSendingState
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import Peers.NativeClassHolder
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

/**
 * These are the argument keys. newInstance and onCreate spell the same strings out directly, so
 * renaming a key means changing all three places.
 */
private const val ARG_IS_PROTECTED = "ARG_IS_PROTECTED"
private const val ARG_PEER_ID = "ARG_PEER_ID"
private const val ARG_LINK = "ARG_LINK"
private const val ARG_NAME = "ARG_NAME"
private const val ARG_FROM_GROUP = "ARG_FROM_GROUP"
private const val ARG_FROM_OPEN_ADDRESS = "ARG_FROM_OPEN_ADDRESS"
private const val ARG_FROM_COMMUNITY = "ARG_FROM_COMMUNITY"
private const val ARG_COMMUNITY_ID = "ARG_COMMUNITY_ID"
private const val ARG_GREETING = "ARG_GREETING"
private const val ARG_GROUP_ID = "ARG_GROUP_ID"

class ConnectDialog() : CommonDialogFragment() {
    /** A dialog to add the account of a link; isProtected asks for the plain form. */
    constructor(link: String, name: String, isProtected: Boolean) : this() {
        // Takes only the arguments bundle from a fresh factory instance, so this path stores the
        // same keys as newInstance.
        arguments = newInstance(paramLink = link, paramName = name, paramIsProtected = isProtected).arguments
    }

    interface ConnectDialogSendTextCallback {
        /**
         * Called on the main thread once a send ends in any of the three results.
         */
        fun onDialogSendResult(peerId: Int, result: Companion.Result)
    }

    companion object {
        enum class Result {
            /**
             * SUCCESS and FAILED come from the outcome of the add call. REJECTED means the
             * target's flags did not allow the request, and the dialog closes first.
             */
            SUCCESS, REJECTED, FAILED
        }

        // The forms the callers use, handed on to the newInstance below.
        fun newInstance(link: String, name: String, simpleMode: Boolean): ConnectDialog =
            newInstance(paramLink = link, paramName = name, paramIsProtected = simpleMode)

        /** Answering a contact request: the request's greeting names the account to add. */
        fun newInstance(userName: String, showRemark: Boolean, fromGreeting: Boolean, greeting: String, profileName: String): ConnectDialog =
            newInstance(paramLink = greeting, paramName = userName, paramGreeting = greeting)

        /** Asking a fellow member of a group. */
        fun newInstance(seekerDisplayName: String, listener: Boolean, seekerPeerId: Int, communityPeerId: Int, isProtected: Boolean): ConnectDialog =
            newInstance(paramName = seekerDisplayName, paramFromGroup = true, paramPeerId = seekerPeerId,
                paramGroupId = communityPeerId, paramIsProtected = isProtected)

        /**
         * Every parameter has a default: -1 for ids, false for flags and empty for strings.
         * onCreate uses the same defaults when a key is missing.
         */
        @JvmStatic
        fun newInstance(
            paramLink: String = "",
            paramName: String = "",
            paramFromGroup: Boolean = false,
            paramPeerId: Int = -1,
            paramGroupId: Int = -1,
            paramIsProtected: Boolean = false,
            paramFromCommunity: Boolean = false,
            paramGreeting: String = "",
            paramCommunityId: Int = -1,
            paramFromOpenAddress: Boolean = false
        ): ConnectDialog {
            val fragment = ConnectDialog()
            val args = Bundle()
            args.putString("ARG_LINK", paramLink)
            args.putString("ARG_NAME", paramName)
            args.putBoolean("ARG_FROM_GROUP", paramFromGroup)
            args.putInt("ARG_PEER_ID", paramPeerId)
            args.putInt("ARG_GROUP_ID", paramGroupId)
            args.putBoolean("ARG_IS_PROTECTED", paramIsProtected)
            args.putBoolean("ARG_FROM_COMMUNITY", paramFromCommunity)
            args.putBoolean("ARG_FROM_OPEN_ADDRESS", paramFromOpenAddress)
            args.putString("ARG_GREETING", paramGreeting)
            args.putInt("ARG_COMMUNITY_ID", paramCommunityId)
            fragment.arguments = args
            return fragment
        }
    }

    private var isProtected = false

    /**
     * Runs after onCreate, so name is already read from the arguments when the note is formatted.
     */
    override fun initView(inflater: LayoutInflater): View {
        val view = inflater.inflate(LayoutRes2.dialog_profile_connect, null)

        val etContent = view.findViewById<EditText>(ResourceIds.et_dialog_sending_greeting_content)
        val tvSize = view.findViewById<TextView>(ResourceIds.tv_dialog_sending_greeting_count)
        val sendContainerView = view.findViewById<View>(ResourceIds.view_dialog_sending_greeting_content_container)

        // add content
        val format = getString(StringResourceIds.ADD_CONTACT_NOTES).format(name)

        // The prefilled note is also kept as format, which is sent instead when the box is
        // emptied.
        etContent.setText(format, TextView.BufferType.EDITABLE)
        // The container and the field share the focused look through their selected state.
        etContent.setOnFocusChangeListener { view, hasFocus ->
            sendContainerView.isSelected = hasFocus
            etContent.isSelected = hasFocus
        }

        // set fresh ui
        InputLengthFilter.applyLengthFilterWithToast(etContent, 100, "")
        // The counter counts UTF-8 bytes, not characters. Example: 10 Latin letters show 10/100,
        // but 10 characters that take 3 bytes each show 30/100.
        tvSize.text = "${etContent.text.toString().stringToUtf8Bytes().size}/100"
        // Recounts on every edit so the counter always reflects the current text.
        etContent.addTextChangeListener { tvSize.text = "${it.stringToUtf8Bytes().size}/100" }

        val sendButton: TextView = view.findViewById(ResourceIds.tv_dialog_sending_greeting_confirm)
        val cancelButton: TextView = view.findViewById(ResourceIds.tv_dialog_sending_greeting_cancel)


        // sendGreeting also disables the button itself until a result comes back.
        sendButton.setThrottledClick {
            sendGreeting(sendButton, etContent, format)
        }

        cancelButton.setOnClickListener {
            cancel(it)
        }

        return view
    }

    /**
     * Fills the private fields from the arguments. The ARG_GREETING value goes into
     * greetingBase64, which the community path uses as a lookup key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            link = it.getString("ARG_LINK", "")
            name = it.getString("ARG_NAME", "")
            fromGroup = it.getBoolean("ARG_FROM_GROUP", false)
            peerId = it.getInt("ARG_PEER_ID", -1)
            groupId = it.getInt("ARG_GROUP_ID", -1)
            isProtected = it.getBoolean("ARG_IS_PROTECTED", false)
            fromCommunity = it.getBoolean("ARG_FROM_COMMUNITY", false)
            fromOpenAddress = it.getBoolean("ARG_FROM_OPEN_ADDRESS", false)
            greetingBase64 = it.getString("ARG_GREETING", "")
            communityId = it.getInt("ARG_COMMUNITY_ID", -1)
        }
    }

    private fun cancel(view: View) {
        dismiss()
    }

    private var job: Job? = null

    private fun sendGreeting(
        sendButton: TextView, etContent: EditText, format: String
    ) {
        // When isProtected is set and night mode is not, the dialog only closes: nothing is sent
        // and listener is not called.
        if (isProtected && !WmApp.isNightModeSet) {
            dismiss()
            return
        }
        // Stays disabled until a main-thread result. SUCCESS and FAILED enable it again; REJECTED
        // closes the dialog instead.
        sendButton.isEnabled = false
        // Only one send runs at a time, because any earlier job is cancelled before a new one is
        // launched.
        job?.cancel()
        // appScope outlives the fragment, so the work goes on after the view is gone unless
        // onDestroyView cancels the job.
        job = WmApp.appScope.launch(Dispatchers.IO) {
            // If the process is flagged as killed, the send stops with no callback and the button
            // stays disabled.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                var result = false
                // This local shadows the field. It stays -1 unless an add call or the group path
                // sets it, and it is what listener receives.
                var peerId = -1

                var greetingContent = etContent.text.toString()


                // An emptied box falls back to the prefilled note, so the greeting still has text.
                if (greetingContent.isEmpty()) {
                    greetingContent = format
                }

                val greeting = greetingContent.stringToUtf8Bytes()

                // Only the first flag that is set counts: open address, then community, then
                // group, then the plain link.
                if (fromOpenAddress) {
                    val contact = ProfileRepository.fetchProfileByLink(link)

                    // A missing profile gives a null flag and v of 0 to the mask check.
                    val isOpenFriending = RelationUtils.isAllowedByMask(contact?.flag, contact?.v ?: 0)
                    Logger.d("add friend by open address:$link isOpenFriending:[$isOpenFriending]")
                    if (isOpenFriending) {
                        // With an empty link no call is made, peerId stays -1 and the result is
                        // FAILED.
                        if (link.isNotEmpty())
                            peerId = NativeClassHolder.instance.osnContactAddByLink(link.stringToUtf8Bytes(), greeting)

                        // Any id of 0 or less counts as failure. For example, a returned 0 reports
                        // FAILED with peerId 0.
                        result = peerId > 0
                    } else {
                        withContext(Dispatchers.Main) {
                            dismissAllowingStateLoss()
                            listener?.onDialogSendResult(peerId, Result.REJECTED)
                        }
                        return@launch
                    }

                } else if (fromCommunity) {
                    // The community path finds the target by the greeting argument and needs both
                    // the space setting and the mask check to pass.
                    val contact = ConnectionRepository.fetchContactByGreeting(greetingBase64)

                    val isSpace = ProfileRepository.isContactSpaceEnabled(contact)
                    val isSet = RelationUtils.isAllowedByMask(contact?.flag, contact?.v ?: 0)
                    if (isSpace && isSet) {
                        if (greetingBase64.isNotEmpty())
                            // greetingBase64 serves as the lookup key and is also passed as bytes
                            // with communityId to identify the target.
                            peerId = NativeClassHolder.instance.osnContactAddInCommunity(communityId, greetingBase64.stringToUtf8Bytes(), greeting)

                        result = peerId > 0
                    } else {
                        withContext(Dispatchers.Main) {
                            dismissAllowingStateLoss()
                            listener?.onDialogSendResult(peerId, Result.REJECTED)
                        }
                        return@launch
                    }

                } else if (fromGroup) {
                    // Uses the peer id from the arguments, so a REJECTED result here carries that
                    // id, while the other REJECTED paths report -1.
                    peerId = this@ConnectDialog.peerId
                    val contact = ProfileRepository.fetchProfile(peerId)

                    // This path uses isMaskSet, where the open-address and community paths use
                    // isAllowedByMask.
                    val isSet = RelationUtils.isMaskSet(contact?.flag, contact?.v ?: 0)

                    if (isSet) {
                        // The native call here returns a Boolean rather than an id, and peerId
                        // keeps the argument value.
                        result = NativeClassHolder.instance.osnContactAddByInGroup(peerId, groupId, greeting)

                    } else {
                        withContext(Dispatchers.Main) {
                            dismissAllowingStateLoss()
                            listener?.onDialogSendResult(peerId, Result.REJECTED)
                        }
                        return@launch
                    }
                } else {
                    // The default path sends the request by link alone, with no flag check, so it
                    // never reports REJECTED.
                    Logger.d("add friend by link:$link")
                    if (link.isNotEmpty())
                        peerId = NativeClassHolder.instance.osnContactAddByLink(link.stringToUtf8Bytes(), greeting)

                    result = peerId > 0
                }

                // Results are delivered on the main thread, where the listener and the views are
                // touched.
                withContext(Dispatchers.Main) {
                    // Checked again after the IO work, because the state may have changed while it
                    // ran.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        if (result) {
                            // The state helper runs before the listener in both branches:
                            // setSendingState on success and setSendFailedState on failure.
                            setSendingState()
                            listener?.onDialogSendResult(peerId, Result.SUCCESS)
                            sendButton.isEnabled = true
                            // Only success closes the dialog. On failure it stays open with the
                            // text kept for another try.
                            dismissAllowingStateLoss()
                        } else {
                            setSendFailedState()
                            listener?.onDialogSendResult(peerId, Result.FAILED)
                            sendButton.isEnabled = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                // An exception from a lookup or a native call is only logged. No callback runs and
                // the button stays disabled.
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        job?.start()
    }

    /**
     * Set by the caller after creation. It is not part of the arguments, so it is null after the
     * fragment is recreated.
     */
    var listener: ConnectDialogSendTextCallback? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is gone, a result that arrives later finds no listener to call, and
        // cancelling the job stops a send still in progress.
        listener = null
        job?.cancel()
    }

    /**
     * This flag and the fields below are filled from the arguments in onCreate, and their defaults
     * match the factory defaults.
     */
    private var fromCommunity = false
    private var fromOpenAddress = false
    private var fromGroup = false
    private var link = ""
    private var peerId = -1
    private var groupId = -1
    private var greetingBase64 = ""
    private var name = ""
    private var communityId = -1
}
