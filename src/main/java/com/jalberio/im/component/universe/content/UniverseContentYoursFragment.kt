/*
 * Shows a list of community chats in one of three modes chosen from the fragment arguments, and
 * keeps that list current. onCreate reads the mode. onCreateView binds an activity-scoped
 * UniverseViewModel, builds the RecyclerView, and subscribes to LiveData, bus events and the
 * message flow. Each trigger calls updateChat, which asks the view model to fetch, and the result
 * comes back through a LiveData observer that fills the adapter. The loading flag is shared by
 * updateChat and those observers: a fetch sets it and an arriving list clears it, so overlapping
 * fetches are dropped.
 */
package com.jalberio.im.component.universe.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import logging.Logger
import com.jalberio.im.component.application.MessageFlowHub
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Chat
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.recyclerview.RecyclerViewNoBugLinearLayoutManager
import com.jalberio.im.component.feed.activity.FeedProfileActivity
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.universe.adapter.UniverseYoursTabListAdapter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.isSpace
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.showToast
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import unnamed.LoginRepository

class UniverseContentYoursFragment : Fragment, UniverseYoursTabListAdapter.OnItemClickListener {
    lateinit var viewModel: UniverseViewModel
    private lateinit var list: RecyclerView
    private lateinit var divider: View
    private lateinit var default: CommonDefaultView
    private lateinit var adapter: UniverseYoursTabListAdapter
    /**
     * -1 together with a null or empty keyword selects the "yours" mode in initViewModel,
     * updateChat and onItemClick; this is the state left by create() or by missing arguments.
     */
    private var tabType = -1
    private var keyword: String? = null
    private var mySpacesOnly = false

    /**
     * Set by updateChat when a fetch starts and cleared by applyCommunityList, applyYoursList or
     * YoursListObserver when a list arrives; while it is true, further updateChat calls return
     * without fetching.
     */
    private var loading = false
    private var firstLoad = true


    constructor() : super() {
    }

