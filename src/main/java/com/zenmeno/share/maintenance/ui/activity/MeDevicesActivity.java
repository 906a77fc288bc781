/*
 * Lists the current mechanic's shared devices, ten per page, fetched by GET from
 * "repair/device/getPageList" with the mechanic code and unit id. Page 1 is loaded on creation and
 * on pull-to-refresh and replaces the list, while the adapter's load-more callback bumps
 * PAGE_NUMBER and appends the next page. A reply for page 1 is always applied; a reply for a later
 * page is applied only while it is still the page most recently asked for. Every failure path (no
 * network, HTTP error, non-zero code) goes through onPageFailed, which steps a failed later page
 * back so the footer retry re-requests it.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.DevicesAdapter;
import com.zenmeno.share.maintenance.bean.DevicesListBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class MeDevicesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "EquipmentFragment";

    private DevicesAdapter mAdapter;
    private ArrayList<DevicesListBean.DevicesBean> mData = new ArrayList<>();
    /**
     * Last parsed reply, kept in a field and overwritten by each response.
     */
    private DevicesListBean equipmentBean = null;
    /**
     * Copied onto every item after each successful load.
     */
    private boolean isGoneEdit = false;
    /**
     * Until the first successful reply this is 0, so load-more ends immediately.
     */
    private int TOTAL_SIZE = 0;//总条数，服务器端返回
    private int PAGE_NUMBER = 1;

    private List<String> mPermanentDenied = new ArrayList<>();
    private TextView tv_empty;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_station);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        tv_empty = findViewById(R.id.tv_empty);
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        TextView title = findViewById(R.id.title_tv);
        title.setText("我的共享设备");

        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout.setSize(1);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        int c = getResources().getColor(R.color.colorAccent);//设定圆圈的颜色
        swipeRefreshLayout.setColorSchemeColors(c, c, c, c, c);
        swipeRefreshLayout.setOnChildScrollUpCallback(null);//这里用来实现, 当RecyclerView滑动到顶部时, 才可以下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new DevicesAdapter(R.layout.item_devices_me, mData);//item布局
        mRecyclerView.setAdapter(mAdapter);

        /*当加载更多完成后如果已返回的数据条数与total相等就调用loadMoreEnd方法设置没有更多数据，
        这样adapter将不会再调用listener的加载更多回调*/
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: TOTAL_SIZE 23 with 20 rows loaded asks for page 3; its 3 rows reach 23
                // and the next callback calls loadMoreEnd.
                if (mAdapter.getData().size() >= TOTAL_SIZE) {
                    mAdapter.loadMoreEnd();
                } else {
                    PAGE_NUMBER++;
                    getList();
                }
            }
        }, mRecyclerView);

        getList();
    }

    @Override
    public void onRefresh() {
        PAGE_NUMBER = 1;
        getList();
    }

    private void getList() {
        // Captured so the callbacks can tell whether PAGE_NUMBER moved on while this request was
        // in flight.
        final int requestPage = PAGE_NUMBER;
        Map<String, String> param = new HashMap<>();
        param.put("mechanicCode", MyApplication.getUserId_2());
        param.put("unitId", MyApplication.getUser_2().getUnitId());
        param.put("pageNum", requestPage + "");
        param.put("pageSize", "10");

        HttpRequest.get(context, "repair/device/getPageList", param, true, new MyStringCallback() {
            // Ends the spinner and steps the page back just like an HTTP error, so a retry asks
            // for the same page.
            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                swipeRefreshLayout.setRefreshing(false);
                onPageFailed(requestPage);
            }

            @Override
            public void myResponse(String result) {
                try {
                    Log.i("unit_devices: ", result);
                    // The spinner and footer are reset before the staleness check, so even a
                    // discarded reply ends the loading state.
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.loadMoreComplete();
                    // Example: refreshing during a page-2 load sets PAGE_NUMBER to 1, so the late
                    // page-2 reply (2 is neither 1 nor 1) is dropped; a page-1 reply is applied
                    // even if PAGE_NUMBER has since advanced.
                    if (requestPage != 1 && requestPage != PAGE_NUMBER) {
                        return;
                    }

                    Gson gson = new Gson();
                    equipmentBean = gson.fromJson(result, DevicesListBean.class);

                    if ("0".equals(equipmentBean.code)) {
                        if (requestPage == 1) {
                            mData.clear();
                        }
                        TOTAL_SIZE = equipmentBean.total;
                        mData.addAll(equipmentBean.data);
                        // Loops over all of mData, not just the new page, so every load clears all
                        // selections and reapplies isGoneEdit.
                        for (DevicesListBean.DevicesBean b : mData) {
                            b.isGoneEdit = isGoneEdit;
                            b.isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        // Shows or hides the empty view from the whole list, so an empty page-1
                        // result shows it again.
                        if (mData.size() != 0) {
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(equipmentBean.code)) {
                        // A non-zero code is treated as a failed page, so the page number steps
                        // back for a retry.
                        onPageFailed(requestPage);
                        showToast(equipmentBean.busi_msg);
                    } else {
                        onPageFailed(requestPage);
                        showToast(equipmentBean.busi_msg);
                    }

                } catch (Exception e) {
                    // A reply that fails to parse is only printed; the page number is not stepped
                    // back.
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e("unit_devices: ", error);
                // Existing rows stay on screen after an error; the empty view appears only when
                // nothing has loaded.
                if (mData.size() != 0) {
                    tv_empty.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                onPageFailed(requestPage);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * A failed page, if it is still the latest one asked for, is stepped back so the footer's
     * retry asks for it again.
     */
    private void onPageFailed(int requestPage) {
        // Example: page 3 fails while PAGE_NUMBER is still 3, so it becomes 2 and the footer
        // offers a retry; if a refresh has already reset it to 1 nothing changes. Page 1 is never
        // stepped back, so PAGE_NUMBER stays at least 1.
        if (requestPage > 1 && requestPage == PAGE_NUMBER) {
            PAGE_NUMBER--;
            mAdapter.loadMoreFail();
        }
    }


}
