/*
 * Lists either downloaded files (mode 1) or shared files (mode 2), with the mode passed in through
 * the "from" argument and read in onCreate. onCreateView wires the views, then the view model
 * observer, then the event-bus listeners. Each non-empty list the view model publishes goes to the
 * adapter and starts a coroutine on the IO dispatcher. That coroutine keeps calling
 * adapter.refreshDownloadStates until it returns true, and onStop cancels it. A long press opens a
 * floating menu that can delete an entry and its file, or forward the file's full path to a
 * contact chooser.
 */
package com.jalberio.im.component.download

import logging.Logger
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalberio.im.component.commonui.pop.FloatMenu
import com.jalberio.im.component.commonui.pop.OnMenuItemClickListener
import com.jalberio.im.component.commonui.recyclerview.decoration.SimpleDividerDecoration
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.download.model.DownloadRepository
import com.jalberio.im.component.download.model.DownloadsViewModel
import com.jalberio.im.component.image.viewer.ViewerCache
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isDownloadItemReady
import com.jalberio.im.component.utils.extension.observeEvent
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import Peers.DownloadState
import java.io.File
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.MenuRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds

class DownloadsListFragment : Fragment(), DownloadsListAdapter.OnItemLongClickListener {

    lateinit var root: View
    lateinit var default: View
    lateinit var defaultIcon: ImageView

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: DownloadsListAdapter
    lateinit var layoutManager: LinearLayoutManager

    /**
     * Holds the polling coroutine from checkDownloadTask. Every call cancels the previous job
     * first, so at most one polling loop started there is active at a time.
     */
    private var downloadCheckJob: Job? = null
    internal var floatMenu: FloatMenu? = null
    /**
     * Kept so the menu click handler can re-check the index later, because the list may change
     * while the popup is open.
     */
    private var clickedPosition = 0
    var from = 1 // 1 is for downloads, 2 is for shared
        private set
    /**
     * Passed as the x/y offset to FloatMenu.show and starts at (0, 0). It is internal, so other
     * code in the module can set it.
     */
    internal val popupOffset = Point()

    private val viewModel : DownloadsViewModel by viewModels()


    companion object {
        // Creates the fragment with the given 'from' argument
        fun newInstance(from: Int): DownloadsListFragment {
            val fragment = DownloadsListFragment()
            val args = Bundle()
            args.putInt("from", from)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds a fresh FloatMenu for each long press, anchored at the pressed row's view.
     */
    override fun onItemLongClick(download: DownloadsListItemData, position: Int, view: View?) {
        clickedPosition = position

        // Ignores positions that no longer exist in the adapter, for example after a removal while
        // the press was in flight.
        if (position > adapter.items.size - 1)
            return

        floatMenu = FloatMenu(requireContext())

        // Shared mode always gets the share/delete menu. Downloads get it only when the item is
        // ready; otherwise the other menu resource is used.
        if (from == 2 || download.isDownloadItemReady())
            floatMenu!!.inflate(MenuRes2.download_share_list_pop_float_menu)
        else
            floatMenu!!.inflate(MenuRes2.greetings_pop_float_menu)

        floatMenu!!.setOutsideTouchable(true)

        floatMenu!!.mOnMenuItemClickListener = object: OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem) {
                // Re-reads the adapter and re-validates clickedPosition, since items may have been
                // replaced after the menu opened.
                val adapter = recyclerView.adapter as DownloadsListAdapter
                if (clickedPosition > adapter.items.size - 1)
                    return
                val data = if (adapter.items[clickedPosition].item is DownloadsListItemData)
                    adapter.items[clickedPosition].item as DownloadsListItemData else return
                when (item.itemId) {
                    ResourceIds.menu_item_delete -> {
                        if (from == 1) {
                            // Only after the repository confirms removal are the row removed, the
                            // file deleted and the list reloaded. A failed removal leaves
                            // everything untouched.
                            if (DownloadRepository.removeDownloadItem(data.hash!!)) {
                                adapter.removeItemAt(position)
                                val file = File(data.filePath)
                                if (file.exists())
                                    file.delete()

                                viewModel.getDownloadsFileList(from)
                            }
                        } else if (from == 2) {
                            if (DownloadRepository.removeSharedItem(data.hash!!)) {
                                adapter.removeItemAt(position)
                                val file = File(data.filePath)
                                if (file.exists())
                                    file.delete()

                                viewModel.getDownloadsFileList(from)
                            }
                        }

                        // If all files were removed, show empty container view
                        if (this@DownloadsListFragment.adapter.items.isEmpty())
                            default.visibility = View.VISIBLE
                    }
                    ResourceIds.menu_item_forward -> {
                        val path = ArrayList<String>()
                        // A null or empty full path aborts forwarding without any feedback.
                        val fullPath = DownloadRepository.fetchDownloadFullPath(data.hash!!) ?: ""
                        if (fullPath.isEmpty())
                            return
                        path.add(fullPath)
                        ChooseContactUserActivity.startWithSharedFiles(requireActivity(), path)
                    }
                    else -> {}
                }
            }
        }

        floatMenu!!.show(view!!, popupOffset.x, popupOffset.y)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // Bundle.getInt yields 0 when the key is absent. Mode 0 matches neither branch in
            // initView but still polls in checkDownloadTask, because only mode 2 is excluded
            // there.
            from = arguments.getInt("from")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(LayoutRes2.fragment_downloads_list, container, false)
        // initView must run before initViewModel, because the observer touches adapter and
        // default, which are lateinit fields set in initView.
        this@DownloadsListFragment.initView()
        this@DownloadsListFragment.initViewModel()
        this@DownloadsListFragment.initEvent()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops cached viewer data stored under the "key_download" key when the view goes away.
        ViewerCache.clearCache("key_download")
    }

