/*
 * Shows one file message in a detail screen. The message, a local path and two flags arrive
 * through the fragment arguments, and the header shows the file's name, size and icon. Download
 * progress is tracked on one of two sides: the regular file through the Hvs fields, or a big file
 * through the Mlt fields, each with its own cancellable coroutine poller. Once a local path is
 * known, readyToLoad inflates a PDF viewer or a web view from a ViewStub and hides the header.
 * onViewCreated fixes the start-up order, and the screen closes itself when the message is
 * recalled or becomes disappearing.
 */
package com.jalberio.im.component.message.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.jalberio.im.component.commonui.dialog.WebViewSettingsDialog
import com.jalberio.im.component.commonui.progress.CircleProgressBar
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.MediaDataSettingActivity
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.getOffloadedPath
import com.jalberio.im.component.utils.extension.getFileName
import com.jalberio.im.component.utils.extension.getFileSize
import com.jalberio.im.component.utils.extension.getFileIconRes
import com.jalberio.im.component.utils.extension.isRecalled
import com.jalberio.im.component.utils.extension.isDisappearing
import com.jalberio.im.component.utils.extension.isMessageFileComplete
import com.jalberio.im.component.utils.extension.isMessageFileAvailable
import com.jalberio.im.component.utils.extension.saveToDownloads
import com.jalberio.im.component.utils.extension.tickerFlow
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.postAction
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.setClickableLinkText
import com.jalberio.im.component.utils.extension.showDialogIfNotShown
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.component.web.WebViewContainer
import com.jalberio.im.core.BaseActivity
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import Peers.DownloadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.io.File

/**
 * The host activity matters: initSetting only acts inside FileDetailActivity, whose setting view
 * opens the dialog that calls back into onSaveClick, onShareClick and onForwardClick.
 */
class FileDetailFragment : Fragment(), View.OnClickListener, WebViewSettingsDialog.SettingsDialogCallback {

    /**
     * readyToLoad looks up its ViewStubs inside root, so root must be assigned in onCreateView
     * before any load runs.
     */
    lateinit var root: View

    lateinit var detailContainer: View
    lateinit var icon: ImageView
    lateinit var name: TextView
    lateinit var desc: TextView

    lateinit var tips: TextView

    lateinit var progressContainer: View
    lateinit var actions: View
    lateinit var attach: View
    lateinit var forward: View
    lateinit var download: View
    lateinit var recalledCover: View

    lateinit var downloadProgress: DownloadProgress
    lateinit var downloadProgressCircle: ProgressBar
    lateinit var circleProgressBar: CircleProgressBar
    lateinit var downloadProgressTips: TextView
    lateinit var downloadProgressTips2: TextView

    lateinit var aeTipsContainer: View
    lateinit var aeTipsText: TextView

    /**
     * Nullable, and most methods return early when it is null. handleMessageRecalled swaps it for
     * the recalled copy when timestamp and crc match.
     */
    var message: Message? = null
    /**
     * Taken from the arguments; loadDirectly shows it at start-up only when it is non-empty.
     */
    private var path: String? = null
    /**
     * Both flags are overwritten in onCreate whenever arguments exist, and are passed unchanged to
     * WebViewSettingsDialog.
     */
    private var needForward = true
    private var needSave = true
    /**
     * Each check method cancels the previous job before launching a new one, so at most one poller
     * per kind is tracked. Recall and disappearing handling also cancel both jobs.
     */
    private var updateHvsTask: Job? = null
    private var updateMltTask: Job? = null

    /**
     * Also serves as a once-only marker. It is non-null after the first PDF load, so later
     * readyToLoad calls skip inflating, because a ViewStub can be inflated only once.
     */
    private var pdfStub: ViewStub? = null
    private var pdfViewer: PDFView? = null

    private var webviewStub: ViewStub? = null
    private var webview: WebViewContainer? = null

