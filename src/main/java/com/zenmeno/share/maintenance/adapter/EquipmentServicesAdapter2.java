/*
 * Shows a plain list of strings, each one set as the text of the row's name view in the layout
 * given to the constructor.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.R;

import java.util.List;

public class EquipmentServicesAdapter2 extends BaseQuickAdapter<String, BaseViewHolder> {
    public EquipmentServicesAdapter2(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The string is used as the label as it is.
        helper.setText(R.id.name, item);
    }
}
