/*
 * Fills consumption-record rows for a CommonAdapter list: for each position it reads the fee item
 * from listDatas and writes its image, pay time, item name, duration and fee text into the row's
 * views.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.InServiceBean;
import com.zenmeno.share.maintenance.utils.MathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 消费记录列表适配器
 */
public class StationCostAdapter extends CommonAdapter<InServiceBean.DataBean.FeeItemListBean> {
    /**
     * The view fields hold only the row being filled; fillData reassigns them on every call, and
     * showDeviceImg reads ivDevicePic from them.
     */
    private TextView tvLastTime;
    private ImageView ivDevicePic;
    private TextView tvTime;
    private TextView tvDesc;
    private TextView tvMoney;
    private Context context;

    public StationCostAdapter(Context context, List<InServiceBean.DataBean.FeeItemListBean> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        // ivDevicePic must be assigned before showDeviceImg runs, since that method draws into the
        // field rather than into a parameter.
        ivDevicePic = (ImageView) holder.getView(R.id.iv_cost_pic);
        tvTime = (TextView) holder.getView(R.id.tv_cost_pay_time);
        tvDesc = (TextView) holder.getView(R.id.tv_cost_name);
        tvMoney = (TextView) holder.getView(R.id.tv_cost_pay_amount);
        tvLastTime = (TextView) holder.getView(R.id.tv_cost_last_time);
        showDeviceImg(listDatas.get(position).getImgUrl());
        tvTime.setText(listDatas.get(position).getPayTime());
        tvDesc.setText(listDatas.get(position).getItemName());
        tvLastTime.setText("时长：" + listDatas.get(position).getDuration());
        // The fee comes from MathUtil.decimalFormat with 2 as its second argument and is shown as
        // 费用： followed by that text and 元.
        String fee = MathUtil.decimalFormat(listDatas.get(position).getFee(), 2);
        tvMoney.setText("费用：" + fee + "元");
    }

    /**
     * 加载图片
     */
    private void showDeviceImg(String imgUrl) {
        // A null or empty URL skips the load call, and the image view shows the default device drawable.
        if (!TextUtils.isEmpty(imgUrl)) {
            // Options are built on each call; the default device drawable covers loading, empty
            // URI and failure, with memory and disk caching.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)
                    .showImageForEmptyUri(R.drawable.ic_default_device)
                    .showImageOnFail(R.drawable.ic_default_device)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(imgUrl, ivDevicePic, options);
        } else {
            // Cancelling matters for recycled rows: a load started for the view's previous item
            // could otherwise finish later and replace the default drawable.
            ImageLoader.getInstance().cancelDisplayTask(ivDevicePic);
            ivDevicePic.setImageResource(R.drawable.ic_default_device);
        }
    }
}
