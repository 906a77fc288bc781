/*
 * Shows one past device-usage record as a row. setData either hides the icon, content block and
 * buy-again button when given null, or casts the item to a device record and fills in the image,
 * type name and a two-line last-use label. Each text whose source field is empty is hidden instead
 * of filled. The buy-again button sends the stored record's tlKey to NetWork.getDeviceDetailsData,
 * so it relies on setData having stored a record first.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.base.BaseView;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.device.DeviceUseAndHistoryBean;

public class HistoryDeviceView extends BaseView implements View.OnClickListener{

    private ImageView ivDeviceImg;
    private TextView tvDeviceName;
    private TextView tvDeviceBeginTime;
    private LinearLayout mContentLl;
    private TextView tvBuyAgain;
    private Context mContext;
    private DeviceUseAndHistoryBean.DeviceRecordBean.DeviceBean mBean;

    public HistoryDeviceView(Context context, ViewGroup parent) {
        super(context);
        mContext = context;
        initView(context,parent);
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params; the inflated tree is
     * attached to this view by addView below.
     */
    private void initView(Context context, ViewGroup parent){
        View view  = LayoutInflater.from(context).inflate(R.layout.history_device_view,parent,false);
        ivDeviceImg = (ImageView) view.findViewById(R.id.iv_using_share_device);
        tvDeviceName  = (TextView) view.findViewById(R.id.tv_share_device_name);
        tvDeviceBeginTime  = (TextView) view.findViewById(R.id.tv_share_device_begin_time);
        mContentLl  = (LinearLayout) view.findViewById(R.id.content_ll);
        tvBuyAgain  = (TextView) view.findViewById(R.id.tv_buy_again);
        tvBuyAgain.setOnClickListener(this);
        addView(view);
    }


    @Override
    public <T> void setData(T t, String systemTime) {

        // INVISIBLE rather than GONE keeps the row's space in the layout while showing nothing.
        if(t == null){
            ivDeviceImg.setVisibility(View.INVISIBLE);
            mContentLl  .setVisibility(View.INVISIBLE);
            tvBuyAgain  .setVisibility(View.INVISIBLE);
        }else{
            mBean = (DeviceUseAndHistoryBean.DeviceRecordBean.DeviceBean) t;
            ivDeviceImg.setVisibility(View.VISIBLE);
            // An empty URL sets the default icon directly, and a non-empty one passes the same
            // default to the loader.
            if(TextUtils.isEmpty(mBean.deviceUrl)){
                ivDeviceImg.setImageResource(R.mipmap.icon_default);
            }else{
                ImageLoad.imageDefaultLoad(mBean.deviceUrl,ivDeviceImg, R.mipmap.icon_default);
            }
            mContentLl  .setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(mBean.deviceTypeName)){
                tvDeviceName.setVisibility(View.INVISIBLE);
            }else{
                tvDeviceName.setVisibility(View.VISIBLE);
                tvDeviceName.setText(mBean.deviceTypeName);
            }
            tvBuyAgain  .setVisibility(View.VISIBLE);
            // The label is the last_use_time string, then a line break, then the raw recentUseDate
            // value, so the date always sits on its own second line.
            if(TextUtils.isEmpty(mBean.recentUseDate)){
                tvDeviceBeginTime.setVisibility(View.INVISIBLE);
            }else{
                tvDeviceBeginTime.setVisibility(View.VISIBLE);
                StringBuffer stringBuffer = new StringBuffer(mContext.getString(R.string.last_use_time)).append("\n").append(mBean.recentUseDate);
                tvDeviceBeginTime.setText(stringBuffer);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Only the buy-again button registers this listener in this class, and it reuses whatever
        // record the last non-null setData stored.
        if(v.getId() == R.id.tv_buy_again){
            NetWork.getDeviceDetailsData(mContext,mBean.tlKey);
        }
    }
}
