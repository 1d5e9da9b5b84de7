/*
 * A skinnable frame view that lists wallet transaction history for an optional category and
 * switches between a loading placeholder list, an empty view, a network-error view and the
 * refreshable list. setupViews wires the adapters and listeners, stores the category and calls
 * loadInitial, which fetches up to 21 records off the main thread and posts the newest 20.
 * Pull-to-refresh and setCategory fetch records newer than the top row and prepend them, while
 * load-more fetches older records from the bottom row's timestamp and appends them. The
 * initialLoading and loadingMore flags stop overlapping fetches, and the context must be a
 * LifecycleOwner.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.BeepayTransactionListBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import appcompat.widget.SkinCompatFrameLayout
import logging.Logger
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getCategoryName
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.isVisibleIf
import com.jalberio.im.component.utils.extension.setMargins
import com.jalberio.wallet.model.BpTransHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.LoadingAdapter
import loading.TransactionAdapter
import unnamed.LoginRepository
import util.AddressUtils

class CusBpTransactionList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {

    /**
     * Inflated with this view as parent during construction, so every child view exists before
     * setupViews runs.
     */
    private val binding: BeepayTransactionListBinding =
        BeepayTransactionListBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Backs listActive; its items list is changed directly and only inside main-thread code: post
     * blocks, withContext(Main) or public methods.
     */
    private val adapter = TransactionAdapter()
    /**
     * Drives loadingContainer, which shows placeholder rows while the first page loads.
     */
    private val placeholderAdapter = LoadingAdapter()

    /**
     * Set by loadInitial and cleared by postItems or showEmptyState; while true, loadInitial and
     * loadMoreData both return early.
     */
    private var initialLoading = false
    /**
     * Guards loadMoreData; it is cleared on the main thread after the fetched rows are prepended.
     */
    private var loadingMore = false

    /**
     * Passed through getCategoryName on every request; null is allowed.
     */
    private var category: BeepayCategory? = null

    override fun applySkin() {
        super.applySkin()
        // Rebinds every row so existing rows pick up the new skin.
        adapter.notifyDataSetChanged()
    }

    /**
     * Post the initial item list back to the UI thread, hiding placeholder /
     * error states and bootstrapping the smart refresh for "load more" pages.
     */
    private fun postItems(items: List<BpTransHistory>) = post {
        // At most 20 records are kept, then sorted newest first by parsed timestamp; null
        // timestamps give a null key and sort last.
        val list = items
            .subList(0, items.size.coerceAtMost(20))
            .sortedByDescending { it.timestamp?.let { timestamp -> AddressUtils.toLongOrDefault(timestamp, 0L) } }
        placeholderAdapter.hideLoading()
        binding.defaultContainer.isVisibleIf = list.isEmpty()
        binding.loadingContainer.isVisibleIf = false
        binding.swipeActive.isVisibleIf = list.isNotEmpty()
        // Requests ask for 21 records, so a 21st record shows another page exists; 21 returned
        // enables load-more, 20 or fewer disables it.
        binding.swipeActive.setEnableLoadMore(items.size > 20)
        prependItems(list)
        initialLoading = false
    }

    /**
     * Switch the list to an empty/error placeholder and reset loading state.
     */
    private fun showEmptyState() = post {
        binding.defaultContainer.isVisibleIf = false
        binding.loadingContainer.isVisibleIf = false
        binding.networkContainer.isVisibleIf = true
        binding.swipeActive.isVisibleIf = false
        placeholderAdapter.hideLoading()
        initialLoading = false
    }

    /**
     * Insert items at the top of the list and scroll to the newest entry.
     */
    private fun prependItems(items: List<BpTransHistory>) {
        // Returning here keeps the list from scrolling when nothing was added.
        if (items.isEmpty()) return
        adapter.items.addAll(0, items)
        adapter.notifyItemRangeInserted(0, items.size)
        adapter.notifyItemRangeChanged(0, items.size)
        binding.listActive.scrollToPosition(0)
    }

    fun loadInitial() {
        // Throws ClassCastException if the view's context is not a LifecycleOwner.
        val lifecycleOwner = context as LifecycleOwner
        if (initialLoading) return
        initialLoading = true
        binding.apply {
            defaultContainer.isVisibleIf = false
            loadingContainer.isVisibleIf = true
            networkContainer.isVisibleIf = false
            swipeActive.isVisibleIf = false
        }
        placeholderAdapter.showLoading()
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Skips the request entirely when the process is reported as killed.
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                // Any failure from getTransactions leads to a 2-second wait before the error view
                // is shown.
                runCatching {
                    postItems(
                        WalletManager.UserService.getTransactions(
                            uid2 = LoginRepository.uid,
                            category = category.getCategoryName(),
                            time = SettingRepository.systemCurrentTime, limit = 21
                        )
                    )
                }.onFailure {
                    delay(2000)
                    showEmptyState()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    private suspend fun loadMore() {
        // The oldest shown timestamp is read on the UI thread, where the list is modified.
        val lastTimestamp = withContext(Dispatchers.Main) { adapter.items.last().timestamp }
        withContext(Dispatchers.IO) {
            // A missing or non-numeric bottom timestamp ends the load-more spinner without a
            // request.
            val offset = lastTimestamp?.toLongOrNull() ?: run {
                post { binding.swipeActive.finishLoadMore() }
                return@withContext
            }
            val resultList = runCatching {
                WalletManager.UserService.getTransactions(
                    uid2 = LoginRepository.uid,
                    category = category.getCategoryName(), 0, offset, 21
                )
            }.getOrElse {
                // On failure only the spinner stops; load-more stays enabled so the user can try
                // again.
                post { binding.swipeActive.finishLoadMore() }
                return@withContext
            }
            // Example: 21 records returned gives hasMore true and 20 rows appended; 15 returned
            // appends 15 and disables load-more.
            val hasMore = resultList.size > 20
            val histories = resultList.subList(0, resultList.size.coerceAtMost(20))
                .sortedByDescending { it.timestamp?.let { timestamp -> AddressUtils.toLongOrDefault(timestamp, 0L) } }
            post {
                // Read before addAll so the insert starts at the old size, e.g. 20 existing rows
                // give lastIndex 19 and insertion at 20.
                val lastIndex = adapter.items.lastIndex
                adapter.items.addAll(histories)
                adapter.notifyItemRangeInserted(lastIndex + 1, histories.size)
                binding.swipeActive.finishLoadMore()
                binding.swipeActive.setEnableLoadMore(hasMore)
            }
        }
    }

    fun setListMargin() {
        // The same 31 dp margin goes on the list and the placeholder list so both line up.
        val margins = 31.dpToPx()
        binding.swipeActive.setMargins(margins)
        binding.loadingContainer.setMargins(margins)
    }

    fun setCategory(category: BeepayCategory? = null) {
        // Compared before the field is overwritten, so a repeated category counts as unchanged.
        val changed = this.category != category
        this.category = category
        // From the error view, any call does a full reload, whether or not the category changed.
        if (binding.networkContainer.isVisible()) {
            loadInitial()
            return
        }
        if (changed) {
            // A new category drops the old rows before loading so categories never mix.
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            loadInitial()
            return
        }
        // Same category: only records newer than the top row are fetched.
        loadMoreData()
    }

    fun setupViews(category: BeepayCategory? = null) {
        // Stored before loadInitial at the end, so the first request already uses this category.
        this.category = category
        val lifecycleOwner = context as LifecycleOwner
        binding.apply {
            loadingContainer.adapter = placeholderAdapter
            loadingContainer.layoutManager = LinearLayoutManager(context)
            // Caching and recycling for view type 0 are turned off in the placeholder list.
            loadingContainer.setItemViewCacheSize(0)
            loadingContainer.recycledViewPool.setMaxRecycledViews(0, 0)

            listActive.adapter = adapter
            listActive.layoutManager = LinearLayoutManager(context)

            defaultRefresh.apply {
                iconRes = DrawableIds.ic_refresh_white
                text = StringResourceIds.REFRESH.getStringOrEmpty()
                setOnClickListener {
                    loadInitial()
                }
            }

            network.bindReloadBlock {
                loadInitial()
            }
            swipeActive.apply {
                setEnableRefresh(true)
                setEnableAutoLoadMore(true)
                setOnLoadMoreListener { refreshLayout ->
                    lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) return@launch
                        try {
                            loadMore()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message ?: "")
                        }
                    }
                }
                // Refresh does not reload; it prepends records newer than the current top row.
                setOnRefreshListener { refreshLayout ->
                    loadMoreData()
                }
            }
        }
        loadInitial()
    }

    /**
     * Request the records newer than the first item, starting at [categoryTime],
     * and prepend them to the list.
     */
    fun loadMoreData() {
        // Skipped while the first page loads or a previous refresh is still pending.
        if (loadingMore || initialLoading) return
        loadingMore = true
        val lifecycleOwner =
            context as LifecycleOwner
        val lastItem = adapter.items.getOrNull(0)
        // Adding 1 leaves out the top row itself: a top timestamp of 1000 gives offset 1001; an
        // empty list starts from the current system time plus 1.
        val categoryTime =
            (lastItem?.timestamp?.toLongOrNull()
                ?: SettingRepository.systemCurrentTime) + 1
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val res = runCatching {
                    WalletManager.UserService.getTransactions(
                        uid2 = LoginRepository.uid,
                        category = category.getCategoryName(),
                        offset = categoryTime,
                        time = SettingRepository.systemCurrentTime
                    )
                }.getOrElse { emptyList() }.sortedByDescending { it.timestamp?.let { timestamp -> AddressUtils.toLongOrDefault(timestamp, 0L) } }
                withContext(Dispatchers.Main) {
                    // Checked again because the process state can change while the request runs.
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        binding.swipeActive.finishRefresh()
                        prependItems(res)
                        // Cleared here, after the prepend, so another refresh can start.
                        loadingMore = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
