/*
 * Shows one file message full-screen with its name, size and icon, renders PDF, HTML or text files
 * inline once a local copy exists, and offers share, forward and save. Ordinary files use one
 * download path: an IO coroutine polls the native offload status with a growing delay and hands
 * each reading to updateHvsProgress, which exports the file when progress reaches 1000. Big files
 * use another: checkDownloadMltProgress starts downloadMltProgress with the file hash, and
 * updateMltProgress redraws the progress area from message.mltInfo. The message object is shared
 * state that both paths and the recall handler read and change, and the two Job fields let each
 * poll be cancelled before it restarts or when the message is recalled. onCreateView binds every
 * view before running the init steps, because each of them writes to those views.
 */
package com.jalberio.im.component.message

import Peers.DownloadState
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
import app.res2.DimenRes
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.dialog.WebViewSettingsDialog
import com.jalberio.im.component.commonui.progress.CircleProgressBar
import com.jalberio.im.component.commonui.progress.DownloadProgress
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.message.data.ContentFileDownloadStateData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.FileCacheManager
import com.jalberio.im.component.utils.FeedFileTypeUtils
import com.jalberio.im.component.utils.FileShareUtils
import com.jalberio.im.component.utils.extension.getMsgFileIconSrcId
import com.jalberio.im.component.utils.extension.getMsgFileName
import com.jalberio.im.component.utils.extension.getMsgFileOffload
import com.jalberio.im.component.utils.extension.getMsgFileSize
import com.jalberio.im.component.utils.extension.hvsFileValid
import com.jalberio.im.component.utils.extension.isMessageRecalled
import com.jalberio.im.component.utils.extension.isSelfDevice
import com.jalberio.im.component.utils.extension.mltDownloadPingDetail
import com.jalberio.im.component.utils.extension.mltDownloadRatio
import com.jalberio.im.component.utils.extension.mltDownloadSpeedBand
import com.jalberio.im.component.utils.extension.mltFileProcess
import com.jalberio.im.component.utils.extension.mltFileValid
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.saveMediaFileToGallery2
import com.jalberio.im.component.utils.extension.setInVisible
import com.jalberio.library.camera.setOnDebouncedClickListener
import com.jalberio.im.component.utils.extension.setVisible
import com.jalberio.im.component.utils.extension.showOnce
import com.jalberio.im.component.utils.extension.toast
import com.jalberio.im.component.utils.extension.toggleDownloadTask
import com.jalberio.im.component.utils.extension.toUtf8ByteArray
import com.jalberio.im.component.web.WebViewContainer
import com.jalberio.im.core.BaseActivity
import Peers.NativeClassHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

