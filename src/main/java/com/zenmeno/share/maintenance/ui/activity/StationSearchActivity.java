/*
 * Lets the user search repair stations by keyword as they type and return one to the caller. Each
 * non-empty edit sends a GET request with the keyword and the location stored in MyApplication.
 * Each response first clears the shared list and then fills it with the new results. Tapping a row
 * finishes the screen with result code 1000 and the chosen station in the "UNIT_BEAN" extra.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.StationSearchAdapter;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StationSearchActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private StationSearchAdapter mAdapter;
    private EditText ed_search;
    /**
     * Shared with the adapter and refilled in place by each search response.
     */
    private ArrayList<UnitAllBean.UnitBean> mData = new ArrayList<>();
    private TextView tv_null;

    /**
     * Uses plain startActivity, so no result reaches the caller; a caller that needs the picked
     * station must start this screen with startActivityForResult instead.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, StationSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_search);
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        ed_search = (EditText) findViewById(R.id.ed_search);
        tv_null = (TextView) findViewById(R.id.tv_null);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty value, which sends no
                // search, so the last results stay on screen.
                ed_search.setText("");
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StationSearchAdapter(R.layout.item_station_search, mData);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UnitAllBean.UnitBean bean = (UnitAllBean.UnitBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("UNIT_BEAN", bean);
                // The caller must check for result code 1000, not RESULT_OK, to read "UNIT_BEAN".
                setResult(1000, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change sends its own request, so typing three characters sends
                // three searches.
                if (!TextUtils.isEmpty(s)) {
                    searchListByKeyword(s.toString());
                }
            }
        });
    }

    /*
     * 按关键字搜索维修站列表
     */
    private void searchListByKeyword(String s) {
        Map<String, String> map = new HashMap<>();
        // The coordinates are read from static fields at call time and sent as text.
        map.put("longitude", MyApplication.longitude + "");
        map.put("latitude", MyApplication.latitude + "");
        map.put("keyword", s);
        HttpRequest.get(this, "repair/station/searchListByKeyword", map, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i("APPOINT_LIST:", response);
                // Clearing before parsing means a failed parse or an error code leaves an empty
                // list.
                mData.clear();
                try {
                    UnitAllBean bean = new Gson().fromJson(response, UnitAllBean.class);
                    if ("0".equals(bean.code)) {
                        ArrayList<UnitAllBean.UnitBean> list = bean.data;
                        if (list != null && list.size() > 0) {
                            tv_null.setVisibility(View.GONE);
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty or null result list shows the no-results text.
                            tv_null.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if ("1".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after every branch, including a caught exception, so the cleared list
                // is always redrawn.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void myOnError(String ex) {
                Log.e("APPOINT_LIST:", ex);
                showToast(R.string.net_request_error);
                // A request error also empties the list, so stale results are not shown for the
                // current keyword.
                mData.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
