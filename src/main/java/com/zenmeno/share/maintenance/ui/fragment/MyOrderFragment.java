/*
 * Shows one list that merges in-use device sessions, orders and appointments from a single POST
 * request, sorted newest first, with pull-to-refresh repeating the same request. initView binds
 * the views, init builds the adapter over the shared mData list, initListener wires item clicks
 * and the refresh indicator, and initData reads the TYPE argument and starts the first load.
 * Because initListener dereferences mAdapter, init must run before it. The response callback
 * clears and refills mData in place and then notifies the adapter. A tap is routed by the item's
 * itemType: 0 opens the device-use screen, 1 opens order details and 2 opens appointment details
 * when the appointment's status is 0.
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
import com.zenmeno.share.maintenance.activity.appointment.AppointDetailsActivity;
import com.zenmeno.share.maintenance.activity.home.UseDeviceActivity;
import com.zenmeno.share.maintenance.activity.user.order.OrderDetailsActivity;
import com.zenmeno.share.maintenance.adapter.MyOrderAdapter;
import com.zenmeno.share.maintenance.bean.MyOrderAllBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.use.UseDeviceBean;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

//订单预约fragment

public class MyOrderFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the TYPE argument in initData and sent as the request's "type" parameter, so a
     * pull-to-refresh repeats the same query.
     */
    private int type;

    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter. The response handler clears and refills this same
     * instance rather than assigning a new list, so the adapter keeps reading the updated data.
     */
    private ArrayList<MyOrderAllBean.OrderAllBean> mData = new ArrayList<>();
    private MyOrderAdapter mAdapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Made visible when a successful load yields no entries, and hidden otherwise.
     */
    private TextView tv_empty;

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_empty = view.findViewById(R.id.tv_empty);
    }

    @Override
    protected void init() {
        super.init();

        //初始化recycleview
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built over mData, and later loads only mutate that list and call
        // notifyDataSetChanged.
        mAdapter = new MyOrderAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Routes a tap by itemType, the tag set when each server list was flattened: 0 comes from
        // usingList, 1 from orderList and 2 from appointList.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final MyOrderAllBean.OrderAllBean bean = (MyOrderAllBean.OrderAllBean) adapter.getItem(position);
                if (bean.itemType == 0){
                    UseDeviceActivity.startActivity(getContext(),bean);
                } else if (bean.itemType == 1){
                    // Order entries carry only their order number to the details screen.
                    OrderDetailsActivity.startOrderDetailsActivity(getContext(), bean.orderNo);
                } else {
                    // Only appointments with status 0 open details; taps on appointments with any
                    // other status do nothing.
                    if (bean.status == 0) {
                        // Copies the appointment fields into the bean that the appointment details
                        // screen takes.
                        UseDeviceBean bean2 = new UseDeviceBean();
                        bean2.apponitID = bean.id;
                        bean2.appointNo = bean.appointNo;
                        bean2.appointDate = bean.appointDate;
                        // Joins start and end into one range, for example startTime "09:00" and
                        // endTime "10:00" give "09:00-10:00".
                        bean2.appointTime = String.format("%s-%s", bean.startTime, bean.endTime);
                        bean2.isValidity = 1;
                        bean2.longitude = bean.longitude;
                        bean2.latitude = bean.latitude;
                        bean2.isReachAppointTime = Tools.isTimeOut(bean.currTime, Tools.formatAppointDate(bean.appointDate, bean.startTime), 0L);
                        bean2.deviceTypeName = bean.deviceTypeName;
                        bean2.location = bean.location;
                        bean2.deviceNo = bean.deviceNo;
                        bean2.payFrom = bean.payFrom;
                        bean2.payOrder = bean.payOrder;
                        bean2.currencyType = bean.currencyType;
                        bean2.price = bean.price;
                        bean2.priceId = bean.priceId;
                        bean2.timeType = bean.timeType;
                        bean2.deviceUrl = bean.deviceUrl;
                        AppointDetailsActivity.startAppointDetailsActivity(getContext(), bean.status, bean2);
                    }
                }
            }
        });

        // Indicator geometry, in pixels: the spinner starts at offset 0, rests at 150 while
        // refreshing, and a pull of 200 triggers onRefresh.
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressViewOffset(true, 0, 100);
        refreshLayout.setProgressViewEndTarget(true, 150);
        refreshLayout.setDistanceToTriggerSync(200);
        int color = getResources().getColor(R.color.colorAccent);
        // The same color is passed five times, so the spinner never changes color.
        refreshLayout.setColorSchemeColors(color, color, color, color, color);
        // A null callback leaves the default check for whether the list can still scroll up.
        refreshLayout.setOnChildScrollUpCallback(null);
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_my_order;
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads the query type, defaulting to 0 when the key is absent; getArguments() must not be
        // null here or the call throws.
        type = getArguments().getInt("TYPE", 0);
        getOrderAndAppoint(type);
    }

    private void getOrderAndAppoint(int type){
        
        // The logged-in user's id is sent as mechanicCode; if getUser_2() returned null,
        // getUser_id() would throw a NullPointerException.
        UserInfoBean user = MyApplication.getInstance().getUser_2();
        Map<String,String> map = new HashMap<>();
        map.put("mechanicCode",user.getUser_id());
        map.put("type",type + "");

        //获取订单和预约
        HttpRequest.post(getContext(), "repair/sdOrder/getOrderAndAppoint", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("ORDER_AND_APPOINT:--- ",response);
                // The spinner is stopped before parsing, and the error path does the same, so
                // neither outcome leaves it spinning.
                refreshLayout.setRefreshing(false);
                // Any parse failure or missing field, such as a null data object, lands in the
                // catch block, which only prints the stack trace and shows no toast.
                try {
                    MyOrderAllBean bean = new Gson().fromJson(response, MyOrderAllBean.class);

                    // Code "0" means success; any other code shows the server's busi_msg.
                    if ("0".equals(bean.code)){
                        ArrayList<MyOrderAllBean.AppointList> appointList = bean.data.appointList;
                        ArrayList<MyOrderAllBean.OrderListBean> orderList = bean.data.orderList;
                        ArrayList<MyOrderAllBean.UsingListBean> usingList = bean.data.usingList;

                        //添加数据给adapter, 显示数据
                        mData.clear();
                        // Each group is null-checked, so a missing list adds nothing. The three
                        // groups are appended in the order using, orders, appointments, and the
                        // sort below then reorders them.
                        if (usingList != null && usingList.size() > 0){
                            for (MyOrderAllBean.UsingListBean b : usingList) {
                                MyOrderAllBean.OrderAllBean tmp = new MyOrderAllBean.OrderAllBean();
                                // Tag read by the click handler to pick the target screen.
                                tmp.itemType = 0;
                                tmp.tlId = b.tlId;
                                tmp.tlKey = b.tlKey;
                                tmp.ttId = b.ttId;
                                tmp.tlUid = b.tlUid;
                                tmp.tlRemark = b.tlRemark;
                                tmp.stolenState = b.stolenState;
                                tmp.deviceUrl = b.deviceUrl;
                                tmp.createTime = b.createTime;
                                tmp.type = b.type;
                                tmp.countryCode = b.countryCode;
                                tmp.currencyType = b.currencyType;
                                tmp.location = b.location;
                                tmp.payOrder = b.payOrder;
                                tmp.isCashPledge = b.isCashPledge;
                                tmp.isAppoint = b.isAppoint;
                                tmp.payFrom = b.payFrom;
                                tmp.isBusy = b.isBusy;
                                tmp.status = b.status;
                                tmp.isDel = b.isDel;
                                tmp.deviceTypeName = b.deviceTypeName;
                                tmp.startTime = b.startTime;
                                tmp.longTime = b.longTime;
                                tmp.timeType = b.timeType;
                                tmp.priceId = b.priceId;
                                tmp.exceedMinute = b.exceedMinute;
                                tmp.exceedMinutePrice = b.exceedMinutePrice;
                                tmp.price = b.price;
                                tmp.endTime = b.endTime;
                                tmp.unitUrl = b.unitUrl;
                                tmp.unitName = b.unitName;

                                mData.add(tmp);
                            }
                        }

                        if (orderList != null && orderList.size() > 0){
                            for (MyOrderAllBean.OrderListBean b : orderList) {
                                MyOrderAllBean.OrderAllBean tmp = new MyOrderAllBean.OrderAllBean();
                                // Tag 1 marks an order entry.
                                tmp.itemType = 1;
                                tmp.id = b.id;
                                tmp.userId = b.userId;
                                tmp.orderNo = b.orderNo;
                                tmp.costRuleId = b.costRuleId;
                                tmp.price = b.price;
                                tmp.payItem = b.payItem;
                                tmp.payStatus = b.payStatus;
                                tmp.createTime = b.createTime;
                                tmp.type = b.type;
                                tmp.timeType = b.timeType;
                                tmp.longTime = b.longTime;
                                tmp.currencyType = b.currencyType;
                                tmp.deviceUrl = b.deviceUrl;
                                tmp.payFrom = b.payFrom;
                                tmp.deviceName = b.deviceName;
                                tmp.deviceNo = b.deviceNo;
                                tmp.isEvaluate = b.isEvaluate;
                                tmp.payTime = b.payTime;
                                tmp.unitUrl = b.unitUrl;
                                tmp.unitName = b.unitName;

                                mData.add(tmp);
                            }
                        }

                        if (appointList != null && appointList.size() > 0){
                            for (MyOrderAllBean.AppointList b : appointList) {
                                MyOrderAllBean.OrderAllBean tmp = new MyOrderAllBean.OrderAllBean();
                                // Tag 2 marks an appointment entry.
                                tmp.itemType = 2;
                                tmp.id = b.id;
                                tmp.userId = b.userId;
                                tmp.deviceId = b.deviceId;
                                tmp.appointTimeNumber = b.appointTimeNumber;
                                tmp.appointDate = b.appointDate;
                                tmp.appointNo = b.appointNo;
                                tmp.status = b.status;
                                tmp.createTime = b.createTime;
                                tmp.startTime = b.startTime;
                                tmp.endTime = b.endTime;
                                tmp.deviceUrl = b.deviceUrl;
                                tmp.location = b.location;
                                tmp.deviceNo = b.deviceNo;
                                tmp.longitude = b.longitude;
                                tmp.latitude = b.latitude;
                                // currTime comes from the response root, not from the item, so
                                // every appointment is checked against the same server time when
                                // it is tapped.
                                tmp.currTime = bean.currTime;
                                tmp.deviceTypeName = b.deviceTypeName;
                                tmp.unitUrl = b.unitUrl;
                                tmp.unitName = b.unitName;

                                mData.add(tmp);
                            }
                        }

                        //按创建时间倒序排列
                        Collections.sort(mData, new Comparator<MyOrderAllBean.OrderAllBean>() {
                            @Override
                            public int compare(MyOrderAllBean.OrderAllBean o1, MyOrderAllBean.OrderAllBean o2) {
                                // Arguments are reversed for a descending order, by lexicographic
                                // string comparison. For example, "10:05" sorts before "09:30"
                                // because "1" > "0". This matches time order only when all
                                // createTime values share one fixed-width format. A null
                                // createTime throws, and the catch block absorbs it.
                                return o2.createTime.compareTo(o1.createTime);
                            }
                        });
                        // Notified once, after all groups are added and sorted, so the list
                        // redraws a single time per load.
                        mAdapter.notifyDataSetChanged();
                        //有数据时隐藏空视图
                        if (mData.size() != 0){
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }  else if ("1".equals(bean.code)){
                        MyOrderFragment.this.showToast(bean.busi_msg);
                    } else{
                        MyOrderFragment.this.showToast(bean.busi_msg);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String errorMessage) {
                // On a network failure the list keeps its previous contents, and only a generic
                // error toast is shown.
                Log.e("ORDER_AND_APPOINT: ",errorMessage);
                refreshLayout.setRefreshing(false);
                MyOrderFragment.this.showToast(R.string.net_request_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Reloads with the type captured in initData. The callback ends the refreshing state on
        // both the success and the error path.
        getOrderAndAppoint(type);
    }
}
