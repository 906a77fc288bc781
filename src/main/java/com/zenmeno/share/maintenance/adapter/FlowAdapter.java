/*
 * Feeds device type names to the custom FlowLayout. The layout asks getItemCount for the size,
 * then onCreateViewHolder for each row view, which inflates item_equipment_services with fixed
 * margins, and onBindViewHolder to set the name text for a position.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DetailBean;
import com.zenmeno.share.maintenance.utils.FlowLayout;

import java.util.List;

public class FlowAdapter extends FlowLayout.Adapter<FlowAdapter.FlowViewHolder> {

    private static final String TAG = "FlowAdapter";
    /**
     * Kept by reference, so changes the caller makes to this list show up at the next count or
     * bind.
     */
    private List<DetailBean.DeviceTypeListBean> mContentList;
    private Context mContext;

    public FlowAdapter(Context context, List<DetailBean.DeviceTypeListBean> contentList) {
        mContext = context;
        mContentList = contentList;
    }

    @Override
    public FlowViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_equipment_services,
                parent, false);
        // The static type is LayoutParams, so this copy takes only width and height from the
        // inflated params, and any margins from the XML are dropped.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
        // The margins are in raw pixels, not dp, so the spacing looks different on screens of
        // different density.
        lp.setMargins(10, 10, 10, 10);
        itemView.setLayoutParams(lp);
        return new FlowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FlowViewHolder holder, int position) {
        holder.content.setText(mContentList.get(position).deviceTypeName);
    }

    @Override
    public int getItemCount() {
        // The count follows the list size; an empty list gives 0 rows.
        return mContentList.size();
    }

    class FlowViewHolder extends FlowLayout.ViewHolder {
        TextView content;

        public FlowViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
