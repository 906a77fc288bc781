/*
 * Renders station rows in a BaseQuickAdapter list. Each bind registers child click listeners, sets
 * the busy and selected states, loads the station image with a default, and picks a level badge
 * from the grade.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.StationListBean;

import java.util.List;

public class MeStationAdapter extends BaseQuickAdapter<StationListBean.StationBean, BaseViewHolder> {
    public MeStationAdapter(@LayoutRes int layoutResId, @Nullable List<StationListBean.StationBean> data) {
        super(layoutResId, data);
    }

    private final int[] Icons = new int[]{R.mipmap.station_level1, R.mipmap.station_level2, R.mipmap.station_level3
            , R.mipmap.station_level4, R.mipmap.station_level5};

    @Override
    protected void convert(BaseViewHolder helper, StationListBean.StationBean item) {
        //给需要点击事件的控件添加监听
        helper.addOnClickListener(R.id.selector_choice);
        // Registered child clicks are delivered through the adapter's item child click listener,
        // keyed by view id.
        helper.addOnClickListener(R.id.icon_is_busy);
        helper.addOnClickListener(R.id.tv_station);

        // Only the exact string "1" marks the station busy; null or any other value clears the
        // selected state.
        helper.getView(R.id.icon_is_busy).setSelected("1".equals(item.isBusy));
        helper.getView(R.id.selector_choice).setSelected(item.isSelected);

        ImageLoad.imageDefaultLoad(item.imageUrl, (ImageView) helper.getView(R.id.icon_head), R.mipmap.default_station_icon);

        helper.setText(R.id.tv_business_name, item.name);
        // setGone shows the view when passed true, so isGoneEdit true makes the choice selector
        // visible.
        helper.setGone(R.id.selector_choice, item.isGoneEdit);
        // Grades 0 to 3 pick the matching badge. Every other value, including 4, negatives and
        // anything larger, falls through to the fifth, so grade 7 shows station_level5.
        helper.setImageResource(R.id.icon_member, item.grade == 0 ? Icons[0] : item.grade == 1 ? Icons[1] : item.grade == 2 ? Icons[2] : item.grade == 3 ? Icons[3] : Icons[4]);
    }
}
