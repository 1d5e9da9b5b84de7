/*
 * Hosts three pages in a ViewPager2 with tabs built by TabLayoutMediator, and sets the main
 * activity's top bar for this tab. onCreateView wires the pager adapter, keeps all pages alive,
 * and adds a page-change callback that records tabPosition and shows the NSFW switch only on
 * Discovery. It also builds custom tab views. The NSFW switch writes the flipped setting to the
 * profile and posts it on the event bus only when that update succeeds.
 */
package com.jalberio.im.component.universe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.profile.model.ProfileRepository
import com.jalberio.im.component.universe.adapter.UniverseContentPagerAdapter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.core.BaseFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * The Spaces tab of the main page: the Yours, Discovery and Nearby pages of
 * [UniverseContentPagerAdapter] under a tab row.
 */
class UniverseFragment : BaseFragment() {

    /**
     * Activity-scoped, so the pages see the same instance. Null until onCreateView runs.
     */
    private var viewModel: UniverseViewModel? = null
    private lateinit var pager: ViewPager2
    /**
     * Set in onCreateView and returned by getOverlayView. Reading it before then throws.
     */
    private lateinit var overlay: View

    /** The NSFW switch of the Discovery page, shown while that page is selected. */
    lateinit var nsfwContainer: View
    lateinit var nsfwImage: ImageView

    /** The selected page: 0 Yours, 1 Discovery, 2 Nearby. */
    var tabPosition = 0
        /**
         * Only the page-change callback registered in onCreateView writes this value.
         */
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The pages take the same activity-scoped view model.
        viewModel = ViewModelProvider(requireActivity()).get(UniverseViewModel::class.java)
        val root = inflater.inflate(LayoutRes2.fragment_universe, container, false)
        pager = root.findViewById(ResourceIds.vp_universe_fragment)
        // The page count and the titles come from the same array, so a new page needs a new entry
        // in PAGE_TITLES.
        pager.adapter = UniverseContentPagerAdapter(requireActivity() as BaseActivity, PAGE_TITLES.size)
        // Every page stays created off screen, so switching tabs does not rebuild them.
        pager.offscreenPageLimit = PAGE_TITLES.size
        overlay = root.findViewById(ResourceIds.overlay)
        nsfwContainer = root.findViewById(ResourceIds.nsfw_container)
        nsfwImage = root.findViewById(ResourceIds.nsfw_top_icon)
        nsfwContainer.setOnClickListener { toggleNsfw() }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabPosition = position
                nsfwContainer.setVisibleIf(position == DISCOVERY_PAGE)
            }
        })
        val tabs: TabLayout = root.findViewById(ResourceIds.view_tabs_container)
        // The mediator asks for each tab as it attaches. Nearby gets its own layout, the others
        // share one, and each tab takes its title from PAGE_TITLES by position. Example: position
        // 2 inflates the nearby layout with the NEARBY text.
        TabLayoutMediator(tabs, pager) { tab, position ->
            val layout = if (position == NEARBY_PAGE) LayoutRes2.item_universe_nearby_tab else LayoutRes2.item_universe_content_tab
            val tabView = inflater.inflate(layout, tabs, false)
            tabView.findViewById<TextView>(ResourceIds.tv_universe_content_tab_text).setText(PAGE_TITLES[position])
            tab.customView = tabView
        }.attach()
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again, its top-bar state is applied again.
        if (!hidden) resetTitle()
    }

    /**
     * Shows this tab's title, the create/explore menu icon and the feed notification bell.
     */
    override fun resetTitle() {
        // Does nothing when the host is any other activity.
        val main = activity as? MainActivity ?: return
        main.binding.statusHolder.setVisibleIf(true)
        main.binding.title.setVisibleIf(true)
        // Only the spaces title stays visible. The other titles become INVISIBLE and keep their
        // space, while the multi-device container becomes GONE.
        main.cusTopIconCross.visibility = View.VISIBLE
        main.cusTopChatTitle.visibility = View.INVISIBLE
        main.cusTopChatPb.visibility = View.INVISIBLE
        main.cusTopConnTitle.visibility = View.INVISIBLE
        main.cusTopUnivTitle.visibility = View.VISIBLE
        main.cusTopPersTitle.visibility = View.INVISIBLE
        main.multiDeviceContainer.visibility = View.GONE
        main.spaceTabNotiContainer.setVisibleIf(true)
    }

    fun getOverlayView(): View = overlay

    // Saves the user's NSFW choice in the profile; the Discovery page rebinds on "allow_nsfw".
    private fun toggleNsfw() {
        // The requested value is the opposite of the current app-wide flag. WmApp.isNSFW itself is
        // not written here.
        val allow = !WmApp.isNSFW
        // Tied to the view lifecycle, so the request is cancelled if the view is destroyed before
        // it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            // The event is posted only on a true result. A false or null result posts nothing, so
            // the pages keep their current mode.
            if (ProfileRepository.updateSpaceMode(allow) == true) {
                LiveEventBus.get("allow_nsfw", Boolean::class.javaObjectType).post(allow)
            }
        }
    }

    /**
     * Forgets the listed chats, e.g. when the account changes.
     */
    fun clearAllChats() {
        // No effect before onCreateView has set the view model.
        viewModel?.clearAll()
    }

    companion object {
        private const val DISCOVERY_PAGE = 1
        private const val NEARBY_PAGE = 2
        /**
         * The order fixes the page indexes: 0 Yours, 1 Discovery, 2 Nearby, matching the two
         * constants above.
         */
        private val PAGE_TITLES = intArrayOf(StringResourceIds.YOURS, StringResourceIds.DISCOVERY, StringResourceIds.NEARBY)
    }
}
