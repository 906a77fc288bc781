/*
 * Binds equipment units to list rows. Each row has a choice marker, a name, a listed or unlisted
 * label and either a plain time-type view or a price block, chosen by whether timeType is -2. The
 * price block builds its strings from Tools currency and unit helpers.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.EquipmentBean;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.List;

public class EquipmentAdapter extends BaseQuickAdapter<EquipmentBean.UnitDevicesBean, BaseViewHolder> {
    public EquipmentAdapter(int layoutResId, @Nullable List<EquipmentBean.UnitDevicesBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, EquipmentBean.UnitDevicesBean item) {
        helper.addOnClickListener(R.id.selector_choice);
        helper.setGone(R.id.selector_choice, item.isGoneEdit);
        ImageLoad.imageDefaultLoad(item.deviceUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.icon_default);

        // The name falls back to deviceTypeName only when name is null. Status 0 gets the first
        // label and any other value gets the second.
        helper.setText(R.id.tv_business_name, item.name==null? item.deviceTypeName: item.name)//
                .setText(R.id.status, item.status == 0? "已上架":"未上架");
        // These two calls are opposites: timeType -2 shows tv_time_type and hides ll_time_type,
        // and any other value does the reverse.
        helper.setGone(R.id.tv_time_type, item.timeType == -2);
        helper.setGone(R.id.ll_time_type, item.timeType != -2);
        helper.getView(R.id.selector_choice).setSelected(item.isSelected);
        // The price texts are set only when the price block is visible. For example,
        // exceedMinutePrice 2 and exceedMinute 30 give the currency symbol, "2/30", then the
        // minute string.
        if (item.timeType != -2){
            helper.setText(R.id.tv_price_type,Tools.getCurrencySymbol(item.currencyType) + item.price)
            .setText(R.id.tv_price_unit,item.longTime + Tools.getTimeUnit(mContext,item.timeType))
            .setText(R.id.price_out_tv,Tools.getCurrencySymbol(item.currencyType) + item.exceedMinutePrice + "/" + item.exceedMinute +mContext.getResources().getString(R.string.time_minute));
        }
    }
}
