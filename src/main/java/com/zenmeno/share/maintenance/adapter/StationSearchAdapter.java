/*
 * Binds unit search rows: a member-grade badge, name, work number, location and a small heart
 * image loaded through ImageLoad.imageDefaultLoad2.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;

import java.util.List;

public class StationSearchAdapter extends BaseQuickAdapter<UnitAllBean.UnitBean, BaseViewHolder> {
    public StationSearchAdapter(int layoutResId, @Nullable List<UnitAllBean.UnitBean> data) {
        super(layoutResId, data);
    }

    /**
     * Badge per grade: 0 to 3 use their own index, and every other grade, such as 4 or 10, uses
     * the last entry.
     */
    private final int[] Icons = new int[]{
            R.mipmap.member0,
            R.mipmap.member1,
            R.mipmap.member2,
            R.mipmap.member3,
            R.mipmap.member4,
    };

    @Override
    protected void convert(BaseViewHolder holder, UnitAllBean.UnitBean helper) {
        holder.setImageResource(R.id.icon_grade, helper.grade == 0 ? Icons[0] : helper.grade == 1 ? Icons[1] : helper.grade == 2 ? Icons[2] :
                helper.grade == 3 ? Icons[3] : Icons[4]);
        holder.setText(R.id.name, helper.name);
        holder.setText(R.id.tv_workNum, helper.workNum);
        holder.setText(R.id.location, helper.location);
        // icon_default is passed as the default resource for the heart image.
        ImageLoad.imageDefaultLoad2(helper.heartImgUrlSmall, (ImageView) holder.getView(R.id.heart_img),R.mipmap.icon_default);
        
    }
}
