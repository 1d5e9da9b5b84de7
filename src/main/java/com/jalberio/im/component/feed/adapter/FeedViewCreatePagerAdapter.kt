package com.jalberio.im.component.feed.adapter

import android.view.View
import android.view.ViewGroup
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
        // After a recreation the pager shows the pages it restored under the tags "f0" and "f1"
        // ("f" + item id) and never calls createFragment, so the list takes those pages.
        val fm = activity.supportFragmentManager
        fragments.add(fm.findFragmentByTag("f0") ?: UniverseCreateFeedFragment.newInstance())
        fragments.add(fm.findFragmentByTag("f1") ?: UniverseCreateFeedRuleFragment.newInstance())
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

/** The first ScrollView in the page's layout; throws when the page has none or no view yet. */
private fun BaseKeyboardFragment.getScrollView(): ScrollView =
    findScrollView(requireView()) ?: throw IllegalStateException("no ScrollView in ${javaClass.simpleName}")

private fun findScrollView(view: View): ScrollView? {
    if (view is ScrollView) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            findScrollView(view.getChildAt(i))?.let { return it }
        }
    }
    return null
}
