/*
 * Shows a device that is in use, with a running use-time clock and either its due time or an
 * estimated cost. setData takes the server time passed in, subtracts the record's startTime to get
 * elapsed milliseconds, and starts TimeRunnable on a main-thread handler. Each tick adds one
 * second and re-posts itself; attaching and detaching clear and restart these callbacks so the
 * clock does not tick while the view is off screen. The end button asks NetWork to close the
 * device: unpaid records then open payment with the returned price and order number, and paid
 * records notify the listener. Tapping elsewhere requests device details.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.base.BaseView;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.device.CloseDeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceUseAndHistoryBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.utils.Tools;

public class UseDeviceView extends BaseView implements View.OnClickListener  {

    private ImageView mDeviceIconIv;
    private TextView mDeviceNameTv;
    private TextView mUseTimeTv;
    private TextView mDeviceUnknownTv;
    private TextView mDeviceUnknown;
    private TextView mEndUseTv;
    private RelativeLayout mRootView;

    /**
     * Bound to the main looper, so the runnables that update mUseTimeTv run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds elapsed use time in milliseconds, not a start timestamp; TimeRunnable increments it.
     */
    private long mStartTime ;

    private DeviceUseAndHistoryBean.DeviceRecordBean.DeviceBean mBean;
    private Context mContext;

    public UseDeviceView(Context context, ViewGroup parent) {
        super(context);
        mContext = context;
        initView(context,parent);
    }

    private void initView(Context context, ViewGroup parent){
        View view  = LayoutInflater.from(context).inflate(R.layout.use_device_view,parent,false);
        mDeviceIconIv = (ImageView) view.findViewById(R.id.device_icon_iv);
        mDeviceNameTv = (TextView) view.findViewById(R.id.device_name_tv);
        mUseTimeTv = (TextView) view.findViewById(R.id.use_time_tv);
        mDeviceUnknownTv = (TextView) view.findViewById(R.id.device_unknown_tv);
        mDeviceUnknown = (TextView) view.findViewById(R.id.device_unknown);
        mEndUseTv = (TextView) view.findViewById(R.id.end_use_tv);
        mEndUseTv.setOnClickListener(this);
        mRootView = (RelativeLayout) view.findViewById(R.id.root_view);
        mRootView.setOnClickListener(this);
        addView(view);
    }

    @Override
    public <T> void setData(T t, String systemTime) {
        // A null item returns early and leaves the previous content and clock as they were.
        if(t == null){ return;}
        mBean = (DeviceUseAndHistoryBean.DeviceRecordBean. DeviceBean) t;
        ImageLoad.imageDefaultLoad(mBean.deviceUrl, mDeviceIconIv,R.mipmap.icon_default);
        mDeviceNameTv.setText(mBean.deviceTypeName);
        // Both times are parsed with the same pattern. For a server time of 10:00:00 and a start
        // of 09:30:00 on the same day, this gives 1,800,000 ms.
        mStartTime = Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss",systemTime) - Tools.TimeToMilliseconds("yyyy-MM-dd HH:mm:ss",mBean.startTime);
        // A zero delay makes the first tick run on the handler's next pass rather than
        // synchronously.
        mHandler.postDelayed(new TimeRunnable(),0);
        // payOrder 1 shows the maturity label with endTime. Any other value shows an estimate from
        // price, time type, duration, server and start time and overtime rate, with the currency
        // text appended.
        if(mBean.payOrder ==1){
//            1 已付
            mDeviceUnknown.setText(R.string.maturity);
            mDeviceUnknownTv.setText(mBean.endTime);
        }else{
//            0 未付
            mDeviceUnknown.setText(R.string.estimated_cost);
            String cost = Tools.getEstimatedCost(mBean.price,mBean.timeType,mBean.longTime,systemTime,mBean.startTime,mBean.exceedMinute,mBean.exceedMinutePrice) +Tools.getCurrencyType(mContext,mBean.currencyType);
            mDeviceUnknownTv.setText(cost);
        }
    }

    private class TimeRunnable implements  Runnable{

        @Override
        public void run() {
            // The increment happens before display, so the 1,800,000 example first shows 1,801,000
            // ms.
            mStartTime+=1000;
            mUseTimeTv.setText(Tools.MillisecondsToTime("HH:mm:ss", mStartTime));
            // Re-posts the same instance; the chain continues until removeCallbacksAndMessages
            // clears it.
            mHandler.postDelayed(this,1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only once data exists. Clearing first stops a second chain from running after a
        // reattach.
        if(mBean != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new TimeRunnable(),0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending tick; the inner runnable holds a reference to this view, so leaving
        // it queued keeps the view reachable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.end_use_tv){
            closeDevice(v);
        }else if(v.getId() == R.id.root_view){
            NetWork.getDeviceDetailsData(mContext,mBean.tlKey);
        }
    }

    /**
     * Copies the pricing fields from the record and uses tlKey as deviceNo. It adds the price and
     * order number returned by the close request, and payItem is fixed at 3.
     */
    private PayBean getPayBean(double price,String orderNo){
        PayBean bean  = new PayBean();
        bean.timeType = mBean.timeType;
        bean.currencyType = mBean.currencyType;
        bean.payFrom = mBean.payFrom;
        bean.payOrder = mBean.payOrder;
        bean.priceId = mBean.priceId;
        bean.deviceNo = mBean.tlKey;
        bean.price = price;
        bean.orderNo = orderNo;// 订单号
        bean.payItem = 3;
        return bean;
    }

    private void closeDevice(final View v){
        NetWork.getCloseDevice(mContext, mBean.tlKey, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int mark) {
                // Only mark 0 with msg equal to "success" counts as a success; any other mark or
                // msg shows the generic network-error toast.
                if(mark == 0){
                    CloseDeviceBean bean  = (CloseDeviceBean) result;
                    if(TextUtils.equals(bean.msg,"success")){
                        // For unpaid records, a null data shows the server's busi_msg instead of
                        // opening payment. For paid records, the clicked view and record go to the
                        // listener only if one is set.
                        if(mBean.payOrder == 0){
                            if(bean.data == null){
                                Toast.makeText(mContext, bean.busi_msg, Toast.LENGTH_SHORT).show();
                            }else{
                                PayAcivity.startPayAcivity(mContext,getPayBean(bean.data.price,bean.data.orderNo));
                            }
                        }else if(mListner != null){
                            mListner.onClick(v,mBean);
                        }
                    }else{
                        Toast.makeText(mContext, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.net_request_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
