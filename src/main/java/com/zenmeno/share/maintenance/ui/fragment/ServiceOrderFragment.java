/*
 * Paged order list. init reads PAY_STATUS and binds mData to the adapter, and initData loads page
 * 1. A pull resets pageNumber to 1, while load-more advances it as long as fewer rows are held
 * than the server's total. A reply with code "0" replaces the rows on page 1 or appends them on
 * later pages, stores the total and toggles the empty text. When a later page fails, pageNumber
 * steps back so the next load-more asks for the same page again.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.ServiceOrderAdapter;
import com.zenmeno.share.maintenance.bean.ServiceOrderBusinessBean;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The service orders of the partner's station, filtered by the argument PAY_STATUS (0 all,
 * 1 unpaid, 2 paid), 10 per page with pull-to-refresh and load-more.
 */
public class ServiceOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private TextView tv_empty;
    private ServiceOrderAdapter mAdapter;
    /**
     * Handed to the adapter in init and afterwards only cleared or appended to, never replaced, so
     * notifyDataSetChanged reflects it.
     */
    private ArrayList<ServiceOrderBusinessBean.OrderBusinessBean> mData = new ArrayList<>();
    private int payStatus;
    /**
     * pageNumber is 1-based. totalSize is the server total from the last successful reply and
     * stays 0 until one arrives.
     */
    private int pageNumber = 1;
    private int totalSize = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_service_order;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.srl_service_order);
        mRecyclerView = view.findViewById(R.id.rv_service_order);
        tv_empty = view.findViewById(R.id.tv_service_order_empty);
    }

    @Override
    protected void init() {
        super.init();
        // Missing arguments or a missing key both fall back to 0, which means all orders.
        payStatus = getArguments() != null ? getArguments().getInt("PAY_STATUS", 0) : 0;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ServiceOrderAdapter(R.layout.item_service_order_business, mData);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalSize 23, after two pages mData holds 20 rows, so page 3 is
                // requested; after page 3 it holds 23 and loading ends. Before the first reply
                // totalSize is 0, so load-more ends at once.
                if (mData.size() >= totalSize) {
                    mAdapter.loadMoreEnd();
                } else {
                    pageNumber++;
                    getOrderList();
                }
            }
        }, mRecyclerView);
    }

    @Override
    protected void initData() {
        super.initData();
        getOrderList();
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        getOrderList();
    }

    private void getOrderList() {
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(pageNumber));
        map.put("pageSize", "10");
        map.put("payStatus", String.valueOf(payStatus));
        // The user id goes into the path; paging and filter go in the form body as strings.
        HttpRequest.post(getContext(), HttpConstant.ORDER_LIST_FOR_BUSINESS + "/" + MyApplication.getUserId_2(), map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("ServiceOrderFragment", response);
                // Both indicators stop before parsing, so an unexpected body still does not leave
                // a spinner running.
                refreshLayout.setRefreshing(false);
                mAdapter.loadMoreComplete();
                try {
                    ServiceOrderBusinessBean bean = new Gson().fromJson(response, ServiceOrderBusinessBean.class);
                    if ("0".equals(bean.code)) {
                        // Clearing happens only after a successful page-1 reply, so a failed
                        // refresh keeps the old rows on screen.
                        if (pageNumber == 1) {
                            mData.clear();
                        }
                        totalSize = bean.total;
                        if (bean.data != null) {
                            mData.addAll(bean.data);
                        }
                        mAdapter.notifyDataSetChanged();
                        tv_empty.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // A failure on page 1 leaves pageNumber at 1; only load-more pages are
                        // rolled back and marked failed.
                        if (pageNumber > 1) {
                            pageNumber--;
                            mAdapter.loadMoreFail();
                        }
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                refreshLayout.setRefreshing(false);
                // Same rollback as for a non-zero code, so retrying load-more repeats the page
                // that failed.
                if (pageNumber > 1) {
                    pageNumber--;
                    mAdapter.loadMoreFail();
                }
                showToast(R.string.net_request_error);
            }
        });
    }
}
