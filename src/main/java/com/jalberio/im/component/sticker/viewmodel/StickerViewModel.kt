/*
 * Keeps sticker state for the UI: the package list, the user's favorite stickers and the progress
 * of a batch upload. Each loader runs on the IO dispatcher, does nothing when AppStatusManager
 * reports the process killed, and logs failures instead of rethrowing them. Favorites come from
 * the repository and are copied into an id list so that containsSticker can answer from any
 * thread. addToSticker and startProcessing both change favorites in the repository: addToSticker
 * reloads them itself, while startProcessing reports progress through processedCount and
 * currentPath and calls the caller's onFinished on the main thread. stopProcessing cancels the
 * batch and resets its progress fields.
 */
package com.jalberio.im.component.sticker.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res2.StringResourceIds
import app.sticker.StickerCache
import app.sticker.StickerRepository
import com.tencent.mmkv.MMKV
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.sticker.model.StickerQueryPkgInfo
import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.showStickerProcessingToast
import com.jalberio.im.component.utils.extension.showToast
import logging.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class StickerViewModel(
    private val repo: StickerRepository
) : ViewModel() {

    /**
     * Inside this class every read and write locks on the list itself, and only loadFavoritePkg
     * writes it, replacing the whole contents under one lock so that a reader never sees a
     * half-filled list.
     */
    val favoriteIds = arrayListOf<String>()

    private val pkgsMutable = MutableStateFlow<List<StickerQueryPkgInfo>>(emptyList())
    val pkgs: StateFlow<List<StickerQueryPkgInfo>> = pkgsMutable

    private val favoritesMutable = MutableStateFlow<List<StickerQueryStickerInfo>>(emptyList())
    val favorites: StateFlow<List<StickerQueryStickerInfo>> = favoritesMutable

    private val stickerListState = mutableStateOf(emptyList<StickerQueryStickerInfo>())
    val stickerList: State<List<StickerQueryStickerInfo>> = stickerListState

    /**
     * Set from the batch loop's uploadCount, so it counts paths started, including ones later
     * skipped or failed, and not successful uploads; stopProcessing resets it to 0.
     */
    private val processedCountMutable = MutableStateFlow(0)
    val processedCount: StateFlow<Int> = processedCountMutable

    private val currentPathMutable = MutableStateFlow("")
    val currentPath: StateFlow<String> = currentPathMutable

    /**
     * Set to false when a batch job begins and to true only after its loop ends, so true means the
     * last batch finished, not that one is running; stopProcessing leaves it unchanged.
     */
    private val processingMutable = MutableStateFlow(false)
    val processing: StateFlow<Boolean> = processingMutable

    /**
     * Each startProcessing call overwrites this without cancelling the previous job, so
     * stopProcessing reaches only the most recent batch.
     */
    private var processingJob: Job? = null

    /**
     * On an exception the flow keeps its previous list.
     */
    fun loadAllPkgs(isAlritix: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    // A null package list is stored as empty, and alritix mode always clears the
                    // list.
                    pkgsMutable.update { if (isAlritix) emptyList() else repo.getPackages()?.filterNotNull() ?: emptyList() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * In alritix mode only the favorites flow is emptied; favoriteIds keeps the ids from any
     * earlier load, so containsSticker can still return true for them.
     */
    fun loadFavoritePkg(
        isAlritix: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    if (isAlritix) {
                        favoritesMutable.value = emptyList()
                        return@launch
                    }
                    val favorites = repo.getStickers()
                    Logger.debug("sticker getFavoritePkg favs:${favorites}")

                    val favIds = favorites.map { it.stickerId }
                    // The ids are mapped outside the lock, so the lock is held only for the swap.
                    synchronized(favoriteIds) {
                        favoriteIds.clear()
                        favoriteIds.addAll(favIds)
                    }

                    // The id list is updated before this flow, so a collector reacting to new
                    // favorites already gets matching containsSticker answers.
                    favoritesMutable.value = favorites
                    Logger.debug("sticker update getFavoritePkg")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    /**
     * Null or empty ids return false without taking the lock.
     */
    fun containsSticker(stickerId: String?): Boolean {
        if (stickerId.isNullOrEmpty()) return false
        return synchronized(favoriteIds) { favoriteIds.contains(stickerId) }
    }

    /**
     * The favorite limit is checked on the caller's thread before any work is launched, and
     * messages without sticker data or without a sticker id are ignored with no toast.
     */
    fun addToSticker(msg: Message) {

        if (StickerCache.isFavLimitReached()) {
            showToast(StringResourceIds.UPLOAD_LIMIT)
            return
        }

        val dataRaw = msg.content?.dataComplexRaw
        val sticker = dataRaw?.complexData?.sticker ?: return
        val stickerId = sticker.stickerId
        if (stickerId.isNullOrEmpty()) return

        viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    val stickerInfo = StickerQueryStickerInfo(
                        sticker.stickerId!!,
                        sticker.meta?.stickerName,
                        sticker.meta?.tags
                    )
                    val stickerPath = StickerCache.getStickerFile(sticker.stickerId!!).absolutePath
                    // The id returned by the conversion is not used here; the entry stored below
                    // uses the message's own sticker id.
                    repo.convertSticker(stickerPath, persist = true)

                    val isSuccess: Boolean = repo.putSticker(stickerInfo)
                    if (!isSuccess) {
                        showStickerProcessingToast(getStringOrEmpty(StringResourceIds.FAILED))
                        return@launch
                    }
                    // This reload launches its own coroutine, so the success toast can appear
                    // before favorites and favoriteIds include the new sticker.
                    loadFavoritePkg()
                    showToast(StringResourceIds.ADDED_SUCCESSFULLY)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
    }

    fun stopProcessing() {
        // Cancels only the processing loop; other launches from this view model keep working.
        processingJob?.cancel()
        processedCountMutable.value = 0
        currentPathMutable.value = ""
        Logger.debug("sticker stop processing!")
    }

    /**
     * A missing network, a reached favorite limit or an empty path list each call onFinished at
     * once and return without starting a job.
     */
    fun startProcessing(
        paths: List<String>,
        onFinished: () -> Unit
    ) {

        // Starts from the number of favorites already saved and grows by one for each successful
        // put, so the limit covers old and new stickers together. For example, with 998 favorites,
        // a limit of 1000 and three paths, two uploads bring it to 1000 and the third path stops
        // the loop.
        var processedCount = StickerCache.getFavCount()
        if (!ExtensionRunner.isNetworkAvailable()) {
            showStickerProcessingToast(getStringOrEmpty(StringResourceIds.NETWORK_IS_NOT_AVAILABLE))
            onFinished.invoke()
            return
        }

        if (StickerCache.isFavLimitReached()) {
            showToast(StringResourceIds.UPLOAD_LIMIT)
            onFinished.invoke()
            return
        }

        Logger.debug("sticker start processing dialog: $paths")
        if (paths.isEmpty()) {
            onFinished.invoke()
            return
        }

        processingJob = viewModelScope.launch(Dispatchers.IO) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    processingMutable.value = false
                    var uploadCount = 0
                    var alreadyExistsCount = 0
                    for (path in paths) {
                        // The limit is computed again for each path: release builds use 1000,
                        // other builds read a KV value that also defaults to 1000.
                        val maxStickerCount = if (ExtensionRunner.isReleaseBuild()) {
                            1000
                        } else {
                            // Non-release builds read the limit from the KV store
                            val type = KvType.DEFAULT
                            val kv: MMKV = when (type) {
                                KvType.DEFAULT -> defaultKv
                                KvType.OPEN_GRAPH -> openGraphKv
                            }
                            val debugCount = kv.getInt("sticker_max_debug_count", 1000)
                            Logger.trace("kv cache getKV[sticker_max_debug_count, $debugCount] type[$type]")
                            debugCount
                        }
                        // break leaves only the loop, so the finish block below still runs and
                        // onFinished is still called.
                        if (processedCount >= maxStickerCount) {
                            showStickerProcessingToast(getStringOrEmpty(StringResourceIds.UPLOAD_LIMIT))
                            break
                        }
                        currentPathMutable.value = path
                        try {

                        // Counted before conversion, so progress moves forward even for paths that
                        // are skipped or fail.
                        uploadCount += 1
                        processedCountMutable.value = uploadCount

                        // Favorites are fetched again for each path, so a sticker uploaded earlier
                        // in this batch counts as existing when a later path converts to the same
                        // id.
                        val favorites = repo.getStickers()
                        val id = repo.convertSticker(path)
                        // An empty id skips the path without counting it as already existing.
                        if (id.isNullOrEmpty()) {
                            Logger.debug("sticker convert id invalid!")
                            continue
                        }

                        val existingSticker = favorites.find { it.stickerId == id }
                        if (existingSticker != null) {
                            Logger.debug("sticker processing already exits -> : $id")
                            alreadyExistsCount += 1
                            continue
                        }

                        val uploadStickerInfo: StickerQueryStickerInfo? = repo.uploadSticker(id)
                        Logger.debug("sticker uploading result $uploadStickerInfo")
                        // A false result from putSticker leaves processedCount unchanged.
                        if (repo.putSticker(uploadStickerInfo)) {
                            processedCount += 1
                            Logger.debug("sticker start processing count: $uploadCount")
                        }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                    // onFinished runs on the main thread; a job cancelled by stopProcessing never
                    // reaches this block, so onFinished is not called after a stop.
                    withContext(Dispatchers.Main) {
                        if (!AppStatusManager.isProcessKilled()) {
                            try {
                                processingMutable.value = true
                                // The toast shows only when every path was a duplicate: for three
                                // paths that all match existing favorites it appears, but if one
                                // of them failed conversion it does not.
                                if (alreadyExistsCount == paths.size) {
                                    showStickerProcessingToast(
                                        getStringOrEmpty(
                                            StringResourceIds.STICKER_ALREADY_EXISTS
                                        )
                                    )
                                }
                                onFinished.invoke()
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
}
