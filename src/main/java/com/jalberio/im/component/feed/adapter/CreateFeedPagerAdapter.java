/*
 * Backs a ViewPager2 with two fixed pages for creating a feed post: the create-post fragment at
 * position 0 and the rule fragment at position 1. Both fragments are built once in the
 * constructor, and the adapter hands them out by position.
 */
package com.jalberio.im.component.feed.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalberio.im.component.feed.fragment.UniverseCreateFeedFragment;
import com.jalberio.im.component.feed.fragment.UniverseCreateFeedRuleFragment;
import com.jalberio.im.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class CreateFeedPagerAdapter extends FragmentStateAdapter {
   public final List fragments;

   @Override
   public int getItemCount() {
      // Always 2, because the list is filled only in the constructor.
      return this.fragments.size();
   }

   @Override
   public Fragment createFragment(int position) {
      // Returns the instance stored at that position rather than building a new one. A position
      // outside 0..1 throws IndexOutOfBoundsException.
      return (Fragment)this.fragments.get(position);
   }

   public CreateFeedPagerAdapter(BaseActivity activity) {
      super(activity);
      this.fragments = (List)(new ArrayList());
      List pages = this.fragments;
      // The order of these adds sets the page order.
      pages.add(UniverseCreateFeedFragment.Companion.newInstance());
      pages.add(UniverseCreateFeedRuleFragment.Companion.newInstance());
   }
}
