/*
 * Shows the user's workshop service orders in a RecyclerView, sorted so that at most one state-3,
 * one state-2 and one state-1 order come first, followed by reservations. Each row shows the name,
 * type and date, plus a start-end time reformatted to HH:mm:ss, then a state label and action text
 * chosen from the order's state code. Tapping a row opens the screen for that state and passes the
 * appointment id as a string. For states 0 to 2 it also finishes the hosting activity, so the
 * adapter must be built with an Activity context.
 */
package com.zenmeno.share.maintenance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.ZXingScannerActivity;
import com.zenmeno.share.maintenance.bean.ServiceOrderBean;
import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.MyViewHolder> {
    /**
     * The adapter's own list, filled by setData from a newly sorted list, so the caller's list is
     * not held.
     */
    private List<ServiceOrderBean> mList;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * The format of startTime and endTime as received; TIME_FORMAT is what the row displays.
     */
    private String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String TIME_FORMAT = "HH:mm:ss";

    public ServiceListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<ServiceOrderBean> data) {
        // The list is cleared on every call, so null or empty input empties the view instead of
        // being ignored.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        if (data != null && data.size() > 0) {
            // sort builds a new list and may drop items, so the row count can be smaller than
            // data.size().
            data = sort(data);
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, layout params declared on the item root are not applied, so the row
        // gets default params from the RecyclerView.
        View convertView = mInflater.inflate(R.layout.item_service_list, null);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ServiceOrderBean orderBean = mList.get(position);
        //驿站名称
        holder.name.setText(orderBean.workShopName);
        //驿站类型
        holder.station.setText(orderBean.workTypeName);
        //日期
        holder.date.setText(orderBean.date);
        //时间
        String startTime = DateUtil.changeDateTime(DATE_TIME_FORMAT, TIME_FORMAT, orderBean.startTime);
        // Both times are reparsed from the full date-time format to HH:mm:ss for the row's time
        // range.
        String endTime = DateUtil.changeDateTime(DATE_TIME_FORMAT, TIME_FORMAT, orderBean.endTime);
        holder.time.setText(startTime + " - " + endTime);

        // Labels are set first and the listener second; the listener reads orderBean.state at
        // click time.
        setServiceState(holder, orderBean);

        setOnListener(holder, orderBean);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * 页面状态
     */
    private void setServiceState(MyViewHolder holder, ServiceOrderBean orderBean) {
        ImageLoad.imageDefaultLoad(orderBean.stationImg, holder.img, R.mipmap.icon_default);

        // Any state other than 0 to 3 sets nothing, so a recycled row keeps the previous item's
        // state and operation text.
        switch (orderBean.state) {
            case 0:
                String currTime = DateUtil.getNowDate(DATE_TIME_FORMAT);
                System.out.println("目前的时间 ： " + currTime);
                String reserveTime = orderBean.startTime;
                System.out.println(" reserveTime : " + reserveTime);
                // A negative result from DateUtil.compareDate of the start time against now
                // selects the not-signed-in label with a scan-to-sign-in action. Zero or positive
                // shows the booking with a view action.
                int compare = DateUtil.compareDate(reserveTime, currTime);
                if (compare < 0) {
                    holder.state.setText("未签到");
                    holder.state.setTextColor(mContext.getResources().getColor(R.color.color_FF13C050));
                    holder.operation.setText("扫码签到");
                } else {
                    holder.state.setText("已预约");
                    holder.state.setTextColor(mContext.getResources().getColor(R.color.color_0075bf));
                    holder.operation.setText("查看预约");
                }
                break;

            case 1:
                holder.state.setText("服务中...");
                holder.state.setTextColor(mContext.getResources().getColor(R.color.color_1ac9cf));
                holder.operation.setText("正在服务");
                break;

            case 2:
                holder.state.setText("未支付");
                holder.state.setTextColor(mContext.getResources().getColor(R.color.color_f37e15));
                holder.operation.setText("立即支付");
                break;

            case 3:
                holder.state.setText("超时强制签出");
                holder.state.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
                holder.operation.setText("扫码关门");
                break;

            default:
                break;
        }
    }

    /**
     * 设置点击事件
     */
    private void setOnListener(MyViewHolder holder, final ServiceOrderBean orderBean) {
        // A new listener is set on every bind, replacing the one left by the row's previous item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (orderBean.state) {
                    case 0:
                        //已预约
                        Intent intent = new Intent(mContext, MyWsReserveActivity.class);
                        intent.putExtra("appoint_id", String.valueOf(orderBean.wsAppointId));
                        // After starting the next screen, the hosting screen is finished, which
                        // casts mContext to Activity.
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                        break;

                    case 1:
                        //服务中
                        SharedPreference.getInstance().saveBoolean(mContext, "is_in_service", true);
                        Intent intent1 = new Intent(mContext, InServiceActivity.class);
                        intent1.putExtra("appoint_id", String.valueOf(orderBean.wsAppointId));
                        mContext.startActivity(intent1);
                        ((Activity) mContext).finish();
                        break;

                    case 2:
                        //未支付
                        MyApplication.getInstance().isPayed = false;
                        // Both payment flags on the application instance are cleared before the
                        // settlement screen opens.
                        MyApplication.getInstance().isInvoiced = false;
                        Intent intent2 = new Intent(mContext, SettleAccountActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("signOut", "payAmount");
                        bundle.putString("appoint_id", String.valueOf(orderBean.wsAppointId));
                        intent2.putExtras(bundle);
                        mContext.startActivity(intent2);
                        ((Activity) mContext).finish();
                        break;

                    case 3:
                        //扫码关门
                        Intent intent3 = new Intent(mContext, ZXingScannerActivity.class);
                        Bundle bundle3 = new Bundle();
                        // Unlike the other cases, the scanner opens without finishing this screen,
                        // and is_overtime marks the scan as the overtime close-door path.
                        bundle3.putBoolean("is_overtime", true);
                        bundle3.putString("appoint_id", String.valueOf(orderBean.wsAppointId));
                        intent3.putExtras(bundle3);
                        mContext.startActivity(intent3);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;

        TextView name;
        //状态
        TextView state;
        //日期
        TextView date;
        //时间
        TextView time;
        //驿站类型
        TextView station;

        TextView operation;
        //驿站图片
        ImageView img;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_ws_name);
            state = itemView.findViewById(R.id.tv_state);
            date = itemView.findViewById(R.id.tv_reserve_date);
            time = itemView.findViewById(R.id.tv_reserve_time);
            station = itemView.findViewById(R.id.tv_reserve_station);
            operation = itemView.findViewById(R.id.tv_operation);
            // rootView must be a RelativeLayout in item_service_list, since the field type forces
            // that cast.
            rootView = itemView.findViewById(R.id.rootView);
            img = itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * 按状态排序，已预约的按开始时间排序
     */
    private List<ServiceOrderBean> sort(List<ServiceOrderBean> data) {
        if (data == null || data.size() == 0) {
            return data;
        }

        // Only one bean is kept for each of states 3, 2 and 1, and a later bean with the same
        // state replaces the earlier one. Beans with a state other than 0 to 3 are left out. For
        // example, [A state 0, B state 3, C state 2, D state 2] yields [B, D, A].
        ServiceOrderBean signOut = null;
        ServiceOrderBean unpayment = null;
        ServiceOrderBean inService = null;
        List<ServiceOrderBean> reserve = null;

        for (ServiceOrderBean bean : data) {
            if (bean.state == 3) {
                signOut = bean;
                continue;
            }
            if (bean.state == 2) {
                unpayment = bean;
                continue;
            }
            if (bean.state == 1) {
                inService = bean;
                continue;
            }
            if (bean.state == 0) {
                if (reserve == null) {
                    reserve = new ArrayList<>();
                }
                // startTime is converted to milliseconds and stored on each reserved bean before
                // Collections.sort, which orders them by ServiceOrderBean's own comparison. This
                // writes to the caller's bean objects.
                bean.mills = DateUtil.dateToMillis(bean.startTime, DATE_TIME_FORMAT);
                reserve.add(bean);
            }
        }

        // The result order is fixed: state 3, then 2, then 1, then the sorted reservations.
        List<ServiceOrderBean> result = new ArrayList<>();
        if (signOut != null) {
            result.add(signOut);
        }
        if (unpayment != null) {
            result.add(unpayment);
        }
        if (inService != null) {
            result.add(inService);
        }

        if (reserve != null && reserve.size() != 0) {
            Collections.sort(reserve);
            result.addAll(reserve);
        }

        return result;
    }
}
