package com.jalberio.im.component.feed.adapter

import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalberio.im.component.feed.fragment.UniverseCreateFeedFragment
import com.jalberio.im.component.feed.fragment.UniverseCreateFeedRuleFragment
import com.jalberio.im.core.BaseActivity
import com.jalberio.im.core.BaseKeyboardFragment

class FeedViewCreatePagerAdapter(activity: BaseActivity) : FragmentStateAdapter(activity) {

    /**
     * Fixed page order: page 0 is the feed form and page 1 is the rules page.
     */
    val fragments = ArrayList<Fragment>()

    init{
        fragments.add(UniverseCreateFeedFragment.newInstance())
        fragments.add(UniverseCreateFeedRuleFragment.newInstance())
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments.get(position)
    }

    /**
     * Every page must be a BaseKeyboardFragment, or this cast throws. pos must be 0 or 1.
     */
    fun getScrollView(pos: Int): ScrollView {
        return (fragments.get(pos) as BaseKeyboardFragment).getScrollView()
    }
}
