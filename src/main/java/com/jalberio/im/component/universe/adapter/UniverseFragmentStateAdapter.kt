/*
 * Feeds a ViewPager2 with UniverseContentYoursFragment.create() at position 0 and
 * UniverseContentDiscoveryFragment.newInstance() at position 1, both built once at construction.
 */
package com.jalberio.im.component.universe.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jalberio.im.component.universe.content.UniverseContentDiscoveryFragment
import com.jalberio.im.component.universe.content.UniverseContentYoursFragment
import com.jalberio.im.core.BaseActivity

class UniverseFragmentStateAdapter(activity: BaseActivity, val itemsCount: Int) : FragmentStateAdapter(activity) {

    val fragments = mutableListOf<Fragment>().apply {
        add(UniverseContentYoursFragment.create())
        add(UniverseContentDiscoveryFragment.newInstance())
    }

    /**
     * The page count comes from the caller rather than from the list, so an itemsCount of 1 shows
     * only position 0. itemsCount must stay within 0..2 because createFragment indexes the
     * two-entry list.
     */
    override fun getItemCount(): Int {
        return itemsCount
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
