/*
 * Shows a full-width, undimmed panel with details of one service point. The caller shows the
 * dialog and then calls setData with a point from a list. setData fills the name, distance and
 * location at once and starts a detail request. The response is stored in detailBean, which
 * refills the rating, head image, phone button, and the horizontal lists of work positions and
 * devices. The click handlers read detailBean and mUnitBean to start navigation, open the point's
 * web page, dial its phone after a permission request, or open PunchActivity. Taps on the root
 * view or any other view without its own branch close the dialog.
 */
package com.zenmeno.share.maintenance.activity.home.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.adapter.UniDeviceAdapter;
import com.zenmeno.share.maintenance.adapter.UniWorkAdapter;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.bean.home.DetailBean;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.ui.activity.PunchActivity;
import com.zenmeno.share.maintenance.ui.activity.UniDeviceActivity;
import com.zenmeno.share.maintenance.ui.activity.UniWorkActivity;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniDeviceDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private UnitAllBean.UnitBean mUnitBean;
    private String mTtid;
    private UniDeviceAdapter mAdapter;
    private RecyclerView mDeviceRecyclerView;
    private RatingBar mRatingBar;
    private TextView tv_rating_bar;
    private TextView mUniNameTv;
    private TextView mDistanceTv;
    private TextView mLocationTv;
    private TextView tvIsCenter;
    private ImageView icon_head;
    private TextView tv_member;
    private RecyclerView mWorkRecyclerView;
    private UniWorkAdapter mWorkAdapter;
    private LinearLayout ll_work;
    private LinearLayout ll_device;
    private ImageView icon_telephone;

    /**
     * This stays null until a detail response has been parsed. callPhone checks for null, while
     * the navigation and web-page clicks rely on their catch blocks when it is still null.
     */
    private DetailBean detailBean;
    private TextView tv_business_time_desc;

    private final int[] Icons = new int[]{
            R.mipmap.member0,//0
            R.mipmap.member1,//1
            R.mipmap.member2,//2
            R.mipmap.member3,//3
            R.mipmap.member4,//4
    };

    /**
     * These lists are the adapters' backing lists, so getWXCDetail refills them in place and then
     * notifies the adapters, rather than replacing the lists.
     */
    private ArrayList<DetailBean.WorkListBean> mWorkData = new ArrayList<>();
    private ArrayList<DetailBean.DeviceListBean> mDeviceData = new ArrayList<>();

    public UniDeviceDialog(@NonNull Activity activity) {
        super(activity, R.style.BaseDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound here, so setData works only after the dialog has been shown or
        // created; before that the fields are still null.
        setContentView(R.layout.uni_device_dialog);

        mUniNameTv = findViewById(R.id.uni_name_tv);
        mRatingBar = findViewById(R.id.mRatingBar);
        tv_rating_bar = findViewById(R.id.tv_rating_bar);
        mDistanceTv = findViewById(R.id.distance_tv);
        mLocationTv = findViewById(R.id.location_tv);
        tvIsCenter = findViewById(R.id.tv_iscenter);
        icon_head = findViewById(R.id.icon_head);
        tv_member = findViewById(R.id.tv_member);
        mWorkRecyclerView = findViewById(R.id.mWorkRecyclerView);
        mDeviceRecyclerView = findViewById(R.id.mDeviceRecyclerView);
        ll_work = findViewById(R.id.ll_work);
        ll_device = findViewById(R.id.ll_device);
        icon_telephone = findViewById(R.id.icon_telephone);
        tv_business_time_desc = findViewById(R.id.tv_business_time_desc);

        findViewById(R.id.navigate_past_ll).setOnClickListener(this);
        findViewById(R.id.ll_uni).setOnClickListener(this);
        findViewById(R.id.ll_uni1).setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
        icon_telephone.setOnClickListener(this);
        findViewById(R.id.icon_location).setOnClickListener(this);

        //网点拥有的工位
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWorkRecyclerView.setLayoutManager(manager);
        // Each work item tap opens UniWorkActivity for that item's id, taken from the adapter's
        // current list.
        mWorkAdapter = new UniWorkAdapter(R.layout.item_uni_work, mWorkData);
        mWorkRecyclerView.setAdapter(mWorkAdapter);
        mWorkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DetailBean.WorkListBean workListBean = (DetailBean.WorkListBean) adapter.getItem(position);
                UniWorkActivity.jumpStartActivity(mActivity, workListBean.id);
            }
        });

        //网点拥有的设备
        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDeviceRecyclerView.setLayoutManager(manager1);
        mAdapter = new UniDeviceAdapter(R.layout.item_uni_device, mDeviceData);
        mDeviceRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DetailBean.DeviceListBean data = (DetailBean.DeviceListBean) adapter.getItem(position);
                // Each device item tap opens UniDeviceActivity for that item's tlId.
                UniDeviceActivity.jumpStartActivity(mActivity, data.tlId);
            }
        });
    }

    private void initFlowData() {
    }

    /**
     * Fills the fields the list entry already has so they show while the detail request runs; the
     * response later overwrites the name and location.
     */
    public void setData(UnitAllBean.UnitBean bean, String ttId) {
        mUnitBean = bean;
        mTtid = ttId;

        mUniNameTv.setText(mUnitBean.name);
        // distanceUnit 1 means kilometres and any other value means metres, so a distance of 2.5
        // with unit 1 shows "2.5km", and 300 with unit 0 shows "300m".
        mDistanceTv.setText(mUnitBean.distance + (mUnitBean.distanceUnit == 1 ? "km" : "m"));
        mLocationTv.setText(mUnitBean.location);

        getWXCDetail(mUnitBean.id);
    }

    /**
     * Does nothing until a detail response has arrived. ACTION_DIAL only opens the dialer with the
     * number filled in and does not place the call.
     */
    private void callPhone() {
        if (detailBean == null || detailBean.data == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + detailBean.data.phone));
        mActivity.startActivity(intent);
    }



    @Override
    public void show() {
        // Only the width is forced to the display width, so the height stays as the layout sets
        // it. The dim amount of 0 leaves the screen behind fully visible.
        super.show();
        if (getWindow() == null)
            return;
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        p.width = point.x;        //宽度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setDimAmount(0.0f);

    }

    @Override
    public void onClick(View v) {
        // Navigation uses the coordinates and address from the detail response. The dialog is
        // cancelled only after Tools.startNavigatePast returns without throwing.
        if (v.getId() == R.id.navigate_past_ll) {
            try {
                Tools.startNavigatePast(mActivity,
                        detailBean.data.latitude,
                        detailBean.data.longitude,
                        detailBean.data.location);
                cancel();
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.ll_uni) {
            try {
                String myurl;
                UserInfoBean user = MyApplication.getUser_2();
                String unitId = detailBean.data.id;
                if (user != null) {
                    // The user's roleType is appended as the user query parameter only when
                    // MyApplication.getUser_2 returns a user; otherwise the page gets unitId
                    // alone.
                    myurl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/shopHome"
                            + "?unitId=" + unitId + "&user=" + user.roleType;
                } else {
                    myurl = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/shopHome"
                            + "?unitId=" + unitId;
                }

                WebViewEntity entity = new WebViewEntity();
                entity.setUrl(myurl);
                entity.setTitle("");
                GoloIntentManager.startBusinessHomepageWebView(mActivity,entity);

            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.ll_uni1) {
        } else if (v.getId() == R.id.icon_telephone) {
            // On systems where PermissionUtil.isOverMarshmallow is false, requestPermissions dials
            // straight away.
            requestPermissions();
        } else if (v.getId() == R.id.icon_location) {
            Intent intent = new Intent(mActivity, PunchActivity.class);
            intent.putExtra("unit_id", mUnitBean.id);
            // For kilometre distances, PunchActivity always receives "300". For metre distances it
            // receives the distance cut to a whole number, so 120.7 m is sent as "120".
            intent.putExtra("distance",mUnitBean.distanceUnit == 1 ? "300" : (""+(int)mUnitBean.distance));
            mActivity.startActivity(intent);
        } else {
            // This covers root_view and any other clicked view that has no branch above, which
            // closes the dialog.
            cancel();
        }
    }
    /**
     * On each denial this is rebuilt from both the denied and the permanently denied lists.
     */
    public List<String> mPermanentDenied = new ArrayList<>();
    private void requestPermissions() {
        // When PermissionUtil.isOverMarshmallow() is false, the dialer opens directly.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(mActivity)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> permissionName, boolean isContainPermanentPermission) {
                            for (String granted : permissionName) {
                                if (granted.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    callPhone();
                                }
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions, List<String> permanentlyDenied) {
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(deniedPermissions);
                            mPermanentDenied.addAll(permanentlyDenied);
                            // A toast is shown once for each READ_PHONE_STATE entry, so it appears
                            // twice if that permission is in both lists.
                            for (String denied : mPermanentDenied) {
                                if (denied.equals(Manifest.permission.READ_PHONE_STATE)) {
                                    showToast("请在应用权限中查看是否开启'电话'权限");
                                }
                            }
                        }

                        @Override
                        public void onPermissionComplete() {
                        }
                    });
        } else {
            callPhone();
        }

    }
    /**
     * One Toast instance is reused: the first call creates it and later calls only change its
     * text. A quick second message therefore replaces the first instead of queueing behind it.
     */
    public void showToast(String msg) {
        // A null or empty message falls back to the generic network error string.
        String HintMessage = TextUtils.isEmpty(msg) ? mActivity.getResources().getString(R.string.net_request_error) : msg;
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, HintMessage, Toast.LENGTH_LONG);
        } else {
            mToast.setText(HintMessage);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // The toast's default view is expected to be a LinearLayout holding the standard message
        // TextView, which is enlarged to 16 and given a small padding.
        LinearLayout toastLayout = (LinearLayout) mToast.getView();
        TextView tv = (TextView) toastLayout.findViewById(android.R.id.message);
        tv.setTextSize(16);
        tv.setPadding(2, 2, 2, 2);
        mToast.show();
    }
    Toast mToast;

    // 网点
    private void getWXCDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("unitId", id); // 网点id
        // The point id goes both into the path and into the unitId parameter.
        HttpRequest.get(mActivity,"repair/station/getWXCDetail/" + id, params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("DETAIL: ", response);
                try {
                    Gson gson = new Gson();
                    // Any exception from parsing or binding is caught below and printed, which
                    // stops the remaining view updates for that response.
                    detailBean = gson.fromJson(response, DetailBean.class);
                    if ("0".equals(detailBean.code)) {
                        mUniNameTv.setText(detailBean.data.name);

                        float rating_bar = detailBean.data.avgStar;
                        // Only values in the lower half of a whole star are rounded down, so 3.2
                        // becomes 3.0. Values in an upper half, such as 3.7, reach the bar
                        // unchanged, as do values of 4.5 or more.
                        if (rating_bar >= 0.0f && rating_bar < 0.5f) {
                            rating_bar = 0.0f;
                        } else if (rating_bar >= 1.0f && rating_bar < 1.5f) {
                            rating_bar = 1.0f;
                        } else if (rating_bar >= 2.0f && rating_bar < 2.5f) {
                            rating_bar = 2.0f;
                        } else if (rating_bar >= 3.0f && rating_bar < 3.5f) {
                            rating_bar = 3.0f;
                        } else if (rating_bar >= 4.0f && rating_bar < 4.5f) {
                            rating_bar = 4.0f;
                        }
                        mRatingBar.setRating(rating_bar);
                        // The text shows the unrounded average, so a bar set to 3.0 can sit beside
                        // "3.2".
                        tv_rating_bar.setText((detailBean.data.avgStar) + "");
                        mLocationTv.setText(detailBean.data.location);

                        int grade = detailBean.data.grade;
                        tv_member.setText(detailBean.data.workNum);

                        // imageUrl is loaded first. Each image of type 3 is then loaded into the
                        // same view, so the last type-3 image in the list is the one that wins.
                        ImageLoad.imageDefaultLoad(detailBean.data.imageUrl, icon_head, R.mipmap.default_station_icon);

                        if (detailBean.data.images != null && detailBean.data.images.size() > 0) {
                            for (DetailBean.Images images : detailBean.data.images) {
                                if (images.type == 3) {
                                    ImageLoad.imageDefaultLoad(images.url, icon_head, R.mipmap.default_station_icon);
                                }
                            }
                        }

                        // The phone button is hidden when the point has no phone number, which
                        // keeps the dial path from being reached with an empty number.
                        if (TextUtils.isEmpty(detailBean.data.phone)) {
                            icon_telephone.setVisibility(View.GONE);
                        } else {
                            icon_telephone.setVisibility(View.VISIBLE);//电话按钮
                        }

                        DetailBean.UnitBean unitBean = detailBean.data;

                        ArrayList<DetailBean.WorkListBean> workList = unitBean.workList;
                        // Clearing and refilling the shared list, then notifying, updates the
                        // adapter. The section is hidden when the new list is empty.
                        mWorkData.clear();
                        mWorkData.addAll(workList);
                        mWorkAdapter.notifyDataSetChanged();
                        if (mWorkData.size() == 0) {
                            ll_work.setVisibility(View.GONE);
                        } else {
                            ll_work.setVisibility(View.VISIBLE);
                        }

                        ArrayList<DetailBean.DeviceListBean> deviceList = unitBean.deviceList;
                        mDeviceData.clear();
                        mDeviceData.addAll(deviceList);
                        mAdapter.notifyDataSetChanged();
                        if (mDeviceData.size() == 0) {
                            ll_device.setVisibility(View.GONE);
                        } else {
                            ll_device.setVisibility(View.VISIBLE);
                        }
                    } else if ("1".equals(detailBean.code)) {
                        showToast(detailBean.busi_msg);
                    } else {
                        showToast(detailBean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // A failed request is only logged, so the dialog keeps the data setData filled in.
                Log.e("DETAIL: ", error);
            }
        });
    }

}
