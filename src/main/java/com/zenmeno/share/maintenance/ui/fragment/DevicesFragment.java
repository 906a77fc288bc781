/*
 * Shows the signed-in user's unit devices in a paged list with pull-to-refresh and load-more. It
 * opens H5 web pages for a device's details or for adding a device, and toggles a device's busy
 * flag on the server. initView wires the views. init builds the adapter over the shared mData list
 * and asks for permissions, and initListener then attaches handlers to that adapter. onStart,
 * onRefresh and load-more all set PAGE_NUMBER and then call getList. getList's callbacks read
 * PAGE_NUMBER, TOTAL_SIZE and mData, and change them, to decide whether a response is still
 * current, whether to append or replace, and when paging ends.
 */
package com.zenmeno.share.maintenance.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.adapter.DevicesAdapter;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.DevicesListBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "EquipmentFragment";
    private LinearLayout ll_is_business;
    private DevicesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backs the adapter directly, so getList changes this list in place and then only notifies the
     * adapter, without setting new data.
     */
    private ArrayList<DevicesListBean.DevicesBean> mData = new ArrayList<>();
    /**
     * Holds the most recently parsed page response and is overwritten on each reply that getList
     * handles.
     */
    private DevicesListBean equipmentBean = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Total record count reported by the server and compared with the loaded row count by
     * load-more; it stays 0 until the first successful response.
     */
    private int TOTAL_SIZE = 0;
    /**
     * One-based page being requested: set to 1 on start and refresh, raised by load-more and
     * lowered again when a later page fails.
     */
    private int PAGE_NUMBER = 1;
    private ImageView icon_newly_added;
    /**
     * Refilled on each denial callback with both the temporarily and the permanently denied
     * permissions.
     */
    private List<String> mPermanentDenied = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.fragment_devices;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        ll_is_business = (LinearLayout) view.findViewById(R.id.ll_is_business);
        icon_newly_added = view.findViewById(R.id.icon_newly_added);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        view.findViewById(R.id.icon_newly_added).setOnClickListener(this);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
        // Overrides the end position just set by setProgressViewOffset, so the spinner comes to
        // rest at 150 instead of 100.
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        int color = getResources().getColor(R.color.colorAccent);
        // The same color is passed for every slot so each stage of the spinner animation uses the
        // accent color.
        swipeRefreshLayout.setColorSchemeColors(color, color, color, color, color);
        // With a null callback, SwipeRefreshLayout falls back to its own check of whether the
        // child view can scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback(null);
        /**
         * 设置OnRefresh
         */
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void init() {
        super.init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DevicesAdapter(R.layout.item_devices, mData);
        mRecyclerView.setAdapter(mAdapter);
        // Permissions are requested once during setup, apart from any list loading.
        requestPermissions();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initListener() {
        super.initListener();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with TOTAL_SIZE 23 and pages of 10, after pages 1 to 3 the adapter
                // holds 23 rows and paging ends. Before any response TOTAL_SIZE is 0, so 0 >= 0
                // also ends paging.
                if (mAdapter.getData().size() >= TOTAL_SIZE) {
                    mAdapter.loadMoreEnd();
                } else {
                    // Raised before getList because getList captures PAGE_NUMBER as the page it
                    // asks for.
                    PAGE_NUMBER = PAGE_NUMBER + 1;
                    getList();
                }
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DevicesListBean.DevicesBean equipment = (DevicesListBean.DevicesBean) adapter.getItem(position);
                // The device's tlId goes into the query of the H5 route's hash fragment, so the
                // web page picks which device to show.
                String mUrl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/unitwork?deviceId"
                        + "=" + equipment.tlId;

                WebViewEntity webViewEntity = new WebViewEntity();
                webViewEntity.setUrl(mUrl);
                webViewEntity.setTitle("设备详情");
                GoloIntentManager.startWorkCommonWebView(getContext(), webViewEntity);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DevicesListBean.DevicesBean equipment = (DevicesListBean.DevicesBean) adapter.getItem(position);
                if (view.getId() == R.id.selector_choice) {
                    // Selection is kept only in memory on the row and is never sent to the server
                    // here.
                    equipment.isSelected = !equipment.isSelected;
                    mAdapter.notifyItemChanged(position);
                    // A deselected row clears select-all at once; otherwise every row is scanned.
                    // Example: with 3 rows and 2 already checked, checking the third finds no
                    // unchecked row and sets isSelectAll to true.
                    if(!equipment.isSelected){
                        isSelectAll = false;
                    }
                    if(!isSelectAll){
                        isSelectAll = true;
                        for(DevicesListBean.DevicesBean b : mAdapter.getData()){
                            if(!b.isSelected){
                                isSelectAll = false;
                            }
                        }
                    }

                } else if (view.getId() == R.id.icon_is_busy) {
                    String is_busy = "";
                    // "1" flips to "0"; any other value, including null, flips to "1". The row
                    // itself is changed only after the server accepts the update.
                    if ("1".equals(equipment.isBusy)) {
                        is_busy = "0";
                    } else {
                        is_busy = "1";
                    }
                    updateIsBusy(equipment.tlId, is_busy, position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_newly_added) {
            // The new-device page receives the user id and unit id in its hash-route query.
            // getUser_2() must not return null here.
            String mUrl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/addunit?mechanicCode="
                    + MyApplication.getUserId_2() + "&" + "unitId" + "=" + MyApplication.getUser_2().getUnitId();

            WebViewEntity webViewEntity = new WebViewEntity();
            webViewEntity.setUrl(mUrl);
            webViewEntity.setTitle("新建设备");
            GoloIntentManager.startCommonWebView(getContext(), webViewEntity);
        }
    }

    /**
     * Copied onto every row after each successful load.
     */
    private boolean isGoneEdit = false;
    private boolean isSelectAll = false;

    private void getList() {
        // Captured so each callback can tell whether its page is still the one wanted.
        final int page = PAGE_NUMBER;
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("unitId", MyApplication.getUser_2().getUnitId());
        map.put("pageNum", PAGE_NUMBER + "");
        map.put("pageSize", "10");
        HttpRequest.get(getContext(), "repair/device/getPageList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Log.i("unit_devices: ", response);
                    // Drops replies that are no longer current. Example: page 3 is in flight and
                    // the user refreshes, so PAGE_NUMBER becomes 1 and the page-3 rows are not
                    // appended to the fresh list.
                    if (page != PAGE_NUMBER) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.loadMoreComplete();
                    Gson gson = new Gson();
                    // A parse failure or a null field below throws into the catch. By that point
                    // the spinner and the load-more state have already been reset.
                    equipmentBean = gson.fromJson(response, DevicesListBean.class);
                    if ("0".equals(equipmentBean.code)) {
                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1) {
                            mData.clear();
                        }
                        TOTAL_SIZE = equipmentBean.total;
                        mData.addAll(equipmentBean.data);
                        // The reset covers rows from earlier pages too, so loading more clears
                        // every existing checkmark.
                        for (DevicesListBean.DevicesBean equipmentBean : mData) {
                            equipmentBean.isGoneEdit = isGoneEdit;
                            equipmentBean.isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty-state view is shown only when no rows remain after the merge.
                        if (mData.size() != 0) {
                            ll_is_business.setVisibility(View.GONE);
                        } else {
                            ll_is_business.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ("1".equals(equipmentBean.code)) {
                            showToast(equipmentBean.busi_msg);
                        } else {
                            showToast(equipmentBean.busi_msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                swipeRefreshLayout.setRefreshing(false);
                // Rolls the page back so the next load-more asks again. Example: page 3 fails,
                // PAGE_NUMBER goes back to 2, and the next load-more raises it to 3 again. A
                // failed page 1 leaves it at 1.
                if (page > 1 && page == PAGE_NUMBER) {
                    PAGE_NUMBER = page - 1;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.e("unit_devices: ", error);

                // The error path updates the empty-state view from the rows already held, since no
                // new data arrived.
                if (mData.size() != 0) {
                    ll_is_business.setVisibility(View.GONE);
                } else {
                    ll_is_business.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                if (page > 1 && page == PAGE_NUMBER) {
                    PAGE_NUMBER = page - 1;
                    mAdapter.loadMoreFail();
                }
                showToast(R.string.net_request_error);
            }
        });
    }

    private void delete(String id) {
        // A null or empty id sends no request at all.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The single id is sent under the unitIdArr key.
        map.put("unitIdArr", id);
        map.put("mechanicCode", MyApplication.getUserId_2());

        NetWork.updateStatusOrDel(getContext(), "repair/station/delete", map, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object object, int tag) {
                try {
                    BaseData baseData = (BaseData) object;
                    if ("0".equals(baseData.code)) {
                        // After a delete the list reloads from page 1, so it matches the server's
                        // data again.
                        PAGE_NUMBER = 1;
                        getList();
                    } else {
                        if ("1".equals(baseData.code)) {
                            showToast(baseData.busi_msg);
                        } else {
                            showToast(baseData.busi_msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarts paging. The page-1 reply then clears mData, and any reply for a later page
        // still in flight is discarded as out of date.
        PAGE_NUMBER = 1;
        getList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be MainMapActivity or this cast throws. The list reloads only while tab
        // index 1 is selected.
        TabLayout mTabLayout = ((MainMapActivity) getActivity()).mTabLayout;
        if (mTabLayout != null && mTabLayout.getSelectedTabPosition() == 1) {
            PAGE_NUMBER = 1;
            getList();
        }
    }

    /**
     * 申请所需权限
     */
    private void requestPermissions() {
        // Permissions are requested only when isOverMarshmallow() returns true; otherwise none are
        // asked for.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(getActivity())
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onPermissionGranted(List<String> permissionName, boolean isAllGranted) {
                            Log.e("WelcomeActivity", "onPermissionGranted granted : " + permissionName.toString()
                                    + "\n isAllGranted : " + isAllGranted);
                        }

                        @Override
                        public void onPermissionDenied(final List<String> permissionDenied, List<String> permissionDeniedForever) {
                            Log.e("WelcomeActivity", "onPermissionDenied denied : " + permissionDenied.toString()
                                    + "\n permanentDenied : " + permissionDeniedForever.toString());
                            // Cleared first so the list shows only the result of the latest
                            // request.
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(permissionDenied);
                            mPermanentDenied.addAll(permissionDeniedForever);
                        }

                        @Override
                        public void onPermissionComplete() {
                            Log.e("WelcomeActivity", "onPermissionComplete ... ");
                        }
                    });
        }
    }

    private void updateIsBusy(final String id, final String is_busy, final int position) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("isBusy", is_busy);
        map.put("type", "2");
        HttpRequest.post(getContext(), "repair/unitWork/updateIsBusy", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson=new Gson();
                    BaseBean baseBean=gson.fromJson(response, BaseBean.class);
                    if(baseBean.getCode()==0){
                        // The local flag is set only after the server reports code 0. It uses
                        // the row whose tlId matches the id sent with the request.
                        List<DevicesListBean.DevicesBean> list = mAdapter.getData();
                        // Matching by id rather than by the clicked position updates the right row
                        // even if the list was reloaded while the request was in flight. Every row
                        // with that tlId is changed.
                        for (int i = 0; i < list.size(); i++) {
                            if (TextUtils.equals(id, list.get(i).tlId)) {
                                list.get(i).isBusy = is_busy;
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }else{
                        if(1==baseBean.getCode()){
                            showToast(baseBean.busi_msg);
                        }else{
                            showToast(baseBean.busi_msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // On failure the row keeps its old busy value, because only a code-0 reply changes
                // it.
                showToast(R.string.net_request_error);
            }
        });
    }
}