    companion object {

        /**
         * Passes no arguments, so tabType stays -1 and keyword null, which selects the "yours"
         * mode.
         */
        fun create(): UniverseContentYoursFragment {
            return UniverseContentYoursFragment()
        }

        fun newInstance(
            tabType: Int,
            keyword: String,
            mySpacesOnly: Boolean
        ): UniverseContentYoursFragment {
            val fragment = UniverseContentYoursFragment()
            // The param1..param3 keys must match the ones onCreate reads back.
            val args = Bundle()
            args.putInt("param1", tabType)
            args.putString("param2", keyword)
            args.putBoolean("param3", mySpacesOnly)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = getArguments()
        if (args != null) {
            tabType = args.getInt("param1")
            keyword = args.getString("param2")
            mySpacesOnly = args.getBoolean("param3")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to the activity, so it and its LiveData are shared with the
        // activity's other fragments. It must be assigned before initViewModel and updateChat use
        // it.
        viewModel =
            ViewModelProvider(this.requireActivity()).get<UniverseViewModel>(UniverseViewModel::class.java)
        val view: View =
            inflater.inflate(LayoutRes2.fragment_univese_content_yours, container, false)
        // initView has to run first, because the observers registered next use adapter and
        // default.
        initView(view)
        initViewModel()
        initEvent()
        initFlow()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super<Fragment>.onHiddenChanged(hidden)
        Logger.debug("UniverseContentYoursFragment hidden[" + hidden + "]")
    }

    private fun initEvent() {
        // updateChat(true, true) is an unread-only refresh, so the loading flag is released at
        // once and does not block a later full fetch.
        observeEvent<Boolean>(
            viewLifecycleOwner,
            "event_load_spaces",
            Boolean::class.java,
            Observer { b1 ->
                if (b1 != null) {
                    Logger.debug("yours fragment INVOKE FROM EVENT_LOAD_SPACES updateChat")
                    updateChat(true, true)
                }
            })

        observeEvent<Boolean>(
            viewLifecycleOwner,
            "event_theme_switched",
            Boolean::class.java,
            Observer { b1 -> if (b1 != null) adapter.notifyDataSetChanged() })

        observeEvent<Int>(
            viewLifecycleOwner,
            "event_mark_as_read",
            Int::class.java,
            Observer { chatId ->
                if (chatId != null) {
                    Logger.debug("UniverseContentViewedFragment observe mark as read, updateItem()")
                    adapter.markItemAsReadLocally(chatId)
                }
            })

        observeEvent<Int>(
            viewLifecycleOwner,
            "event_feed_follow_state_changed_unfollow",
            Int::class.java,
            Observer { chatId ->
                if (chatId != null) {
                    // If the chat is not listed, item is null, indexOf returns -1 and nothing is
                    // removed locally. The refresh below still runs with default arguments, which
                    // holds the loading flag until the new list arrives.
                    val item = adapter.items.firstOrNull { chat ->
                        chat.chatId == chatId
                    }
                    val index = adapter.items.indexOf(item)
                    if (index >= 0) {
                        adapter.items.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                    Logger.debug("yours fragment INVOKE FROM EVENT_FEED_FOLLOW_STATE_CHANGED_UNFOLLOW updateChat")
                    updateChat()
                }
            })
    }

    private fun initViewModel() {
        // Picks one LiveData per mode. In own-spaces mode (mySpacesOnly with tab 0), communityList
        // goes to applyYoursList. With no tab and no keyword, yoursList goes to YoursListObserver.
        // Otherwise, communityList goes to applyCommunityList. updateChat makes the same split to
        // pick which fetch to call.
        if (mySpacesOnly && tabType == 0) {
            viewModel.communityList
                .observe(viewLifecycleOwner, Observer<List<Chat>?> { list ->
                    this.applyYoursList(
                        list
                    )
                })
            return
        }
        if (tabType < 0 && keyword.isNullOrEmpty()) {
            // The observer is attached from a main-thread coroutine in the fragment's scope, and
            // is skipped when the process is flagged as killed.
            lifecycleScope.launch(Dispatchers.Main) {
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }
                try {
                    viewModel.yoursList
                        .observe(
                            viewLifecycleOwner,
                            Observer<List<Chat>?>(
                                YoursListObserver(this@UniverseContentYoursFragment)
                            )
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        } else {
            viewModel.communityList
                .observe(viewLifecycleOwner, Observer<List<Chat>?> { list ->
                    this.applyCommunityList(
                        list
                    )
                })
        }
    }

    private fun initFlow() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) {
                return@launch
            }
            try {
                MessageFlowHub.getMessageFlow()
                    .filter { msg ->
                        msg.fromSpace || msg.fromFeed
                    }
                    .debounce(if (isResumed()) 500L else 1000L)
                    .collectLatest { msg ->
                        Logger.debug("yours fragment INVOKE FROM MESSAGE FLOW updateChat")
                        // collectLatest cancels a still-running block when a newer message
                        // arrives. While the fragment is not resumed, only unread counts are
                        // refreshed.
                        updateChat(!this@UniverseContentYoursFragment.isResumed(), false)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
    }

    override fun onItemClick(position: Int) {
        // Guards against a click position that is past a list which has since shrunk.
        if (position >= adapter.items.size) {
            return
        }
        // Items can only be opened when WmApp.isFirstRun is true; otherwise a toast is shown.
        if (!WmApp.isFirstRun) {
            showToast(StringResourceIds.SPACE_CANNOT_BE_VIEWED_REMIND)
            return
        }
        val chat = adapter.items[position]
        // The test here is tabType <= 0, so tab 0 with no keyword also takes this branch. A space
        // opens its chat and any other contact opens its feed profile, and both are marked read
        // first.
        if (tabType <= 0 && keyword.isNullOrEmpty()) {
            if (isSpace(chat.contact.gender)) {
                // peerId is force-unwrapped, so a contact without a peerId throws here.
                MessageRepository.markAsRead(chat.contact.peerId!!, ExtensionRunner.currentTimestamp())
                ChatActivity.startMessage(
                    this.requireContext(),
                    chat.contact.peerId!!,
                    chat.contact.name,
                    chat.contact.displayName,
                    RelationUtils.hasUnreadCount(chat.contact),
                    isSpaceConversation = isSpace(chat.contact.gender)
                )
            } else {
                MessageRepository.markAsRead(chat.contact.peerId!!, ExtensionRunner.currentTimestamp())
                FeedProfileActivity.start(
                    this.requireActivity(),
                    chat.contact.peerId!!
                )
            }
        } else {
            val contact = chat.contact
            // Tab or keyword results. Only a joined space with a positive peerId opens the chat
            // directly.
            if (isSpace(contact.gender)) {
                val peerId = contact.peerId!!
                // Spaces that can't be entered directly open the contact view instead of the chat
                if (peerId <= 0 || !RelationUtils.isJoined(contact.relationship)) {
                    handleCommunityInviteLink(
                        this.viewLifecycleOwner,
                        this.requireContext(),
                        contact
                    )
                    return
                }
                MessageRepository.markAsRead(contact.peerId!!, ExtensionRunner.currentTimestamp())
                ChatActivity.startMessage(
                    this.requireActivity(),
                    contact.peerId!!,
                    contact.name,
                    isSpaceConversation = true
                )
            } else {
                // A non-space contact in this branch is marked read and then routed to the
                // invite-link handler.
                MessageRepository.markAsRead(contact.peerId!!, ExtensionRunner.currentTimestamp())
                handleCommunityInviteLink(
                    this.viewLifecycleOwner,
                    this.requireContext(),
                    contact
                )
            }
        }
    }

    override fun onItemLongClick(v: View, position: Int) {
    }

    private fun initView(view: View) {
        list = view.findViewById<RecyclerView>(ResourceIds.rv_universe_tab_viewed_list)
        divider = view.findViewById<View>(ResourceIds.divider)
        default = view.findViewById<CommonDefaultView>(ResourceIds.view_default)
        default!!.iconRes = DrawableIds.ic_default_view_space
        default!!.text = getString(StringResourceIds.SPACE_NOT_EXPLORED)
        setVisibleIf(default!!, false)
        adapter = UniverseYoursTabListAdapter(list, this)
        adapter.setItemListener(this)
        list!!.setAdapter(adapter)
        list.setLayoutManager(RecyclerViewNoBugLinearLayoutManager(view.getContext()))
        // The overscroll listener forwards to onOverScrollUpdate, which has an empty body.
        OverScrollDecoratorHelper.setUpOverScroll(list, 0).setOverScrollUpdateListener { decor, state, offset ->
            this.onOverScrollUpdate(
                decor,
                state,
                offset
            )
        }
    }

    /**
     * The guards run in order: app invalid, not logged in, fetch already running. Example: while a
     * full fetch is pending, a message-flow call returns at the loading check. A call with
     * updateUnreadOnly true sets the flag and clears it straight away, so it does not hold the
     * lock for the callback.
     */
    fun updateChat(updateUnreadOnly: Boolean = false, loadSpaces: Boolean = false) {
        if (AppStatusManager.isAppInvalid()) {
            return
        }
        if (!LoginRepository.isLogin) {
            return
        }
        if (loading) {
            return
        }
        loading = true

        // Unread-only refreshes don't keep the loading lock
        if (updateUnreadOnly) {
            loading = false
        }

        Logger.debug("yours fragment updateChat updateUnreadOnly[" + updateUnreadOnly + "]")
        // updateChat is public and can run before onCreateView has set viewModel, so the flag is
        // released before returning.
        if (!this::viewModel.isInitialized) {
            loading = false
            return
        }

        // In this mode the flag stays set until applyYoursList receives the result.
        if (mySpacesOnly && tabType == 0) {
            viewModel.fetchCommunityChatByMyself()
            return
        }

        if (tabType < 0 && keyword.isNullOrEmpty()) {
            // In "yours" mode the fetch also needs WmApp.isFirstRun to be true, matching the
            // click gate.
            if (WmApp.isFirstRun) {
                viewModel.fetchCommunityChatList(updateUnreadOnly, loadSpaces)
            } else {
                loading = false
            }
        } else {
            // In tab or keyword mode the flag is cleared when applyCommunityList receives the
            // result.
            viewModel.fetchCommunityChatListById(this.tabType, this.keyword)
        }
    }

    private fun onOverScrollUpdate(decor: Any?, state: Int, offset: Float) {
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("Fragment onResume [" + UniverseContentYoursFragment::class.java.simpleName + "]")
        // When the fragment is hosted in MainActivity, the universe fragment's overlay is hidden,
        // and then a refresh is requested on every resume.
        val activity = requireActivity()
        if (activity is MainActivity) {
            setVisibleIf(
                activity.universeFragment
                    .getOverlayView(),
                false
            )
        }
        updateChat()
    }

    private fun applyCommunityList(list: List<Chat>?) {
        // A null or empty list shows the empty view, clears the adapter and releases the loading
        // flag. The cast below requires the delivered list to be an ArrayList.
        setVisibleIf(default, list == null || list.isEmpty())
        if (list == null || list.isEmpty()) {
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            loading = false
            return
        }
        adapter.setContext(requireContext())
        adapter.updateItems(list as ArrayList<Chat?>)
        loading = false
    }

    private fun applyYoursList(list: List<Chat>?) {
        // The empty view's text is switched to the own-spaces prompt, and the divider is shown
        // only when there are items.
        default!!.text = getString(StringResourceIds.NO_SPACES_PROMPT)
        setVisibleIf(default!!, list == null || list.isEmpty())
        if (list == null || list.isEmpty()) {
            setVisibleIf(divider!!, false)
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            loading = false
            return
        }
        setVisibleIf(divider!!, list.isNotEmpty())
        adapter.setContext(requireContext())
        adapter.updateItems(list as ArrayList<Chat?>)
        loading = false
    }

    /**
     * Handles the list the same way as applyCommunityList, but as a function object wrapped in an
     * Observer. Being nested in the fragment, it reads and writes the fragment's private default,
     * adapter and loading directly.
     */
    private class YoursListObserver(private val fragment: UniverseContentYoursFragment) : Function1<List<Chat>?, Unit> {
        override operator fun invoke(list: List<Chat>?) {
            setVisibleIf(fragment.default, list == null || list.isEmpty())
            if (list == null || list.isEmpty()) {
                fragment.adapter.items.clear()
                fragment.adapter.notifyDataSetChanged()
                fragment.loading = false
                return
            }
            fragment.adapter.setContext(fragment.requireContext())
            fragment.adapter.updateItems(list as ArrayList<Chat?>)
            fragment.loading = false
        }
    }
}
