/*
 * Shows service orders in three swipeable tabs, each backed by its own ServiceOrderFragment
 * filtered by payment status. initView creates the fragments and titles together, hands both lists
 * to a pager adapter, and binds the TabLayout to the ViewPager.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.TabFragmentPagerAdapter;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.ui.fragment.ServiceOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的服务订单
 */
public class ServiceOrderActivity extends BaseActivity {
    private TabLayout tabLayout;
    /**
     * Tab order fixes the status code: index 0 is 全部, 1 is 未付款, 2 is 已付款.
     */
    private final String[] tabs = new String[]{"全部", "未付款", "已付款"};
    private List<String> mTabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TextView title_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        title_tv = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_tv.setText("服务订单");
        for (int i = 0; i < tabs.length; i++) {
            mTabTitles.add(tabs[i]);
            ServiceOrderFragment fragment = new ServiceOrderFragment();
            Bundle bundle = new Bundle();
            // PAY_STATUS is the loop index, so the 未付款 tab gets 1. Titles and fragments are added
            // in the same step so their positions match.
            bundle.putInt("PAY_STATUS", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mTabTitles, fragments);
        viewPager.setAdapter(tabFragmentPagerAdapter);
        // TabLayout builds its tabs from the pager adapter's pages, so the adapter must already be
        // set on the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

}
