/*
 * A map list item showing a device's image, name and price that loads the device's details when
 * tapped. setData fills the views and sets the click handler, and the lookup it makes on a tap
 * depends on psId.
 */
package com.zenmeno.share.maintenance.activity.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.HomeDeviceListBean;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.pull.common.Constant;

public class MapDeviceItemView extends LinearLayout {
    private View mRootView;
    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv,mDevicePriceTv;
    private Context mContext;
    public MapDeviceItemView(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    private void initView(){
        // With attachToRoot true, inflate returns this view itself, so mRootView and the click
        // listener below cover the whole item.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.map_device_item_view,this,true);
        mDeviceIconIv = (ImageView) mRootView.findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) mRootView.findViewById(R.id.device_name_tv);
        mDevicePriceTv = (TextView) mRootView.findViewById(R.id.device_price_tv);
    }

    public void setData(final HomeDeviceListBean.HomeDeviceBean bean,final int psId){
        ImageLoad.imageDefaultLoad(bean.deviceUrl,mDeviceIconIv, R.mipmap.icon_default);
        mDeviceNameTv.setText(bean.deviceName);
        mDevicePriceTv.setText(Tools.getPriceUnit(mContext, bean));
        // Each setData call replaces the listener, so a reused item opens the most recent bean.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getDeviceDetail(bean,psId);
            }
        });
    }

    private void getDeviceDetail(HomeDeviceListBean.HomeDeviceBean bean,int psId){
        // A psId of 0 sets the shared Constant.FROM_DEVICE_TYPE before looking the device up by
        // deviceNo. Any other psId looks it up by tlId and leaves that field unchanged.
        if(psId == 0){
            Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
            NetWork.getDeviceDetailsData(mContext,bean.deviceNo);
        }else{// 接入设备
            NetWork.getCenterDeviceDetails(mContext,bean.tlId);
        }
    }

}
