/*
 * Shows the paid station-fee orders for the current user as a paged list of ten rows, with
 * pull-to-refresh and load-more. PAGE_NUMBER is shared by refresh, load-more and the response
 * callbacks. Each request remembers the page it asked for, and a response for a page that is no
 * longer current is ignored. On failure, rollBackPage lowers the page again so the next load-more
 * retries it, and a successful first page replaces the list while later pages append to it.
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
import com.zenmeno.share.maintenance.adapter.StationOrderAdapter;
import com.zenmeno.share.maintenance.bean.StationOrderListBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 工位订单
 */
public class StationOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private StationOrderAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter is built on this same list, so it is changed in place and then
     * notifyDataSetChanged is called; replacing the reference would detach it from the adapter.
     */
    private ArrayList<StationOrderListBean.OrderStationListBean> mData = new ArrayList<>();
    /**
     * Server-reported total row count. It starts at 0, so a load-more before the first response
     * ends loading at once.
     */
    private int TOTAL_SIZE = 0;
    /**
     * One-based page index; 1 means the list is rebuilt from scratch.
     */
    private int PAGE_NUMBER = 1;
    private int payStatus = 0;
    private TextView tv_empty, tv_totalIncome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_order);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        TextView title = (TextView) findViewById(R.id.title_tv);
        tv_totalIncome = (TextView) findViewById(R.id.tv_totalIncome);
        title.setText("已缴工位年费");
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationOrderAdapter(R.layout.item_station_order, mData);
        mRecyclerView.setAdapter(mAdapter);

        initListener();

        getOrderListForBusiness();
    }

    protected void initListener() {
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Offsets are in pixels; the spinner starts at 0, rests at 150, and a pull of 200 starts a
        // refresh.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        int color = getResources().getColor(R.color.colorAccent);
        swipeRefreshLayout.setColorSchemeColors(color, color, color, color, color);
        swipeRefreshLayout.setOnChildScrollUpCallback(null);
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Compares the rows already loaded with the server total. For example, with a
                // total of 25 and 20 rows loaded, page 3 is requested; once 25 rows are loaded,
                // loadMoreEnd stops further requests.
                if (mAdapter.getData().size() >= TOTAL_SIZE) {
                    mAdapter.loadMoreEnd();
                } else {
                    PAGE_NUMBER++;
                    getOrderListForBusiness();
                }
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                StationOrderListBean.OrderStationListBean bean = (StationOrderListBean.OrderStationListBean) adapter.getItem(position);
                // Only taps on the discount view react, opening the usage-steps web page; other
                // child clicks are ignored.
                if (view.getId() == R.id.ll_discount) {
                    WebViewEntity entity = new WebViewEntity();
                    entity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/use");
                    entity.setTitle("优惠码步骤");
                    GoloIntentManager.startWorkCommonWebView(StationOrderActivity.this, entity);
                }

            }
        });
    }

    /**
     * 根据维修工ID获取合伙人缴纳年费的订单列表
     */
    private void getOrderListForBusiness() {
        UserInfoBean user = MyApplication.getInstance().getUser_2();
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", PAGE_NUMBER + "");
        // The page size is fixed at 10 and must agree with how TOTAL_SIZE is compared against the
        // loaded rows.
        map.put("pageSize", "10");
        map.put("mechanicCode", user.getUser_id());
        // Copy of the page at send time, used to match the response to the page that asked for it.
        final int requestPage = PAGE_NUMBER;
        HttpRequest.post(this, "repair/order/getList/" + user.getUser_id(), map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("ORDER_LIST： ", response);
                // For example, if page 2 is in flight and a pull-to-refresh resets PAGE_NUMBER to
                // 1, the page 2 response arrives with requestPage 2, which is not 1, and is
                // dropped so it cannot append to the refreshed list.
                if (requestPage != PAGE_NUMBER) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.loadMoreComplete();
                try {
                    StationOrderListBean bean = new Gson().fromJson(response, StationOrderListBean.class);
                    if ("0".equals(bean.code)) {
                        // Clearing only on page 1 lets refresh replace the list while load-more
                        // keeps the earlier rows.
                        if (PAGE_NUMBER == 1) {
                            mData.clear();
                        }
                        TOTAL_SIZE = bean.total;
                        mData.addAll(bean.data.list);
                        mAdapter.notifyDataSetChanged();
                        // An empty or missing income from the server is shown as "0".
                        tv_totalIncome.setText(TextUtils.isEmpty(bean.data.totalIncome) ? "0" : bean.data.totalIncome);
                        // The empty hint is hidden when the list has rows and shown otherwise.
                        if (mData.size() != 0) {
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                    // A malformed response is handled like a network failure, so the page number
                    // is restored.
                    rollBackPage(requestPage);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // The super call keeps the shared callback's own handling of a missing network
                // before the list state is reset.
                super.onNetworkUnavailable();
                swipeRefreshLayout.setRefreshing(false);
                rollBackPage(requestPage);
            }

            @Override
            public void myOnError(String ex) {
                Log.e("ORDER_LIST： ", ex);
                swipeRefreshLayout.setRefreshing(false);
                rollBackPage(requestPage);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Restores the page only when a load-more page failed and no newer request has replaced it.
     * For example, if page 3 fails while PAGE_NUMBER is 3, it drops to 2 and the adapter shows a
     * retry, so the next load-more asks for page 3 again. A page 1 failure is left as is because
     * refresh always restarts at 1.
     */
    private void rollBackPage(int requestPage) {
        if (requestPage > 1 && requestPage == PAGE_NUMBER) {
            PAGE_NUMBER--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response clear mData and makes any older load-more
        // response stale.
        PAGE_NUMBER = 1;
        getOrderListForBusiness();
    }

}
