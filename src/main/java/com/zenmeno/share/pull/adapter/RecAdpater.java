/*
 * Feeds a RecyclerView from one list that holds data rows and at most one trailing footer row. For
 * each position, getItemViewType reads the item's viewType. onCreateViewHolder turns that type
 * into one of five holder classes, and onBindViewHolder passes the item to that holder. Each call
 * to updateList appends a page. When the reported total is above 10, it then adds a footer saying
 * either that more can load or that no more data exists.
 */
package com.zenmeno.share.pull.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.holder.FootHolder;
import com.zenmeno.share.maintenance.holder.appoint.AppointViewHolder;
import com.zenmeno.share.maintenance.holder.appoint.UseingViewHolder;
import com.zenmeno.share.maintenance.holder.device.DeviceViewHolder;
import com.zenmeno.share.maintenance.holder.order.OrderViewHolder;
import com.zenmeno.share.pull.bean.IItem;
import com.zenmeno.share.pull.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecAdpater extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private List<IItem> mItemList;
    private int mListSize;

    public RecAdpater(Context context) {
        this.mContext = context;
        this.mItemList = new ArrayList();
    }

    public int getItemViewType(int position) {
        // Every item must be a BaseData, or this cast throws ClassCastException.
        return ((BaseData) this.mItemList.get(position)).viewType;
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // The cases match Constant.RecItemViewType, for example type 2 gives OrderViewHolder. Any
        // other type leaves holder null.
        switch (viewType) {
            case -1:
                holder = new FootHolder(this.mContext, parent);
                break;
            case 0:
                holder = new DeviceViewHolder(this.mContext, parent);
                break;
            case 1:
                holder = new AppointViewHolder(this.mContext, parent);
                break;
            case 2:
                holder = new OrderViewHolder(this.mContext, parent);
                break;
            case 3:
                holder = new UseingViewHolder(this.mContext, parent);
                break;
        }
        return holder;
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(this.mItemList.get(position), position);
    }

    public int getItemCount() {
        return this.mItemList.size();
    }

    /**
     * Returns the same value as getItemCount, so a footer row is counted.
     */
    public int getRealLastPosition() {
        return this.mItemList.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the next updateList must refresh the view.
     */
    public void resetDatas() {
        this.mItemList.clear();
    }

    /**
     * A null list leaves the items as they are and skips the refresh.
     */
    public void updateList(List<? extends IItem> itemList, int resultCount) {
        if (itemList != null) {
            // Drops the current last entry before appending, so a footer added by the previous
            // call does not end up between pages.
            if (this.mItemList.size() > 0) {
                this.mItemList.remove(this.mItemList.size() - 1);
            }
            this.mItemList.addAll(itemList);
            // No footer is added when resultCount is 10 or less, for example 8.
            if (resultCount > 10) {
                // Example: resultCount 25. With 20 rows loaded, 20 < 25 shows "load more". With 25
                // rows loaded, it shows "no more data".
                if (this.mItemList.size() < resultCount) {
                    addFootBean(R.string.load_more);
                } else {
                    addFootBean(R.string.no_more_data);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The footer is a plain BaseData with viewType -1 and the text of the given string resource as
     * its name.
     */
    private void addFootBean(int resId) {
        BaseData footBean = new BaseData();
        footBean.name = this.mContext.getResources().getString(resId);
        footBean.viewType = -1;
        this.mItemList.add(footBean);
    }
}
