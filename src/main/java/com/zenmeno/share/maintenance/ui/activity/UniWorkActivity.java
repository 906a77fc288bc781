/*
 * Shows the detail screen for one work unit. The starter passes an id under "ID", and onCreate
 * inflates the shared layout and fetches the record through getDetail when the id is present. A
 * successful response fills the name, busy flag, grade icon, image and phone. It then copies the
 * device type and service lists into the two backing lists and calls initFlowData, which binds
 * them to the flow layouts. The phone field links the response to the click path: the telephone
 * icon leads through requestPermissions to callPhone and the dialer.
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

public class UniWorkActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Level icons indexed by grade. getDetail maps grades 0 to 3 to the first four entries and any
     * other grade to the fifth.
     */
    private final int[] Icons = {R.mipmap.station_level1, R.mipmap.station_level2, R.mipmap.station_level3, R.mipmap.station_level4, R.mipmap.station_level5};

    private ImageView device_icon_iv,icon_rent,icon_station_level,icon_telephone;
    private TextView device_name_tv;
    private FlowLayout mFlowLayoutViewEquipment,mFlowLayoutProvidingServices;
    /**
     * Set only by a successful response. It is null before that, and callPhone then shows its
     * no-contact toast.
     */
    private String phone;

    /**
     * Filled only from a successful response. Both must hold the server data before initFlowData
     * runs, because its adapters are built over these lists.
     */
    private ArrayList<DetailBean.DeviceTypeListBean> mEquipmentData = new ArrayList<>();
    private ArrayList<DetailBean.ServiceListBean> mEquipmentData1 = new ArrayList<>();

    public static void jumpStartActivity(Context context, String id){
        Intent intent = new Intent(context,UniWorkActivity.class);
        intent.putExtra("ID",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_work);
        initViews();
        // An empty or missing id sends no request, and the views stay as the layout defines them.
        String id = getIntent().getStringExtra("ID");
        if (!TextUtils.isEmpty(id))
        getDetail(id);
    }

    /**
     * Only the back arrow and telephone icon get click handling. Visibility of every view is left
     * to the layout until a response arrives.
     */
    private void initViews(){
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        icon_telephone = findViewById(R.id.icon_telephone);
        icon_station_level = findViewById(R.id.icon_station_level);
        device_icon_iv = findViewById(R.id.device_icon_iv);
        icon_rent = findViewById(R.id.icon_rent);
        device_name_tv = findViewById(R.id.device_name_tv);
        mFlowLayoutViewEquipment = findViewById(R.id.mFlowLayoutViewEquipment);
        mFlowLayoutProvidingServices = findViewById(R.id.mFlowLayoutProvidingServices);
        icon_telephone.setOnClickListener(this);
    }

    /**
     * Sends the id as the "id" parameter. Code "0" fills the views and lists, any other code
     * toasts busi_msg, and a request failure toasts net_request_error.
     */
    private void getDetail(String id){
        Map<String,String> map = new HashMap<>();
        map.put("id",id);
        HttpRequest.get(context, "repair/unitWork/getDetail", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                // Any exception, such as a null data, deviceTypeList or serviceList, is printed
                // and stops the update where it happened. Earlier views stay set, and the flow
                // layouts may be left unbound.
                try{
                    DetailBean detailBean = new Gson().fromJson(response,DetailBean.class);
                    if ("0".equals(detailBean.code)){
                        DetailBean.UnitBean unitBean = detailBean.data;
                        device_name_tv.setText(unitBean.name);
                        // Selected only when isBusy is exactly "1"; null or any other value leaves
                        // it unselected.
                        icon_rent.setSelected("1".equals(unitBean.isBusy));
                        // The grade is matched by value. For example, grade 2 picks Icons[2],
                        // while grade 7 or a negative grade falls through to Icons[4].
                        int iconId = (unitBean.grade == 0)?Icons[0]:(unitBean.grade == 1)?Icons[1]:(unitBean.grade == 2)?Icons[2]:(unitBean.grade == 3)?Icons[3]:Icons[4];
                        icon_station_level.setImageResource(iconId);
                        ImageLoad.imageDefaultLoad1(unitBean.imageUrl,device_icon_iv,R.mipmap.default_station_icon);
                        // Kept for callPhone. The icon is hidden when the number is empty, so only
                        // rows with a number offer the call path.
                        phone = unitBean.phone;
                        if (TextUtils.isEmpty(phone)){
                            icon_telephone.setVisibility(View.GONE);
                        }else {
                            icon_telephone.setVisibility(View.VISIBLE);
                        }
                        // Clearing before addAll keeps a repeated response from appending
                        // duplicates. addAll with a null list throws, and the catch below handles
                        // it.
                        mEquipmentData.clear();
                        mEquipmentData.addAll(unitBean.deviceTypeList);
                        mEquipmentData1.clear();
                        mEquipmentData1.addAll(unitBean.serviceList);
                        // Runs only after both lists are refilled, so the new adapters show the
                        // current server data.
                        initFlowData();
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
     * Replaces any earlier adapters with new ones over the shared lists, and limits each flow
     * layout to three lines.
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
        // The back arrow finishes the activity, and the telephone icon goes through the permission
        // check first.
        if (v.getId() == R.id.left_back_iv){
            finish();
        }else if(v.getId() == R.id.icon_telephone){//电话
            requestPermissions();
        }
    }


    @Override
    public void requestPermissions() {
        // The request runs only when isOverMarshmallow() is true. Older devices dial directly.
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(context)
                    .permission(PermissionConfig.PERMISSIONS)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onPermissionGranted(List<String> grantedPermissions, boolean isAll) {
                            // Dials only for a READ_PHONE_STATE entry among the granted
                            // permissions. Any other granted permission does nothing here.
                            for (String permission:grantedPermissions) {
                                if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                    callPhone();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions, List<String> permanentDeniedPermissions) {
                            // The inherited mPermanentDenied list is reset and then holds both
                            // plain and permanent denials. Either kind of denial of
                            // READ_PHONE_STATE shows the phone-permission hint.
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

    private void callPhone(){
        // Null and empty numbers both get the no-contact toast instead of an intent.
        if (TextUtils.isEmpty(phone))
            showToast("该维修厂没有联系方式");
        else {
            // ACTION_DIAL only pre-fills the dialer and places no call. For example, phone "12345"
            // becomes tel:12345.
            Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            startActivity(intent1);
        }
    }
}
