package com.jalberio.im.component.universe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalberio.im.component.main.MainActivity
import com.jalberio.im.component.universe.adapter.UniverseContentPagerAdapter
import com.jalberio.im.component.universe.model.UniverseViewModel
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.core.BaseFragment

/**
 * The Spaces tab of the main page: the Yours, Discovery and Nearby pages of
 * [UniverseContentPagerAdapter] under a tab row.
 */
class UniverseFragment : BaseFragment() {

    private var viewModel: UniverseViewModel? = null
    private lateinit var pager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The pages take the same activity-scoped view model.
        viewModel = ViewModelProvider(requireActivity()).get(UniverseViewModel::class.java)
        val root = inflater.inflate(LayoutRes2.fragment_universe, container, false)
        pager = root.findViewById(ResourceIds.vp_universe_fragment)
        pager.adapter = UniverseContentPagerAdapter(requireActivity() as BaseActivity, PAGE_TITLES.size)
        pager.offscreenPageLimit = PAGE_TITLES.size
        val tabs: TabLayout = root.findViewById(ResourceIds.view_tabs_container)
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
        if (!hidden) resetTitle()
    }

    /**
     * Shows this tab's title, the create/explore menu icon and the feed notification bell.
     */
    override fun resetTitle() {
        val main = activity as? MainActivity ?: return
        main.binding.statusHolder.setVisibleIf(true)
        main.binding.title.setVisibleIf(true)
        main.cusTopIconCross.visibility = View.VISIBLE
        main.cusTopChatTitle.visibility = View.INVISIBLE
        main.cusTopChatProgressBar.visibility = View.INVISIBLE
        main.cusTopConnTitle.visibility = View.INVISIBLE
        main.cusTopUnivTitle.visibility = View.VISIBLE
        main.cusTopPersTitle.visibility = View.INVISIBLE
        main.multiDeviceContainer.visibility = View.GONE
        main.spaceTabNotiContainer.setVisibleIf(true)
    }

    /**
     * Forgets the listed chats, e.g. when the account changes.
     */
    fun clearAllChats() {
        viewModel?.clearAll()
    }

    companion object {
        private const val NEARBY_PAGE = 2
        private val PAGE_TITLES = intArrayOf(StringResourceIds.YOURS, StringResourceIds.DISCOVERY, StringResourceIds.NEARBY)
    }
}
