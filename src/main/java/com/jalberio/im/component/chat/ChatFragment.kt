/*
 * Shows the conversation list inside MainActivity and keeps it in step with messages, network
 * status and user actions. onCreateView gets a ChatViewModel scoped to the activity and runs the
 * init steps in a fixed order. initTitle stores mainActivity, which isActive and initViewModel
 * need. The status bars and the adapter are bound before the flows and observers that write to
 * them start. Bus events, a debounced system flow, resume and unhide all call updateChat, which
 * asks the view model to fetch. The view model's chatList LiveData then pushes the result into the
 * adapter, but only while this fragment is the activity's current one. A long-press records
 * selectedPosition, and the shared float menu's listener later acts on that row.
 */
package com.jalberio.im.component.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.chat.model.ChatViewModel
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.pop.OnMenuItemClickListener
import com.jalberio.im.component.commonui.recyclerview.RecyclerViewNoBugLinearLayoutManager
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.data.SystemStatusData
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.currentTimeMillis
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.RelationUtils.getContactDisplayName
import com.jalberio.im.component.utils.extension.RelationUtils.hasUnreadCount
import com.jalberio.im.component.utils.extension.isCommunityType
import com.jalberio.im.component.utils.extension.observe
import com.jalberio.im.component.utils.extension.runDelayed
import com.jalberio.im.component.utils.extension.runInBackground
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showPushModeReminder
import com.jalberio.im.core.BaseFragment
import com.jalberio.im.component.db.entity.UserEntity
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import unnamed.LoginRepository

/**
 * Implements ChatTabListAdapter.ChatItemListener, so the adapter calls back into onItemClick and
 * showItemMenu for taps and long-presses on rows.
 */
class ChatFragment : BaseFragment(), ChatTabListAdapter.ChatItemListener {

    /**
     * Set only by initTitle when the host is a MainActivity. While it is null, isActive returns
     * false and initViewModel registers no observers.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Taken from the activity's ViewModelProvider, so it lives as long as the activity rather than
     * this fragment's view.
     */
    lateinit var chatViewModel: ChatViewModel
    private lateinit var syncMessagesBar: View
    private lateinit var syncMessageText: TextView
    private lateinit var netStateProgressBarContainer: View
    private lateinit var netStateText: TextView
    private lateinit var progressNetStatus: ProgressBar
    private lateinit var recyclerView: RecyclerView  //会话列表
    private lateinit var defaultView: CommonDefaultView
    private lateinit var adapter: ChatTabListAdapter
    /**
     * Row index in adapter.items recorded by showItemMenu. The float menu listener reads it later,
     * so it must still point at the same row when a menu item is tapped.
     */
    var selectedPosition = 0
    private var isNetworkOk: Boolean = false

    /**
     * Rebuilt on every initFlow call; it holds the lifecycle-gated network polling flow.
     */
    private var chatFlowJob: Flow<SystemStatusData?>? = null
    var currentUserEntity: UserEntity? = null

    /**
     * The first onResume is skipped because initViewModel has already fetched the list once during
     * onCreateView.
     */
    private var firstResume: Boolean = true //onCreateView后最先会执行onResume

    /**
     * Each observer ignores null payloads; only the user-inserted and avatar events also require
     * the payload to be true.
     */
    private fun initEvent() {
        observe(
            "event_toggle_master_mode",
            Boolean::class.java, Observer {
                it?.let {
                    Logger.d("ChatFragment observe master mode, update chat list")
                    // Passes !isActive(), so when another tab is showing, only unread counts are
                    // asked for.
                    updateChat(!isActive())
                }
            })

        observe(
            "event_switch_account",
            Boolean::class.java,
            Observer {
                it?.let {
                    // Rows are dropped at once on an account switch; the list is refilled by a
                    // later fetch.
                    adapter.clear()
                }
            },
        )

        observe("event_db_user_inserted", Boolean::class.java, Observer {
            it?.let {
                if (it) {
                    runDelayed(activity) {}
                }
            }
        })

        observe("event_my_avatar_changed", Boolean::class.java, Observer {
            it?.let {
                if (it) {
                    // Redraws only avatars instead of rebinding whole rows.
                    adapter.refreshAvatarOnly()
                }
            }
        })
    }

