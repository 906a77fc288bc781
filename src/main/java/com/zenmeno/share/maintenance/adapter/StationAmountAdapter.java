/*
 * Binds grade-upgrade amount rows: each row shows its amount, a grade name derived from grade, a
 * current-grade marker for grade 0 only, and its selected state.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.UpgradeStationBean;

import java.util.List;

/***
 * 升级等级消费金额适配器
 */
public class StationAmountAdapter extends BaseQuickAdapter<UpgradeStationBean.GradeListBean, BaseViewHolder> {
    public StationAmountAdapter(int layoutResId, @Nullable List<UpgradeStationBean.GradeListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UpgradeStationBean.GradeListBean helper) {
        holder.setText(R.id.amount, helper.amount);
        String station = "";
        // Hidden first on every bind, then shown only for grade 0, so a recycled row does not keep
        // the marker.
        holder.setGone(R.id.tv_current, false);
        if (helper.grade == 0) {
            holder.setGone(R.id.tv_current, true);
            station = "普通工位";
        } else if (helper.grade == 1) {
            station = "银卡工位";
        } else if (helper.grade == 2) {
            station = "金卡工位";
        } else if (helper.grade == 3) {
            station = "钻石工位";
        } else if (helper.grade == 4) {
            station = "至尊工位";
        }
        // A grade outside 0 to 4 leaves the name empty rather than the previous row's text.
        holder.setText(R.id.tv_station, station);
        holder.getView(R.id.rl_amount).setSelected(helper.isSelected);
        holder.getView(R.id.tv_station).setSelected(helper.isSelected);
    }
}
