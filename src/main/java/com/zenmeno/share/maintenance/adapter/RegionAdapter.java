/*
 * Binds ProvinceBean items into rows of the layout passed in, writing each province's name into
 * the tv_name TextView. The list is handed straight to BaseQuickAdapter.
 */
package com.zenmeno.share.maintenance.adapter;

import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.ProvinceListBean;

import java.util.List;

public class RegionAdapter extends BaseQuickAdapter<ProvinceListBean.ProvinceBean, BaseViewHolder> {
    public RegionAdapter(@LayoutRes int layoutResId, @Nullable List<ProvinceListBean.ProvinceBean> data) {
        super(layoutResId, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void convert(BaseViewHolder helper, ProvinceListBean.ProvinceBean item) {
        // The name is set as is, so a null name shows an empty view.
        helper.setText(R.id.tv_name, item.name);
    }
}
