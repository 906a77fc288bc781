/*
 * Lets the user book a time slot for a device. onCreate reads the device number and validity flag
 * from the intent, binds views with the booking button unclickable, and requests the device's
 * available times. The response fills the device details and turns each date key of appointTimeMap
 * into an AppointmentDateBean. Tapping the date or time row opens ChooseDateDialog over those
 * dates; its callback stores the chosen date, time label and slot number and enables booking.
 * Booking posts tlKey, date and slot number, then builds a UseDeviceBean from the reply plus the
 * loaded device data and opens AppointDetailsActivity with it.
 */
package com.zenmeno.share.maintenance.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.appointment.AppointInfonBean;
import com.zenmeno.share.maintenance.bean.appointment.AppointmentBean;
import com.zenmeno.share.maintenance.bean.appointment.AppointmentDateBean;
import com.zenmeno.share.maintenance.bean.use.UseDeviceBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.maintenance.widget.dialog.ChooseDateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointActivity extends BaseActivity implements View.OnClickListener , ChooseDateDialog.ApponintmentDateTimelisten{

    /**
     * Extra key shared by the launcher and initData; the device number uses the literal key
     * "device_no" instead.
     */
    private static final String IS_VALIDITY = "isValidity";
    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv;
    private TextView mDevicePriceTv;
    private TextView mDeviceAddressTv;
    private TextView mDateTv;
    private TextView mTimeTv;
    private Button mAppointmentBtn;

    /**
     * Stays "" unless the intent supplies a number; it is sent as deviceNo when fetching the time
     * list.
     */
    private String mDeviceNo = "";
    /**
     * Defaults to 0 when the extra is absent and is only passed through to
     * UseDeviceBean.isValidity.
     */
    private int mIsValidity ;

    /**
     * Filled once per successful time-list response; the picker dialog opens only when it holds at
     * least one date.
     */
    private List<AppointmentDateBean> mDateBeans;
    private AppointmentBean mBean;

    // 预约时间
    private String mAppointDate ;
    private String mAppointTime;
    /**
     * The slot number sent to the server, whereas mAppointTime is the display label used in the
     * details screen.
     */
    private String mAppointTimeNumber;

    /**
     * Static launcher; initData reads back both extras it puts.
     */
    public static void startAppointActivity(Context context,String deviceNo,int isValidity){
        Intent intent = new Intent(context,AppointActivity.class);
        intent.putExtra("device_no",deviceNo);
        intent.putExtra(IS_VALIDITY,isValidity);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_activity);
        setHeadTitle(this,R.string.appointment);
        mDateBeans = new ArrayList<>();
        // initData runs before getAppointmentData so mDeviceNo is set when the request is built.
        // initView runs first so the views exist before the response calls setViewData.
        initData();
        initView();
        getAppointmentData();

    }

    private void initData(){
        if(getIntent() != null){
            mDeviceNo = getIntent().getStringExtra("device_no");
            mIsValidity = getIntent().getIntExtra(IS_VALIDITY,0);
        }
    }

    private void initView(){
        mDeviceIconIv = (ImageView) findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        mDevicePriceTv = (TextView) findViewById(R.id.device_price_tv);
        mDeviceAddressTv = (TextView) findViewById(R.id.device_address_tv);
        mDateTv = (TextView) findViewById(R.id.appointment_date_tv);
        mTimeTv = (TextView) findViewById(R.id.appointment_time_tv);
        mAppointmentBtn = (Button) findViewById(R.id.appointment_btn);
        mAppointmentBtn.setOnClickListener(this);
        // Stays unclickable until dateTimeCallBack receives a non-empty date and time, which also
        // switches the background.
        mAppointmentBtn.setClickable(false);
        findViewById(R.id.appointment_date_rl).setOnClickListener(this);
        findViewById(R.id.appointment_time_rl).setOnClickListener(this);
    }

    private void setViewData(){
        // Callers reach this only after checking that mBean.data is non-null.
        if(mBean == null){ return;}
        mDeviceNameTv.setText(mBean.data.deviceTypeName);
        mDevicePriceTv.setText(Tools.getPriceUnit(this,mBean.data,18,11));
        mDeviceAddressTv.setText(mBean.data.location);
        ImageLoad.imageDefaultLoad(mBean.data.deviceUrl,mDeviceIconIv,R.mipmap.icon_default);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.appointment_date_rl || v.getId() == R.id.appointment_time_rl){
            if(mDateBeans.size()>0){
                new ChooseDateDialog(this,mDateBeans,this).show();
            }
        }else if(v.getId() == R.id.appointment_btn){
            // Sends the slot number, not the display label, as the parameter named appointTime.
            saveAppointInfo(mAppointDate,mAppointTimeNumber);
        }
    }

    @Override
    public void dateTimeCallBack(String date, String time,String timeNumber) {
        // An empty date or time is ignored, which keeps the previous choice and button state.
        if(TextUtils.isEmpty(date)||TextUtils.isEmpty(time)){ return; }
        mAppointDate = date;
        mAppointTime = time;
        mAppointTimeNumber = timeNumber;
        mDateTv.setText(date);
        mTimeTv.setText(time);
        mAppointmentBtn.setBackgroundResource(R.drawable.bg_color_00a2ff_radius_40);
        mAppointmentBtn.setClickable(true);
    }

    private void getAppointmentData(){
        Map<String, String> params = new HashMap<>();
        params.put("deviceNo",mDeviceNo);
        NetWork.getNetworkRequest(this, "repair/appoint/getDeviceAppointTimeList", params, AppointmentBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int mark) {
                // mark 0 is the success path; a null data shows the business message and adds no
                // dates, so the picker stays closed.
                if(mark == 0){
                    mBean = (AppointmentBean) result;
                    if(mBean.data == null){
                        showToast(mBean.busi_msg);
                        return;
                    }
                    setViewData();
                    // Dates are added in whatever order the map's entrySet yields, and each date
                    // keeps its server list of time slots.
                    for (Map.Entry<String, ArrayList<AppointmentBean.AppointmentDeviceBean.AppointTimeMap>> timeMap : mBean.data.appointTimeMap.entrySet()) {
                        AppointmentDateBean  dateBean = new AppointmentDateBean();
                        dateBean.date = timeMap.getKey();
                        dateBean.timeBeans   =  timeMap.getValue();
                        mDateBeans.add(dateBean);
                    }
                }else{
                    showToast(R.string.net_request_error);
                }
            }
        });
    }

    private void saveAppointInfo(String appointData, String appointTime){
        Map<String, String> params = new HashMap<>();
        // Uses tlKey from the loaded device data rather than mDeviceNo from the intent.
        params.put("deviceNo",mBean.data.tlKey);
        params.put("appointDate",appointData);
        params.put("appointTimeNumber",appointTime);
        NetWork.getNetworkRequest(this, "repair/appoint/saveAppointInfo", params, AppointInfonBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int mark) {
                if(mark == 0){
                    AppointInfonBean bean = (AppointInfonBean) result;
                    if(bean.data == null){
                        showToast(bean.busi_msg);
                        return;
                    }
                    // Date, a space, then the time label; its first 19 characters, the length of a
                    // yyyy-MM-dd HH:mm:ss stamp, are checked against the server's currTime.
                    String appointDataTime  = mAppointDate+" "+mAppointTime;
                    // Coordinates, appointment id and order number come from the save reply; name,
                    // location, pricing and image come from the earlier time-list response.
                    UseDeviceBean useDeviceBean = new UseDeviceBean();
                    useDeviceBean.longitude = bean.data.longitude;
                    useDeviceBean.latitude = bean.data.latitude;
                    useDeviceBean.apponitID = bean.data.id;// 预约id
                    useDeviceBean.appointNo = bean.data.appointNo;// 订单号
                    useDeviceBean.appointDate = mAppointDate;// 预约时间
                    useDeviceBean.appointTime = mAppointTime;
                    useDeviceBean.isValidity = mIsValidity;
                    useDeviceBean.isReachAppointTime = Tools.isTimeOut(bean.currTime,appointDataTime.substring(0,19),0);
                    useDeviceBean.deviceTypeName = mBean.data.deviceTypeName;
                    useDeviceBean.location = mBean.data.location;
                    useDeviceBean.deviceNo = mBean.data.tlKey;
                    useDeviceBean.payFrom = mBean.data.payFrom;
                    useDeviceBean.payOrder = mBean.data.payOrder;
                    useDeviceBean.currencyType = mBean.data.currencyType;
                    useDeviceBean.price = mBean.data.price;
                    useDeviceBean.timeType = mBean.data.timeType;
                    useDeviceBean.priceId = mBean.data.priceId  ;
                    useDeviceBean.deviceUrl  = mBean.data.deviceUrl;
                    AppointDetailsActivity.startAppointDetailsActivity(AppointActivity.this,0,useDeviceBean);
                }else{
                    showToast(R.string.net_request_error);
                }
            }
        });
    }
}
