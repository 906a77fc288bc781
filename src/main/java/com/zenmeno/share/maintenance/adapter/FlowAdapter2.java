/*
 * Supplies FlowLayout with one text item per string in the content list. Each item view is
 * inflated from item_equipment_services, given a 10-pixel margin on every side, and bound by
 * setting its name TextView to the string at its position. The constructor keeps the list by
 * reference, so later changes to it show up in getItemCount and binding.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.utils.FlowLayout;

import java.util.List;

public class FlowAdapter2 extends FlowLayout.Adapter<FlowAdapter2.FlowViewHolder> {
    private static final String TAG = "FlowAdapter";
    private List<String> mContentList;
    private Context mContext;

    public FlowAdapter2(Context context, List<String> contentList) {
        this.mContext = context;
        this.mContentList = contentList;
    }

    public FlowViewHolder onCreateViewHolder(ViewGroup group) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_equipment_services, group, false);
        // Copies the layout params the parent generated during inflation into margin params, so
        // that margins can be set on them.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        params.setMargins(10, 10, 10, 10);
        view.setLayoutParams(params);
        return new FlowViewHolder(view);
    }

    public void onBindViewHolder(FlowViewHolder holder, int position) {
        holder.content.setText(this.mContentList.get(position));
    }

    public int getItemCount() {
        return this.mContentList.size();
    }

    class FlowViewHolder extends FlowLayout.ViewHolder {
        TextView content;

        public FlowViewHolder(View view) {
            super(view);
            this.content = (TextView) view.findViewById(R.id.name);
        }
    }
}
