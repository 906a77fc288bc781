/*
 * Binds a nearby-device row from a DeviceBean: distance, type name, price and location text, the
 * device image and a busy tip. Distance and price text are built by Tools helpers from the bean's
 * raw fields. A tap on the row root sets the shared static Constant.FROM_DEVICE_TYPE flag and then
 * asks NetWork for device details, choosing the call and the key by the bean's type.
 */
package com.zenmeno.share.maintenance.holder.device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.device.DeviceBean;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.common.Constant;
import com.zenmeno.share.pull.holder.BaseViewHolder;

/**
 * 附近设备item
 */

public class DeviceViewHolder extends BaseViewHolder implements View.OnClickListener {

    private DeviceBean mDate;
    private Context mContext;
    private ImageView mDeviceIconIv;
    private TextView mDeviceDistanceTv;
    private TextView mDeviceNameTv;
    private TextView mDevicePriceTv;
    private TextView mDeviceAddressTv;
    private TextView tv_tip_useing;

    public DeviceViewHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.device_holder_layout);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(IItem item,int position) {
        super.onBindViewHolder(item,position);

        // The cast requires that only DeviceBean items are bound to this holder type.
        mDate = (DeviceBean)item;

        mDeviceIconIv = (ImageView) itemView.findViewById(R.id.device_icon_iv);
        mDeviceDistanceTv = (TextView) itemView.findViewById(R.id.device_distance_tv);
        mDeviceNameTv = (TextView) itemView.findViewById(R.id.device_name_tv);
        mDevicePriceTv = (TextView) itemView.findViewById(R.id.device_price_tv);
        mDeviceAddressTv = (TextView) itemView.findViewById(R.id.device_address_tv);
        tv_tip_useing = (TextView) itemView.findViewById(R.id.tv_tip_useing);

        itemView.findViewById(R.id.root_view).setOnClickListener(this);

        setViewDate();
    }


    private void setViewDate() {
        mDeviceDistanceTv.setText(Tools.getDistance(mDate.distance, mDate.distanceUnit));
        mDeviceNameTv.setText(mDate.deviceTypeName);
        mDevicePriceTv.setText(Tools.getPriceUnit(mContext,mDate,18, 11));
        mDeviceAddressTv.setText(mDate.location);
        ImageLoad.imageDefaultLoad(mDate.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);
        // Only isBusy 1 shows the in-use tip. Any other value hides it with GONE, which also
        // clears a tip left by a previous item on a recycled row.
        if (1 == mDate.isBusy) {
            tv_tip_useing.setVisibility(View.VISIBLE);
        } else {
            tv_tip_useing.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_view){

            // Set before either request starts, so it holds FROM_OTHER_DEVICE however the detail
            // call is routed.
            Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
            // Type 1 sends tlKey to getDeviceDetailsData. Every other type, including 0, sends
            // tlId to getCenterDeviceDetails, so each branch relies on its own key field being
            // filled in the bean.
            if (mDate.type == 1) {//判断物联网入口 或 实体桩入口
                NetWork.getDeviceDetailsData(mContext,mDate.tlKey);
            } else {
                NetWork.getCenterDeviceDetails(mContext,mDate.tlId);
            }
        }
    }
}
