/*
 * Shows a paged, pull-to-refresh list of work stations fetched from the
 * "repair/unitWork/getPageList" endpoint and lets the user select, delete, open or toggle the busy
 * state of stations. The refresh gesture, the activity's onStart, a successful delete and the
 * adapter's load-more callback all go through getPageList, sharing PAGE_NUMBER and TOTAL_SIZE to
 * decide which page to ask for and when paging ends. Page 1 replaces the shared mData list and
 * later pages append to it. Item taps open web pages built from the logged-in user's id, and busy
 * toggles post to the server before the row changes locally.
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
import com.zenmeno.share.maintenance.adapter.StationAdapter;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.StationListBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "EquipmentFragment";
    private ImageView icon_newly_added;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Backing list passed to the adapter at construction; getPageList mutates it in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<StationListBean.StationBean> mData = new ArrayList<>();
    private StationAdapter mAdapter;
    private int status;

    private StationListBean equipmentBean = null;
    private LinearLayout ll_is_business;

    /**
     * Copied onto every loaded item after each page arrives; nothing in this class changes it from
     * false.
     */
    private boolean isGoneEdit = false;

    /**
     * True only while every loaded item is selected; kept in step by the select-all button and by
     * per-item checkbox taps.
     */
    private boolean isSelectAll = false;

    /**
     * Total row count reported by the server, compared with the adapter's item count to stop
     * load-more.
     */
    private int TOTAL_SIZE = 0;

    /**
     * One-based page index sent as "pageNum"; reset to 1 on refresh, on start and after delete,
     * and stepped back when a load-more request fails.
     */
    private int PAGE_NUMBER = 1;

    /**
     * Holds both the denied and the permanently denied permissions from the latest request,
     * replaced on each callback.
     */
    private List<String> mPermanentDenied  = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.fragment_station;
    }


    @Override
    protected void initView(View inflate) {
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.mRecyclerView);
        ll_is_business = (LinearLayout) inflate.findViewById(R.id.ll_is_business);
        icon_newly_added = (ImageView) inflate.findViewById(R.id.icon_newly_added);
        swipeRefreshLayout = (SwipeRefreshLayout)inflate.findViewById(R.id.refreshLayout);

        inflate.findViewById(R.id.icon_newly_added).setOnClickListener(this);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Pull indicator starts at offset 0 and rests at 100, ends at 150, and a sync fires after
        // a 200 pixel drag, all measured in pixels.
        swipeRefreshLayout.setProgressViewOffset(true,0,100);
        swipeRefreshLayout.setProgressViewEndTarget(true,150);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        int colorResId = getResources().getColor(R.color.colorAccent);
        swipeRefreshLayout.setColorSchemeColors(colorResId,colorResId,colorResId,colorResId,colorResId);
        // A null callback leaves the layout to its default test of whether the child can scroll
        // up.
        swipeRefreshLayout.setOnChildScrollUpCallback(null);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void init() {
        super.init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here, not in initView, because initListener attaches its
        // listeners and needs it to exist.
        mAdapter = new StationAdapter(R.layout.item_station, mData);
        mRecyclerView.setAdapter(mAdapter);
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
                // Stops paging once the loaded count reaches the server total; with a total of 23
                // and a page size of 10, pages 2 and 3 are fetched and the next request, at 23 of
                // 23, ends loading.
                if(mAdapter.getData().size() >= TOTAL_SIZE){
                    mAdapter.loadMoreEnd();
                }else{
                    PAGE_NUMBER ++;
                    getPageList();
                }

            }
        },mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StationListBean.StationBean item = (StationListBean.StationBean)adapter.getItem(position);
                // Builds the station detail page URL from the current user's id and the tapped
                // item's id.
                String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/work?mechanicCode=" + MyApplication.getUser_2().getUser_id() + "&id=" + item.id;
                WebViewEntity h5Entity = new WebViewEntity();
                h5Entity.setUrl(url);
                h5Entity.setTitle("工位详情");
                GoloIntentManager.startWorkCommonWebView(getContext(),h5Entity);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                StationListBean.StationBean item = (StationListBean.StationBean)adapter.getItem(position);
                if(view.getId() == R.id.selector_choice){
                    // Flipping one checkbox updates only that row, then the select-all flag is
                    // recomputed below.
                    item.isSelected = !item.isSelected;
                    adapter.notifyItemChanged(position);
                    // Unchecking any item can never leave everything selected, so the flag is
                    // cleared first.
                    if(item.isSelected == false){
                        isSelectAll = false;
                    }
                    // When the flag is false the whole list is scanned, and it turns true only if
                    // no item is left unselected, for example after checking the last unchecked
                    // row.
                    if(!isSelectAll){
                        isSelectAll = true;
                        for(StationListBean.StationBean bean : mAdapter.getData()){
                            if(bean.isSelected == false){
                                isSelectAll = false;
                            }
                        }
                    }

                }else if(view.getId() == R.id.icon_is_busy){
                    // Sends the opposite of the current busy value, "1" becoming "0" and anything
                    // else becoming "1"; the row itself is changed only after the server accepts.
                    updateIsBusy(item.id, "1".equals(item.isBusy) ? "0":"1", position);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_delete) {
            // Collects the selected ids as a comma-separated string with a trailing comma, such as
            // "5,9," for ids 5 and 9.
            StringBuffer stringBuffer = new StringBuffer();
            boolean isNotZero = false;
            for (StationListBean.StationBean bean : mAdapter.getData()) {
                if (bean.isSelected == true) {
                    stringBuffer.append(bean.id);
                    stringBuffer.append(",");
                    // A nonzero grade marks a paid station, and a single one among the selected
                    // items blocks the whole delete.
                    if(bean.grade != 0){
                        isNotZero = true;
                    }
                }
            }
            if(isNotZero){
                showToast("付费工位不能删除");
                return;
            }
            // With nothing selected the string is empty and delete returns without a request.
            delete(stringBuffer.toString());
        }else if(v.getId() == R.id.icon_select_all){
            // Toggles the flag and applies it to every loaded item, so a second press clears all
            // selections.
            isSelectAll = !isSelectAll;
            for (StationListBean.StationBean bean : mAdapter.getData()) {
                bean.isSelected = isSelectAll;
            }
            mAdapter.notifyDataSetChanged();
        }else if(v.getId() == R.id.icon_newly_added){
            // Builds the page for creating a station, passing the user's id and unit id.
            String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/station?mechanicCode=" + MyApplication.getUserId_2() + "&unitId=" + MyApplication.getUser_2().getUnitId();
            WebViewEntity h5Entity = new WebViewEntity();
            h5Entity.setUrl(url);
            h5Entity.setTitle("新建工位");
            GoloIntentManager.startCommonWebView(getContext(),h5Entity);
        }
    }


    /**
     * 获取分页工位
     */
    private void getPageList(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("mechanicCode", MyApplication.getUserId_2());//技师工号
        map.put("unitId", MyApplication.getUser_2().getUnitId());
        // Ten rows per page; TOTAL_SIZE comparisons in the load-more listener rely on this fixed
        // size.
        map.put("pageNum", PAGE_NUMBER + "");
        map.put("pageSize", "10");
        HttpRequest.get(getContext(), "repair/unitWork/getPageList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    Log.i("unit_devices: ", result);
                    // The refresh spinner and the load-more footer are released before parsing, so
                    // they stop even if parsing throws.
                    swipeRefreshLayout.setRefreshing(false);
                    mAdapter.loadMoreComplete();
                    Gson gson = new Gson();
                    equipmentBean = gson.fromJson(result, StationListBean.class);
                    if ("0".equals(equipmentBean.code)) {
                        // Page 1 replaces the list while later pages append to it, so a refresh
                        // never duplicates rows.
                        if(PAGE_NUMBER == 1){
                            mData.clear();
                        }
                        TOTAL_SIZE = equipmentBean.total;
                        mData.addAll(equipmentBean.data);
                        // Every item, not only the new page, is reset to unselected, so loading
                        // more also clears earlier selections without touching isSelectAll.
                        for(StationListBean.StationBean bean : mData){
                            bean.isGoneEdit = isGoneEdit;
                            bean.isSelected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty-state layout is shown only when no rows are loaded.
                        if (mData.size() != 0) {
                            ll_is_business.setVisibility(View.GONE);
                        } else {
                            ll_is_business.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(equipmentBean.code)) {
                        showToast(equipmentBean.busi_msg);
                    } else {
                        showToast(equipmentBean.busi_msg);
                    }
                } catch (Exception e) {
                    // A parse failure or null field is only logged, leaving the current list and
                    // page number as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void myOnError(String error) {
                Log.e("unit_devices: ", error);
                if (mData.size() != 0) {
                    ll_is_business.setVisibility(View.GONE);
                } else {
                    ll_is_business.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                // A failed load-more steps the page back so the next load-more retries the same
                // page; a failed page-1 request keeps page 1.
                if (PAGE_NUMBER > 1) {
                    PAGE_NUMBER--;
                    mAdapter.loadMoreFail();
                }
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * 批量删除工位
     * @param stationIds 工位ID，多个以逗号分割
     */
    private void delete(String stationIds) {
        // Guards against sending an empty id list when no item is selected.
        if (TextUtils.isEmpty(stationIds)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The comma-joined ids, trailing comma included, go out as one "unitIdArr" value.
        params.put("unitIdArr", stationIds);
        params.put("mechanicCode", MyApplication.getUserId_2());

        NetWork.updateStatusOrDel(getContext(), "repair/station/delete", params, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object object, int which) {
                try {
                    BaseData baseData = (BaseData) object;
                    if ("0".equals(baseData.code)) {
                        // A successful delete reloads from page 1 so the list and TOTAL_SIZE
                        // reflect the server again.
                        PAGE_NUMBER = 1;
                        getPageList();
                    } else if ("1".equals(baseData.code)) {
                        showToast(baseData.busi_msg);
                    } else {
                        showToast(baseData.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        // Starts over from the first page; getPageList clears the old rows when that page arrives.
        PAGE_NUMBER = 1;
        getPageList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the host is MainMapActivity and reloads only while its tab at index 1 is
        // selected.
        TabLayout tabLayout = ((MainMapActivity) getActivity()).mTabLayout;
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
            PAGE_NUMBER = 1;
            getPageList();
        }
    }

    private void requestPermissions(){
        // Runtime permission requests run only when the utility reports a system above
        // Marshmallow.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(getActivity())
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> granted, boolean isAllGranted) {
                            Log.e("WelcomeActivity","onPermissionGranted granted : " + granted.toString() + "\n isAllGranted : " + isAllGranted);
                        }

                        @Override
                        public void onPermissionDenied(List<String> denied, List<String> permanentDenied) {
                            Log.e("WelcomeActivity","onPermissionDenied denied : " + denied.toString() + "\n permanentDenied : " + permanentDenied.toString());
                            // Cleared first so the list reflects just the latest denial result.
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(denied);
                            mPermanentDenied.addAll(permanentDenied);
                        }

                        @Override
                        public void onPermissionComplete() {
                            Log.e("WelcomeActivity","onPermissionComplete ... ");
                        }
                    });
        }
    }

    /**
     * 切换工位忙碌状态
     */
    private void updateIsBusy(String id,final String newIsBusy,final int position){

        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("isBusy", newIsBusy);
        // Sent as the constant "1" with every busy toggle.
        map.put("type", "1");
        HttpRequest.post(getContext(), "repair/unitWork/updateIsBusy", map,true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(result,BaseBean.class);
                    // On success the stored value is flipped again from its current state rather
                    // than set to newIsBusy, at the position captured when the request was made.
                    if(baseBean.getCode() == 0){
                        // This local copy is read but not used afterward.
                        String status = mAdapter.getData().get(position).isBusy;
                        mAdapter.getData().get(position).isBusy = "1".equals(mAdapter.getData().get(position).isBusy) ? "0":"1";
                        mAdapter.notifyItemChanged(position);
                    }else if(1 == baseBean.getCode()){
                        showToast(baseBean.busi_msg);
                    }else{
                        showToast(baseBean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // A network error leaves the row unchanged and only shows the generic
                // request-error message.
                showToast(R.string.net_request_error);
            }
        });
    }
}
