/*
 * Shows the signed-in mechanic's shared workstations as a list loaded ten rows per page from
 * repair/unitWork/getPageList. Pull-to-refresh resets the page counter to 1 and reaching the list
 * end raises it; both then call getPageList, which reads PAGE_NUMBER when a request starts and
 * checks it again when the answer arrives. mData is the list the adapter was built with: page 1
 * replaces its contents and later pages append to it. Tapping a row or its tv_station view opens
 * the same workstation web page.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.adapter.MeStationAdapter;
import com.zenmeno.share.maintenance.bean.StationListBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeStationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private MeStationAdapter mAdapter;
    /**
     * Backing list handed to the adapter; responses change it in place and then notify the
     * adapter, so it must stay the same list object.
     */
    private ArrayList<StationListBean.StationBean> mData = new ArrayList<>();
    private StationListBean equipmentBean = null;
    private boolean isGoneEdit = false;//是否隐藏编辑
    private TextView tv_empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Item count the server reports for the whole result; while it is still 0, before the first
     * successful answer, any load-more request ends at once.
     */
    private int TOTAL_SIZE = 0;
    /**
     * Page the next or in-flight request asks for; load-more raises it, refresh resets it to 1 and
     * onPageFailed rolls it back.
     */
    private int PAGE_NUMBER = 1;// 初始页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_station);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        tv_empty = findViewById(R.id.tv_empty);
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        ((TextView) findViewById(R.id.title_tv)).setText("我的共享工位");
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The end offset of 100 set here is replaced by the 150 set on the next line; the spinner
        // scales as it appears.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);//触发松开刷新的触发距离
        int colorRes = getResources().getColor(R.color.colorAccent);
        swipeRefreshLayout.setColorSchemeColors(colorRes, colorRes, colorRes, colorRes, colorRes);
        swipeRefreshLayout.setOnChildScrollUpCallback(null);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        //条目点击事件
        mAdapter = new MeStationAdapter(R.layout.item_station_me, mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                StationListBean.StationBean data = (StationListBean.StationBean) baseQuickAdapter.getItem(position);
                // A null or empty serialNo is sent as the literal text undefined, so the URL
                // always carries a serialNo parameter.
                String serialNumber = TextUtils.isEmpty(data.serialNo) ? "undefined" : data.serialNo;
                String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/stationapply?grade=" + data.grade + "&mechanicCode=" + MyApplication.getUser_2().getUser_id() + "&serialNo=" + serialNumber + "&workId=" + data.id;
                WebViewEntity entity = new WebViewEntity();
                entity.setUrl(url);
                entity.setTitle("工位特权");
                GoloIntentManager.startStationDetailsWebView(context, entity);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                int viewId = view.getId();
                StationListBean.StationBean data = (StationListBean.StationBean) baseQuickAdapter.getItem(position);
                // Only tv_station is handled; clicks reported from any other child view do
                // nothing.
                if (viewId == R.id.tv_station) {
                    // Same URL and title as a row click, so both routes open the same page.
                    String serialNumber = TextUtils.isEmpty(data.serialNo) ? "undefined" : data.serialNo;
                    String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/stationapply?grade=" + data.grade + "&mechanicCode=" + MyApplication.getUser_2().getUser_id() + "&serialNo=" + serialNumber + "&workId=" + data.id;
                    WebViewEntity entity = new WebViewEntity();
                    entity.setUrl(url);
                    entity.setTitle("工位特权");
                    GoloIntentManager.startStationDetailsWebView(context, entity);
                }
            }
        });
        //上拉加载
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with a total of 23 and 20 rows loaded, page 3 is requested; with 23
                // rows loaded the footer is removed instead.
                if (mAdapter.getData().size() >= TOTAL_SIZE) {
                    //移除掉加载更多的尾部布局
                    mAdapter.loadMoreEnd();
                } else {
                    PAGE_NUMBER++;
                    getPageList();
                }
            }
        }, mRecyclerView);
        // Initial load of page 1; the list stays empty until it answers.
        getPageList();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Resetting first makes any load-more answer still in flight stale, so it is dropped when
        // it arrives.
        PAGE_NUMBER = 1;
        getPageList();
    }

    private void getPageList() {
        // Captured so the callbacks know which page they answer even if PAGE_NUMBER moves while
        // the request runs.
        final int requestPage = PAGE_NUMBER;
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("unitId", MyApplication.getUser_2().getUnitId());
        map.put("pageNum", requestPage + "");
        // Matches the 10 that onPageFailed uses to count the pages already loaded.
        map.put("pageSize", "10");
        HttpRequest.get(context, "repair/unitWork/getPageList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Log.i("unit_devices: ", response);
                    // Spinner and load-more footer are reset before the stale check, so even a
                    // dropped answer ends the loading state.
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.loadMoreComplete();
                    // Page 1 answers are always applied; a later page is dropped if PAGE_NUMBER
                    // has since moved on, for example after a refresh.
                    if (requestPage != 1 && requestPage != PAGE_NUMBER) {
                        return;
                    }
                    Gson gson = new Gson();
                    // A body Gson cannot parse throws into the catch below, which only prints the
                    // trace and leaves the list and PAGE_NUMBER untouched.
                    equipmentBean = gson.fromJson(response, StationListBean.class);
                    if ("0".equals(equipmentBean.code)) {
                        if (requestPage == 1) {
                            mData.clear();
                        }
                        TOTAL_SIZE = equipmentBean.total;
                        mData.addAll(equipmentBean.data);
                        // Every row, not just the new page, gets isGoneEdit copied onto it and its
                        // selection cleared.
                        for (StationListBean.StationBean data : mData) {
                            data.isGoneEdit = isGoneEdit;
                            data.isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();//更新adapter数据
                        if (mData.size() != 0) {
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-zero code is handled like a failed request: the page counter is
                        // rolled back before the server message is shown.
                        onPageFailed(requestPage);
                        showToast(equipmentBean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                swipeRefreshLayout.setRefreshing(false);
                // Unlike myOnError, this path shows no message and leaves the empty view as it is.
                onPageFailed(requestPage);
            }

            @Override
            public void myOnError(String error) {
                Log.e("unit_devices: ", error);
                // The empty view follows the rows already held, so a failed refresh keeps earlier
                // rows on screen.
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

    private void onPageFailed(int requestPage) {
        // Failures for a page that is no longer current are ignored, so they cannot undo the
        // counter of a newer request.
        if (requestPage != PAGE_NUMBER) {
            return;
        }
        // Page 1 has no load-more footer to mark as failed; a failed refresh only needs the
        // counter reset.
        if (requestPage != 1) {
            mAdapter.loadMoreFail();
        }
        // Sets the counter to the number of pages already held, rounded up, so the next load-more
        // asks for the failed page again. Example: 20 rows loaded and page 3 fails gives (20+9)/10
        // = 2, and the next load-more requests 3; with no rows the result is 1.
        PAGE_NUMBER = Math.max(1, (mData.size() + 9) / 10);
    }

}
