/*
 * Supplies a pager's pages from a fragment list, and each page's tab title from a title list at
 * the same index.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles, paired by index.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must hold at least as many entries as mFragments, because getPageTitle is asked for every
     * position that getCount allows.
     */
    private final List<String> mTitles;
    private final List<Fragment> mFragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone, so extra titles are never shown.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