    var countdownJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, message and path stay null and both flags keep true.
        arguments?.let {
            message = it.getParcelable(MESSAGE)
            path = it.getString(PATH)
            needForward = it.getBoolean(NEED_FORWARD)
            needSave = it.getBoolean(NEED_SAVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(LayoutRes2.fragment_file_detail, container, false)

        detailContainer = root.findViewById(ResourceIds.view_fragment_file_detail_container)
        icon = root.findViewById(ResourceIds.iv_fragment_file_icon)
        name = root.findViewById(ResourceIds.tv_fragment_file_name)
        desc = root.findViewById(ResourceIds.tv_fragment_file_desc)
        tips = root.findViewById(ResourceIds.tv_tips_unsupport_file)

        attach = root.findViewById(ResourceIds.view_image_viewer_attach_container)
        forward = root.findViewById(ResourceIds.view_image_viewer_forward_container)
        download = root.findViewById(ResourceIds.view_image_viewer_download_button_container)
        actions = root.findViewById(ResourceIds.view_file_detail_actions_container)

        downloadProgress = root.findViewById(ResourceIds.dp_fragment_file_progress)
        downloadProgressCircle = root.findViewById(ResourceIds.pb_fragment_file_progress_circle)
        circleProgressBar = root.findViewById(ResourceIds.cpb_file_detail_circle_progress)
        downloadProgressTips = root.findViewById(ResourceIds.tv_download_progress_tips)
        downloadProgressTips2 = root.findViewById(ResourceIds.tv_download_progress_tips_2)
        recalledCover = root.findViewById(ResourceIds.view_recall_cover)

        aeTipsContainer = root.findViewById(ResourceIds.ae_container)
        aeTipsText = root.findViewById(ResourceIds.ae_tips_text)

        progressContainer = root.findViewById(ResourceIds.file_progress_container)

        // All three buttons route through onClick, which tells them apart by view id.
        attach.setOnClickListener(this)
        forward.setOnClickListener(this)
        download.setOnClickListener(this)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: init may already load a finished big file, initEvent hooks recall
        // handling, initMltBehavior sets the progress view's action before checkDownloadProgress
        // starts polling, and loadDirectly and initFlow come last.
        init()
        initEvent()
        initMltBehavior()
        checkDownloadProgress()
        loadDirectly()
        initFlow()
    }

    private fun initFlow() {
        // On each tickerFlow emission it checks whether the message has become disappearing. If so
        // it stops both pollers, shows a hint, schedules leaving the screen after 1000 ms and
        // cancels its own job, so the hint fires once. The job lives in the view lifecycle scope
        // and ends with the view.
        countdownJob = tickerFlow(Long.MAX_VALUE)
            .onEach {
                if (message.isDisappearing()) {
                    updateHvsTask?.cancel()
                    updateMltTask?.cancel()
                    showToast(getString(StringResourceIds.DISAPPEARING_MESSAGES_HINT))
                    runDelayed(activity, 1000L) {
                        requireActivity().onBackPressed()
                    }
                    countdownJob?.cancel()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(viewLifecycleOwner.lifecycleScope)
        countdownJob?.start()
    }


    private fun initActivityTitle(title: String?) {
        if (requireActivity() !is FileDetailActivity) return
        (requireActivity() as FileDetailActivity).title.text = title
    }

    private fun initSetting(path: String) {
        // The isAdded check comes first because requireActivity throws once the fragment is
        // detached.
        if (!isAdded || requireActivity() !is FileDetailActivity) return
        val setting = (requireActivity() as FileDetailActivity).setting
        // Each readyToLoad call registers the action again with the latest path, then makes the
        // setting view visible.
        setting.postAction {
            showPdfTextDialog(path)
        }
        setting.setVisibleIf(true)
    }

    private fun showPdfTextDialog(path: String) {
        val dialog = WebViewSettingsDialog(path, needForward, needSave)
        dialog.listener = this
        val manager = requireActivity().supportFragmentManager
        // The tag is the dialog's class simple name.
        dialog.showDialogIfNotShown(manager, WebViewSettingsDialog::class.java.simpleName)
    }

    private fun loadDirectly() {
        // Null and empty paths are both skipped.
        if (path?.isNotEmpty() == true) {
            readyToLoad(path)
        }
    }

    private fun initMltBehavior() {
        // Only big files with no Mlt info, or with state none, get this setup. With no info the
        // progress view is shown at 0 with state 2. When the source is marked deleted, desc is
        // cleared, the deleted text is shown and state 7 is set.
        if (message?.content?.isBigFile == true && (message?.mltInfo == null || message?.mltInfo?.state == DownloadState.none)) {
            if (message?.mltInfo == null) {
                downloadProgress.setVisibility(View.VISIBLE)
                downloadProgress.progressDP = 0
                downloadProgress.state = 2
            }
            if (message?.content?.dataFileMlt?.deleted == true) {
                desc.text = ""
                downloadProgressTips.text = getString(StringResourceIds.SOURCE_FILE_DELETED)
                downloadProgress.setVisibility(View.VISIBLE)
                downloadProgressTips2.setVisibleIf(false)
                downloadProgress.state = 7
                downloadProgress.progressDP = 0
            }
        }
        // In this action, a missing Mlt info adds and starts a task, and a paused one is added
        // again. Then a started task is toggled with false and a waiting one with true, keyed by
        // the metadata hash and msgCrc (0 when null). Polling is restarted afterwards. The state
        // is read again after the add calls, so it reflects whatever those calls left on the
        // message.
        downloadProgress.postAction {
            if (message == null) return@postAction
            // 原始文件被删除，点击不跳转下载
            if (message?.content?.dataFileMlt?.deleted == true) return@postAction
            if (message!!.mltInfo == null) {
                // 添加下载任务
                DownloadRepository.addDownloadTaskAndStart(message!!)
            } else if (message!!.mltInfo?.state == DownloadState.paused) {
                DownloadRepository.addDownloadTask(message!!)
            }
            val cacheId: String?
            val crc: Long
            if (message?.mltInfo?.state == DownloadState.started) {
                cacheId = message!!.content?.dataFileMlt?.metaDataInfo?.hash
                crc = message?.msgCrc ?: 0L
                DownloadRepository.toggleDownloadTask(cacheId, false, crc)
            } else if (message?.mltInfo?.state == DownloadState.waiting) {
                cacheId = message!!.content?.dataFileMlt?.metaDataInfo?.hash
                crc = message?.msgCrc ?: 0L
                DownloadRepository.toggleDownloadTask(cacheId, true, crc)
            }
            checkDownloadMltProgress()
        }
    }

    private fun performDownload() {
        if (message?.content?.isBigFile == true) {
            // For a big file, the Mlt path is saved under the name from dataFileMlt's desc.
            // Otherwise the Hvs path is saved under getFileName.
            requireContext().saveToDownloads(message!!.mltFilePath, message!!.content?.dataFileMlt?.desc?.name, doneTip = getString(StringResourceIds.SAVE_TO_FILE))
        } else {
            requireContext().saveToDownloads(message!!.hvsFilePath, getFileName(message!!), doneTip = getString(StringResourceIds.SAVE_TO_FILE))
        }
    }

    private fun checkDownloadProgress() {
        checkDownloadHvsProgress()
        checkDownloadMltProgress()
    }

    /**
     * A progress of 1000 together with a complete file counts as finished here and in
     * watchHvsDownload. In that case the cached shared file becomes hvsFilePath, the circle is
     * hidden and reset, tips and actions appear, and the file is loaded. Otherwise polling on the
     * IO dispatcher starts, but only when the offloaded path is non-empty.
     */
    private fun checkDownloadHvsProgress() {
        updateHvsTask?.cancel()
        message?.let {
            if (it.content == null) return
            val msgHash = getOffloadedPath(it)
            val file = FileCacheManager.getSharedFile(msgHash, getFileName(it))
            if ((it.downloadState?.progress == 1000) && it.isMessageFileComplete) {
                it.hvsFilePath = file.absolutePath
                circleProgressBar.setVisibility(View.GONE)
                circleProgressBar.setProgress(0)
                tips.setVisibility(View.VISIBLE)
                actions.setVisibility(View.VISIBLE)
                aeTipsContainer.setVisibleIf(false)
                readyToLoad(message?.hvsFilePath)
                return
            }
            if (msgHash.isEmpty()) return
            updateHvsTask = lifecycleScope.launch(Dispatchers.IO) {
                pollHvsProgress(msgHash, file)
            }
        }
    }

    private fun checkDownloadMltProgress() {
        updateMltTask?.cancel()
        message?.let {
            val dataFileMlt = it.content?.dataFileMlt
            // No polling happens when the message came from this device and its big-file source is
            // deleted, or when there is no metadata hash.
            if (ExtensionRunner.isOwnDeviceMessage(it) && (it.content?.dataFileMlt?.deleted == true)) return
            if (dataFileMlt?.metaDataInfo?.hash != null) {
                updateMltTask = lifecycleScope.launch(Dispatchers.IO) {
                    pollMltProgress(dataFileMlt.metaDataInfo.hash)
                }
            }
        }
    }

    private fun init() {
        // A big file already stored in full, with avail equal to total and state completed, is
        // loaded at once. A null mltInfo fails the state test, so nothing loads then.
        if (message?.mltInfo?.availSize == message?.mltInfo?.totalSize && message?.mltInfo?.state == DownloadState.completed) {
            tips.setVisibleIf(true)
            readyToLoad(message?.mltFilePath)
        }
        name.text = getFileName(message)
        // The size is formatted by formatBinarySize and placed into the FILE_SIZE template.
        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(getFileSize(message)))
        Glide.with(this).load(getFileIconRes(message)).into(icon)
        // The link opens the media data settings and then finishes this activity in a posted step,
        // so the new activity starts first.
        aeTipsText.setClickableLinkText(
            getString(StringResourceIds.AE_OFF_POPUP_CONTEXT)) {
            startActivity(Intent(requireActivity(), MediaDataSettingActivity::class.java))
            aeTipsText.post {
                requireActivity().finishAfterTransition()
            }
        }
    }

    internal fun readyToLoad(path: String?) {
        if (path == null) return
        // The setting is shown for every non-null path, including types that get no viewer.
        initSetting(path)
        // PDFs are matched by FeedFileTypeUtils.isPdf and shown with 10 spacing between pages and
        // a scroll handle.
        if (FeedFileTypeUtils.isPdf(path)) {
            if (pdfStub == null) {
                pdfStub = root.findViewById(ResourceIds.vs_fragment_file_pdf)
                pdfViewer = pdfStub?.inflate() as? PDFView
                pdfViewer?.fromFile(File(path))
                    ?.spacing(10)
                    ?.scrollHandle(DefaultScrollHandle(requireContext()))
                    ?.load()
            }
            detailContainer.setVisibleIf(false)
            return
        }
        // Matching ignores case, so "Notes.TXT" loads in the web view as a file URI at sp25 text
        // size. Any other type leaves the header visible with its icon and size.
        if (path.endsWith(".html", ignoreCase = true) || path.endsWith(".txt", ignoreCase = true)) {
            if (webviewStub == null) {
                webviewStub = root.findViewById(ResourceIds.vs_fragment_file_txt)
                webview = (webviewStub?.inflate() as? WebViewContainer)?.apply {
                    setTextSize(resources.getDimension(DimenRes.sp25).toInt())
                    loadUrl(Uri.fromFile(File(path)).toString())
                }
            }
            detailContainer.setVisibleIf(false)
            return
        }
    }

    override fun onSaveClick() {
        performDownload()
    }

    /**
     * Without message content every button is ignored.
     */
    override fun onClick(v: View?) {
        if (message?.content == null) return
        var file: File? = null
        when (v?.id) {
            ResourceIds.view_image_viewer_attach_container -> {
                // A big file is shared straight from its Mlt path. Other files are shared from the
                // shared cache file located through the offloaded path and file name.
                if (message?.content?.isBigFile == true) {
                    val mltFilePath = message!!.mltFilePath
                    FileShareUtils.shareFile(requireContext(), File(mltFilePath))
                    return
                } // 大文件
                file = FileCacheManager.getSharedFile(getOffloadedPath(message!!), getFileName(message))
                file?.let {
                    FileShareUtils.shareFile(requireContext(), it)
                }
            }
            ResourceIds.view_image_viewer_forward_container -> {
                if (message?.content?.isBigFile == true) {
                    val files: MutableList<String> = arrayListOf(message!!.mltFilePath)
                    ChooseContactUserActivity.start(requireActivity(), ArrayList(files))
                    return
                }
                // cacheMessages is a shared list, so it is cleared before and after the call. It
                // holds only this message while forwarding runs.
                ConnectionRepository.cacheMessages.clear()
                ConnectionRepository.cacheMessages.add(message!!)
                ChooseContactUserActivity.forwardMessages(requireActivity() as BaseActivity, ConnectionRepository.cacheMessages)
                ConnectionRepository.cacheMessages.clear()
            }
            ResourceIds.view_image_viewer_download_button_container -> {
                performDownload()
            }
            else -> {
            }
        }
    }

    /**
     * Unlike the attach button, this path shares only after checking that the big file is
     * available or the regular file is complete. Otherwise it does nothing.
     */
    override fun onShareClick() {
        message?.let {
            if (it.content?.isBigFile == true) {
                if (it.isMessageFileAvailable()) {
                    FileShareUtils.shareFile(requireActivity(), File(it.mltFilePath))
                }
                return
            }
            if (it.isMessageFileComplete) {
                FileShareUtils.shareFile(requireActivity(), File(it.hvsFilePath))
            }
        }
    }

    override fun onForwardClick() {
        message?.let {
            if (it.content?.isBigFile == true) {
                // A big file is forwarded as a one-element list holding its Mlt path, not as a
                // message.
                val files: MutableList<String> = arrayListOf(it.mltFilePath)
                ChooseContactUserActivity.start(requireActivity(), ArrayList(files))
                return
            }
            ConnectionRepository.cacheMessages.clear()
            ConnectionRepository.cacheMessages.add(it)
            ChooseContactUserActivity.forwardMessages(requireActivity(), ConnectionRepository.cacheMessages)
            ConnectionRepository.cacheMessages.clear()
        }
    }

    private fun initEvent() {
        // Every message arriving under this event name is passed to handleMessageRecalled, and the
        // event is observed with this fragment as owner.
        observeEvent(this@FileDetailFragment, "event_recall_message_received", Message::class.java) {
            handleMessageRecalled(it)
        }
    }

    private fun handleMessageRecalled(recalledMsg: Message?) {
        if (recalledMsg == null || message == null) {
            return
        }
        // A message matches only when both timestamp and msgCrc are equal. The recall check below
        // runs on the current message either way.
        if (recalledMsg.timeStamp == message?.timeStamp && recalledMsg.msgCrc == message?.msgCrc) {
            message = recalledMsg
        }
        if (message.isRecalled) {
            updateHvsTask?.cancel()
            updateMltTask?.cancel()
            val hint = getString(StringResourceIds.MESSAGE_UNSENT)
            showToast(hint)
            // Leaving waits 1500 ms so the toast can be seen first.
            runDelayed(activity, 1500L) {
                requireActivity().onBackPressed()
            }
        }
    }

    // Polls the big-file download and refreshes its progress until the task is cancelled.
    private suspend fun watchMltDownload() {
        while (true) {
            updateMltProgress()
            delay(500)
        }
    }

    // Polls the regular file download until it reports completion.
    private suspend fun watchHvsDownload() {
        while (true) {
            updateHvsProgress()
            // The check comes after the refresh, so the final value is drawn before the loop ends.
            if (message?.downloadState?.progress == 1000) {
                break
            }
            delay(200)
        }
    }

    /**
     * Progress is posted to the main dispatcher because the pollers run on IO. The percentage uses
     * integer division: avail 512 of total 2048 gives 51200 / 2048 = 25. A total of 0 is skipped
     * to avoid dividing by zero, and a null avail counts as 0.
     */
    internal fun updateMltProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            val mltInfo = message?.mltInfo ?: return@launch
            val totalSize = mltInfo.totalSize ?: return@launch
            if (totalSize > 0) {
                downloadProgress.progressDP = ((mltInfo.availSize ?: 0L) * 100 / totalSize).toInt()
            }
        }
    }

    /**
     * The raw download progress value goes to the circle bar unscaled.
     */
    internal fun updateHvsProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            val progress = message?.downloadState?.progress ?: return@launch
            circleProgressBar.setProgress(progress)
        }
    }


    companion object {
        /**
         * These keys must match between newInstance and onCreate.
         */
        const val MESSAGE = "param1"
        const val PATH = "param2"
        const val NEED_FORWARD = "param3"
        const val NEED_SAVE = "param4"

        @JvmStatic
        fun newInstance(message: Message?, path: String, needForward: Boolean = true, needSave: Boolean = true) =
            FileDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MESSAGE, message)
                    putString(PATH, path)
                    putBoolean(NEED_FORWARD, needForward)
                    putBoolean(NEED_SAVE, needSave)
                }
            }
    }
}
