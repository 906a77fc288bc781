/*
 * Lists nearby devices ten per page, sorted by distance, with a row of type tabs built from a
 * separate device-type request. The filter is held in mTtId, where "0" means all types;
 * getDeviceList leaves that value out of the request. Loading page 1 (at start, on refresh, or on
 * a tab change) resets mPageNum to 2, and each pull-to-load-more asks for mPageNum until the page
 * count from the last response's total is reached. Every response replaces mListBean, converts
 * distances to a common unit, sorts the rows, and passes them to the pull view with the total.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.device.DeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceListBean;
import com.zenmeno.share.maintenance.bean.home.DeviceTypeBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.pull.PullBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements PullBaseView.UpDatelistening, View.OnClickListener {
    private PullBaseView mPullView;
    private TextView mFailTv;
    private DeviceListBean mListBean;
    /**
     * Next page for load-more. Page 1 always comes from the initial, refresh or tab loads, so this
     * restarts at 2.
     */
    private int mPageNum = 2;
    private LinearLayout mTabLl;
    private ArrayList<ViewGroup> mViewList;
    private View mAllView;
    /**
     * Current type filter; "0" stands for all types.
     */
    private String mTtId;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DeviceListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);
        setHeadTitle(this, R.string.device_list, true);
        mViewList = new ArrayList<>();
        mPullView = (PullBaseView) findViewById(R.id.pull_view);
        mPullView.setUpDateListening(this);
        mFailTv = (TextView) findViewById(R.id.fail_tv);
        mTabLl = (LinearLayout) findViewById(R.id.tab_ll);
        mAllView = findViewById(R.id.all_view);
        findViewById(R.id.all_tv).setOnClickListener(this);
        // The two requests are independent; the type tabs appear whenever their response arrives,
        // before or after the first page.
        getDeviceTypeList();
        // The assignment inside the call sets the filter to all before the first page is
        // requested.
        getDeviceList("1", String.valueOf(10), mTtId = "0");
    }

    /**
     * Each tab is a vertical LinearLayout with the label as child 0 and a hidden underline as
     * child 1. The deselect loops depend on that child order through getChildAt.
     */
    private void createTypeView(ArrayList<DeviceTypeBean.TypeBean> typeList) {
        for (final DeviceTypeBean.TypeBean typeBean : typeList) {
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(params0);
            ll.setGravity(Gravity.BOTTOM);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_13), 0, 0, 0);
            textView.setText(typeBean.deviceTypeName);
            textView.setTextColor(getResources().getColor(R.color.color_595959));
            textView.setTextSize(12);
            textView.setLayoutParams(params1);
            ll.addView(textView);

            // The underline is 3 pixels high.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
            params2.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_15), 0, 0, 0);
            final View view = new View(this);
            view.setBackgroundResource(R.color.color_0378FF);
            view.setLayoutParams(params2);
            view.setVisibility(View.GONE);
            ll.addView(view);

            mViewList.add(ll);
            mTabLl.addView(ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects everything (the all-tab underline and every tab's colour), then
                    // highlights only this tab.
                    mAllView.setVisibility(View.GONE);
                    for (ViewGroup viewGroup : mViewList) {
                        viewGroup.getChildAt(1).setVisibility(View.GONE);
                        ((TextView) viewGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_595959));
                    }
                    ((TextView) findViewById(R.id.all_tv)).setTextColor(getResources().getColor(R.color.color_595959));
                    view.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.color_0378FF));
                    // A new filter starts from an empty list and page 1, with load-more resuming
                    // at page 2.
                    mPullView.clearData();
                    mPageNum = 2;
                    getDeviceList("1", String.valueOf(10), mTtId = typeBean.ttId);
                }
            });
        }
    }

    //进行排序
    private void sort() {
        // Sorts only this response's rows, ascending by distanceM. It compares the sign of the
        // double difference instead of casting it to int, so a gap such as 0.4 still orders the
        // rows instead of counting as equal.
        Collections.sort(mListBean.data, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean o1, DeviceBean o2) {
                double dif = o1.distanceM - o2.distanceM;
                if (dif > 0) {
                    return 1;
                } else if (dif < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onUpDate() {
        if (mListBean == null) {
            return;
        }
        // Rounds the page count up: total 25 gives 2 + 1 = 3. Load-more then requests pages 2 and
        // 3 and stops after that.
        int total = mListBean.total / 10 + (mListBean.total % 10 > 0 ? 1 : 0);
        if (mPageNum <= total) {
            getDeviceList(String.valueOf(mPageNum), String.valueOf(10), mTtId);
            // Advanced as soon as the request is issued, whatever its outcome.
            mPageNum++;
        }
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 with the current filter; unlike a tab change, this does not clear the
        // pull view first.
        mPageNum = 2;
        getDeviceList("1", String.valueOf(10), mTtId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_tv) {
            for (ViewGroup viewGroup : mViewList) {
                viewGroup.getChildAt(1).setVisibility(View.GONE);
                ((TextView) viewGroup.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_595959));
            }
            ((TextView) findViewById(R.id.all_tv)).setTextColor(getResources().getColor(R.color.color_0378FF));
            mAllView.setVisibility(View.VISIBLE);
            mPullView.clearData();
            mPageNum = 2;
            // Returns the filter to all types.
            getDeviceList("1", String.valueOf(10), mTtId = "0");
        }
    }

    private void getDeviceTypeList() {
        HashMap<String, String> map = new HashMap<>();
        // Sent with an empty parameter map. Tabs are built only for a non-empty list, so a failed
        // or empty response leaves just the "all" tab.
        NetWork.getNetworkRequest(this, "repair/device/getDeviceTypeList", map, DeviceTypeBean.class,
                new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object result, int flag) {
                        if (flag == 0) {
                            DeviceTypeBean typeBean = (DeviceTypeBean) result;
                            if (typeBean.data != null && typeBean.data.size() > 0) {
                                createTypeView(typeBean.data);
                            }
                        }
                    }
                });
    }

    private void getDeviceList(String pageNo, String pageSize, String ttId) {
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", pageNo);
        map.put("pageSize", pageSize);
        // The location comes from MyApplication's static fields at the moment of the request.
        map.put("longitude", String.valueOf(MyApplication.longitude));
        map.put("latitude", String.valueOf(MyApplication.latitude));
        // The "0" filter is left out, so the request carries no type restriction.
        if (!TextUtils.equals(ttId, "0")) {
            map.put("ttId", ttId);
        }
        NetWork.getNetworkRequest(this, "repair/device/getList", map, DeviceListBean.class,
                new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object result, int flag) {
                        if (flag == 0) {
                            mListBean = (DeviceListBean) result;
                            // An empty response, including an empty later page, hides the list and
                            // shows the failure text.
                            if (mListBean.data == null || mListBean.data.size() < 1) {
                                mFailTv.setVisibility(View.VISIBLE);
                                mPullView.setVisibility(View.GONE);
                                return;
                            }
                            for (DeviceBean bean : mListBean.data) {
                                bean.viewType = 0;
                                // unit "1" means the distance is given in kilometres
                                if (TextUtils.equals(bean.distanceUnit, "1")) {
                                    // Example: distance 1.2 with unit "1" becomes 1200. Any other
                                    // unit is used as is, so sort compares on a single scale.
                                    bean.distanceM = bean.distance * 1000;
                                } else {
                                    bean.distanceM = bean.distance;
                                }
                            }
                            sort();
                            mPullView.updateRecyclerView(mListBean.data, mListBean.total);
                            mPullView.setRefreshing(false);
                            mFailTv.setVisibility(View.GONE);
                            mPullView.setVisibility(View.VISIBLE);
                        } else {
                            mFailTv.setVisibility(View.VISIBLE);
                            mPullView.setVisibility(View.GONE);
                        }
                    }
                });
    }


}
