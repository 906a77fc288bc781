/*
 * Shows the signed-in user's devices as a paged, pull-to-refresh list and lets the user change or
 * delete several of them at once. Showing the fragment (initData, onStart, or onHiddenChanged when
 * it becomes visible) calls getUserInfo. That call fills isBusiness, user_id and unitId, and when
 * isBusiness is not "0" it starts getUnitDevices at page 1. Paging, refresh and bulk actions all
 * share PAGE_NUMBER and TOTAL_SIZE, and those requests use user_id in their paths, so they need
 * getUserInfo to have succeeded first. Edit mode and selection live both in the fragment flags and
 * in each item's isGoneEdit and isSelected fields, and the code keeps the two in step by hand.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.adapter.EquipmentAdapter;
import com.zenmeno.share.maintenance.bean.EquipmentBean;
import com.zenmeno.share.maintenance.bean.UserInfo;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备
 */

public class EquipmentFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "EquipmentFragment";
    private RecyclerView mRecyclerView;
    private EquipmentAdapter mAdapter;
    /**
     * Backing list handed to the adapter in init; getUnitDevices clears it for page 1 and appends
     * every later page to it.
     */
    private ArrayList<EquipmentBean.UnitDevicesBean> mData = new ArrayList<>();
    private EquipmentBean equipmentBean = null;
    private LinearLayout ll_empty,ll_edit,ll_is_business;
    private RelativeLayout rl_edit;
    /**
     * Fragment-wide edit-mode flag; it is copied into every item after each load so that newly
     * fetched rows match the current mode.
     */
    private boolean isGoneEdit = false;
    /**
     * Tracks whether every row is selected; it drives the select-all icon and is reset to false
     * after each successful load.
     */
    private boolean isSelectAll = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_edit;
    private ImageView icon_select_all;
    /**
     * Item count reported by the server's total field, compared with the adapter's row count to
     * decide whether another page exists.
     */
    private int TOTAL_SIZE = 0;
    /**
     * One-based page index sent as pageNum; refresh, user-info reload and bulk actions reset it to
     * 1, load-more raises it, and a failed load-more lowers it again.
     */
    private int PAGE_NUMBER = 1;
    private List<String> permanentDenied = new ArrayList<>();
    /**
     * Starts as "0", so until user info arrives a pull-to-refresh shows the ll_is_business panel
     * instead of requesting devices.
     */
    private String isBusiness="0";
    /**
     * Filled from the user-info response; both are built into request paths and web page query
     * strings, so they stay empty until getUserInfo succeeds.
     */
    String user_id = "";
    String unitId = "";
    @Override
    protected int getLayout() {
        return R.layout.fragment_device_list;
    }



    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        ll_is_business = (LinearLayout) view.findViewById(R.id.ll_is_business);
        icon_select_all = (ImageView) view.findViewById(R.id.icon_select_all);
        ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        ll_empty = view.findViewById(R.id.ll_empty);
        rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
        view.findViewById(R.id.tv_on_the_shelf).setOnClickListener(this);
        view.findViewById(R.id.tv_off_the_shelf).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.icon_select_all).setOnClickListener(this);
        view.findViewById(R.id.tv_newly_added).setOnClickListener(this);
        view.findViewById(R.id.tv_stationInfo).setOnClickListener(this);
        view.findViewById(R.id.add_added).setOnClickListener(this);

        // Sets up the pull gesture: the spinner appears 0 to 100 px from the top, settles at 150,
        // and a 200 px pull fires onRefresh.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        //添加结束距离
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        //给刷新圈上颜色
        int color = getResources().getColor(R.color.colorAccent);
        swipeRefreshLayout.setColorSchemeColors(color, color, color, color, color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A null callback leaves the layout to its default test of whether the list can still
        // scroll up before a pull starts a refresh.
        swipeRefreshLayout.setOnChildScrollUpCallback(null);

    }

    @Override
    protected void init() {
        super.init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives mData itself, so changes made to mData show up only after a notify
        // call on the adapter.
        mAdapter = new EquipmentAdapter(R.layout.item_equipment,mData);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void initData() {
        super.initData();
        // Devices are not requested directly here; getUserInfo must supply user_id first and then
        // decides whether to load them.
        getUserInfo();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // With 10 rows per page and TOTAL_SIZE 25, a load-more after page 1 (10 rows)
                // fetches page 2, and after page 3 (25 rows) the footer is ended instead.
                if (mAdapter.getData().size() >= TOTAL_SIZE){
                    mAdapter.loadMoreEnd();
                } else {
                    PAGE_NUMBER = PAGE_NUMBER +1;
                    getUnitDevices();
                }
            }
        },mRecyclerView);


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EquipmentBean.UnitDevicesBean b = (EquipmentBean.UnitDevicesBean)adapter.getItem(position);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the selector_choice child toggles selection; it flips this row and then
                // works out the select-all icon again.
                if(view.getId() == R.id.selector_choice){
                    EquipmentBean.UnitDevicesBean b = (EquipmentBean.UnitDevicesBean)adapter.getItem(position);
                    b.isSelected = !b.isSelected;
                    adapter.notifyItemChanged(position);
                    // Clearing any row forces select-all off at once, so the scan below then runs
                    // and confirms it stays off.
                    if(!b.isSelected){
                        isSelectAll = false;
                        icon_select_all.setSelected(isSelectAll);
                    }
                    // When select-all was off, every row is scanned and the icon turns on only if
                    // no row is left unselected.
                    if(!isSelectAll){
                        isSelectAll = true;
                        for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                            if(!bean.isSelected){
                                isSelectAll = false;
                            }
                        }
                        icon_select_all.setSelected(isSelectAll);
                    }

                }
            }
        });


    }

    /**
     * Action code that updateStatusOrDel puts in the request path: 0 for tv_on_the_shelf, 1 for
     * tv_off_the_shelf, 2 for tv_delete.
     */
    private int status;

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_on_the_shelf){
            status = 0;
            // Joins the tlId of each selected row with a trailing comma, e.g. rows with tlId 7 and
            // 9 give "7,9,"; with nothing selected it stays empty and no request is sent.
            StringBuffer buffer = new StringBuffer();
            for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                if(bean.isSelected){
                    buffer.append(bean.tlId);
                    buffer.append(",");
                }
            }
            updateStatusOrDel(buffer.toString());
        }else if(view.getId() == R.id.tv_off_the_shelf){
            status = 1;
            StringBuffer buffer = new StringBuffer();
            for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                if(bean.isSelected){
                    buffer.append(bean.tlId);
                    buffer.append(",");
                }
            }
            updateStatusOrDel(buffer.toString());
        }else if(view.getId() == R.id.tv_delete){
            status = 2;
            StringBuffer buffer = new StringBuffer();
            for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                if(bean.isSelected){
                    buffer.append(bean.tlId);
                    buffer.append(",");
                }
            }
            updateStatusOrDel(buffer.toString());
        }else if(view.getId() == R.id.tv_edit){
            // 编辑
            for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                bean.isGoneEdit = !bean.isGoneEdit;
            }
            isGoneEdit = !isGoneEdit;
            mAdapter.notifyDataSetChanged();
            tv_edit.setText(isGoneEdit?"完成":"编辑");
            rl_edit.setVisibility(isGoneEdit?View.VISIBLE:View.GONE);
        }else if(view.getId() == R.id.icon_select_all){
            // Select-all copies the new state into every loaded row and redraws the whole list.
            isSelectAll = !isSelectAll;
            icon_select_all.setSelected(isSelectAll);
            for(EquipmentBean.UnitDevicesBean bean : mAdapter.getData()){
                bean.isSelected = isSelectAll;
            }
            mAdapter.notifyDataSetChanged();
        }else if (view.getId() == R.id.tv_newly_added) {
            // Starts the permission request and opens the web page right after it without waiting
            // for the result; the callback only logs.
            requestPermissions();
            // The web page receives user_id and unitId as query values, so it opens with empty
            // values if user info has not loaded yet.
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/unitadd?mechanicCode="+user_id+"&unitId="+unitId;
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(url);
            entity.setTitle("新建设备");
            GoloIntentManager.startCommonWebView(getContext(), entity);
            // 新建设备
        } else if (view.getId() == R.id.tv_stationInfo) {
            // This page gets only mechanicCode and opens without the permission request made for
            // the device page.
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/stationInfo?mechanicCode="+user_id;
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(url);
            entity.setTitle("新建工位");
            GoloIntentManager.startCommonWebView(getContext(), entity);
            // 新建工位
        } else if (view.getId() == R.id.add_added) {
            requestPermissions();
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/unitadd?mechanicCode="+user_id+"&unitId="+unitId;
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(url);
            entity.setTitle("新建设备");
            GoloIntentManager.startCommonWebView(getContext(), entity);
            // 新建设备
        }

    }

    /**
     * Requests page PAGE_NUMBER for user_id; the same call serves first load, refresh and
     * load-more, and PAGE_NUMBER decides whether the list is replaced or appended to.
     */
    private void getUnitDevices(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("pageNum",""+PAGE_NUMBER);
        // The page size here must match the 10-per-page arithmetic the load-more check relies on.
        map.put("pageSize","10");
        HttpRequest.post(getContext(), "repair/station/getUnitDevices/"+user_id, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Log.i("unit_devices: ",response);
                    // Spinner and load-more footer are reset before parsing, so they stop even if
                    // parsing throws or the server reports an error.
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.loadMoreComplete();
                    Gson gson = new Gson();
                    equipmentBean = gson.fromJson(response, EquipmentBean.class);//生成对象
                    if ("0".equals(equipmentBean.code)) {
                        // Page 1 replaces the list; any later page is appended to what is already
                        // shown.
                        if(PAGE_NUMBER == 1){
                            mData.clear();
                        }
                        TOTAL_SIZE = equipmentBean.total;
                        mData.addAll(equipmentBean.data);

                        // Makes every row, old and new, follow the current edit mode.
                        for(EquipmentBean.UnitDevicesBean bean : mData){
                            bean.isGoneEdit = isGoneEdit;
                            bean.isGoneEdit = isGoneEdit;
                        }


                        mAdapter.notifyDataSetChanged();
                        // A new load can add unselected rows, so select-all is cleared after every
                        // successful response.
                        isSelectAll = false;
                        icon_select_all.setSelected(isSelectAll);

                        // Shows the empty view only when no rows are loaded, and hides the edit
                        // button then so edit mode cannot be entered on an empty list.
                        if(mData.size()!=0){
                            ll_empty.setVisibility(View.GONE);
                            tv_edit.setVisibility(View.VISIBLE);
                        }else{
                            tv_edit.setVisibility(View.GONE);
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(equipmentBean.code)) {
                        showToast(equipmentBean.busi_msg);
                    } else {
                        showToast(equipmentBean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String errorMsg) {
                Log.e("unit_devices: ",errorMsg);
                swipeRefreshLayout.setRefreshing(false);
                // A failed load-more moves PAGE_NUMBER back so the next attempt asks for the same
                // page; a failed page 1 keeps it at 1.
                if (PAGE_NUMBER > 1) {
                    PAGE_NUMBER = PAGE_NUMBER - 1;
                    mAdapter.loadMoreFail();
                }
                ll_empty.setVisibility(View.VISIBLE);
                showToast(R.string.net_request_error);
            }
        });

    }

    private void updateStatusOrDel(String deviceIds){
        // An empty id string means no row is selected, so no request is made.
        if (TextUtils.isEmpty(deviceIds)){
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceIds",deviceIds);
        // status is read here, after onClick has set it, and becomes the last path segment, e.g.
        // delete for user 5 gives ".../5/2".
        NetWork.updateStatusOrDel(getContext(), "repair/device/updateStatusOrDel/"+user_id+"/"+status, params, new HttpResultCallBackListener(){

            @Override
            public void HttpResultCallBack(Object data, int requestId) {
                try {
                    BaseData bd = (BaseData)data;
                    if ("0".equals(bd.code)) {
                        // On success the list reloads from page 1, so changed or deleted devices
                        // are shown as the server now has them.
                        PAGE_NUMBER = 1;
                        getUnitDevices();
                    } else if ("1".equals(bd.code)) {
                        showToast(bd.busi_msg);
                    } else {
                        showToast(bd.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // When isBusiness is "0" no request is made, so the spinner is stopped here by hand and
        // the business panel stays up.
        if("0".equals(isBusiness)){
            swipeRefreshLayout.setRefreshing(false);
            ll_is_business.setVisibility(View.VISIBLE);
            ll_edit.setVisibility(View.GONE);
        }else {
            ll_is_business.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            PAGE_NUMBER = 1;
            getUnitDevices();
        }
    }




    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again, so switching back to it reloads user
        // info and then the list.
        if(!hidden){
            getUserInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, which can repeat the request already made from
        // initData.
        getUserInfo();
    }


    private void requestPermissions() {
        // On versions before Marshmallow nothing is requested; on later ones the results only
        // reach the log.
        if (!PermissionUtil.isOverMarshmallow()) {
        } else {
            PermissionUtil.with(getActivity()).
                    permission(PermissionConfig.PERMISSIONS).
                    request(new OnPermissionCallback() {

                        @Override
                        public void onPermissionGranted(List<String> granted, boolean isAll) {
                            Log.e("WelcomeActivity", "onPermissionGranted granted : " + granted.toString() +
                                    "\n isAllGranted : " + isAll);
                        }

                        @Override
                        public void onPermissionDenied(List<String> denied, List<String> permanentDenied) {
                            Log.e("WelcomeActivity", "onPermissionDenied denied : " + denied.toString() +
                                    "\n permanentDenied : " + permanentDenied.toString());
                        }

                        @Override
                        public void onPermissionComplete() {
                            Log.e("WelcomeActivity", "onPermissionComplete ... ");
                        }
                    });
        }
    }


    private void getUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", MyApplication.getInstance().USER_ID);
        // With no stored USER_ID the method returns early, so no list loads and the screen stays
        // as it is.
        if (TextUtils.isEmpty(MyApplication.getInstance().USER_ID)) {
            return;
        }
        HttpRequest.post(getContext(), "repair/user/getUserInfo", params,false,new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e("EquipmentFragment", "getUserInfo: " + response);
                try {
                    UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                    if ("0".equals(userInfo.getCode())) {
                        Log.d("EquipmentFragment", "success");
                        UserInfoBean data = userInfo.getData();
                        // These three values feed every later request and web page URL, so they
                        // are updated before the list reload below.
                        isBusiness = data.getIsBusiness();
                        user_id = data.getUser_id();
                        unitId = data.getUnitId();
                        // The same panel switch as onRefresh, but here the list load goes through
                        // when the user qualifies.
                        if("0".equals(isBusiness)){
                            ll_is_business.setVisibility(View.VISIBLE);
                            ll_edit.setVisibility(View.GONE);
                        }else {
                            ll_is_business.setVisibility(View.GONE);
                            ll_edit.setVisibility(View.VISIBLE);
                            PAGE_NUMBER = 1;
                            getUnitDevices();
                        }

                    } else if ("1".equals(userInfo.getCode())) {
                        showToast(userInfo.getBusi_msg());
                    } else {
                        showToast(userInfo.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("getUserInfo", e.getMessage());
                }
            }

            // Network failures are ignored here, so the screen keeps its earlier state and no
            // message is shown.
            @Override
            public void myOnError(String errorMsg) {
            }
        });
    }
}
