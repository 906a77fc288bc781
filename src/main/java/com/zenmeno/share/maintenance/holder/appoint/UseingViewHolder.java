/*
 * Binds an in-use device row from a ShareDeviceServiceListBean, showing its type name, location
 * and image. A tap on the row root opens UseDeviceActivity with the bound item. On every bind the
 * views are looked up and the click listener is set before setViewDate fills them.
 */
package com.zenmeno.share.maintenance.holder.appoint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.UseDeviceActivity;
import com.zenmeno.share.maintenance.bean.home.ShareDeviceServiceListBean;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.holder.BaseViewHolder;

/**
 * 使用中的item
 */

public class UseingViewHolder extends BaseViewHolder implements View.OnClickListener{

    private ShareDeviceServiceListBean mDate;
    private Context mContext;
    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv;
    private TextView mDeviceAddressTv;

    public UseingViewHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.useing_holder);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(IItem item,int position) {
        super.onBindViewHolder(item,position);
        // Replaced on each bind, so a tap passes the item now shown rather than one from an
        // earlier bind.
        mDate = (ShareDeviceServiceListBean)item;

        mDeviceIconIv = (ImageView) itemView.findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) itemView.findViewById(R.id.device_name_tv);
        mDeviceAddressTv = (TextView) itemView.findViewById(R.id.device_address_tv);

        itemView.findViewById(R.id.root_view).setOnClickListener(this);

        setViewDate();
    }


    private void setViewDate() {
        mDeviceNameTv.setText(mDate.deviceTypeName);
        mDeviceAddressTv.setText(mDate.location);
        ImageLoad.imageDefaultLoad(mDate.deviceUrl, mDeviceIconIv, R.mipmap.icon_default);
    }


    @Override
    public void onClick(View v) {
        // The root is the only registered view, so this is the only path. The whole list bean is
        // passed on, not just an id.
        if (v.getId() == R.id.root_view){
            UseDeviceActivity.startActivity(mContext,mDate);//使用中
        }
    }
}
