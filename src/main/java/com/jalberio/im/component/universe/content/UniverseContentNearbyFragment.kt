/*
 * Shows the community chats from an activity-scoped UniverseViewModel in a list, with a header
 * button that opens one fixed nearby chat after readiness checks. onCreateView builds the views,
 * then subscribes to a leave event, the view model's list, and the shared chat flow. The list only
 * changes through the LiveData observer. Community-chat updates from MessageFlowHub and every
 * onResume call fetchAlritixList, which asks the view model to refetch, and the observer then
 * fills the adapter. initView must run before initData, because the observer does nothing while
 * the adapter is still null.
 */
package com.jalberio.im.component.universe.content

import Peers.AppConstants
import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalberio.im.component.album.engine.model.ContactIdAvatar
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.commonui.recyclerview.RecyclerViewNoBugLinearLayoutManager
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.adapter.UniverseYoursTabListAdapter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isCommunityChat
import com.jalberio.im.component.utils.extension.isAlritixEnabled
import com.jalberio.im.component.utils.extension.now
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.setAlritixEnabled
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showRemindToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.debounce
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import unnamed.LoginRepository

class UniverseContentNearbyFragment : Fragment(), UniverseYoursTabListAdapter.OnItemClickListener {

    /**
     * Public and set in onCreateView, so fetchAlritixList checks isInitialized before using it in
     * case it is called before the view exists.
     */
    lateinit var viewModel: UniverseViewModel


    private lateinit var list: RecyclerView

    private var defaultView: View? = null
    private var bitNearbyView: View? = null
    private var logoView: ImageView? = null
    private var adapter: UniverseYoursTabListAdapter? = null

    private var needsRefresh = false

