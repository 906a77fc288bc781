/*
 * Shows the business's customer appointments as a paged list, ten per request, posted to
 * "repair/station/getAppointListForBusiness/" plus the current user's id. Page 1 is loaded on
 * creation and again on each pull-to-refresh, where it replaces the list. The adapter's load-more
 * callback bumps PAGE_NUMBER and requests the next page, which is appended. Each request captures
 * its page number so a reply that no longer matches PAGE_NUMBER is ignored, and a failed later
 * page is stepped back so the footer's retry asks for it again.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zenmeno.share.maintenance.adapter.CustomerAppointmentAdapter;
import com.zenmeno.share.maintenance.bean.AppointListBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomerAppointmentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CustomerAppointmentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_empty;
    private ArrayList<AppointListBean.ForBusinessBean> mData = new ArrayList<>();
    /**
     * Server-reported row count, 0 until the first successful reply, so a load-more request before
     * then ends loading at once.
     */
    private int TOTAL_SIZE = 0;
    /**
     * Page most recently asked for; updateStatusOrDel sends it and the callbacks compare their own
     * page against it.
     */
    private int PAGE_NUMBER = 1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CustomerAppointmentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_appointment);

        findViewById(R.id.left_back_iv).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        TextView tv_topTitle = findViewById(R.id.title_tv);
        tv_empty = findViewById(R.id.tv_empty);
        tv_topTitle.setText("客户预约");
        // Runs after the views above are found, because initVIew configures swipeRefreshLayout and
        // fires the first request.
        initVIew();
    }

    private void initVIew() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomerAppointmentAdapter(R.layout.item_customer_appointment, mData);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setSize(1);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        int c = getResources().getColor(R.color.colorAccent);//设定圆圈的颜色
        swipeRefreshLayout.setColorSchemeColors(c, c, c, c, c);
        // Passing null keeps SwipeRefreshLayout's default check of whether its child can still
        // scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback(null);//这里用来实现, 当RecyclerView滑动到顶部时, 才可以下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);

        /*当加载更多完成后如果已返回的数据条数与total相等就调用loadMoreEnd方法设置没有更多数据，
        这样adapter将不会再调用listener的加载更多回调*/
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: TOTAL_SIZE 25 and 20 rows loaded gives page 3; once page 3 brings the
                // count to 25, loadMoreEnd stops further callbacks.
                if (mAdapter.getData().size() >= TOTAL_SIZE) {
                    mAdapter.loadMoreEnd();
                } else {
                    PAGE_NUMBER++;
                    updateStatusOrDel();
                }
            }
        }, mRecyclerView);

        updateStatusOrDel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();

                break;
        }
    }

    private void updateStatusOrDel() {
        UserInfoBean user = MyApplication.getInstance().getUser_2();
        Map<String, String> param = new HashMap<>();
        param.put("pageNum", PAGE_NUMBER + "");
        param.put("pageSize", "10");
        // Snapshot of the page this request is for, compared in both callbacks against
        // PAGE_NUMBER, which may have moved on.
        final int page = PAGE_NUMBER;

        HttpRequest.post(this, "repair/station/getAppointListForBusiness/" + user.getUser_id(), param, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {

                Log.i("APPOINT_LIST:", result);
                // If the user pulls to refresh while page 3 is loading, PAGE_NUMBER becomes 1 and
                // the late page-3 reply is dropped rather than appended to the fresh list.
                if (page != PAGE_NUMBER) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                mAdapter.loadMoreComplete();

                try {

                    AppointListBean bean = new Gson().fromJson(result, AppointListBean.class);
                    if ("0".equals(bean.code)) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            mData.clear();
                        }
                        TOTAL_SIZE = bean.total;
                        mData.addAll(bean.data);
                        mAdapter.notifyDataSetChanged();
                        // The empty view is only ever hidden here, never shown again by this
                        // class.
                        if (mData.size() != 0) {
                            tv_empty.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e("APPOINT_LIST:", error);
                swipeRefreshLayout.setRefreshing(false);
                // Example: page 3 fails while still current, so PAGE_NUMBER goes back to 2 and the
                // footer offers a retry that bumps it to 3 again. A failed page 1 leaves the
                // number at 1.
                if (page > 1 && page == PAGE_NUMBER) {
                    PAGE_NUMBER--;
                    mAdapter.loadMoreFail();
                }
                showToast(R.string.net_request_error);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the success path clear mData before adding the new rows.
        PAGE_NUMBER = 1;
        updateStatusOrDel();
    }
}
