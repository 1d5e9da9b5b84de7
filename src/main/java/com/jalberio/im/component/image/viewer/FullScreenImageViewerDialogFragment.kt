/*
 * Extends the library image viewer dialog with an optional scroll lock, immersive system bars, a
 * periodic redraw of the visible pages and marking of recalled messages. When the view is created
 * it hides the dialog's bar backgrounds, listens for recall events and starts the redraw loop, and
 * onDestroyView stops the loop. Recalled messages pile up in a list that the paged list observer
 * checks against every delivered item.
 */
package com.jalberio.im.component.image.viewer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.extension.DialogWindowUtils
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.tickerFlow
import com.jalberio.im.library.imageviewer.ImageViewerDialogFragment
import imageviewer.IdRes
import imageviewer.StyleRes
import imageviewer2.ViewerItemSource
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FullScreenImageViewerDialogFragment(var enableScroll: Boolean = true) : ImageViewerDialogFragment() {

    override val isScrollEnabled: Boolean
        get() = enableScroll

    override fun applyImmersionBar() {
        super.applyImmersionBar()
        dialog?.let { ImmersionBar.with(requireActivity(), it) }
    }

    override fun refreshImmersionBar() {
        super.refreshImmersionBar()
        dialog?.let { ImmersionBar.with(requireActivity(), it) }
    }

    /**
     * Keeping the running loop lets a second startCountdown call cancel the first instead of
     * running two.
     */
    private var countdownJob: Job? = null
    private val recalledMessages = mutableListOf<Message>()
    /**
     * Keeps one paged list observer per view, not one per recall event, and is reset in
     * onDestroyView because that observer is bound to the view lifecycle and ends with it.
     */
    private var recallObserved = false
    fun startCountdown() {
        // The loop is launched in the view lifecycle scope, so it also ends when the view is
        // destroyed.
        countdownJob?.cancel()

        // Periodically refreshes the current item and its neighbours.
        countdownJob = tickerFlow(Long.MAX_VALUE)
        .onEach {
            // Starts one before the shown page, clamped at 0, and stops at the list end.
            val current = view?.findViewById<ViewPager2>(IdRes.viewer)?.currentItem ?: 0
            // Example: with page 5 shown and 6 items, index is 4 and the count is min(3, 2) = 2,
            // so items 4 and 5 are redrawn, while page 0 redraws items 0 to 2.
            val index = maxOf(current - 1, 0)
            adapter().notifyItemRangeChanged(index, minOf(3, itemCount() - index), 10)
        }
        .flowOn(Dispatchers.Main)
        .launchIn(viewLifecycleOwner.lifecycleScope)
        countdownJob?.start()
    }

    override fun onDestroyView() {
        countdownJob?.cancel()
        countdownJob = null
        recallObserved = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            Logger.d("viewer immersion ready")
            DialogWindowUtils.hideSystemBarBackgrounds(it)
            DialogWindowUtils.hideStatusBarBackground(it)
        }
        observeEvent("event_recall_message_received", Message::class.java) {
            it?.let { message ->
                recalledMessages.add(message)
                if (!recallObserved) {
                    recallObserved = true
                    messageSender()
                        .pagedListLiveData()
                        .observe(viewLifecycleOwner) {
                            it.forEach {
                                // An item counts as recalled when both timeStamp and msgCrc equal
                                // those of a stored message, and its Message extra is flagged
                                // before the list goes to the adapter.
                                if (recalledMessages.any { m ->
                                        (it.extra as? Message)?.timeStamp == m.timeStamp &&
                                            (it.extra as? Message)?.msgCrc == m.msgCrc
                                    }) {
                                    (it.extra as? Message)?.recalled = true
                                }
                            }
                            adapter().submitList(it)
                            adapter().notifyDataSetChanged()
                        }
                }

                // Runs on every recall event, building a fresh list from ViewerItemSource with one
                // item per page, which the observer above receives and marks.
                messageSender().setPagedList(
                    LivePagedListBuilder(
                        ViewerItemSource().dataSourceFactory(),
                        PagedList.Config.Builder().setPageSize(1).build()
                    ).build()
                )
            }
        }
        startCountdown()
    }

    companion object {
        fun newInstance(enableScroll: Boolean = true): FullScreenImageViewerDialogFragment {
            return FullScreenImageViewerDialogFragment(enableScroll).apply {
                // Sets the normal style with the no-title viewer theme and leaves the dialog
                // cancelable.
                setStyle(DialogFragment.STYLE_NORMAL, StyleRes.Theme_Light_NoTitle_ViewerDialog)
                isCancelable = true
            }
        }
    }
}
