/*
 * Shows a two-column staggered grid of discoverable entries from an activity-scoped
 * UniverseViewModel, with pull-to-refresh, an empty-state view and a "new batch" footer adapter.
 * onCreateView runs initView, then initViewModel, then initEvent. The later two use lateinit
 * fields that initView assigns, so this order must be kept. Two LiveData observers fill the list
 * adapter: discoList is the full fetch and discoListNSFW is the flag-only update. App events
 * trigger reloads or redraws. onResume picks one of three paths: the first resume on the universe
 * tab shows the welcome dialog and does a full refresh, a later resume there does a flag-only
 * reload, and any other resume only updates the NSFW tag in the parent UniverseFragment.
 */
package com.jalberio.im.component.universe.content

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import logging.Logger
import app.res2.ColorIds
import app.res2.DrawableIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.CommonDefaultView
import com.jalberio.im.component.commonui.dialog.TextConfirmedDialog
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.message.chat.ChatActivity
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.universe.adapter.DiscoveryBottomAdapter
import com.jalberio.im.component.universe.adapter.UnivDiscoveryFragmentListAdapter
import com.jalberio.im.component.universe.fragment.UniverseFragment
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.isSpace
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.isVisibleIf
import com.jalberio.im.component.utils.extension.loadImageRes
import com.jalberio.im.component.utils.extension.observeEvent
import com.jalberio.im.component.utils.extension.handleCommunityInviteLink
import com.jalberio.im.component.utils.extension.putKv
import com.jalberio.im.component.utils.extension.showFailureToast
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.im.core.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

