/*
 * Lists selectable roles, writing each role name into tv_type and placing a role icon above the
 * text according to the role's type code.
 */
package com.zenmeno.share.maintenance.adapter;

import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.ToleListBean;

import java.util.List;

public class SelectRolesAdapter extends BaseQuickAdapter<ToleListBean.ToleBean, BaseViewHolder> {
    public SelectRolesAdapter(@LayoutRes int layoutResId, @Nullable List<ToleListBean.ToleBean> data) {
        super(layoutResId, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void convert(BaseViewHolder helper, ToleListBean.ToleBean item) {
        helper.setText(R.id.tv_type, item.name);
        TextView view = helper.getView(R.id.tv_type);
        // Types 1, 2 and 3 each get their icon. Any other type sets no drawable, so a recycled row
        // keeps whatever icon its previous item left. The relative call takes start, top, end and
        // bottom in that order, so only the top slot is filled.
        if (item.type == 1) {
            //技师
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.technician, 0, 0);
        } else if (item.type == 2) {
            //合作商
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.partner, 0, 0);
        } else if (item.type == 3) {
            //分享者
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.sharer, 0, 0);
        }
    }
}
