/*
 * Shows the detail screen for one device. The static starter puts the id into the intent, and
 * onCreate inflates the layout and hides the equipment, services and level views. If the id is
 * present, getDetail fetches the record and fills the name, busy flag, image and phone. The phone
 * field links the two paths: the response handler stores it and toggles the telephone icon, and a
 * tap on that icon goes through requestPermissions to callPhone, which reads it. A tap before a
 * successful response finds phone still null and ends in callPhone's toast instead of the dialer.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.FlowAdapter;
import com.zenmeno.share.maintenance.adapter.FlowAdapter1;
import com.zenmeno.share.maintenance.bean.home.DetailBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniDeviceActivity extends BaseActivity implements View.OnClickListener{

    private final int[] Icons = {R.mipmap.station_level1, R.mipmap.station_level2, R.mipmap.station_level3, R.mipmap.station_level4, R.mipmap.station_level5};

    private ImageView device_icon_iv,icon_rent,icon_station_level,icon_telephone;
    private TextView device_name_tv;
    private FlowLayout mFlowLayoutViewEquipment,mFlowLayoutProvidingServices;
    private LinearLayout ll_equipment,ll_services;
    /**
     * Number from the last successful response. It is null until then, and callPhone treats null
     * or empty the same, as having no contact.
     */
    private String phone;

    /**
     * Backing lists for the two flow layouts. initFlowData builds its adapters over them, so they
     * must be filled before it runs.
     */
    private ArrayList<DetailBean.DeviceTypeListBean> mEquipmentData = new ArrayList<>();
    private ArrayList<DetailBean.ServiceListBean> mEquipmentData1 = new ArrayList<>();

    /**
     * The "DEVICE_ID" extra key must match the one onCreate reads back.
     */
    public static void jumpStartActivity(Context context, String deviceId){
        Intent intent = new Intent(context,UniDeviceActivity.class);
        intent.putExtra("DEVICE_ID",deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_work);
        initViews();
        // A missing or empty id sends no request, leaving the name, image and icons as the layout
        // defines them.
        String deviceId = getIntent().getStringExtra("DEVICE_ID");
        if (!TextUtils.isEmpty(deviceId))
            getDetail(deviceId);
    }

    private void initViews(){
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        icon_telephone = findViewById(R.id.icon_telephone);
        icon_station_level = findViewById(R.id.icon_station_level);
        device_icon_iv = findViewById(R.id.device_icon_iv);
        icon_rent = findViewById(R.id.icon_rent);
        device_name_tv = findViewById(R.id.device_name_tv);
        ll_equipment = findViewById(R.id.ll_equipment);
        ll_services = findViewById(R.id.ll_services);
        mFlowLayoutViewEquipment = findViewById(R.id.mFlowLayoutViewEquipment);
        mFlowLayoutProvidingServices = findViewById(R.id.mFlowLayoutProvidingServices);
        // These three views start hidden, and the response handler in this class does not change
        // their visibility.
        ll_equipment.setVisibility(View.GONE);
        ll_services.setVisibility(View.GONE);
        icon_station_level.setVisibility(View.GONE);
        icon_telephone.setOnClickListener(this);
    }

    /**
     * Sends the id as the "deviceId" parameter. Code "0" fills the views, any other code toasts
     * busi_msg, and a request failure toasts net_request_error.
     */
    private void getDetail(String deviceId){
        Map<String,String> map = new HashMap<>();
        map.put("deviceId",deviceId);
        HttpRequest.get(context, "repair/device/v162/getDetail", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                // Any exception, such as a null data field, is printed and stops the update at
                // that point with no message. Views already set keep their new values.
                try{
                    DetailBean detailBean = new Gson().fromJson(response,DetailBean.class);
                    if ("0".equals(detailBean.code)){
                        DetailBean.UnitBean unitBean = detailBean.data;
                        device_name_tv.setText(unitBean.name);
                        // The icon is selected only when isBusy is exactly "1"; any other value,
                        // including null, leaves it unselected.
                        icon_rent.setSelected("1".equals(unitBean.isBusy));
                        ImageLoad.imageDefaultLoad1(unitBean.deviceUrl,device_icon_iv,R.mipmap.default_station_icon);
                        // Stored for callPhone. The telephone icon is shown only when a number is
                        // present, so an empty number hides it again after an earlier one.
                        phone = unitBean.phone;
                        if (TextUtils.isEmpty(phone)){
                            icon_telephone.setVisibility(View.GONE);
                        }else {
                            icon_telephone.setVisibility(View.VISIBLE);
                        }
                    }else if ("1".equals(detailBean.code)){
                        showToast(detailBean.busi_msg);
                    }else {
                        showToast(detailBean.busi_msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void myOnError(String response) {
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Builds new adapters over both lists and caps each flow layout at three lines. Calling it
     * again replaces the previous adapters.
     */
    private void initFlowData() {
        FlowAdapter flowAdapter = new FlowAdapter(context, mEquipmentData);
        mFlowLayoutViewEquipment.setAdapter(flowAdapter);
        mFlowLayoutViewEquipment.setMaxLines(3);
        FlowAdapter1 flowAdapter1 = new FlowAdapter1(context, mEquipmentData1);
        mFlowLayoutProvidingServices.setAdapter(flowAdapter1);
        mFlowLayoutProvidingServices.setMaxLines(3);
    }


    @Override
    public void onClick(View v) {
        // The back arrow closes the screen, and the telephone icon starts the permission check
        // that can lead to callPhone.
        if (v.getId() == R.id.left_back_iv){
            finish();
        }else if(v.getId() == R.id.icon_telephone){//电话
            requestPermissions();
        }
    }


    @Override
    public void requestPermissions() {
        // When isOverMarshmallow is false, no permission is requested and callPhone runs at once.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(context)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> grantedPermissions, boolean isAll) {
                            // callPhone runs only for a READ_PHONE_STATE entry in the granted
                            // list. Other permissions from PermissionConfig.PERMISSIONS trigger
                            // nothing here.
                            for (String permission:grantedPermissions) {
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                    callPhone();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions, List<String> permanentDeniedPermissions) {
                            // mPermanentDenied is inherited from BaseActivity. Clearing it first
                            // drops entries from any earlier request. Merging both lists means a
                            // plain denial shows the phone-permission hint just as a permanent one
                            // does.
                            mPermanentDenied.clear();
                            mPermanentDenied.addAll(deniedPermissions);
                            mPermanentDenied.addAll(permanentDeniedPermissions);
                            for (String permission:mPermanentDenied) {
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                    showToast("请在应用权限中查看是否开启'电话'权限");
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
     * ACTION_DIAL opens the dialer with the number filled in and places no call. For example,
     * phone "12345" gives the URI tel:12345.
     */
    private void callPhone(){
        if (TextUtils.isEmpty(phone))
            showToast("该维修厂没有联系方式");
        else {
            Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            startActivity(intent1);
        }
    }
}
