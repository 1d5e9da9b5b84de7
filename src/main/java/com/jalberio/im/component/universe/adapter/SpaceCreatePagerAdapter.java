/*
 * Pages through two space-creation fragments: the create form at position 0 and the rule page at
 * position 1. Both fragments are built once in the constructor. createFragment returns those same
 * instances, and the page count is fixed at two.
 */
package com.jalberio.im.component.universe.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalberio.im.component.universe.fragment.SpaceCreateFragment;
import com.jalberio.im.component.universe.fragment.SpaceCreateRuleFragment;
import com.jalberio.im.core.BaseActivity;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class SpaceCreatePagerAdapter extends FragmentStateAdapter {

   public final List<Fragment> fragments = (List)(new ArrayList());

   public SpaceCreatePagerAdapter(@NotNull BaseActivity activity) {
      super(activity);
      this.fragments.add(SpaceCreateFragment.Factory.create());
      this.fragments.add(SpaceCreateRuleFragment.Companion.create());
   }

   @NotNull
   @Override
   public Fragment createFragment(int position) {
      // Returns the stored instance rather than a new one. Position must be 0 or 1.
      return (Fragment)this.fragments.get(position);
   }

   @Override
   public int getItemCount() {
      return this.fragments.size();
   }
}
