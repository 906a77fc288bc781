/*
 * Binds grade privilege rows: a count with its unit, a name and an icon resource taken from the
 * bean.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.UpgradeStationBean;

import java.util.List;

/***
 * 升级等级特权展示适配器
 */
public class StationPrivilegeAdapter extends BaseQuickAdapter<UpgradeStationBean.PrivilegeList, BaseViewHolder> {
    public StationPrivilegeAdapter(int layoutResId, @Nullable List<UpgradeStationBean.PrivilegeList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UpgradeStationBean.PrivilegeList helper) {
        // unitType 1 suffixes the count with 次 (times); every other unitType uses 年 (years), e.g.
        // num 2 shows 2年.
        if (helper.unitType == 1) {
            holder.setText(R.id.num, helper.num + "次");
        } else {
            holder.setText(R.id.num, helper.num + "年");
        }
        holder.setText(R.id.name, helper.name);
        ImageView imageView = (ImageView) holder.getView(R.id.icon_title);
        // icon_station is used directly as a drawable resource id.
        imageView.setImageResource(helper.icon_station);
    }
}
