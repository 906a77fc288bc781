/*
 * Hosts a two-tab order screen. Each tab is a child order fragment shown in a ViewPager, and the
 * TabLayout is linked to that pager. Titles and fragments are held in two parallel lists, so the
 * title at each index labels the page at that index.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.TabFragmentPagerAdapter;
import com.zenmeno.share.maintenance.fragment.ShareDeviceOrderFragment;
import com.zenmeno.share.maintenance.fragment.WsOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> mTabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTabTitles.add(getResources().getString(R.string.shared_service_center_order));
        mTabTitles.add(getResources().getString(R.string.shared_equipment_orders));
        // Added in the same order as the titles above, so index 0 pairs the service-center title
        // with WsOrderFragment.
        fragments.add(new WsOrderFragment());
        fragments.add(new ShareDeviceOrderFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getChildFragmentManager(),mTabTitles, fragments);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page and takes each tab's label from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_order;
    }
}
