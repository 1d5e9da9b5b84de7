/*
 * Shows a network-status indicator in the chat screen and a detail popup, both refreshed from a
 * status source polled in a loop. start() wires the indicator view, builds the popup in a
 * background coroutine and then collects statusFlow. Each value is handed to update() on the UI
 * thread. update() picks red, orange or green from the status data and repository switches, fills
 * the popup text and shows or hides the indicator. It keeps the message list's end spacing in step
 * with the indicator's visibility, and the lifecycle observer dismisses the popup on destroy.
 */
package com.jalberio.im.component.message.chat

import logging.Logger
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.binding.PopNetStatusBinding
import app.res2.DrawableIds
import app.res2.StringResourceIds
import com.jalberio.im.component.message.view.ChatNetStatusView
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isCommunityPeer
import com.jalberio.im.component.utils.extension.isNetworkHealthy
import com.jalberio.im.component.utils.extension.isNetworkUnstable
import com.jalberio.im.component.utils.extension.isForcePoorNet
import com.jalberio.im.component.utils.extension.isForceWeakNet
import com.jalberio.im.component.utils.extension.isRandomNetStatus
import androidx.core.view.isVisible
import com.jalberio.im.component.utils.extension.peerCountText
import com.jalberio.im.component.utils.extension.setImageResourceId
import com.jalberio.im.component.utils.extension.setVisibleIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.LoginRepository

/**
 * Bound to one ChatActivity, whose binding, scroll helper, peer and dismissal flags it reads on
 * every update.
 */
class ChatStatusHelper(val activity: ChatActivity) : LifecycleEventObserver {

    /**
     * Null until start() runs, so before that update() and togglePop() leave the indicator alone.
     */
    private var chatNetStatusView: ChatNetStatusView? = null

    /**
     * Makes start() run its setup and flow collection only once per helper.
     */
    @Volatile
    private var isChatNetInflated = false
    /**
     * Popup content views; update() writes icon and texts here only after initStatusPop() has set
     * it.
     */
    private var popNetStatusBinding: PopNetStatusBinding? = null

    private var popStatus: PopupWindow? = null
    /**
     * Set after showAtLocation and cleared by the dismiss listener, so taps on the indicator
     * alternate between showing and dismissing.
     */
    private var isPopShowing = false

    init {
        // Registering here lets onStateChanged receive ON_DESTROY and close the popup.
        activity.lifecycle.addObserver(this)
    }

