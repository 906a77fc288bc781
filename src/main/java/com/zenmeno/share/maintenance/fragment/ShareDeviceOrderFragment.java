/*
 * Shows an order list in a pull-to-refresh view, fetched ten orders per page from the order-list
 * endpoint. Becoming visible and pulling down both request page 1, and reaching the bottom
 * requests the page number kept in mPageNum. Each successful reply is stored in mListBean. Its
 * total decides how many pages exist, and its rows are tagged and handed to PullBaseView. A failed
 * or empty reply hides the list and shows the fail text instead.
 */
package com.zenmeno.share.maintenance.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.order.OrderListBean;
import com.zenmeno.share.pull.PullBaseView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareDeviceOrderFragment extends Fragment implements PullBaseView.UpDatelistening {

    private PullBaseView mPullView;
    private TextView mFailTv;

    // 最近一次请求到的订单列表数据
    private OrderListBean mListBean;
    // 标记订单的分页加载页数
    private int mPageNum = 2;

    /**
     * 配制初始化Fragment-View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_order_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        mPullView = (PullBaseView) view.findViewById(R.id.pull_view);
        mPullView.setUpDateListening(this);
        mFailTv = (TextView) view.findViewById(R.id.fail_tv);
    }

    /**
     * 加载数据
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, when onCreateView has not yet set
        // mPullView, so loading waits until isAdded is true.
        if (isVisibleToUser && isAdded()) {
            // 初始化第一页
            mPullView.clearData();
            // Page 1 is requested right here, so the next page the bottom-scroll handler should
            // load is 2.
            mPageNum = 2;
            getUserOrederListData("1", String.valueOf(10));
        }
    }

    /**
     * 网络请求获取订单数据
     *
     * @param pageNum
     */
    private void getUserOrederListData(String pageNum, String pageSize) {
        Map<String, String> maps = new HashMap<>();
        maps.put("pageNum", pageNum);
        maps.put("pageSize", pageSize);

        // The callback treats code 0 as success; any other code shows the fail text in place of
        // the list.
        NetWork.getNetworkRequest(getActivity(), "repair/sdOrder/getOrderList", maps, OrderListBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object object, int code) {
                if(code == 0) {
                    mListBean = (OrderListBean) object;
                    // A missing or empty data list is handled like a failure, and the early return
                    // means setRefreshing(false) below is not reached on this path.
                    if(mListBean.data == null || mListBean.data.size() < 1){
                        mFailTv.setVisibility(View.VISIBLE);
                        mPullView.setVisibility(View.GONE);
                        return;
                    } else {
                        Iterator<OrderListBean.UserOrderBean> it = mListBean.data.iterator();
                        while(it.hasNext()) {
                            OrderListBean.UserOrderBean bean = it.next();
                            bean.viewType = 2;
                        }

                        mPullView.updateRecyclerView(mListBean.data, mListBean.total);
                        mFailTv.setVisibility(View.GONE);
                        mPullView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFailTv.setVisibility(View.VISIBLE);
                    mPullView.setVisibility(View.GONE);
                }
                mPullView.setRefreshing(false);
            }
        });
    }


    @Override
    public void onUpDate() {
        // No further page is requested until a first reply has set mListBean, because the page
        // count depends on its total.
        if(mListBean == null)
            return;
        // The page count is total divided by ten, rounded up. A total of 25 gives 2 + 1 = 3 pages,
        // so pages 2 and 3 can still be loaded. A total of 20 gives exactly 2 pages.
        int total = mListBean.total / 10 + ((mListBean.total % 10) > 0 ? 1 : 0);
        if (mPageNum <= total) {
            getUserOrederListData(String.valueOf(mPageNum), String.valueOf(10));
            // The counter advances as soon as the request is sent, so each later scroll asks for
            // the following page whatever the previous reply was.
            mPageNum += 1;
        }
    }

    @Override
    public void onRefresh() {
        // Unlike setUserVisibleHint, this does not call clearData on the view before reloading
        // page 1.
        mPageNum = 2;
        getUserOrederListData("1", String.valueOf(10));
    }
}
