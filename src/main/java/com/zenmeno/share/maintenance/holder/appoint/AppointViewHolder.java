/*
 * Binds one appointment row from a ShareDeviceServiceListBean and, on a tap, fetches the device's
 * details before opening the appointment detail screen. Each bind casts the item, looks up every
 * child view, makes this holder the click listener of the row root and the operation button, and
 * then fills the views through setViewDate. A click on either view calls getDeviceDetailsData. Its
 * callback merges the list item's appointment fields with the fetched device fields into a
 * UseDeviceBean and hands that bean, with the item's status, to AppointDetailsActivity.
 */
package com.zenmeno.share.maintenance.holder.appoint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.appointment.AppointDetailsActivity;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.home.ShareDeviceServiceListBean;
import com.zenmeno.share.maintenance.bean.use.UseDeviceBean;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.holder.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约中item
 */

public class AppointViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Replaced on every bind, so clicks act on the item this recycled holder currently shows.
     */
    private ShareDeviceServiceListBean mDate;
    private Context mContext;
    private TextView mAppointStateTv;
    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv;
    private TextView mAppointDateTimeTv;
    private TextView mDeviceAddressTv;
    private TextView tvAppointTime;
    private TextView tvOperation;

    public AppointViewHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.appoint_holder_layout);
        // Kept for the network request, the toasts and the activity start made from click
        // handling.
        mContext = context;
    }

    @Override
    public void onBindViewHolder(IItem item,int position) {
        super.onBindViewHolder(item,position);

        mDate = (ShareDeviceServiceListBean)item;
        // Views are looked up on every bind rather than once in the constructor, and all of them
        // must be set before setViewDate runs.
        mAppointStateTv = (TextView) itemView.findViewById(R.id.appoint_state_tv);
        mDeviceIconIv = (ImageView) itemView.findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) itemView.findViewById(R.id.device_name_tv);
        mAppointDateTimeTv = (TextView) itemView.findViewById(R.id.appoint_date_time_tv);
        mDeviceAddressTv = (TextView) itemView.findViewById(R.id.device_address_tv);
        tvAppointTime = (TextView) itemView.findViewById(R.id.tv_reserve_time);
        tvOperation = (TextView) itemView.findViewById(R.id.tv_operation);

        // The button and the whole row both route to onClick, which handles them the same way.
        tvOperation.setOnClickListener(this);
        itemView.findViewById(R.id.root_view).setOnClickListener(this);

        setViewDate();
    }


    private void setViewDate() {
        // getAppointState returns a string resource id, so this is the setText(int) overload that
        // resolves the resource.
        mAppointStateTv.setText(getAppointState(mDate.status));
        mDeviceNameTv.setText(mDate.deviceTypeName);
        mAppointDateTimeTv.setText(mDate.appointDate + " " + mDate.startTime);
        mDeviceAddressTv.setText(mDate.location);
        // The slot reads start and end joined by " - ", while the line above shows the date and
        // start time separated by one space.
        tvAppointTime.setText(mDate.startTime + " - " + mDate.endTime);

        ImageLoad.imageDefaultLoad(mDate.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);

        // Only status 0 offers the view-appointment action. Any other status hides the button with
        // GONE, which also clears a button left visible by an earlier item on this recycled row.
        if (mDate.status == 0) {
            tvOperation.setVisibility(View.VISIBLE);
            tvOperation.setText("查看预约");
        } else {
            tvOperation.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_view || v.getId() == R.id.tv_operation) {
            getDeviceDetailsData();
        }
    }

    /**
     * 获取设备详情
     */
    private void getDeviceDetailsData() {
        // Copies the field at click time. If the holder is rebound to another item before the
        // callback runs, the field would point at the new item; the local keeps the request and
        // the result on the same appointment.
        final ShareDeviceServiceListBean mDate = this.mDate;
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("deviceNo", mDate.deviceNo);
        requestMap.put("deviceId", mDate.deviceId);

        NetWork.getNetworkRequest(mContext, "repair/device/getDetail", requestMap,
                DeviceDetailsBean.class, new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object data, int status) {
                        // Only status 0 counts as a completed request; any other value shows the
                        // generic network error toast.
                        if (status == 0) {
                            DeviceDetailsBean detailsBean = (DeviceDetailsBean) data;
                            // A completed request with no data payload shows the server's busi_msg
                            // and opens nothing.
                            if (detailsBean.data == null) {
                                Toast.makeText(mContext, detailsBean.busi_msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Appointment identity and slot come from the list item; validity,
                            // coordinates, pricing and payment fields come from the fetched
                            // details.
                            UseDeviceBean mUseDeviceBean = new UseDeviceBean();
                            mUseDeviceBean.apponitID = mDate.id;
                            mUseDeviceBean.appointNo = mDate.appointNo;
                            mUseDeviceBean.appointDate = mDate.appointDate;
                            // Joined without spaces, unlike the row text: startTime 09:00 and
                            // endTime 10:00 give "09:00-10:00".
                            mUseDeviceBean.appointTime = mDate.startTime + "-" + mDate.endTime;

                            mUseDeviceBean.isValidity = detailsBean.data.isValidity;
                            mUseDeviceBean.longitude = detailsBean.data.longitude;
                            mUseDeviceBean.latitude = detailsBean.data.latitude;
                            // Only the value 1 sets the flag; 0 or any other value maps to false.
                            if (detailsBean.data.isReachAppointTime == 1) {
                                mUseDeviceBean.isReachAppointTime = true;//是否到达预约时间
                            } else {
                                mUseDeviceBean.isReachAppointTime = false;
                            }
                            mUseDeviceBean.deviceTypeName = mDate.deviceTypeName;
                            mUseDeviceBean.location = mDate.location;
                            mUseDeviceBean.deviceNo = mDate.deviceNo;
                            mUseDeviceBean.payFrom = detailsBean.data.payFrom;
                            mUseDeviceBean.payOrder = detailsBean.data.payOrder;
                            mUseDeviceBean.currencyType = detailsBean.data.currencyType;
                            mUseDeviceBean.price = detailsBean.data.price;
                            mUseDeviceBean.priceId = detailsBean.data.priceId;
                            mUseDeviceBean.timeType = detailsBean.data.timeType;
                            mUseDeviceBean.deviceUrl = detailsBean.data.deviceUrl;
                            AppointDetailsActivity.startAppointDetailsActivity(mContext, mDate.status,mUseDeviceBean);//预约中
                        } else {
                            Toast.makeText(mContext, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * 获取预约状态字符串
     */
    private int getAppointState(int state) {
        // Values not listed, including 0, fall through to appoint_success. For example, state 3
        // returns order_cancle and state 5 returns appoint_success.
        if (state == 2) {
            return R.string.appoint_cancel;
        } else if (state == 1) {
            return R.string.order_complete;
        } else if (state == 3) {
            return R.string.order_cancle;
        }
        return R.string.appoint_success;
    }

}
