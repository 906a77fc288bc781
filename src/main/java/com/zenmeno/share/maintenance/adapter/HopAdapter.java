/*
 * Backs an AdapterView with one text row per WsHopInfo, showing its work type name. setData
 * replaces the contents and notifies observers. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.wshop.WsHopInfo;

import java.util.ArrayList;
import java.util.List;

public class HopAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<WsHopInfo> hops;

    public HopAdapter(Context context, List<WsHopInfo> hops) {
        this.inflater = LayoutInflater.from(context);
        this.hops = hops;
    }

    /**
     * Null or empty input is ignored entirely: the old rows stay and no change is notified. The
     * constructor keeps the caller's list by reference, so clear and addAll here rewrite that same
     * list. The identity check skips them when the caller passes the list already held, since
     * clearing it first would leave nothing to copy.
     */
    public void setData(List<WsHopInfo> hops) {
        if (hops != null && hops.size() > 0) {
            if (this.hops == null) {
                this.hops = new ArrayList<>();
            }
            if (this.hops != hops) {
                this.hops.clear();
                this.hops.addAll(hops);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return hops == null ? 0 : hops.size();
    }

    @Override
    public Object getItem(int position) {
        return hops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder attached as the tag only when no recycled view is
        // offered; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ws_reserve_date_time, parent, false);
            holder.tvHop = convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvHop.setText(hops.get(position).getWorkTypeName());
        return convertView;
    }

    class ViewHolder {
        TextView tvHop;
    }
}