    override fun onResume() {
        super.onResume()

        // Reloads the list on every resume. The observer then restarts polling, which balances the
        // cancel in onStop.
        viewModel.getDownloadsFileList(from)
    }

    override fun onStop() {
        super.onStop()
        downloadCheckJob?.cancel()
    }

    private fun initEvent() {
        // A recalled chat message may refer to a file shown here, so its entry is refreshed in
        // handleMessageRecalled.
        observeEvent(this, "event_recall_message_received", Message::class.java) { message ->
            handleMessageRecalled(message)
        }

        // Other components can request a new polling pass by posting true. False or null is
        // ignored.
        observeEvent(this, "event_launch_download_list_check_task", Boolean::class.java) { launch ->
            if (launch == true)
                this@DownloadsListFragment.checkDownloadTask()
        }

        observeEvent(this, "event_send_mlt_file_succeed", Boolean::class.java) { succeed ->
            if (succeed == true)
                viewModel.getDownloadsFileList(from)
        }
    }

    private fun initView() {
        recyclerView = root.findViewById(ResourceIds.rv_files_list)
        default = root.findViewById(ResourceIds.view_files_list_default)
        defaultIcon = root.findViewById(ResourceIds.tv_files_list_default)

        adapter = DownloadsListAdapter(this@DownloadsListFragment)
        layoutManager = LinearLayoutManager(context)

        recyclerView.adapter = adapter
        // Divider decoration built from 75 dp converted to pixels.
        recyclerView.addItemDecoration(SimpleDividerDecoration(75.dpToPx().toFloat()))
        // Vertical LinearLayout
        recyclerView.layoutManager = layoutManager

        // Sets the placeholder icon and the host activity title per mode. The title is only set
        // when the host is a WmFilesActivity, and shared mode also hides its settings container.
        when (from) {
            1 -> {
                Glide.with(defaultIcon)
                    .load(DrawableIds.ic_file_download_default)
                    .into(defaultIcon)
                (requireActivity() as? WmFilesActivity)?.apply {
                    title.text = this@DownloadsListFragment.getString(StringResourceIds.DOWNLOADS)
                }
                (requireActivity() as? WmFilesActivity)?.settingContainer
            }
            2 -> {
                Glide.with(defaultIcon)
                    .load(DrawableIds.ic_file_share_default)
                    .into(defaultIcon)
                (requireActivity() as? WmFilesActivity)?.apply {
                    title.text = this@DownloadsListFragment.getString(StringResourceIds.FILES_SHARE)
                }
                (requireActivity() as? WmFilesActivity)?.settingContainer?.visibility = View.GONE
            }
        }

        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0)
        adapter.longClickListener = this@DownloadsListFragment
    }

    private fun initViewModel() {
        val downloads = viewModel.downloadList
        downloads.observe(viewLifecycleOwner) { files ->
            if (files.isNullOrEmpty()) {
                // For a null or empty list, the adapter is cleared directly and fully redrawn, and
                // no polling is started.
                adapter.items.clear()
                adapter.notifyDataSetChanged()
                default.visibility = View.VISIBLE
                return@observe
            }

            default.visibility = View.GONE
            // Polling starts after each submit so that states of newly listed items get refreshed.
            adapter.submitList(files)

            checkDownloadTask()
        }
    }

    /**
     * Matches entries by comparing their hash with the hash in the recalled message's file
     * metadata. It toggles the download task for each match and reloads its state from the
     * repository.
     */
    fun handleMessageRecalled(message: Message?) {
        if (message == null)
            return

        for ((index, item) in adapter.items.withIndex()) {
            val data = item.item
            if (data !is DownloadsListItemData)
                continue

            if (data.hash != message.content?.dataFileMlt?.metaDataInfo?.hash)
                continue

            DownloadRepository.toggleDownloadTask(data.hash, true)
            val info = DownloadRepository.fetchDownloadInfoByHash(data.hash!!)
            // Missing download info falls back to DownloadState.NONE so the row still binds.
            data.state = info?.state ?: DownloadState.NONE
            data.info = info
            // The payload 1 asks the adapter for a partial rebind of that row instead of a full
            // one.
            adapter.notifyItemChanged(index, 1)
        }
    }

    /**
     * With immediate false, the loop waits one second after every poll. If the third call reports
     * all files ready, the loop ends after about three seconds. With immediate true, it polls back
     * to back with no pause.
     */
    fun checkDownloadTask(immediate: Boolean = false) {
        downloadCheckJob?.cancel()

        // Shared mode never polls, but any running job is still cancelled above.
        if (from == 2)
            return

        downloadCheckJob = lifecycleScope.launch(Dispatchers.IO) {
            // Skips polling entirely when AppStatusManager reports the process was killed.
            if (AppStatusManager.isProcessKilled())
                return@launch

            try {
                var allFileReady = false
                while (!allFileReady) {
                    allFileReady = adapter.refreshDownloadStates()
                    Logger.debug("DownloadListFragment download mlt task loop, all files downloaded? $allFileReady")
                    if (!immediate)
                        kotlinx.coroutines.delay(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        downloadCheckJob?.start()
    }
}
