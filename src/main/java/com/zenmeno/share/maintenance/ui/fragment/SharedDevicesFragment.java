/*
 * init builds a two-page ViewPager from parallel title and fragment lists, whose order must match
 * page for page. It then links the TabLayout, which takes its tabs from the adapter once the
 * adapter is set.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 1 of the main screen, for partners: their work positions (StationFragment) and their
 * devices (DevicesFragment).
 */
public class SharedDevicesFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayout() {
        return R.layout.fragment_shared_devices;
    }

    @Override
    protected void initView(View view) {
        tabLayout = view.findViewById(R.id.tl_shared_devices);
        viewPager = view.findViewById(R.id.vp_shared_devices);
    }

    @Override
    protected void init() {
        super.init();
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        titles.add(getString(R.string.shared_devices_tab_station));
        titles.add(getString(R.string.shared_devices_tab_device));
        fragments.add(new StationFragment());
        fragments.add(new DevicesFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(), titles, fragments));
        tabLayout.setupWithViewPager(viewPager);
    }
}