    private fun initStatusPop(): Job {
        return activity.lifecycleScope.launch(Dispatchers.IO) {
            if(AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                val binding = PopNetStatusBinding.inflate(LayoutInflater.from(activity))
                // A (0, 0) spec is UNSPECIFIED, so the measured size is the layout's natural size,
                // which becomes the popup's fixed size.
                binding.root.measure(0, 0)
                popNetStatusBinding = binding
                val width = binding.root.measuredWidth
                val height = binding.root.measuredHeight
                popStatus = PopupWindow(binding.root, width, height).apply {
                    // A background together with isOutsideTouchable lets a touch outside the popup
                    // dismiss it.
                    setBackgroundDrawable(BitmapDrawable())
                    isFocusable = false
                    isOutsideTouchable = true
                }
                // Also fires on outside-touch dismissal, so the flag stays correct whichever way
                // the popup closes.
                popStatus?.setOnDismissListener {
                    isPopShowing = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    /**
     * With forceClose, the popup is dismissed whatever isPopShowing says. This is how update() and
     * the destroy event hide it.
     */
    private fun togglePop(forceClose: Boolean = false) {
        if (forceClose || isPopShowing) {
            popStatus?.dismiss()
        } else {
            chatNetStatusView?.let { view ->
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                // The popup is placed below the indicator's top screen y by the sum of the two
                // converted offsets.
                val yOffset = 33.dpToPx() + 5.dpToPx()
                popStatus?.showAtLocation(view, Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                    0, location[1] + yOffset)
                // Stays false when the popup was never built, so the next tap tries to show it
                // again.
                isPopShowing = popStatus != null
            }
        }
    }

    /**
     * Emits one status per cycle, null included, waiting 2000 ms in fast mode and 6000 ms
     * otherwise. flowWithLifecycle stops the loop below STARTED and restarts it when the screen
     * returns.
     */
    private val statusFlow: Flow<SystemStatusData?> = flow {
        while(true) {
            emit(SettingRepository.getSystemStatus())
            delay(if (ExtensionRunner.isFastStatus()) 2000L else 6000L)
        }
    }.flowOn(Dispatchers.IO).flowWithLifecycle(activity.lifecycle)

    private fun update(data: SystemStatusData?) {
        // Skipped while the list is dragged; the next poll applies the status again.
        if(activity.scrollHelper.isDragging){
            return
        }

        if (data == null) {
            togglePop(true)
            // The list spacing is changed only when the indicator was visible, so each show has
            // one matching hide.
            if (chatNetStatusView?.isVisible == true) activity.binding.list.toggleEmptyEndForNetStatus(false)
            chatNetStatusView?.setVisibleIf(false)
            return
        }

        // Dismissed spaces or groups and community peers never show the indicator.
        if(activity.isSpaceDismissed || activity.isGroupDismissed || activity.peerId.isCommunityPeer()) {
            togglePop(true)
            if (chatNetStatusView?.isVisible == true) activity.binding.list.toggleEmptyEndForNetStatus(false)
            chatNetStatusView?.setVisibleIf(false)
            return
        }

        // Repository switches can pick a random status or force an unstable or unreachable one
        var isWeakNet = false;
        var isPoorNet = false;
        var isMissing = false;
        // One of three cases is picked each poll, e.g. seed 1 sets only isPoorNet, which leads to
        // red.
        if (LoginRepository.isRandomNetStatus()) {
            val seed = (0..2).random()
            isWeakNet = seed == 0
            isPoorNet = seed == 1
            isMissing = seed == 2
        }
        // The forced switches can only turn a flag on, never clear a random pick.
        if (LoginRepository.isForceWeakNet()) {
            isWeakNet = LoginRepository.isForceWeakNet()
        }
        if (LoginRepository.isForcePoorNet()) {
            isPoorNet = LoginRepository.isForcePoorNet();
        }

        // Red is checked first, so it wins when several flags are set, e.g. isWeakNet and
        // isPoorNet together give red.
        if (isPoorNet || !data.isNetworkHealthy()) {
            Logger.debug("chat net status: RED")
            popNetStatusBinding?.apply {
                netPopIcon.setImageResourceId(DrawableIds.ic_chat_net_red)
                netPopCount.text = "${activity.getString(StringResourceIds.PEER_COUNTS)}: ${data.peerCountText()}"
                // Space conversations get fallback wording instead of unreachable wording.
                if(activity.isSpaceConversation){
                    netPopDesc.text = activity.getString(StringResourceIds.FALLBACK_CONNECTION)
                    netPopDetail.text = activity.getString(StringResourceIds.FALLBACK_CONNECTION_DESCRIPTION)
                } else {
                    netPopDesc.text = activity.getString(StringResourceIds.UNREACHABLE_CONNECTION)
                    netPopDetail.text = activity.getString(StringResourceIds.UNREACHABLE_CONNECTION_DESCRIPTION)
                }
            }
            chatNetStatusView?.apply {
                setStatus(ChatNetStatusView.NET_STATUS.RED, activity.isSpaceConversation)
                // The list spacing is added only on the hidden-to-visible change, not on every red
                // poll.
                if (!isVisible) {
                    setVisibleIf(true)
                    activity.binding.list.toggleEmptyEndForNetStatus(true)
                }
            }
        } else if (isWeakNet || (data.isNetworkHealthy() && data.isNetworkUnstable())) {
            Logger.debug("chat net status: ORANGE")
            popNetStatusBinding?.apply {
                netPopIcon.setImageResourceId(DrawableIds.ic_chat_net_orange)
                netPopCount.text = "${activity.getString(StringResourceIds.PEER_COUNTS)}: ${data.peerCountText()}"
                netPopDesc.text = activity.getString(StringResourceIds.UNSTABLE_CONNECTION)
                netPopDetail.text = activity.getString(StringResourceIds.UNSTABLE_CONNECTION_DESCRIPTION)
            }
            chatNetStatusView?.apply {
                setStatus(ChatNetStatusView.NET_STATUS.ORANGE)
                if (!isVisible) {
                    setVisibleIf(true)
                    activity.binding.list.toggleEmptyEndForNetStatus(true)
                }
            }
        } else if (isMissing || (data.isNetworkHealthy() && !data.isNetworkUnstable())) {
            Logger.debug("chat net status: GREEN")
            // Green hides both the popup and the indicator and removes the list spacing.
            togglePop(true)
            chatNetStatusView?.setStatus(ChatNetStatusView.NET_STATUS.GREEN)
            val isChatNetVisible = chatNetStatusView?.isVisible ?: false
            if (isChatNetVisible) {
                chatNetStatusView?.setVisibleIf(false)
                activity.binding.list.toggleEmptyEndForNetStatus(false)
            }
        }
    }


    /**
     * Only ON_DESTROY acts, closing the popup before the window goes away.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_CREATE -> {
            }
            Lifecycle.Event.ON_DESTROY -> {
                togglePop(true)
            }
            else -> {
            }
        }
    }

    fun start(){
        if(isChatNetInflated) return

        val chatNetStatus = activity.binding.stubNetStat

        // The popup is built asynchronously; until it exists, a tap on the indicator shows
        // nothing.
        initStatusPop()
        // The flag is set before setup finishes, so a second start() call returns at once.
        isChatNetInflated = true

        chatNetStatus.apply {
            isFocusable = false
            setVisibleIf(false)
            setOnClickListener { togglePop() }
        }
        chatNetStatusView = chatNetStatus

        // Collection runs off the main thread; collectLatest drops an unfinished block when a
        // newer status arrives.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            if(AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                statusFlow.collectLatest { data ->
                    activity.runOnUiThread {
                        update(data)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }
}