    /**
     * Starts two coroutines in the fragment's lifecycleScope: one reacts to system messages, the
     * other polls network status.
     */
    private fun initFlow() {
        lifecycleScope.launch(Dispatchers.Main) {
            if(AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                // Events from space or feed are dropped, as are all events while
                // MainActivity.canUpdateChat() is false. debounce(1000) collapses a burst, e.g.
                // five events within a second, into one fetch after the stream has been quiet for
                // 1 s.
                MessageFlowHub.systemFlow.filter {
                    !it.fromSpace && !it.fromFeed && MainActivity.canUpdateChat()
                }
                    .debounce(1000).collect {
                        updateChat(!isActive())
                    }
            }catch (e: Exception){
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }

        //网络拨测
        lifecycleScope.launch(Dispatchers.IO) {
            if(AppStatusManager.isProcessKilled()) {
                return@launch
            }

            try {
                chatFlowJob = null
                // The loop never ends by itself. Every 2 s it emits a status only while the chat
                // fragment is the activity's current fragment; otherwise it just sleeps.
                chatFlowJob = flow {
                    while (true) {
                        if (mainActivity?.currentFragment != mainActivity?.chatFragment) {
                            delay(2000)
                        } else {
                            val status: SystemStatusData? = SettingRepository.getSystemStatus()
                            emit(status)
                            delay(2000)
                        }
                    }
                }.flowWithLifecycle(requireActivity().lifecycle)
                // collectLatest drops the handling of an older status when a newer one arrives;
                // null statuses are ignored.
                chatFlowJob?.collectLatest { data ->
                    data ?: return@collectLatest
                    // Collection runs on Dispatchers.IO, so view changes are posted to the
                    // container's UI thread.
                    netStateProgressBarContainer.post {
                        if (mainActivity?.currentFragment == mainActivity?.chatFragment) {
                            // Missing fields count as false, so the bar is hidden only when both
                            // are true. For example, internetOk=true with swarmOk=null still shows
                            // the bar.
                            val internetOk = data.internetOk ?: false
                            val swarmOk = data.swarmOk ?: false
                            Logger.info("ChatFragment net status flow internetOk:$internetOk, swarmOk:$swarmOk")
                            if (internetOk && swarmOk) {
                                // The activity's top progress indicator is hidden in both branches
                                // once a status has arrived.
                                mainActivity?.cusTopChatPb?.setVisibleIf(false)
                                netStateProgressBarContainer.visibility = View.GONE
                                isNetworkOk = true
                            } else {
                                mainActivity?.cusTopChatPb?.setVisibleIf(false)
                                isNetworkOk = false
                                netStateProgressBarContainer.visibility = View.VISIBLE
                                netStateText.text = getString(StringResourceIds.INTERNET_CONNECTIVITY_JALBERIO_NETWORK)
                            }
                        }
                    }

                }
            }catch (e: Exception){
                e.printStackTrace()
                Logger.error(e.message?:"")
            }
        }
    }

    private fun initViewModel() {
        mainActivity ?: return
        chatViewModel.chatList.observe(viewLifecycleOwner) { list ->
            val active = isActive()
            Logger.d("chat list onBindViewHolder updateChat() perform update fragment active?[$active]")
            // A list that arrives while this tab is not current is discarded. Unhiding or resuming
            // calls updateChat again to fetch a fresh one.
            if (!active) {
                // fast return if fragment is not active
                return@observe
            }

            defaultView.setVisibleIf(list.isNullOrEmpty())

            if (list.isNullOrEmpty()) {
                adapter.items.clear()
                adapter.notifyDataSetChanged()
            } else {
                // The adapter gets the context before any data. The update itself is posted to the
                // RecyclerView's queue instead of running inside the observer.
                list as ArrayList<Chat>
                adapter.setContext(requireContext())
                recyclerView.post {
                    adapter.updateData(list)
                }
            }
        }
        // This is the initial fetch that firstResume relies on.
        updateChat()
        // Any delete or archive result triggers a refetch, whatever its value.
        chatViewModel.deleteResult.observe(viewLifecycleOwner) {
            updateChat()
        }
        chatViewModel.archiveResult.observe(viewLifecycleOwner) {
            updateChat()
        }
        chatViewModel.insertResult.observe(viewLifecycleOwner) {
            Logger.d("ChatFragment test observe insertResult :$it")
            // On a true insert result, the list is refetched and the current user's
            // welcomeInserted flag is saved on a background thread.
            if (it) {
                updateChat()
                runInBackground {
                    currentUserEntity = SettingRepository.getCurrentUserEntityInDb()
                    currentUserEntity?.welcomeInserted = true
                    SettingRepository.updateUserEntityToDb(currentUserEntity)
                }
            }
        }
    }

    private fun initEmptyView(root: View) {
        defaultView = root.findViewById(ResourceIds.view_default)
        defaultView.setVisibleIf(false)
        defaultView.iconRes = DrawableIds.ic_default_view_msg
        defaultView.text = getString(StringResourceIds.NO_MESSAGES)
    }

    private fun initRecyclerView(root: View) {
        recyclerView = root.findViewById(ResourceIds.rv_chat_tab_list)
        val mLinearLayoutManager = RecyclerViewNoBugLinearLayoutManager(root.context)
        recyclerView.layoutManager = mLinearLayoutManager
        // Adds overscroll bounce to the vertical list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0)

        adapter = ChatTabListAdapter(recyclerView, this)
        adapter.setOwner(this)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        // Scrolling dismisses an open long-press menu so it does not float over rows that have
        // moved.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //会话页滚动的时候，隐藏弹出菜单
                if ((requireActivity() as MainActivity).floatMenu.isShowing) {
                    (requireActivity() as MainActivity).floatMenu.dismiss()
                }
            }
        })
        val activity = (requireActivity() as MainActivity)
        // The activity owns a single float menu. This listener replaces any earlier one, and every
        // action applies to adapter.items[selectedPosition].
        activity.floatMenu.mOnMenuItemClickListener = (object: OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem) {
                val menuItemID = item.itemId
                if (menuItemID == ResourceIds.menu_item_delete) {
                    // chatId!! throws if the row has no chat id.
                    chatViewModel.deleteChat(adapter.items[selectedPosition].chatId!!)
                } else if (menuItemID == ResourceIds.menu_item_read_or_unread) {
                    val toRead = getString(StringResourceIds.LEFT_STROKE_READ_BUTTON)
                    val toUnread = getString(StringResourceIds.LEFT_STROKE_UNREAD_BUTTON)
                    // The direction is chosen by comparing the item title with the localized
                    // button text set in showItemMenu. "Read" marks up to lastTime+1, i.e. just
                    // past the last message; "unread" marks up to lastTime itself. For example,
                    // with lastTime=1000, read uses 1001 and unread uses 1000. The current time is
                    // used when lastTime is null.
                    if (toRead == item.title) {
                        val chatTime = adapter.items[selectedPosition].lastTime?: currentTimeMillis()
                        chatViewModel.markAsRead(adapter.items[selectedPosition].chatId!!, chatTime+1)
                        item.title = toUnread
                    } else {
                        val chatTime = adapter.items[selectedPosition].lastTime?: currentTimeMillis()
                        chatViewModel.markAsRead(adapter.items[selectedPosition].chatId!!, chatTime)
                        item.title = toRead
                    }
                    updateChat()
                } else if (menuItemID == ResourceIds.menu_item_archive) {
                    chatViewModel.archiveChat(adapter.items[selectedPosition].chatId!!)
                }
            }
        })
    }

    private fun initStatusBars(root: View) {
        syncMessagesBar = root.findViewById(ResourceIds.view_sync_messages_bar)
        syncMessageText = root.findViewById(ResourceIds.tv_sync_msg_bar_text)
        netStateProgressBarContainer = root.findViewById(ResourceIds.view_net_work_status_bar)
        progressNetStatus = root.findViewById(ResourceIds.pb_progress_net_status)
        netStateText = root.findViewById(ResourceIds.tv_network_status_bar_text)
    }

    private fun initTitle() {
        // Records the host activity and, if it has a current fragment, loads the current user
        // entity on IO. The coroutine runs in the activity's lifecycleScope, so it is not
        // cancelled with this fragment's view.
        if(activity is MainActivity) {
            val activity = (activity as? MainActivity) ?: return
            mainActivity = activity
            activity.currentFragment ?: return

            activity.lifecycleScope.launch(Dispatchers.IO) {
                if(AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    currentUserEntity = SettingRepository.getCurrentUserEntityInDb()
                    withContext(Dispatchers.Main) {
                        if(AppStatusManager.isProcessKilled()) {
                            return@withContext
                        }
                        try {
                            if (currentUserEntity?.welcomeInserted == false && activity.currentFragment != null) {
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                            Logger.error(e.message?:"")
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    Logger.error(e.message?:"")
                }
            }
        }
    }

    /**
     * True only when mainActivity is set and reports this fragment as its current one.
     */
    fun isActive(): Boolean {
        return mainActivity?.isCurrentFragment(this) == true
    }

    fun clearAll() {
        chatViewModel.clearAll()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        Logger.d("Chat Fragment onCreateView")
        chatViewModel = ViewModelProvider(Objects.requireNonNull(requireActivity())).get(
            ChatViewModel::class.java)
        val root = inflater.inflate(LayoutRes2.fragment_chat, container, false)

        // Order matters. initTitle must set mainActivity before initViewModel, which otherwise
        // returns early. Status bars must be found before initFlow posts to them. The adapter must
        // exist before events and observers touch it.
        initTitle()
        initStatusBars(root)
        initRecyclerView(root)
        initEmptyView(root)
        initEvent()
        initFlow()
        initViewModel()

        return root
    }

    /**
     * mainActivity!! assumes initTitle found a MainActivity host. Being shown resets the title
     * bar, refetches the list and refreshes the activity's view model; being hidden lets the
     * adapter pause.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.d("ChatFragment onHiddenChanged hidden[$hidden]")
        if (!isHidden) {
            resetTitle()
            updateChat()
            mainActivity!!.mainViewModel.refresh()
        } else {
            adapter.onHidden()
        }
    }

    /**
     * Shows the chat title and hides the other tab titles in the activity's shared title bar, then
     * shows the push-mode reminder after a delay.
     */
    override fun resetTitle() {
        val activity = mainActivity!!
        activity.binding.statusHolder.setVisibleIf(true)
        activity.binding.title.setVisibleIf(true)
        activity.cusTopIconCross.setVisibility(View.VISIBLE)
        activity.cusTopChatTitle.setVisibility(View.VISIBLE)
        activity.cusTopConnTitle.setVisibility(View.INVISIBLE)
        activity.cusTopUnivTitle.setVisibility(View.INVISIBLE)
        activity.cusTopPersTitle.setVisibility(View.INVISIBLE)
        activity.spaceTabNotiContainer.setVisibleIf(false)
        // The multi-device container is only shown when deviceCount is 2 or more.
        activity.multiDeviceContainer.setVisibility(if (activity.deviceCount >= 2) View.VISIBLE else View.GONE)
        activity.binding.statusHolder.setBackground(ThemeUtils.getDrawable(ColorIds.status_bg_color))
        activity.titleBar.setBackground(ThemeUtils.getDrawable(ColorIds.status_bg_color))
        activity.runDelayed {
            showPushModeReminder(childFragmentManager)
        }
    }

    /**
     * The fetch is skipped while the app is invalid, while the user is logged out, or before
     * onCreateView has set chatViewModel, since bus events can arrive earlier.
     */
    fun updateChat(updateUnreadOnly: Boolean = false) {
        Logger.d("chat list updateChat() updateUnreadOnly?[$updateUnreadOnly]")
        if(!AppStatusManager.isAppInvalid()) {
            if (LoginRepository.isLogin && this::chatViewModel.isInitialized) {
                chatViewModel.fetchChatList(updateUnreadOnly)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("Chat Fragment onResume")
        // The flag is cleared after the check, so every later resume fetches.
        if(!firstResume) {
            updateChat()
        }
        firstResume = false
    }

    /**
     * Clears the unread count locally and rebinds the row with the "key_chat_diff_unread" payload
     * for a partial update. It then marks the chat read up to now and opens the conversation.
     */
    override fun onItemClick(position: Int) {
        val chat = adapter.items[position]
        chat.unreadCount = 0
        adapter.notifyItemChanged(position, "key_chat_diff_unread")
        MessageRepository.markAsRead(chat.chatId!!, currentTimeMillis())
        ChatActivity.startMessage(requireContext(), chat.chatId!!,
            getContactDisplayName(chat.contact), isGroupConversation = hasUnreadCount(chat.contact),
            isSpaceConversation = chat.contact.gender.isCommunityType())
    }

    /**
     * Stores the row for the menu listener. A null or non-zero unread count offers "read"; zero
     * offers "unread". The menu opens at the activity's last touch point.
     */
    override fun showItemMenu(view: View, position: Int) {
        val activity = (requireActivity() as MainActivity)
        val p = activity.touchPoint
        this.selectedPosition = position
        if (adapter.items[position].unreadCount == null || adapter.items[position].unreadCount!!.toLong() != 0L) {
            activity.floatMenu.menu.findItem(ResourceIds.menu_item_read_or_unread)
                .setTitle(StringResourceIds.LEFT_STROKE_READ_BUTTON)
        } else {
            activity.floatMenu.menu.findItem(ResourceIds.menu_item_read_or_unread)
                .setTitle(StringResourceIds.LEFT_STROKE_UNREAD_BUTTON)
        }
        activity.floatMenu.show(view, p.x, p.y)
    }

    override fun onStop() {
        super.onStop()
        // Stopping pauses the adapter the same way hiding does.
        adapter.onHidden()
    }
}