class UniverseContentDiscoveryFragment : Fragment(),
    UnivDiscoveryFragmentListAdapter.OnItemActionListener, DiscoveryBottomAdapter.OnRefreshListener {

    /**
     * Reflective handle to RecyclerView's non-public markItemDecorInsetsDirty. onScrolled calls it
     * only when checkForGaps reports true, so that decoration offsets are measured again.
     */
    private lateinit var markItemDecorInsetsDirtyMethod: Method
    /**
     * Reflective handle to StaggeredGridLayoutManager's non-public checkForGaps. Its Boolean
     * result decides whether item insets are marked dirty.
     */
    private lateinit var checkForGapMethod: Method
    lateinit var list: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var emptyView: CommonDefaultView
    /**
     * Stays true until the first onResume while UniverseFragment is the current fragment. That
     * resume shows the welcome dialog and triggers a full refresh, and later resumes only do the
     * flag-only reload.
     */
    private var initialLoad = true
    /**
     * Read by the discoList observer. True scrolls to the top with animation. False, which the
     * report event sets, jumps to the top without animation and then resets to true, so only one
     * update jumps.
     */
    private var smoothScroll = true
    private var param1: String? = null
    private var param2: String? = null
    lateinit var adapter: UnivDiscoveryFragmentListAdapter
    lateinit var bottomAdapter: DiscoveryBottomAdapter
    lateinit var concatAdapter: ConcatAdapter
    lateinit var viewModel: UniverseViewModel

    private var layoutManager: StaggeredGridLayoutManager? = null

    companion object {
        fun newInstance(): UniverseContentDiscoveryFragment {
            return UniverseContentDiscoveryFragment()
        }
    }

    /**
     * Each handler ignores a null payload. A report reloads the list with a jump scroll.
     * allow_nsfw re-dispatches the adapter's current list, redraws it and refreshes the NSFW tag.
     */
    private fun initEvent() {
        observeEvent("event_theme_switched", Boolean::class.java) { b ->
            if (b != null) {
                adapter.notifyDataSetChanged()
            }
        }
        observeEvent("event_report", Boolean::class.java) { b ->
            if (b != null) {
                smoothScroll = false
                loadDiscovery()
            }
        }
        observeEvent("allow_nsfw", Boolean::class.java) { b ->
            if (b != null) {
                adapter.dispatchCurrentList()
                adapter.notifyDataSetChanged()
                updateNsfwFlag()
            }
        }
    }

    private fun initView(root: View) {
        //viewmodel
        val act = requireActivity()
        // The view model is scoped to the activity, so its LiveData is shared with any other
        // fragment of the same activity that asks for UniverseViewModel.
        viewModel = ViewModelProvider(act).get(UniverseViewModel::class.java)

        // 初始化 RecyclerView、Adapter 和 LayoutManager
        list = root.findViewById(ResourceIds.rv_universe_tab_discovery_list)
        refreshLayout = root.findViewById(ResourceIds.refresh_universe_tab_discovery_list)
        emptyView = root.findViewById(ResourceIds.view_default)
        // The empty view starts hidden. Tapping it calls loadDiscovery, which only requests data
        // when that method's guard passes.
        with(emptyView) {
            isVisibleIf = false
            iconRes = DrawableIds.ic_default_view_space
            text = getString(StringResourceIds.NO_PUBLIC_SPACE)
            buttonText = getString(StringResourceIds.REFRESH)
            button.barIcon.isVisibleIf = true
            setOnClickListener {
                loadDiscovery()
                Logger.debug("discovery refreshing")
            }
        }

        // adapter
        adapter = UnivDiscoveryFragmentListAdapter(this@UniverseContentDiscoveryFragment, list)
        bottomAdapter = DiscoveryBottomAdapter()
        bottomAdapter.setRefreshListener(this)
        adapter.attachContext(requireContext())
        adapter.setOnItemActionListener(this@UniverseContentDiscoveryFragment)

        // Isolated view types keep the list adapter's view-type ints apart from the footer's. The
        // footer is not added here; the discoList observer appends it after the first non-empty
        // list.
        val config = ConcatAdapter.Config.Builder()
            .setIsolateViewTypes(true)
            .build()
        concatAdapter = ConcatAdapter(config, adapter)
        list.adapter = concatAdapter

        // checkForGapsメソッドを取得
        checkForGapMethod = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
        checkForGapMethod.isAccessible = true
        // markItemDecorInsetsDirtyメソッドを取得
        markItemDecorInsetsDirtyMethod = RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty")
        markItemDecorInsetsDirtyMethod.isAccessible = true

        // With no item animator, notifyItemRemoved and notifyDataSetChanged lay items out again at
        // once, without animation.
        list.itemAnimator = null
        list.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Item clicks are turned off while dragging or settling and back on at idle,
                // through the adapter's enableItemClick.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> { //0
                        Logger.info("discovery list scroll state [SCROLL_STATE_IDLE]")
                        recyclerView.invalidateItemDecorations()
                        adapter.enableItemClick(true)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> { //1
                        Logger.info("discovery list scroll state [SCROLL_STATE_DRAGGING]")
                        adapter.enableItemClick(false)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> { //2
                        Logger.info("discovery list scroll state [SCROLL_STATE_SETTLING]")
                        list.isEnabled
                        adapter.enableItemClick(false)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Staggeredの表示状態を確認(GaPの状態を修正する)
                val invalidate = checkForGapMethod.invoke(list.layoutManager) as Boolean
                if (invalidate) {
                    markItemDecorInsetsDirtyMethod.invoke(list)
                }
                Logger.info("discovery list isSlidedToBottom[${!list.canScrollVertically(1)}]")
            }
        })
        val itemDecoration = DiscoveryItemDecoration()
        list.addItemDecoration(itemDecoration)
        // Two vertical spans. DiscoveryItemDecoration treats spanIndex 0 as the left column and 1
        // as the right.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.layoutManager = layoutManager
        // Both pull-to-refresh and reloadDiscovery end up in loadDiscovery. finishRefresh is
        // called only in the LiveData observers.
        refreshLayout.setOnRefreshListener {
            loadDiscovery()
        }
    }

    private fun initViewModel() {
        // Each emission ends the refresh, hides the activity's loading view (this assumes the host
        // is a BaseActivity) and shows either the empty view or the refresh layout. For a
        // non-empty list, the adapter gets a copy, and the scroll, tag update and footer append
        // are posted so they run after layout. A null or empty list shows the synchronizing toast
        // and clears every adapter list.
        viewModel.discoList.observe(viewLifecycleOwner, Observer { contacts ->
            refreshLayout.finishRefresh()
            Logger.debug("discovery list observe size[${contacts?.size}]")
            (requireActivity() as BaseActivity).hideLoading()
            emptyView.isVisibleIf = contacts == null || contacts.isEmpty()
            refreshLayout.isVisibleIf = !emptyView.isVisible()
            if (contacts != null && contacts.isNotEmpty()) {
                adapter.updateItems(ArrayList(contacts))
                list.post {
                    if (smoothScroll) {
                        list.smoothScrollToPosition(0)
                    } else {
                        list.scrollToPosition(0)
                        smoothScroll = true
                    }
                    updateNsfwFlag()
                    // The membership check adds the footer only once. clearItems does not remove
                    // it, so it stays after later empty lists.
                    if (bottomAdapter !in concatAdapter.adapters) {
                        concatAdapter.addAdapter(bottomAdapter)
                    }
                }
            } else {
                showToast(StringResourceIds.SYNCHRONIZING)
                clearItems()
                updateNsfwFlag()
            }
        }
        )
        // Same visibility handling as discoList, but with no scroll to the top and no footer
        // change, so a flag-only update keeps the scroll position.
        viewModel.discoListNSFW.observe(viewLifecycleOwner, Observer { contacts ->
            refreshLayout.finishRefresh()
            Logger.debug("discovery list observe size[${contacts?.size}]")
            (requireActivity() as BaseActivity).hideLoading()
            emptyView.isVisibleIf = contacts == null || contacts.isEmpty()
            refreshLayout.isVisibleIf = !emptyView.isVisible()
            if (contacts != null && !contacts.isEmpty()) {
                adapter.updateItems(ArrayList(contacts))
                list.post {
                    updateNsfwFlag()
                }
            } else {
                showToast(StringResourceIds.SYNCHRONIZING)
                clearItems()
                updateNsfwFlag()
            }
        }
        )
    }

    /**
     * Clears all three adapter lists at once, so items, allItems and filteredItems cannot fall out
     * of step.
     */
    fun clearItems() {
        //不要とする項目を削除
        adapter.items.clear()
        adapter.allItems.clear()
        adapter.filteredItems.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * items loses the single entry at position, while allItems and filteredItems lose every entry
     * with the same spaceLink. The position must be a valid index into items, or removeAt throws.
     */
    fun removeItem(position: Int, contact: Contact) {
        //不要とする項目を削除
        adapter.items.removeAt(position)
        adapter.allItems.removeIf {
            it.spaceLink == contact.spaceLink
        }
        adapter.filteredItems.removeIf {
            it.spaceLink == contact.spaceLink
        }
        adapter.notifyItemRemoved(position)
    }

    fun reloadDiscovery() {
        // SmartRefreshLayout's autoRefresh shows the header and fires the refresh listener set in
        // initView, which calls loadDiscovery.
        refreshLayout.autoRefresh()
    }

    /**
     * ウェルカムダイアログを表示(１回だけ)
     */
    fun showWelcomeDialog() {
        // The user is read on the IO dispatcher, and the shown flag is stored under a key that
        // includes the uid. If there is no user, no flag is read or written, so the dialog appears
        // on every call.
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                val user = SettingRepository.getCurrentUserEntityInDb()
                if (user != null) {
                    if (defaultKv.getBoolean("discovery_prompt_shown_${user.uid}", false)) {
                        return@launch
                    }
                }
                withContext(Dispatchers.Main) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        // setContentView runs after show() so that the custom layout replaces the
                        // content AlertDialog installs on first show. The window then gets a
                        // transparent background and a fixed width of 320dp.
                        AlertDialog.Builder(requireContext())
                            .apply {
                                setCancelable(true)
                            }.create().apply {
                                show()
                                setContentView(LayoutRes2.dialog_univ_discovery_prompt)
                                window?.apply {
                                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    setLayout(320.dpToPx(), WindowManager.LayoutParams.WRAP_CONTENT)
                                }
                            }
                        // The flag is written only after show() returns. An exception here is
                        // caught and logged, so the outer block still goes on to save the user
                        // entity.
                        user?.let { putKv("discovery_prompt_shown_${it.uid}", true) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message.orEmpty())
                    }
                }
                //状態を保存
                SettingRepository.updateUserEntityToDb(user)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message.orEmpty())
            }
        }
    }

    fun loadDiscovery(nsfwFlagOnly: Boolean = false) {
        // Requests data only if the app is not invalid, the user is logged in and WmApp.isFirstRun
        // is true. Otherwise the call does nothing.
        if (!AppStatusManager.isAppInvalid() && LoginRepository.isLogin && WmApp.isFirstRun) {
            // The flag-only path passes the adapter's current allItems, so flags are recomputed
            // over the loaded entries instead of fetching a new list.
            if (nsfwFlagOnly) viewModel.updateDiscoveryListNsfwFlagOnly(adapter.allItems)
            else viewModel.fetchDiscoveryList()
        }
    }

    /**
     * Outer edges get 19dp and inner edges 4dp, so the gap between columns is 8dp. Example:
     * position 2 in span 0 gets left 19, right 4, top 4 and bottom 4 dp. Position 1 in span 1 gets
     * left 4, right 19, top 16 and bottom 4 dp.
     */
    class DiscoveryItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            //上部に何か表示されている場合top トップにスペースを設けたい
            val layoutParams = view.layoutParams
            val position = parent.getChildAdapterPosition(view)
            // 16 is in dp and is converted below. Any other position, including
            // RecyclerView.NO_POSITION (-1), falls back to a 4dp top.
            val topMargin = if (position == 0 || position == 1) 16 else 0
            // 左右の列で外側の余白を広くする
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                when (layoutParams.spanIndex) {
                    0 -> {
                        outRect.left = 19.dpToPx()
                        outRect.right = 4.dpToPx()
                        outRect.top = if (topMargin > 0) topMargin.dpToPx() else 4.dpToPx()
                        outRect.bottom = 4.dpToPx()
                    }

                    1 -> {
                        outRect.left = 4.dpToPx()
                        outRect.right = 19.dpToPx()
                        outRect.top = if (topMargin > 0) topMargin.dpToPx() else 4.dpToPx()
                        outRect.bottom = 4.dpToPx()
                    }
                }
            }
        }
    }

    /**
     * The host must be MainActivity, or the cast throws. The NSFW container is shown only when the
     * parent's tabPosition is 1 and is enabled exactly when it is visible. The icon follows
     * WmApp.isNSFW.
     */
    fun updateNsfwFlag() {
        val parent = (requireActivity() as MainActivity).universeFragment
        val spaceNsfwFlag = WmApp.isNSFW
        Logger.debug("discovery ready to reset nsfw flag WmApp.spaceNsfw[${spaceNsfwFlag}]")
        parent.nsfwContainer.isVisibleIf = parent.tabPosition == 1
        parent.nsfwContainer.isEnabled = parent.nsfwContainer.isVisible()
        parent.nsfwImage.loadImageRes(if (spaceNsfwFlag) DrawableIds.ic_nsfw_enable_tag else DrawableIds.ic_nsfw_disable_tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(LayoutRes2.fragment_universe_content_discovery, container, false)
        initView(root)
        initViewModel()
        initEvent()
        return root
    }

    /**
     * position indexes adapter.items. Only a space entry with a positive peerId and a joined
     * relationship is marked read and opens its chat. Every other entry goes through invite-link
     * handling. If peerId is null on the space path, the !! throws.
     */
    override fun onItemClick(position: Int) {
        Logger.debug("discovery list clicked item [$position]")
        val contact = adapter.items[position]
        if (contact.gender.isSpace()) {
            if (contact.peerId!! > 0 && RelationUtils.isJoined(contact.relationship)) {
                MessageRepository.markAsRead(contact.peerId!!, ExtensionRunner.currentTime())
                ChatActivity.startMessage(requireActivity(), contact.peerId!!, contact.name, isSpaceConversation = true)
            } else {
                handleCommunityInviteLink(viewLifecycleOwner, requireContext(), contact)
            }
        } else {
            handleCommunityInviteLink(viewLifecycleOwner, requireContext(), contact)
        }
    }

    override fun onItemHide(position: Int) {
        Logger.debug("discovery list clicked hide [$position]")
        val contact = adapter.items[position]
        val message = getString(StringResourceIds.BLOCK_SPACE_NOTIFICATION_ANDROID)
        // blockSpace runs in the confirm callback. On success the entry is removed locally at the
        // captured position, and on failure a toast is shown. The dialog is dismissed in both
        // cases.
        TextConfirmedDialog.showOnce(parentFragmentManager, message, getString(StringResourceIds.BLOCK), ColorIds.dialog_bottom_delete_text_color, {
            if (UniverseCommunityRepository.blockSpace(contactUid = contact.spaceLink)) {
                removeItem(position, contact)
            } else {
                showFailureToast()
            }
            TextConfirmedDialog.dismiss(parentFragmentManager)
        })
    }

    /**
     * The footer's new-batch action takes the same path as pull-to-refresh.
     */
    override fun onRefresh() {
        Logger.debug("discovery list clicked new batch")
        reloadDiscovery()
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("Fragment onResume [${this::class.java.simpleName}]")
        // Hosts other than MainActivity skip all loading, because the other steps cast to
        // MainActivity.
        if (requireActivity() !is MainActivity) return
        val currentFragment = (requireActivity() as MainActivity).currentFragment is UniverseFragment
        if (initialLoad && currentFragment) {
            showWelcomeDialog()
            reloadDiscovery()
            initialLoad = false
        } else if (!initialLoad && currentFragment){
            updateNsfwFlag()
            loadDiscovery(true)
        } else {
            updateNsfwFlag()
        }
    }
}
