/*
 * Lets the user pick a province from a server list and returns the choice to the caller. onCreate
 * builds a vertical list over mData, then getRoleList fetches the provinces and refills mData.
 * Tapping a row returns its code and name as result extras and closes the screen. The back arrow
 * closes without setting a result.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.RegionAdapter;
import com.zenmeno.share.maintenance.bean.ProvinceListBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：地区选择
 */
public class RegionActivity extends BaseActivity implements  View.OnClickListener{
    /**
     * Backing list handed to the adapter; it is refilled in place rather than replaced.
     */
    private ArrayList<ProvinceListBean.ProvinceBean> mData = new ArrayList<>();
    private RegionAdapter adapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        initViews();
        getRoleList();
    }

    private void initViews() {
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RegionAdapter(R.layout.item_region, mData);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProvinceListBean.ProvinceBean bean = (ProvinceListBean.ProvinceBean) adapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("CODE", bean.code);
                intent.putExtra("NAME", bean.name);
                // The result code is 200, not RESULT_OK, so the caller must check for 200 and then
                // read the CODE and NAME extras.
                setResult(200, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // left_back_iv is the only view that registers this listener.
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
        }

    }

    /**
     * 获取省份列表
     */
    private void getRoleList() {
        Map<String, String> map = new HashMap<>();
        // GET with no parameters; here the response code is an int, and 0 means success.
        HttpRequest.get(this, "repair/appUser/getProvinceList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    ProvinceListBean bean = new Gson().fromJson(response, ProvinceListBean.class);

                    if (bean.getCode() == 0) {
                        ArrayList<ProvinceListBean.ProvinceBean> data = bean.data;
                        // Clearing before adding means a repeated load never duplicates rows; the
                        // adapter is then told to redraw.
                        mData.clear();
                        mData.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else if (1 == bean.getCode()) {
                        // Any nonzero code shows the server's busi_msg. Parse failures are only
                        // printed.
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String response) {
                showToast(R.string.net_request_error);
            }
        });

    }
}