class FileDetailFragment : Fragment(), View.OnClickListener,
    WebViewSettingsDialog.SettingsDialogCallback {

    /**
     * Defaults to true when no arguments are given, and is passed unchanged to the settings
     * dialog.
     */
    private var needForward: Boolean = true

    /**
     * Optional local file path from the arguments; loadDirectly renders it straight away when it
     * is non-empty.
     */
    private var path: String? = null
    /**
     * The shown message. The recall handler can replace it, and the polling code updates its
     * download state, paths and completion flags in place.
     */
    private var message: Message? = null
    /**
     * Both stub fields stay null until the first text or HTML load; readyToLoad uses that null to
     * inflate only once.
     */
    private var webviewStub: ViewStub? = null
    private var webview: WebViewContainer? = null

    /**
     * Same once-only scheme as the web view pair, for PDF files.
     */
    private var pdfStub: ViewStub? = null
    private var pdfViewer: PDFView? = null

    /**
     * Handles to the running polls for the two download paths, kept so a restart or a recall can
     * cancel the previous one first.
     */
    private var updateHvsTask: Job? = null
    private var updateMltTask: Job? = null

    /**
     * These lateinit views are assigned in onCreateView, so nothing may touch them before that
     * call.
     */
    lateinit var root: View
    lateinit var icon: ImageView
    lateinit var name: TextView
    lateinit var desc: TextView
    lateinit var tips: TextView
    lateinit var attach: View
    lateinit var forward: View
    lateinit var download: View
    lateinit var actions: View
    lateinit var downloadProgress: DownloadProgress
    lateinit var downloadProgressCircle: ProgressBar
    lateinit var circleProgressBar: CircleProgressBar
    lateinit var downloadProgressTips: TextView
    lateinit var downloadProgressTips2: TextView
    lateinit var recalledCover: View

    /**
     * Shown for file types that are not rendered inline and hidden when a PDF or web view takes
     * its place.
     */
    lateinit var detailContainer: View

    /**
     * Reads the message, path and forward flag packed by newInstance; if arguments are null the
     * field defaults stay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            message = it.getParcelable(MESSAGE)
            path = it.getString(PATH)
            needForward = it.getBoolean(NEED_FORWARD)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // root must be set before init and loadDirectly run, because readyToLoad finds its view
        // stubs through it.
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
        // All three buttons are routed to onClick, which tells them apart by view id.
        attach.setOnClickListener(this)
        forward.setOnClickListener(this)
        download.setOnClickListener(this)
        // This order matters: init may already render a completed big file, the recall and
        // big-file handlers are wired next, polling starts after that, and a path passed in the
        // arguments is loaded last.
        init()
        initEvent()
        initMltBehavior()
        checkDownloadProgress()
        loadDirectly()
        return root
    }

    /**
     * Skips both a null path and an empty one, so newInstance can be given "" when there is no
     * local file yet.
     */
    private fun loadDirectly() {
        path?.let {
            if (it.isNotEmpty()) {
                readyToLoad(it)
            }
        }
    }

    private fun initEvent() {
        // Subscribes to recall events for the fragment's lifetime and sends each received message
        // to handleMessageRecalled.
        observe(this@FileDetailFragment, "event_recall_message_received", Message::class.java) {
            handleMessageRecalled(it)
        }
    }

    /**
     * A null event is ignored. An event replaces the shown message only when both timeStamp and
     * msgCrc match.
     */
    private fun handleMessageRecalled(recalledMsg: Message?) {
        recalledMsg ?: return
        message?.let {
            if (recalledMsg.timeStamp == it.timeStamp && recalledMsg.msgCrc == it.msgCrc) {
                this.message = recalledMsg
            }
            // This reads this.message, so the recall check runs on the current message whether or
            // not the event matched it.
            if (isMessageRecalled(message)) {
                // Stops both polls before any files are deleted, so no loop keeps reading or
                // writing the message after the recall.
                updateHvsTask?.cancel()
                updateMltTask?.cancel()
                // After the task toggle, the local copies of both file kinds are deleted and the
                // big-file download entry is removed by its hash.
                toggleDownloadTask(message)
                File(recalledMsg.hvsFilePath)?.delete()
                File(recalledMsg.mltFilePath)?.delete()
                DownloadRepository.removeDownloadItem(message?.content?.dataFileMlt?.metaDataInfo?.hash)
                toast(StringResourceIds.UNSEND)
                // Shows the recalled notice, then leaves the screen through the activity's back
                // handling.
                requireActivity().onBackPressed()
            }
        }
    }
    /**
     * Sets up the big-file progress area before polling starts and wires its click handler, which
     * starts, retries, pauses or resumes the download.
     */
    private fun initMltBehavior() {
        if (message != null && message?.content != null && message!!.content!!.isBigFile()) {
            val mltInfo = message?.mltInfo
            // With no mltInfo yet, the bar is shown at 0. A MISSING state only changes the display
            // when the source is marked deleted.
            if (mltInfo == null || mltInfo.state == DownloadState.MISSING) {
                if (mltInfo == null) {
                    downloadProgress.visibility = View.VISIBLE
                    downloadProgress.progress = 0
                    downloadProgress.state = 2
                }
                // A deleted source clears the size text and shows the deleted notice, whatever the
                // state of mltInfo.
                if (message!!.content!!.dataFileMlt?.deleted == true) {
                    desc.text = ""
                    downloadProgressTips.text = getString(StringResourceIds.SOURCE_FILE_DELETED)
                    downloadProgress.visibility = View.VISIBLE
                    setVisible(downloadProgressTips2, false)
                    downloadProgress.state = 7
                    downloadProgress.progress = 0
                }
            }

        }
        // Debounced, so a quick double tap does not toggle the task twice.
        downloadProgress.setOnDebouncedClickListener {
            // There is nothing to download for a missing message or a deleted source, so the tap
            // does nothing.
            if (message == null || message?.content?.dataFileMlt?.deleted == true) {
                return@setOnDebouncedClickListener
            }
            val mltInfo = message?.mltInfo
            // No mltInfo means no task exists yet, so one is created and started. A FAILED task is
            // added again instead.
            if (mltInfo == null) {
                // 从头开始下载
                DownloadRepository.addDownloadTaskAndStart(message!!)
            } else if (mltInfo.state == DownloadState.FAILED) {
                DownloadRepository.addDownloadTask(message!!)
            }
            // The state is read again after the add calls above. PAUSED toggles with false and
            // ACTIVE with true, and a missing msgCrc is sent as 0.
            if (message?.mltInfo?.state == DownloadState.PAUSED) {
                DownloadRepository.toggleDownloadTask(message!!.content?.dataFileMlt?.metaDataInfo?.hash, false, message?.msgCrc ?: 0L)
            } else if (message?.mltInfo?.state == DownloadState.ACTIVE) {
                DownloadRepository.toggleDownloadTask(message!!.content?.dataFileMlt?.metaDataInfo?.hash, true, message?.msgCrc ?: 0L)
            }
            // Restarts the big-file poll so the bar follows the new task state.
            checkDownloadMltProgress()
        }
    }

    /**
     * Starts both download paths. Each one returns early when it does not apply to this message.
     */
    private fun checkDownloadProgress() {
        checkDownloadHvsProgress()
        checkDownloadMltProgress()
    }

    /**
     * For ordinary files, either shows the finished file at once or starts a coroutine that polls
     * the native offload status until isHvsCompleted is set.
     */
    private fun checkDownloadHvsProgress() {
        // Cancels any earlier poll so two loops never update the same message.
        updateHvsTask?.cancel()
        message?.let { msg ->
            if (msg.content == null) return
            // The offload key and the file name together give the cache file that the download is
            // exported to.
            val offload = getMsgFileOffload(msg)
            val hvsFile = FileCacheManager.getSharedFile(offload, getMsgFileName(msg))
            // Progress 1000 means the download finished before this screen opened. The file is
            // loaded only if it also passes the validity check; otherwise polling starts again.
            if (msg.downloadState?.progress == 1000) {
                if (hvsFileValid(msg)) {
                    this.message?.hvsFilePath = hvsFile.absolutePath
                    circleProgressBar.visibility = View.GONE
                    circleProgressBar.progress = 0
                    tips.visibility = View.VISIBLE
                    actions.visibility = View.VISIBLE
                    readyToLoad(this.message?.hvsFilePath)
                    return
                }
            }

            // With no offload key there is nothing to poll.
            if (offload.isEmpty()) return
            // Runs on the IO dispatcher, so any view change inside it has to go through post.
            updateHvsTask = lifecycleScope.launch(Dispatchers.IO) {
                // Creates a default state object so the later non-null accesses on downloadState
                // cannot fail.
                if (message!!.downloadState == null) {
                    message!!.downloadState = ContentFileDownloadStateData(0, -1, 2)
                }

                val state = message!!.downloadState!!.state
                // 10 is the state that updateHvsProgress writes when progress reaches 1000, so the
                // unsupported-file tips are shown at once.
                if (state == 10) {
                    tips.post { tips.visibility = View.VISIBLE }
                }
                // Poll the offload status until the download completes, backing off by the pending count
                while (!message!!.isHvsCompleted) {
                    // Leaves the loop when the app reports itself invalid, so polling stops with
                    // it.
                    if (AppStatusManager.isAppInvalid()) return@launch
                    val progress =
                        NativeClassHolder.nativeClass().osnOffloadedStatus(toUtf8ByteArray(offload))
                    // The wait is pendingCount times 250 ms, capped at 60000. For example, a
                    // pendingCount of 4 waits 1000 ms, null waits 250 ms, and 300 would be 75000
                    // ms, cut down to 60000.
                    delay(
                        (message!!.downloadState!!.pendingCount?.times(250) ?: 250).coerceAtMost(60000).toLong()
                    )
                    // Stores the reading before updateHvsProgress runs, because that method reads
                    // progress back from the message.
                    message!!.downloadState!!.progress = progress
                    Timber.d("Download: $hvsFile , progress: $progress")
                    // Launches a main-thread update without waiting for it. The loop ends once
                    // that update has set isHvsCompleted and the loop checks again.
                    updateHvsProgress()
                }
            }
        }
    }

    /**
     * Restarts the big-file poll for the message's file hash and cancels the previous one first.
     */
    private fun checkDownloadMltProgress() {
        updateMltTask?.cancel()
        message?.let { msg ->
            if (isSelfDevice(msg)) {
                // If the file came from this device and its source is deleted, there is nothing to
                // poll.
                if (msg.content?.dataFileMlt?.deleted == true) {
                    return
                }
            }
            val datafile = msg.content?.dataFileMlt
            datafile?.let {
                val hash = it.metaDataInfo?.hash
                // Polling starts only when the big file has a hash. A message with no big-file
                // data or no hash starts nothing.
                hash?.apply {
                    // downloadMltProgress receives the hash and this fragment and runs on the IO
                    // dispatcher.
                    updateMltTask =  lifecycleScope.launch(Dispatchers.IO) {
                        downloadMltProgress(this@apply,this@FileDetailFragment)
                    }
                }
            }
        }
    }

    /**
     * Public, unlike updateHvsProgress. It redraws the progress area from message.mltInfo on the
     * main thread, choosing one branch for each download state.
     */
    fun updateMltProgress() {
        // Switches to the main dispatcher because the caller may be on a background thread.
        lifecycleScope.launch(Dispatchers.Main) {
            // A deleted source takes priority over any mltInfo state and always shows the deleted
            // notice with the bar at 0.
            if (message?.content?.dataFileMlt?.deleted == true) {
                desc.setText("")
                downloadProgressTips.setText(getString(StringResourceIds.SOURCE_FILE_DELETED))
                downloadProgress.visibility = View.VISIBLE
                setVisible(downloadProgressCircle, false)
                downloadProgress.state = 7
                setVisible(downloadProgressTips2, false)
                downloadProgress.progress = 0
            } else if (message?.mltInfo != null) {
                val info = message?.mltInfo
                info?.let {
                    val availSize = it.availSize
                    val totalSize = it.totalSize
                    val status = it.state
                    // When paused, the speed line stays and the second line is emptied but kept
                    // visible.
                    if (status == DownloadState.PAUSED) {
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = mltDownloadSpeedBand(availSize, totalSize, it.bandWidth)
                        downloadProgressTips2.setText("")
                        setVisible(downloadProgressTips2, true)
                        setVisible(downloadProgress, true)
                        setVisible(downloadProgressCircle, false)
                        downloadProgress.state = 2
                        // A zero availSize sets the bar to 0 directly instead of calling
                        // mltFileProcess.
                        if (availSize == 0L) {
                            downloadProgress.setProgress(0)
                        } else {
                            downloadProgress.setProgress(mltFileProcess(availSize, totalSize))
                        }
                    } else if (status ==  DownloadState.ACTIVE){
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = mltDownloadSpeedBand(availSize, totalSize, it.bandWidth)
                        downloadProgressTips2.text = mltDownloadPingDetail(it.packetLostRate, it.latency)
                        setVisible(downloadProgressTips2, true)
                        downloadProgress.visibility = View.VISIBLE
                        setVisible(downloadProgressCircle, false)
                        downloadProgress.state = 0
                        if (availSize == 0L) {
                            downloadProgress.setProgress(0)
                        } else {
                            downloadProgress.setProgress(mltFileProcess(availSize, totalSize))
                        }
                    } else if (status == DownloadState.ALL) {
                        // nothing to show
                    } else if (status == DownloadState.COMPLETED) {
                        // Completion hides every progress view, sets refreshDoneFileDetail, shows
                        // the action buttons and loads the file only if it passes mltFileValid.
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = ""
                        setVisible(downloadProgress, false)
                        setVisible(downloadProgressCircle, false)
                        downloadProgressTips2.setText("")
                        setVisible(downloadProgressTips2, false)
                        message?.let { message!!.refreshDoneFileDetail = true }
                        actions.visibility = View.VISIBLE
                        tips.visibility = View.VISIBLE
                        if (mltFileValid(message!!)) {
                            readyToLoad(message?.mltFilePath)
                        }
                    } else if (status ==  DownloadState.FAILED) {
                        // FAILED and MISSING keep the bar at its last ratio with a fixed notice.
                        // They differ only in text and display state.
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE),  FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = getString(StringResourceIds.FILE_STATUS_INVALID)
                        setVisible(downloadProgressTips2, false)
                        downloadProgress.visibility = View.VISIBLE
                        setVisible(downloadProgressCircle, false)
                        downloadProgress.state = 4
                        downloadProgress.progress = mltFileProcess(availSize, totalSize)
                    } else if (status == DownloadState.MISSING) {
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = getString(StringResourceIds.SOURCE_FILE_DELETED)
                        setVisible(downloadProgressTips2, false)
                        downloadProgress.visibility = View.VISIBLE
                        setVisible(downloadProgressCircle, false)
                        downloadProgress.state = 5
                        downloadProgress.progress = mltFileProcess(availSize, totalSize)
                    } else if (status == DownloadState.PENDING) {
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        downloadProgressTips.text = mltDownloadSpeedBand(availSize, totalSize, it.bandWidth)
                        downloadProgressTips2.text = mltDownloadPingDetail(it.packetLostRate, it.latency)
                        setVisible(downloadProgressTips2, true)
                        downloadProgress.visibility = View.VISIBLE
                        setVisible(downloadProgressCircle, false)
                        downloadProgress.state = 9
                        downloadProgress.progress = mltFileProcess(availSize, totalSize)
                    } else if (status== DownloadState.CONNECTING) {
                        desc.text = String.format(getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(totalSize))
                        // The ratio is added before the connecting text only when the total size
                        // is known. A total of 0 shows the text alone.
                        if (totalSize > 0) {
                            downloadProgressTips.text = mltDownloadRatio(availSize, totalSize) + " " + getString(StringResourceIds.FILES_CONNECTING)
                        } else {
                            downloadProgressTips.text = getString(StringResourceIds.FILES_CONNECTING)
                        }
                        setVisible(downloadProgressTips2, false)
                        // While connecting, the bar is hidden and the round spinner is shown.
                        setInVisible(downloadProgress, true)
                        setVisible(downloadProgressCircle, true)
                        downloadProgress.state = 7
                        downloadProgress.progress = mltFileProcess(availSize, totalSize)
                    }
                }
            }
        }
    }

    /**
     * Turns the latest polled reading into a download state and view changes on the main thread;
     * on the reading of 1000 it exports the file and renders it.
     */
    private fun updateHvsProgress() {
        lifecycleScope.launch(Dispatchers.Main) {
            message?.let { msg ->
                if (msg.content == null || message!!.downloadState == null) return@launch
                // Recomputes the same cache file that checkDownloadHvsProgress polls for, because
                // the export below writes to it.
                val offload = getMsgFileOffload(message!!)
                val hvsFile = FileCacheManager.getSharedFile(offload, getMsgFileName(message!!))
                if (offload.isEmpty()) return@launch
                // A null progress is treated as 0, which counts as one more pending round.
                val progress = message!!.downloadState!!.progress ?: 0
                when (progress) {
                    -1 -> {
                        // A reading of -1 marks state 4 and shows the linear bar.
                        message!!.downloadState!!.state = 4
                        circleProgressBar.post {
                            downloadProgress.visibility = View.VISIBLE
                        }
                    }

                    // A reading of 0 marks state 2 and shows the circle at 0.
                    0 -> {
                        message!!.downloadState!!.state = 2
                        // Each zero-progress poll adds one to pendingCount, so the wait in the poll
                        // loop grows by 250 ms a round until it is capped at 60000 ms.
                        message!!.downloadState!!.pendingCount = message!!.downloadState!!.pendingCount!! + 1
                        circleProgressBar.post {
                            circleProgressBar.visibility = View.VISIBLE
                            circleProgressBar.progress = 0
                        }
                    }

                    // Only a reading of exactly 1000 completes the download.
                    1000 -> {
                        // Setting this flag is what ends the IO poll loop on its next check.
                        message!!.isHvsCompleted = true
                        message!!.downloadState!!.state = 10
                        // Exports the downloaded data to the cache file path before the view below
                        // loads that path.
                        NativeClassHolder.nativeClass().osnOffloadedExport(
                            toUtf8ByteArray(offload), toUtf8ByteArray(hvsFile.absolutePath)
                        )
                        // The saved path is set inside the posted block, just before readyToLoad
                        // renders the file.
                        circleProgressBar.post {
                            circleProgressBar.visibility = View.GONE
                            circleProgressBar.progress = progress / 10
                            tips.visibility = View.VISIBLE
                            actions.visibility = View.VISIBLE
                            message!!.hvsFilePath = hvsFile.absolutePath
                            readyToLoad(hvsFile.absolutePath)
                        }
                    }

                    else -> {
                        // Any other reading counts as in progress. The circle shows progress / 10
                        // with integer division, so 437 becomes 43.
                        message!!.downloadState!!.state = 1
                        circleProgressBar.post {
                            circleProgressBar.visibility = View.VISIBLE
                            circleProgressBar.progress = progress / 10
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a viewer from the path: a PDF viewer for PDF files, a web view for .html and .txt, and
     * the plain detail card for anything else.
     */
    private fun readyToLoad(path: String?) {
        // Nothing happens for a null path, not even the settings button setup.
        path ?: return
        // Shows the settings button for every path that reaches here, including file types that
        // are not rendered inline.
        initSetting(path)
        if (FeedFileTypeUtils.isPdf(path)) {
            // A ViewStub can be inflated only once, so the null check stops a second inflate.
            // Later calls only switch detailContainer off.
            if (pdfStub == null) {
                pdfStub = root.findViewById(ResourceIds.vs_fragment_file_pdf)
                pdfViewer = pdfStub?.inflate() as? PDFView
                pdfViewer?.apply {
                    fromFile(File(path)).spacing(10)
                        .scrollHandle(DefaultScrollHandle(requireContext()))
                        .load()
                }
            }
            // Hides the card so the PDF viewer fills the screen.
            setVisible(detailContainer, false)
        } else if (path.endsWith(".html") || path.endsWith(".txt")) {
            // Text and HTML both open as a file Uri in the web view, with the text size taken from
            // the sp25 dimension.
            if (webviewStub == null) {
                webviewStub = root.findViewById(ResourceIds.vs_fragment_file_txt)
                webview = webviewStub?.inflate() as? WebViewContainer
                webview?.apply {
                    setTextSize(this.resources.getDimension(DimenRes.sp25).toInt())
                    loadUrl(Uri.fromFile(File(path)).toString())
                }
            }
            setVisible(detailContainer, false)
        } else {
            // Other types keep the card with name, size and icon.
            setVisible(detailContainer, true)
        }
    }

    /**
     * Fills in the name, size and icon, and renders the big file at once if its download is
     * already finished.
     */
    private fun init() {
        // Both sides are null when mltInfo is missing, so the sizes compare equal, but the
        // COMPLETED check still rules that case out.
        if (message?.mltInfo?.availSize == message?.mltInfo?.totalSize && message?.mltInfo?.state == DownloadState.COMPLETED) {
            setVisible(tips, true)
            readyToLoad(message?.mltFilePath)
        }
        // Name, size text and icon are set whether or not a file was loaded above.
        name.text = getMsgFileName(message)
        desc.text = String.format(
            getString(StringResourceIds.FILE_SIZE), FileCacheManager.formatBinarySize(getMsgFileSize(message))
        )
        // Glide loads the icon resource id chosen for this message's file type.
        Glide.with(icon).load(getMsgFileIconSrcId(message)).into(icon)
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    companion object {
        const val MESSAGE = "param1"
        const val PATH = "param2"
        const val NEED_FORWARD = "param3"

        /**
         * Packs the message, path and forward flag into the arguments that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: Message?, param2: String, needForward: Boolean = true) =
            FileDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MESSAGE, param1)
                    putString(PATH, param2)
                    putBoolean(NEED_FORWARD, needForward)
                }
            }
    }

    /**
     * Does nothing for a missing message or one with no content.
     */
    override fun onClick(v: View?) {
        message ?: return
        message!!.content ?: return
        when (v?.id) {
            // Big files share the file at mltFilePath. Ordinary files share the cache file built
            // from the offload key and the file name.
            ResourceIds.view_image_viewer_attach_container -> {
                var file: File? = null
                if (message!!.content?.isBigFile() == true) {
                    FileShareUtils.shareFile(requireContext(), File(message!!.mltFilePath))
                } else {
                    file =
                        message!!.content?.dataFile?.let { FileCacheManager.getSharedFile(it.raw!!.offloaded!!, it.desc!!.name!!) }
                    file?.let { FileShareUtils.shareFile(requireContext(), it) }
                }
            }

            // Big files are sent by path through startSharing. Ordinary files are forwarded as
            // messages through the shared cacheMessages list, which is cleared before and after.
            ResourceIds.view_image_viewer_forward_container -> {
                if (message!!.content?.isBigFile() == true) {
                    val cacheMessages = ArrayList<String>()
                    cacheMessages.add(message!!.mltFilePath)
                    ChooseContactUserActivity.startSharing(
                        requireActivity(), cacheMessages
                    )
                } else {
                    ConnectionRepository.cacheMessages.clear()
                    ConnectionRepository.cacheMessages.add(message!!)
                    ChooseContactUserActivity.startForward(
                        requireActivity() as BaseActivity, ConnectionRepository.cacheMessages
                    )
                    ConnectionRepository.cacheMessages.clear()
                }
            }

            // Uses the same save path as the dialog's save action.
            ResourceIds.view_image_viewer_download_button_container -> {
                performDownload()
            }
        }
    }

    /**
     * Works only when hosted by FileDetailActivity; any other host leaves the title unchanged.
     */
    private fun initActivityTitle(title: String) {
        if (requireActivity() !is FileDetailActivity) return
        (requireActivity() as FileDetailActivity).title_2.text = title
    }
    /**
     * Only FileDetailActivity has the settings button, so other hosts are skipped.
     */
    private fun initSetting(path: String) {
        if (requireActivity() !is FileDetailActivity) return
        val setting = (requireActivity() as FileDetailActivity).setting
        // Each call sets a new listener, so the dialog opens for the path loaded most recently.
        setting.setOnDebouncedClickListener {
            showPdfTextDialog(path)
        }
        setVisible(setting, true)
    }

    /**
     * The dialog reports back through the SettingsDialogCallback methods below, because this
     * fragment registers itself as its listener.
     */
    private fun showPdfTextDialog(path: String) {
        val dialog = WebViewSettingsDialog(path, needForward)
        dialog.setListener(this)
        dialog.showOnce(this.requireActivity().supportFragmentManager, "WebViewSettingsDialog")
    }

    /**
     * Shares from the dialog only after the file passes its validity check, so no tap shares a
     * file that is not ready.
     */
    override fun onShareClick() {
        message?.let {
            if (it.content?.isBigFile() == true) {
                if (mltFileValid(it)) {
                    FileShareUtils.shareFile(requireActivity(), File(it.mltFilePath))
                }
            } else {
                if (hvsFileValid(it)) {
                    FileShareUtils.shareFile(requireActivity(), File(it.hvsFilePath))
                }
            }
        }
    }

    /**
     * Same split as the forward button: a path list for big files, and the shared message list for
     * ordinary files.
     */
    override fun onForwardClick() {
        message?.let {
            if (it.content?.isBigFile() == true) {
                val cacheMessages = ArrayList<String>()
                cacheMessages.add(message!!.mltFilePath)
                ChooseContactUserActivity.startSharing(
                    requireActivity(), cacheMessages
                )
            } else {
                ConnectionRepository.cacheMessages.clear()
                ConnectionRepository.cacheMessages.add(message!!)
                ChooseContactUserActivity.startForward(
                    requireActivity(), ConnectionRepository.cacheMessages
                )
                ConnectionRepository.cacheMessages.clear()
            }
        }
    }

    /**
     * The dialog's save action uses the same method as the download button.
     */
    override fun onSaveClick() {
        performDownload()
    }

    /**
     * Saves the local copy to the gallery under its file name. Big files use the name from their
     * big-file data.
     */
    private fun performDownload() {
        val isBigFile = message?.content?.isBigFile() == true
        if (isBigFile) {
            saveMediaFileToGallery2(requireContext(), message!!.mltFilePath, message!!.content?.dataFileMlt?.desc?.name, tips = getString(StringResourceIds.SAVE_TO_FILE))
        } else {
            saveMediaFileToGallery2(requireContext(), message!!.hvsFilePath, getMsgFileName(message!!), tips = getString(StringResourceIds.SAVE_TO_FILE))
        }
    }
}
