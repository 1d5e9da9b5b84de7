/*
 * Backs a ViewPager2 with two fixed pages, a balance fragment at position 0 and an active fragment
 * at position 1. The instances are built once in the constructor and handed back by position.
 */
package com.jalberio.im.component.beepay.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalberio.im.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class BpPagerAdapter extends FragmentStateAdapter {

    public final List<Fragment> fragments = new ArrayList<>();

    public BpPagerAdapter(BaseActivity activity) {
        super(activity);
        fragments.add(new BpBalanceFragment());
        fragments.add(new BpActiveFragment());
    }

    public final List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the pre-built instance for the page rather than constructing a new one, so the
        // list order decides page order.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
