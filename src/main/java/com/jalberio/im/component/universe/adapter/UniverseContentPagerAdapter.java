/*
 * Pages through three universe content fragments, created once in the constructor: yours at 0,
 * discovery at 1 and nearby at 2. The page count comes from the caller rather than from the list
 * size, so it decides how many of those pages the pager shows.
 */
package com.jalberio.im.component.universe.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalberio.im.component.universe.content.UniverseContentDiscoveryFragment;
import com.jalberio.im.component.universe.content.UniverseContentNearbyFragment;
import com.jalberio.im.component.universe.content.UniverseContentYoursFragment;
import com.jalberio.im.core.BaseActivity;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class UniverseContentPagerAdapter extends FragmentStateAdapter {
    
   /**
    * Must be between 0 and 3. A larger value makes createFragment index past the three-page list
    * and throw IndexOutOfBoundsException.
    */
   public final int pageCount;
   @NotNull
   public final List pages;

   public UniverseContentPagerAdapter(@NotNull BaseActivity activity, int pageCount) {
      super(activity);
      this.pageCount = pageCount;
      this.pages = (List)(new ArrayList());
      this.pages.add(UniverseContentYoursFragment.Companion.create());
      this.pages.add(UniverseContentDiscoveryFragment.Companion.newInstance());
      this.pages.add((Fragment)(new UniverseContentNearbyFragment()));
   }

   /**
    * Returns the live list itself, so changes made through it affect what createFragment returns.
    */
   public final List getPages() {
      return this.pages;
   }

   @NotNull
   @Override
   public Fragment createFragment(int position) {
      return (Fragment)this.pages.get(position);
   }

   @Override
   public int getItemCount() {
      // Comes from the constructor argument, not pages.size(). For example, a count of 2 shows
      // only the yours and discovery pages.
      return this.pageCount;
   }
}
