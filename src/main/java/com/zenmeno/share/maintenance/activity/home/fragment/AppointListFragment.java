/*
 * Fetches the user's in-use and booked shared services, merges them into one list and shows it in
 * a pull view. It shows a failure text instead when the request fails or both lists are empty. The
 * list is created in onAttach, the request starts from onCreateView, and the network callback
 * tags, time-stamps and sorts the items before passing them to the view. Items end up ordered with
 * the latest start time first.
 */
package com.zenmeno.share.maintenance.activity.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.home.DeviceServiceBean;
import com.zenmeno.share.maintenance.bean.home.ShareDeviceServiceListBean;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.pull.PullBaseView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppointListFragment extends Fragment {

    private PullBaseView mPullView;
    private Context mContext;
    private TextView mFailTv;
    /**
     * Created in onAttach and filled only by the request callback; this same list is handed to the
     * pull view.
     */
    private List<ShareDeviceServiceListBean> mListBean;

    public static AppointListFragment newInstance(){
        return new AppointListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mListBean = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appoint_fragment,container,false);
        mFailTv = (TextView) view.findViewById(R.id.fail_tv);
        mPullView = (PullBaseView) view.findViewById(R.id.pull_view);
        // With pull-to-refresh off, the single call below is the only place the list gets loaded.
        mPullView.setRefreshEnable(false);
        setAppointListData();
        return view;
    }

    /**
     * 获取共享服务的使用中与预约列表
     */
    private void setAppointListData(){
        // The request sends no parameters; the map stays empty.
        HashMap<String, String> params = new HashMap<>();

        NetWork.getNetworkRequest(mContext, "repair/appoint/getShareService" ,
                params,
                DeviceServiceBean.class,
                new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object data, final int requestCode) {
                        // A requestCode of 0 is the only case treated as success; any other code
                        // falls through to the failure text below.
                        if(requestCode == 0){
                            DeviceServiceBean deviceServiceBean = (DeviceServiceBean) data;
                            // Data is shown when at least one of the two lists has an item; for
                            // example, an empty appointList with one usingList entry still counts.
                            if(deviceServiceBean.data != null && ((deviceServiceBean.data.appointList != null && deviceServiceBean.data.appointList.size() >= 1) || (deviceServiceBean.data.usingList != null && deviceServiceBean.data.usingList.size() >= 1))){ // 针对预约界面
                                if(deviceServiceBean.data.usingList != null && deviceServiceBean.data.usingList.size() > 0){
                                    for(ShareDeviceServiceListBean bean :deviceServiceBean.data.usingList){
                                        // viewType 3 tags in-use entries, while appointments below
                                        // are tagged 1.
                                        bean.viewType = 3;
                                        // Each item copies the response's currentDate and
                                        // currTime, and then genOffsetTime runs on the response
                                        // and on the item.
                                        bean.currentDate = deviceServiceBean.currentDate;
                                        bean.currTime = deviceServiceBean.currTime;
                                        deviceServiceBean.genOffsetTime();
                                        bean.genOffsetTime();
                                        mListBean.add(bean);
                                    }
                                }
                                if(deviceServiceBean.data.appointList != null && deviceServiceBean.data.appointList.size() > 0){
                                    for(ShareDeviceServiceListBean bean :deviceServiceBean.data.appointList){
                                        bean.viewType = 1;
                                        bean.currentDate = deviceServiceBean.currentDate;
                                        bean.currTime = deviceServiceBean.currTime;
                                        deviceServiceBean.genOffsetTime();
                                        bean.genOffsetTime();
                                        mListBean.add(bean);
                                    }
                                }
                                // 按时间排序
                                sort();
                                // The count passed is the full merged size after sorting.
                                mPullView.updateRecyclerView(mListBean,mListBean.size());
                                mPullView.setRefreshing(false);
                                mFailTv.setVisibility(View.GONE);
                                mPullView.setVisibility(View.VISIBLE);
                            }else{// 如果暂无数据都显示为空
                                mFailTv.setVisibility(View.VISIBLE);
                                mPullView.setVisibility(View.GONE);
                            }
                        }else {// 如果暂无数据都显示为空
                            mFailTv.setVisibility(View.VISIBLE);
                            mPullView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 排序
     */
    private void sort() {
        // Sorts in place with the latest start first, because the comparator returns -1 when
        // bean1's time is later. Example: bean1 at 10:00 and bean2 at 09:00 give a positive
        // offset, so -1 puts bean1 ahead.
        Collections.sort(mListBean, new Comparator<ShareDeviceServiceListBean>() {
            @Override
            public int compare(ShareDeviceServiceListBean bean1, ShareDeviceServiceListBean bean2) {
                String date1 = Tools.formatAppointDate(bean1.appointDate , bean1.startTime);
                String date2 = Tools.formatAppointDate(bean2.appointDate , bean2.startTime);
                // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
                // IllegalArgumentException otherwise, which would end the sort inside the
                // callback.
                Timestamp timestamp1 = Timestamp.valueOf(date1);
                Timestamp timestamp2 = Timestamp.valueOf(date2);
                // Mapping the sign to -1, 1 or 0 avoids casting the long millisecond difference to
                // int, where large gaps could overflow.
                long offsetCreate = (timestamp1.getTime() - timestamp2.getTime());
                if (offsetCreate > 0) {
                    return -1;
                } else if (offsetCreate < 0) {
                    return 1;
                }else{
                    // Equal start times compare as 0. Collections.sort is stable, so in-use items,
                    // which are added first, stay ahead of appointments that share their time.
                    return 0;
                }
            }
        });
    }


}
