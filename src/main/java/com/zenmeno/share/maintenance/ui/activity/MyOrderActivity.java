/*
 * Shows the user's workstation appointment orders in five tabs (all, booked, in service, awaiting
 * payment, awaiting review). Each tab is a MyOrderFragment told its tab index through the "TYPE"
 * argument. Separately, it fetches the first page of the order list. When the response code is 0
 * and the data is non-null, it reveals a header link that opens OrderActivity.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.OrderActivity;
import com.zenmeno.share.maintenance.adapter.TabFragmentPagerAdapter;
import com.zenmeno.share.maintenance.bean.WsOrderDataBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *我的预约订单（工位预约）
 **/
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final  String[] tabs = {"全部", "已预约", "服务中", "待支付", "待评价"};
    private List<String> mTabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TextView right_title;
    private LinearLayout right_title_ll;
    /**
     * Used only as the page size of the single first-page request below.
     */
    private int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_my);
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.right_title_ll).setOnClickListener(this);
        right_title = (TextView) findViewById(R.id.right_title);
        right_title_ll = (LinearLayout) findViewById(R.id.right_title_ll);
        ((TextView)findViewById(R.id.title_tv)).setText(R.string.myOrder);

        // Stays hidden until getWsOrderList gets a successful response, so the link never appears
        // on error or without a network.
        right_title_ll.setVisibility(View.GONE);
        right_title.setTextColor(Color.parseColor("#0072FF"));
        initView();
        getWsOrderList();
    }

    private void initView() {
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewpager);

        // TYPE i matches tabs[i], so a fragment's filter follows the order of this array.
        for (int i = 0; i < tabs.length; i++) {
            mTabTitles.add(tabs[i]);
            MyOrderFragment fragment = new MyOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
                mTabTitles,fragments);
        viewPager.setAdapter(adapter);
        // Tab labels come from the adapter's titles, so mTabTitles must follow the same order as
        // fragments.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.left_back_iv) {
            finish();
        }else if (id == R.id.right_title_ll){
            startActivity(new Intent(this, OrderActivity.class));
        }
    }

    private void getWsOrderList() {
        Map<String,String> params = new HashMap<>();
        // The mechanic code is the logged-in user's id read from the shared application user.
        params.put("mechanicCode", MyApplication.user.getUser_id());
        params.put("pageNo",String.valueOf(1));
        params.put("pageSize",String.valueOf(PAGE_SIZE));
        HttpRequest.post(this, "repair/appointment_work_shop/order_info_list", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "myResponse:-------- " + response);
                try {
                    // A malformed response throws inside the try and is ignored, which leaves the
                    // header link hidden.
                    WsOrderDataBean data = new Gson().fromJson(response, WsOrderDataBean.class);
                    if (data.code == 0 && data.data != null && data.data.size()>=0) {
                        right_title.setText("共享服务中心");
                        right_title_ll.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {}
            }

            // Network and server failures are ignored here, so the screen shows only the tab
            // fragments.
            @Override
            public void onNetworkUnavailable() {}

            @Override
            public void myOnError(String errorResponse) {}
        });
    }

}
