/*
 * Loads the downloads list or the shared-files list and publishes it through downloadList.
 * getDownloadsFileList fetches on the IO dispatcher, enriches each item in preProcessList on that
 * same thread, then switches to Main to set the LiveData. Both stages are skipped when
 * AppStatusManager reports the process as killed. toggleDownloadTaskSync calls DownloadRepository
 * directly on the caller's thread.
 */
package com.jalberio.im.component.download.model

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberio.im.component.download.data.DownloadsListItemData
import com.jalberio.im.component.message.data.download.DownloadMltInfo
import com.jalberio.im.component.utils.AppStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

internal class DownloadsViewModel : ViewModel() {

    private val _downloadInfo = MutableLiveData<DownloadMltInfo>()
    private val downloadInfo: LiveData<DownloadMltInfo> = _downloadInfo

    private val _downloadList = MutableLiveData<List<DownloadsListItemData>?>()
    val downloadList: LiveData<List<DownloadsListItemData>?> = _downloadList

    @WorkerThread
    private fun preProcessList(list: List<DownloadsListItemData>?, from: Int) {
        if (list.isNullOrEmpty()) return
        list.forEach { itemData ->
            val hash = itemData.hash
            // Items without a hash are left as fetched, and their from field is not set either.
            if (hash.isNullOrEmpty()) return@forEach
            if (itemData.state != null) {
                itemData.info = DownloadRepository.fetchDownloadInfoByHash(hash)
            }
            // The path is looked up unless peerCount is exactly -1, so a null peerCount also gets
            // a path; a missing path is stored as an empty string.
            if (itemData.peerCount == null || itemData.peerCount != -1) {
                itemData.filePath = DownloadRepository.fetchDownloadFullPath(hash) ?: ""
            }
            itemData.from = from
        }
    }

    fun getDownloadsFileList(from: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    // 1 = downloads, 2 = shared files
                    val list: List<DownloadsListItemData>? = when (from) {
                        // Any other from value falls to else and yields null, which preProcessList
                        // ignores but which is still posted, so observers receive null.
                        1 -> DownloadRepository.fetchAllDownloadList()
                        2 -> DownloadRepository.fetchAllSharedList()
                        else -> null
                    }
                    preProcessList(list, from)
                    withContext(Dispatchers.Main) {
                        if (!AppStatusManager.isProcessKilled()) {
                            try {
                                // Setting value on Main, after the second process check, lets
                                // observers read the list synchronously.
                                _downloadList.value = list
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.error(e.message ?: "")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    fun toggleDownloadTaskSync(hash: String, pause: Boolean, crc: Long = 0) {
        // Runs on whatever thread calls it, with crc 0 unless one is passed.
        DownloadRepository.toggleDownloadTask(hash, pause, crc)
    }
}
