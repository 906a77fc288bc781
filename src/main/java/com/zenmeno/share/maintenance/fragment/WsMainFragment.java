/*
 * Lists repair stations for the logged-in mechanic and lets the user clear or change the search
 * keyword. On each onResume, unless the stored isLogout flag is set, it reads the saved keyword
 * from SharedPreference and shows it. When a user id exists, it posts that keyword with the
 * mechanic code to the station query endpoint. The JSON reply is parsed with Gson into wsInfo, and
 * a non-empty data list replaces the adapter rows. Other reply codes show the server message in
 * one reused Toast. Tapping the search bar clears the saved keyword and opens
 * SearchStationActivity, so the next onResume reads whatever keyword is saved by then.
 */
package com.zenmeno.share.maintenance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.SearchStationActivity;
import com.zenmeno.share.maintenance.adapter.WsListAdapter;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.bean.WsInfoBean;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享站主页数据
 */

public class WsMainFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "WsMainFragment";

	private WsInfoBean wsInfo;
	private ListView listView;
	/**
	 * list is only the empty list the adapter is built with; data holds the list from the last
	 * successful reply.
	 */
	private List<WsInfo> list, data;
	private WsListAdapter adapter;
	private TextView tvState,tv_ws_main_search;
	private ImageView iv_clean_text;
	private RelativeLayout rl_search_window;
	private ImageView iv_search_ws;
	private Toast mToast;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share_station, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		tvState = (TextView) view.findViewById(R.id.tv_ws_main_state);
		listView = (ListView) view.findViewById(R.id.lv_ws_main);
		iv_clean_text = view.findViewById(R.id.iv_clean_text);
		rl_search_window = view.findViewById(R.id.rl_search_window);
		iv_search_ws = view.findViewById(R.id.iv_search_ws);
		tv_ws_main_search = view.findViewById(R.id.tv_ws_main_search);
		iv_clean_text.setOnClickListener(this);
		tvState.setOnClickListener(this);
		rl_search_window.setOnClickListener(this);

		// The adapter starts empty; rows arrive later through setData in updateWsList.
		list = new ArrayList<WsInfo>();
		adapter = new WsListAdapter(list, getActivity());
		listView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		//未退出登录时读取保存的搜索关键词
		boolean isLogout = SharedPreference.getInstance().getBoolean(getActivity(), "isLogout", false);
		if (!isLogout) {
			// An empty default means no keyword, so the clear icon is hidden and getWsInfo sends
			// no keyWord parameter.
			String searchKeyword = SharedPreference.getInstance().getString(getActivity(), "searchWsKeyword", "");
			tv_ws_main_search.setText(searchKeyword);
			if (TextUtils.isEmpty(searchKeyword)){
				iv_clean_text.setVisibility(View.GONE);
			}else{
				iv_clean_text.setVisibility(View.VISIBLE);
			}
			// Without a user id no request is made, since getWsInfo reads that id for the
			// mechanicCode parameter.
			if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getUser_id())) {
				getWsInfo(searchKeyword);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 接口调用，获取维修站信息
	 */
	private void getWsInfo(String searchKeyword) {
		Map<String, String> map = new HashMap<>();
		// Only a non-empty keyword is sent, so passing "" asks for the unfiltered station list.
		if (!TextUtils.isEmpty(searchKeyword)) {
			map.put("keyWord", searchKeyword);
		}
		map.put("mechanicCode", MyApplication.user.getUser_id());
		HttpRequest.post(getActivity(), "repair/appointment_work_shop/qryWpShops", map, true, new MyStringCallback() {
			@Override
			public void myResponse(String result) {
				Log.e(TAG, "维修站列表信息: " + result);
				Gson gson = new Gson();
				wsInfo = gson.fromJson(result, WsInfoBean.class);
				// Only code 0 updates the list; code 1 and every other code just show busi_msg in
				// the toast.
				if (wsInfo.code == 0) {
					data = wsInfo.data;
					updateWsList();
				} else if (wsInfo.code == 1) {

					showToast(wsInfo.busi_msg);
				} else {
					showToast(wsInfo.busi_msg);
				}
			}

			@Override
			public void myOnError(String error) {
				Log.e(TAG, "myOnError: " + error);
				showToast(getString(R.string.net_request_error));
			}
		});
	}

	public void updateWsList() {
		// A null or empty result leaves the rows already shown in place rather than clearing them.
		if (data != null && data.size() > 0) {
			adapter.setData(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clean_text:
				// Clearing resets both the shown text and the saved keyword, then reloads the list
				// with no filter.
				tv_ws_main_search.setText("");
				SharedPreference.getInstance().saveString(getActivity(), "searchWsKeyword", "");
				getWsInfo("");
				break;
			case R.id.tv_ws_main_state:
				break;
			case R.id.rl_search_window:
				// The shared isSearch flag and the saved keyword are both reset before the search
				// screen opens.
				MyApplication.isSearch = false;
				SharedPreference.getInstance().saveString(getActivity(), "searchWsKeyword", "");
				startActivity(new Intent(getActivity(), SearchStationActivity.class));
				break;
			default:
				break;
		}
	}

	private void showToast(String content) {
		// One Toast is created and then reused, so a new message replaces the text of the one
		// already showing instead of queueing another.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), content, Toast.LENGTH_LONG);
		} else {
			mToast.setText(content);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// Reaches the default toast layout's message TextView to set 16sp text with 2-pixel
		// padding on every side.
		LinearLayout toastView = (LinearLayout) mToast.getView();
		TextView tv = (TextView) toastView.findViewById(android.R.id.message);
		tv.setTextSize(16);
		tv.setPadding(2, 2, 2, 2);
		mToast.show();
	}
}
