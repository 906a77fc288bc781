/*
 * Binds each work entry of a DetailBean into a row. Each row shows the image with a default
 * fallback, the name, a member badge chosen by grade and a busy flag on the rent layout.
 */
package com.zenmeno.share.maintenance.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DetailBean;

import java.util.List;

public class UniWorkAdapter extends BaseQuickAdapter<DetailBean.WorkListBean, BaseViewHolder> {

    /**
     * Member badges indexed by grade; only indices 0 to 4 exist.
     */
    private final int[] Icons = {
            R.mipmap.member0,
            R.mipmap.member1,
            R.mipmap.member2,
            R.mipmap.member3,
            R.mipmap.member4
    };

    public UniWorkAdapter(int layoutResId, @Nullable List<DetailBean.WorkListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailBean.WorkListBean item) {
        ImageLoad.imageDefaultLoad1(item.imageUrl, (ImageView) helper.getView(R.id.device_icon_iv),
                R.mipmap.icon_default);
        helper.setText(R.id.device_name_tv, item.name);
        // Grades 0 to 3 pick the badge at the same index. Any other grade, such as 7 or -1, falls
        // through to member4, so the array is never indexed out of range.
        helper.setImageResource(R.id.icon_member, item.grade == 0 ? Icons[0] :
                item.grade == 1 ? Icons[1] :
                        item.grade == 2 ? Icons[2] :
                                item.grade == 3 ? Icons[3] :
                                        Icons[4]);
        // Selected only when isBusy equals "1", so a null isBusy deselects without throwing.
        helper.getView(R.id.ll_rent).setSelected("1".equals(item.isBusy));
    }
}
