/*
 * Shows a message's text in a full-screen dialog where the text can be selected and then copied,
 * forwarded, translated or fully selected. Ordinary messages bind their own text straight away.
 * For messages where isHvsMessage is true, the text lives in a cached file.
 * checkDownloadHvsProgress either loads that file at once or starts an IO loop that polls
 * DownloadRepository. Each poll's progress goes into message.downloadState, and updateHvsProgress
 * on Main turns it into a state; at 1000 it calls readyToLoadFromPath to read and bind the file. A
 * ticker flow and a recall event watch the message, and when it disappears or is recalled they
 * cancel polling and dismiss the dialog after 1000 ms.
 */
package com.jalberio.im.component.message.detail

import logging.Logger
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.binding.MessageTextDetailBinding
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.commonui.textview.OperationItem
import com.jalberio.im.component.commonui.textview.OperationView
import com.jalberio.im.component.commonui.textview.select.helper.SelectTextHelper
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.translate.TranslateDialog
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.bindMessageText
import com.jalberio.im.component.utils.extension.highlightOfficialChatLink
import com.jalberio.im.component.utils.extension.getHvsFileExtension
import com.jalberio.im.component.utils.extension.getHvsFilename
import com.jalberio.im.component.utils.extension.isDisappearing
import com.jalberio.im.component.utils.extension.isHvsMessage
import com.jalberio.im.component.utils.extension.isRecalled
import com.jalberio.im.component.utils.extension.isSameMessage
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.tickerFlow
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.utils.extension.replaceThinSpaces
import com.jalberio.im.component.utils.extension.stringToUtf8Bytes
import com.jalberio.im.component.utils.extension.isMessageFileComplete
import com.jalberio.im.component.utils.extension.isNonEmptyFile
import imageviewer.StyleRes
import app.res2.ColorIds
import app.res2.StringResourceIds
import app.res2.StyleRes2
import java.io.File
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import Peers.DownloadPriority
import Peers.NativeClassHolder

/**
 * message is a var because the recall handler replaces it with the incoming copy when
 * isSameMessage matches, and every later check reads the replaced instance; the no-arg constructor
 * gives an empty Message for framework recreation, which onCreate then dismisses.
 */
class MessageTextDetailDialog(var message: Message) : DialogFragment(), OperationView.OperationItemClickListener {
    constructor() : this(Message())

    lateinit var binding: MessageTextDetailBinding
    /**
     * Null until initView builds it, and rebuilt on each theme switch, so every use goes through a
     * safe call.
     */
    private var mSelectableTextHelper: SelectTextHelper? = null
    /**
     * Kept in a field so the tick handler can cancel its own collection once the message
     * disappears.
     */
    var countdownJob: Job? = null

    /**
     * The single polling job: checkDownloadHvsProgress cancels the previous one first, and
     * disappearance, recall and onDestroyView also cancel it.
     */
    private var updateHvsTask: Job? = null

