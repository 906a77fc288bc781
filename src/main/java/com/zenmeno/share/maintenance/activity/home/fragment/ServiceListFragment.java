/*
 * Loads the user's service list from the server once the view is created and shows it in a
 * vertical RecyclerView. When the response holds no entries, a failure text is shown instead. The
 * adapter is built in onAttach and attached to the RecyclerView only after a non-empty response
 * arrives.
 */
package com.zenmeno.share.maintenance.activity.home.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.ServiceListAdapter;
import com.zenmeno.share.maintenance.bean.ServiceInfoBean;

import java.util.HashMap;

public class ServiceListFragment extends Fragment  {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private ServiceListAdapter mAdapter;
    private TextView mFailTv;

    public static ServiceListFragment newInstance(){
        ServiceListFragment fragment = new ServiceListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Built here with the attach context; it receives data and is set on the RecyclerView only
        // in the request callback.
        mAdapter = new ServiceListAdapter(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_service_list,container,false);
        mFailTv = (TextView) view.findViewById(R.id.fail_tv);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, including the first, gets a 35-pixel top gap. The value is raw
                // pixels, not density-independent units.
                outRect.set(0,35,0,0);
            }
        });
        getUserServiceListInfo();
        return view;
    }

    /**
     * 获取信息
     */
    private void getUserServiceListInfo(){
        HashMap<String,String> maps = new HashMap<>();
        // No request parameters are sent.
        NetWork.getNetworkRequest(mContext, "repair/appointment_work_shop/getUserServiceListInfo", maps,
                ServiceInfoBean.class, new HttpResultCallBackListener() {
                    @Override
                    public void HttpResultCallBack(Object data, int requestCode) {
                        // requestCode is not checked; success is judged only by whether the cast
                        // bean holds a non-empty data list.
                        try{
                            ServiceInfoBean bean = (ServiceInfoBean) data;
                            if(bean.data != null && bean.data.size() >0){
                                mFailTv.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.setData(bean.data);
                                mRecyclerView.setAdapter(mAdapter);
                            }else{
                                // 无数据
                                mRecyclerView.setVisibility(View.GONE);
                                mFailTv.setVisibility(View.VISIBLE);
                            }

                        }catch (Exception e){

                            // A failed cast or a null response throws above and is only printed
                            // here, so neither the list nor the failure text changes visibility.
                            e.printStackTrace();
                        }

                    }
                });
    }


}
