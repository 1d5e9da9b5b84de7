/*
 * Supplies a ViewPager2 with two pages: the fragments from SpaceCreateFragment.newInstance() at
 * position 0 and SpaceCreateRuleFragment.newInstance() at position 1. Both are built once, when
 * the adapter is constructed, and handed out by position.
 */
package com.jalberio.im.component.universe.adapter

import android.widget.ScrollView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jalberio.im.component.universe.fragment.SpaceCreateFragment
import com.jalberio.im.component.universe.fragment.SpaceCreateRuleFragment
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.core.BaseKeyboardFragment

class UniverseCreateViewPagerAdapter(activity: BaseActivity) : FragmentStateAdapter(activity) {

    val fragments = mutableListOf<Fragment>().apply {
        add(SpaceCreateFragment.newInstance())
        add(SpaceCreateRuleFragment.newInstance())
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The fragment at position must extend BaseKeyboardFragment, otherwise the cast throws.
     */
    fun getScrollView(position: Int): ScrollView {
        return (fragments[position] as BaseKeyboardFragment).getScrollView()
    }
}