    /**
     * A null path returns at once. The file is read whole on IO and bound on Main, which also
     * hides the spinner; a missing or empty file binds nothing, so the spinner stays visible.
     * Errors in either stage are only logged.
     */
    fun readyToLoadFromPath(path: String?) {
        path ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            // Don't run this logic if the app process is dying.
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try{
            val file = File(path)
            if (file.isNonEmptyFile()) {
                val content = file.readText()

                // View work, such as binding text and hiding the spinner, is moved to the main
                // thread because Android views must be touched there.
                withContext(Dispatchers.Main) {
                    // Don't update UI if the process is dying.
                    if (AppStatusManager.isProcessKilled()) {
                        return@withContext
                    }

                    try{
                        binding.circleProgress.visibility = View.GONE
                        bindMessageText(requireActivity(), binding.content, message, content, false)
                        mSelectableTextHelper?.setLinkmovement()
                    } catch (e: Exception) {
                        e.printStackTrace()

                        Logger.error(e.message ?: "")
                    }
                }
            }}catch (e: Exception) {
                e.printStackTrace()

                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * The fast path needs progress exactly 1000 and isMessageFileComplete; for example, progress
     * 1000 with an incomplete file still falls through to polling. An empty content key returns
     * without polling, leaving the spinner visible.
     */
    private fun checkDownloadHvsProgress() {
        updateHvsTask?.cancel()

        if (message.content == null) return
        val contentKey = message.getHvsFilename()
        val fileKey = message.getHvsFileExtension()
        val path = FileCacheManager.getSharedFile(contentKey, fileKey)
        val downloadState = message.downloadState
        val progress = downloadState?.progress

        if (downloadState != null && progress != null && progress == 1000
            && message.isMessageFileComplete) {
            // file exists
            message.hvsFilePath = path.absolutePath
            readyToLoadFromPath(message.hvsFilePath)
        } else {
            val rp = contentKey
            if (rp.isEmpty()) return

            updateHvsTask = lifecycleScope.launch(Dispatchers.IO) {
                // Don't run this logic if the app process is dying.
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                try {
                    // Seeds a state so the loop's downloadState!! reads cannot throw on a message
                    // that was never downloaded.
                    if (message.downloadState == null) {
                        message.downloadState = ContentFileDownloadStateData(0, -1, 2)
                    }
                    // The loop ends when updateHvsProgress marks completion, when the app is
                    // invalid, or when the job is cancelled, because delay is a cancellable
                    // suspension point.
                    while (!message.isHvsCompleted && !AppStatusManager.isAppInvalid()) {
                        val p = DownloadRepository.getOffloadDownloadData(rp, DownloadPriority.HIGH)?.progress
                        // Poll interval is 250 ms times pendingCount (1 when unset), capped at 60
                        // s. With pendingCount 3 the wait is 750 ms; after two zero-progress
                        // rounds it is 5, giving 1250 ms.
                        val c = message.downloadState!!.pendingCount ?: 1
                        val d = 250 * c

                        delay(d.coerceAtMost(60_000).toLong()) // delay step 250ms
                        // Progress is stored after the wait; a null result from the repository is
                        // stored as null, which updateHvsProgress treats as 0.
                        message.downloadState!!.progress = p

                        Logger.debug("Download: $path , progress: $p")
                        // Joining waits for the Main update, so the next round sees the new
                        // pendingCount and isHvsCompleted; without it the loop could poll again
                        // after completion.
                        updateHvsProgress().join()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    Logger.error(e.message ?: "")
                }
            }

        }
    }

    /**
     * Returns its Job so the poller can join it. Progress maps as follows: -1 sets state 4; 0 sets
     * state 2, raises pendingCount and shows the spinner; 1000 completes the download; any other
     * value sets state 1 and shows the spinner. A null progress counts as 0.
     */
    fun updateHvsProgress() = lifecycleScope.launch(Dispatchers.Main) {
        // Don't run this logic if the app process is dying.
        if (AppStatusManager.isProcessKilled()) {
            return@launch
        }

        try {
            message.content ?: return@launch
            val downloadState = message.downloadState ?: return@launch
            val contentKey = message.getHvsFilename()
            val fileKey = message.getHvsFileExtension()
            val path = FileCacheManager.getSharedFile(contentKey, fileKey)

            if (contentKey.isEmpty()) return@launch

            val p = downloadState.progress ?: 0
            if (p == -1) {
                downloadState.state = 4
            } else if (p == 0) {
                downloadState.state = 2
                // Counting up backs off polling while progress stays at 0.
                downloadState.pendingCount = downloadState.pendingCount!! + 1

                binding.circleProgress.post {
                    binding.circleProgress.visibility = View.VISIBLE
                }
            } else if (p == 1000) {
                message.isHvsCompleted = true
                downloadState.state = 10

                // The content key and the cache path are passed as UTF-8 bytes, and the same path
                // is then stored and read as the text source.
                NativeClassHolder.instance.osnOffloadedExport(
                    contentKey.stringToUtf8Bytes(),
                    path.absolutePath.stringToUtf8Bytes()
                )

                message.hvsFilePath = path.absolutePath

                readyToLoadFromPath(path.absolutePath)
            } else {
                downloadState.state = 1

                binding.circleProgress.post {
                    binding.circleProgress.visibility = View.VISIBLE
                }
            }
        }  catch (e: Exception) {
            e.printStackTrace()

            Logger.error(e.message ?: "")
        }
    }

    /**
     * Called from initView and on theme switch, so a theme switch for an Hvs message restarts the
     * progress check and cancels the running poll.
     */
    private fun updateTextContent() {
        if (!message.isHvsMessage()) {
            binding.circleProgress.setVisibleIf(false)

            // An empty content string is passed, so the text comes from the message itself rather
            // than from a file.
            bindMessageText(requireActivity(), binding.content, message, "", false)
            mSelectableTextHelper?.setLinkmovement()
            message.highlightOfficialChatLink(binding.content)
            return
        }

        binding.circleProgress.setVisibleIf(true)
        checkDownloadHvsProgress()
    }

    /**
     * On each tick, a disappearing message cancels polling and shows a toast, but only while the
     * dialog is resumed and visible. It then dismisses 1000 ms later and cancels this collection,
     * so later ticks cannot queue more dismissals. Collection is tied to the view lifecycle scope.
     */
    private fun initFlow() {
        countdownJob = tickerFlow(Long.MAX_VALUE)
            .onEach {
                if (message.isDisappearing()) {
                    updateHvsTask?.cancel()

                    if (isResumed && isVisible) {
                        showToast(getString(StringResourceIds.DISAPPEARING_MESSAGES_HINT))
                    }
                    binding.root.postDelayed({ dismissAllowingStateLoss() }, 1000)

                    countdownJob?.cancel()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        countdownJob?.start()
    }

    /**
     * The helper is built before updateTextContent, so the helper's link handling applied during
     * binding has a helper to act on. A tap on the bottom layer follows dismissInternal's two-step
     * close.
     */
    private fun initView() {
        binding.content.run {
            isDisableClick = false
            isDisableSelect = true
            seeMore = false
        }
        resetTextHelper()

        binding.bottomLayer.setOnClickListener {
            dismissInternal()
        }

        updateTextContent()
    }

    /**
     * The old helper is reset before being replaced, clearing its selection state. The new one
     * sends operation clicks to onOperationClick and plain taps to dismissInternal.
     */
    private fun resetTextHelper() {
        mSelectableTextHelper?.reset()

        val helper = SelectTextHelper.Builder(Objects.requireNonNull(binding.content))
            .setSelectedColor(ThemeUtils.getThemeColor(ColorIds.text_detail_selected_text_bg_color))
            .setCursorHandleSizeInDp(20F)
            .setCursorHandleColor(ThemeUtils.getThemeColor(ColorIds.cursor_handle_color))
            .setSelectAll(false)
            .setScrollShow(true)
            .setMagnifierShow(true)
            .setSelectListener(object : SelectTextHelper.DefaultSelectListener() {
                override fun onClick(v: View) {
                    dismissInternal()
                }
            })
            .build()
        mSelectableTextHelper = helper
        helper.setOperationItemClickListener(this)
    }

    /**
     * A theme switch rebinds the text and rebuilds the helper so the new theme colours are picked
     * up, then applies the skin.
     */
    private fun initEvent() {
        observeEvent(this, "event_theme_switched", Boolean::class.java) {
            if (it != null) {
                updateTextContent()

                if (mSelectableTextHelper != null) {
                    resetTextHelper()
                }

                mSelectableTextHelper?.applySkin()
            }
        }
        observeEvent(this, "event_recall_message_received", Message::class.java) { msg ->
            if (msg != null) {
                if (msg.isSameMessage(message)) {
                    message = msg
                }

                // The check runs on this dialog's message, not on the event's, so an event for
                // another message dismisses only if this message is already recalled.
                if (message.isRecalled) {
                    updateHvsTask?.cancel()

                    if (isResumed && isVisible) {
                        showToast(getString(StringResourceIds.MESSAGE_UNSENT))
                    }
                    binding.root.postDelayed({ dismissAllowingStateLoss() }, 1000)
                }
            }
        }
    }

    private fun handleMessageDis(disMsg: Message?) {
        if (disMsg != null) {
            if (disMsg.isSameMessage(message)) {
                message = disMsg
            }

            if (message.isDisappearing()) {
                updateHvsTask?.cancel()

                if (isResumed && isVisible) {
                    showToast(getString(StringResourceIds.DISAPPEARING_MESSAGES_HINT))
                }
                binding.root.postDelayed({ dismissAllowingStateLoss() }, 1000)
            }
        }
    }

    /**
     * When the selection popup is showing, a tap only clears the selection; the next tap, with no
     * popup, dismisses the dialog.
     */
    private fun dismissInternal() {
        if (mSelectableTextHelper?.isPopShowing() == true) {
            mSelectableTextHelper?.reset()
        } else if (dialog?.isShowing == true) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has only an empty Message, so it closes itself rather than show
        // nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must exist before initView and initEvent, since both read it.
        binding = MessageTextDetailBinding.inflate(inflater)

        initView()
        initEvent()

        // This window animation is cleared to 0 in onStop.
        dialog?.window?.setWindowAnimations(StyleRes2.PopFadeAnimation)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.run {
            DialogWindowUtils.hideStatusBarBackground(this)
            window?.apply {
                decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }

        // Started here because viewLifecycleOwner is only available once the view has been
        // created.
        initFlow()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        // Stops the poller before the view goes away, so it cannot later reach binding through
        // updateHvsProgress.
        updateHvsTask?.cancel()
        updateHvsTask = null
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()

        // reset window animations
        dialog?.window?.setWindowAnimations(0)
    }

    /**
     * Actions 1, 4 and 10 do nothing when there is no selection. Action 1 copies the selected text
     * with thin spaces replaced, then clears the selection. Action 4 opens the contact chooser
     * with the text and this message, keeping the selection. Action 10 clears the selection and
     * opens TranslateDialog as a child. Action 2 re-selects everything. Any other action is
     * ignored.
     */
    override fun onOperationClick(item: OperationItem) {
        when (item.action) {
            1 -> {
                mSelectableTextHelper?.mSelectionInfo?.mSelectionContent?.let {
                    val clipboardManager = WmApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val data = it.replaceThinSpaces()

                    clipboardManager.setText(data)
                    mSelectableTextHelper?.reset()
                }
            }
            4 -> {
                mSelectableTextHelper?.mSelectionInfo?.mSelectionContent?.let {
                    ChooseContactUserActivity.start(requireActivity(), it.replaceThinSpaces(), arrayListOf(message))
                }
            }
            10 -> {
                mSelectableTextHelper?.mSelectionInfo?.mSelectionContent?.let {
                    mSelectableTextHelper?.reset()
                    TranslateDialog.show(childFragmentManager, it)
                }
            }
            2 -> {
                mSelectableTextHelper?.reset()
                mSelectableTextHelper?.selectAll()
            }
        }
    }

    companion object {
        /**
         * Null arguments are ignored. The class's simple name serves as the tag, so an existing
         * fragment with that tag blocks a second dialog.
         */
        fun showDialog(fm: FragmentManager?, message: Message?) {
            if (message == null || fm == null) return
            val tag = MessageTextDetailDialog::class.java.simpleName
            if (fm.findFragmentByTag(tag) != null) {
                return
            }

            MessageTextDetailDialog(message).apply {
                setStyle(STYLE_NORMAL, StyleRes.MessageTextDetail)
                isCancelable = true
                showDialogIfNotShown(fm, tag)
            }
        }
    }

    /**
     * Rechecks on every resume and dismisses at once, with no toast or delay, if the message is
     * already recalled or disappearing.
     */
    override fun onResume() {
        super.onResume()

        if (message.isRecalled || message.isDisappearing()) {
            dismissAllowingStateLoss()
        }
    }
}
