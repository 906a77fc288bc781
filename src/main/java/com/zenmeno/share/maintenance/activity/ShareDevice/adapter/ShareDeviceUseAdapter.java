/*
 * Feeds an expandable list with two fixed groups from one DeviceRecordBean: devices in use (group
 * 0) and recently used devices (group 1). Each call inflates or builds a fresh view rather than
 * reusing convertView. Children of group 0 are UseDeviceView rows and all others are
 * HistoryDeviceView rows, each given the current date and this adapter as click listener. Both the
 * group header's refresh text and an end-use click in a child row call the fragment's
 * getUsingDevice to reload.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenmeno.share.base.BaseView;
import com.zenmeno.share.maintenance.Interface.ViewOnClickListener;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ShareDevice.fragment.ShareDeviceFragment;
import com.zenmeno.share.maintenance.activity.ShareDevice.view.HistoryDeviceView;
import com.zenmeno.share.maintenance.activity.ShareDevice.view.UseDeviceView;
import com.zenmeno.share.maintenance.bean.device.DeviceUseAndHistoryBean;

public class ShareDeviceUseAdapter extends BaseExpandableListAdapter implements ViewOnClickListener{

    /**
     * Must be non-null; its usingList and historyList fields may each be null.
     */
    private DeviceUseAndHistoryBean.DeviceRecordBean mBean;
    private ShareDeviceFragment mFragment;
    /**
     * Passed unchanged to every child view's setData.
     */
    private String mCurrentDate;

    public ShareDeviceUseAdapter(ShareDeviceFragment activity, DeviceUseAndHistoryBean.DeviceRecordBean bean
            , String currentDate) {
        this.mFragment = activity;
        this.mBean = bean;
        this.mCurrentDate = currentDate;
    }

    @Override
    public int getGroupCount() {
        // Both groups always exist, even when their lists are empty or null.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list counts as zero children, so its group shows no rows.
        switch (groupPosition) {
            case 0:
                return mBean.usingList == null ? 0 : mBean.usingList.size();
            case 1:
                return mBean.historyList == null ? 0 : mBean.historyList.size();
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return mBean.usingList;
            case 1:
                return mBean.historyList;
            default:
                return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                return mBean.usingList == null ? null : mBean.usingList.get(childPosition);
            case 1:
                return mBean.historyList == null ? null : mBean.historyList.get(childPosition);
            default:
                return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are just positions; with hasStableIds false, the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_group_share_device_use, parent, false);
        TextView groupTitleTv = view.findViewById(R.id.tv_share_device_group_title);
        TextView refreshTv = view.findViewById(R.id.tv_refresh);
        switch (groupPosition) {
            case 0:
                groupTitleTv.setText(R.string.using_devices);
                // Only group 0 sets the refresh text visible; group 1 keeps the layout's own
                // visibility for it.
                refreshTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                groupTitleTv.setText(R.string.recently_used_device);
                break;
        }
        // Attached for either group; tapping it reloads the in-use devices through the fragment.
        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.getUsingDevice();
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BaseView baseView;
        // Only called for existing children, so the list read here has at least childPosition + 1
        // entries.
        if (groupPosition == 0) {
            baseView = new UseDeviceView(mFragment.getActivity(), parent);
            baseView.setData(mBean.usingList.get(childPosition), mCurrentDate);
        } else {
            baseView = new HistoryDeviceView(mFragment.getActivity(), parent);
            baseView.setData(mBean.historyList.get(childPosition), mCurrentDate);
        }
        // Routes row clicks back to this adapter's onClick(View, Object).
        baseView.setViewOnClickListener(this);
        return baseView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View view, Object object) {
        // Only the end-use button is handled: once use ends, the in-use list is reloaded. Other
        // views are ignored.
        switch (view.getId()) {
            case R.id.end_use_tv:
                mFragment.getUsingDevice();
                break;
        }
    }
}
