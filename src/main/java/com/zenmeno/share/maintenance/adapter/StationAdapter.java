/*
 * Binds station rows: each convert call sets the busy and selection states, the image, the name,
 * the edit selector's visibility and a grade badge, and registers child clicks on the selector and
 * the busy icon.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.StationListBean;

import java.util.List;

public class StationAdapter extends BaseQuickAdapter<StationListBean.StationBean, BaseViewHolder> {
    public StationAdapter(int layoutResId, @Nullable List<StationListBean.StationBean> data) {
        super(layoutResId, data);
    }

    /**
     * Badge per grade: grades 0 to 3 pick their own index, and any other grade, e.g. 4, 7 or -1,
     * falls to the last entry.
     */
    private final int[] Icons = new int[]{
            R.mipmap.station_level1,
            R.mipmap.station_level2,
            R.mipmap.station_level3,
            R.mipmap.station_level4,
            R.mipmap.station_level5,
    };

    @Override
    protected void convert(BaseViewHolder holder, StationListBean.StationBean helper) {
        holder.addOnClickListener(R.id.selector_choice);
        holder.addOnClickListener(R.id.icon_is_busy);
        // "1".equals keeps a null isBusy from throwing; any value other than "1" leaves the busy
        // icon unselected.
        holder.getView(R.id.icon_is_busy).setSelected("1".equals(helper.isBusy));
        holder.getView(R.id.selector_choice).setSelected(helper.isSelected);

        ImageLoad.imageDefaultLoad(helper.imageUrl, (ImageView) holder.getView(R.id.icon_head), R.mipmap.default_station_icon);
        holder.setText(R.id.tv_business_name, helper.name);
        // setGone's flag means visible here: true shows the selector, false makes it GONE.
        holder.setGone(R.id.selector_choice, helper.isGoneEdit);
        holder.setImageResource(R.id.icon_member, helper.grade == 0 ? Icons[0] : helper.grade == 1 ? Icons[1] : helper.grade == 2 ? Icons[2] : helper.grade == 3 ? Icons[3] : Icons[4]);
    }
}
