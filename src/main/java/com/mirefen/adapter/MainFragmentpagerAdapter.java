package com.mirefen.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen: one fragment per bottom navigation item, in the same order.
 */
public class MainFragmentpagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * The list is stored by reference, not copied, so getCount and getItem read it live; position
     * must stay below its current size.
     */
    public MainFragmentpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