    private fun initData() {
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and each new view registers its own. Nothing is registered when the process is reported
        // killed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (!AppStatusManager.isProcessKilled()) {
                try {
                    viewModel.alritixList.observe(viewLifecycleOwner) {
                        // A null list from the view model stays null here and is handled the same
                        // as an empty one.
                        val alritixList = it?.filter { item -> item.chatId.isCommunityChat() }
                        if (adapter != null) {
                            // Visibility is decided from the filtered list, so the default view
                            // shows whenever community is disabled and the adapter is
                            // emptied below.
                            defaultView?.setVisibleIf(!isAlritixEnabled() && alritixList.isNullOrEmpty())
                            // An empty result clears the adapter's items in place and redraws
                            // everything, so stale chats do not remain after the last community
                            // chat goes away.
                            if (alritixList.isNullOrEmpty()) {
                                adapter!!.items.clear()
                                adapter!!.notifyDataSetChanged()
                                needsRefresh = false
                            } else {
                                // The context is handed to the adapter before the items, on every
                                // non-empty update.
                                adapter!!.setContext(requireContext())
                                adapter!!.updateItems(alritixList)
                                needsRefresh = false
                            }
                        }
                    }
                } catch (error: Exception) {
                    error.printStackTrace()
                    Logger.error(error.message?: "")
                }
            }
        }
    }

    private fun initEvent() {
        // The event carries a chat id, and onLeaveAlritix ignores ids that are not community
        // chats.
        observeEvent(this, "event_leave_alritix", Int::class.java, Observer<Int> {
            onLeaveAlritix(it)
        })
    }

    private fun initFlow() {
        // Collection runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed and restarted by the next onCreateView.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if(AppStatusManager.isProcessKilled()) return@launch
            try {
                MessageFlowHub.chatFlow
                    .filter { it.chat.isCommunityChat() }
                    .let {
                        // isResumed is read once, while the chain is built, not for each emission.
                        // With the 1000 ms timeout, updates at 0, 400 and 900 ms give a single
                        // fetch about 1900 ms in.
                        if (isResumed) it.debounce(500L)
                        else it.debounce(1000L)
                    }
                    .collectLatest {
                        Logger.d("alritix fragment INVOKE FROM MESSAGE FLOW updateChat")
                        fetchAlritixList(it)
                    }
            } catch (error: Exception) {
                error.printStackTrace()
                Logger.error(error.message?: "")
            }
        }
    }

    private fun initView(root: View?) {
        if (root == null) return
        list = root.findViewById(ResourceIds.rv_universe_tab_viewed_list)
        defaultView = root.findViewById(ResourceIds.view_default)
        bitNearbyView = root.findViewById(ResourceIds.bit_nearby)
        logoView = root.findViewById(ResourceIds.bit_logo)

        logoView?.apply {
            setRoundCornerOutline(this, 15.dpToPx())
            // Loads the avatar for the fixed nearby peer id into the logo, scaled to 100dp square,
            // with the bundled logo shown while it loads.
            Glide.with(requireContext()).load(
                ContactIdAvatar(
                    AppConstants.ALRITIX_PEER_ID
                )
            ).placeholder(DrawableIds.ic_wm_alritix_logo)
                .override(100.dpToPx(), 100.dpToPx())
                .into(this)
        }

        bitNearbyView?.run {
            setRoundCornerOutline(this, 28.dpToPx())
            setThrottledClick {
                onNearbyClick()
            }
        }


        // The fragment is both the adapter's owner argument and its item listener, which routes
        // taps to onItemClick below.
        adapter = UniverseYoursTabListAdapter(list, this).also { rv ->
            rv.setItemListener(this)
        }


        list.adapter = adapter
        list.layoutManager = RecyclerViewNoBugLinearLayoutManager(root.context)
        OverScrollDecoratorHelper.setUpOverScroll(list, 0).setOverScrollUpdateListener { _, _, _ ->
        }
    }

    private fun onLeaveAlritix(chatId: Int?) {
        // Leaving turns the feature off and shows the default view, but it does not clear the
        // adapter. The list empties only on the next observer update.
        if (chatId.isCommunityChat()) {
            setAlritixEnabled(false)
            defaultView?.setVisibleIf(true)
        }
    }

    private fun onNearbyClick() {
        checkNearbyReady()
    }

    private fun onBoardingComplete() {
        openNearbyChat()
    }

    fun checkNearbyReady() {
        // Nothing happens when the host is not MainActivity.
        if (requireActivity() is MainActivity) {
            val mainActivity = requireActivity() as MainActivity
            // The chat opens directly only when the feature is enabled, permissions are granted,
            // and Bluetooth and location are on. Because of short-circuiting, the helper is not
            // touched when the feature is disabled.
            if (isAlritixEnabled() && mainActivity.nearbyHelper!!.allPermissionsOk() && mainActivity.nearbyHelper!!.bluetoothAndLocationEnable()) {
                openNearbyChat()
            } else {
                // Otherwise onboarding starts, and the callback opens the chat once it reports
                // completion.
                mainActivity.nearbyHelper?.checkingOnboard(true)
                mainActivity.nearbyHelper?.boardingCompleteCallback = {
                    onBoardingComplete()
                }
            }
        }
    }

    fun openNearbyChat() {
        // The chat is marked read at the current time before it is opened.
        MessageRepository.markAsRead(AppConstants.ALRITIX_PEER_ID, now())
        ChatActivity.startMessage(
            requireActivity(),
            AppConstants.ALRITIX_PEER_ID,
            getString(StringResourceIds.JALBERIO_AND_ALRITIX),
            isSpaceConversation = true
        )
    }

    fun fetchAlritixList(msg: Message? = null) {
        // The refetch needs a valid app, a logged-in user, the feature enabled and the view model
        // set. Any result arrives through the alritixList observer, not from this call.
        if (AppStatusManager.isAppInvalid()) return
        if (LoginRepository.isLogin) {
            if (isAlritixEnabled() && ::viewModel.isInitialized) viewModel.fetchCommunityAlritixList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so this fragment shares one view model instance with other
        // fragments of the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(UniverseViewModel::class.java)
        val root = inflater.inflate(LayoutRes2.fragment_univese_content_nearby, container, false)
        initView(root)
        initEvent()
        initData()
        initFlow()
        return root
    }

    override fun onResume() {
        super.onResume()
        Logger.d("Fragment onResume [${UniverseContentNearbyFragment::class.java.simpleName}]")

        // Refetches on every resume, so changes made while the fragment was hidden appear when it
        // returns.
        fetchAlritixList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onItemLongClick(
        view: View,
        position: Int
    ) {

    }

    override fun onItemClick(position: Int) {
        adapter?.let {
            // Taps on positions past the current items are ignored, which can happen after the
            // list shrinks.
            if (position >= it.items.size) {
                return
            }
            // When WmApp.isFirstRun is false, the tap only shows a reminder toast.
            if (!WmApp.isFirstRun) {
                showRemindToast(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)
                return
            }
            val chat = it.items[position] as Chat
            chat.contact

            //alritix
            if (chat.chatId.isCommunityChat()) {
                checkNearbyReady()
            }
        }
    }

}
