/*
 * Shows repair-station orders in a swipe-to-refresh ListView, loaded ten per page and deletable
 * after a confirm dialog. Creating the view loads page 1 with the spinner, and pulling down
 * reloads page 1 and replaces the rows. Scrolling to the bottom, reported by
 * AdapterViewPageHelper, appends the next page while TOTAL_SIZE from the last reply shows more
 * exist. getWsOrderList posts the request and sends every outcome through updateOrderList or
 * complete, which stop the spinner or the load-more footer according to the style constant.
 * isLoadMoreSucceed links the calls: it is cleared when a load-more is sent and set again only
 * when that page returns rows, so a failed page number is requested again rather than skipped.
 */
package com.zenmeno.share.maintenance.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.WsOrderListAdapter;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.WsOrderBean;
import com.zenmeno.share.maintenance.bean.WsOrderDataBean;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.AdapterViewPageHelper;
import com.zenmeno.share.maintenance.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsOrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterViewPageHelper.OnScrollListener, WsOrderListAdapter.WsOrderListener {

	private static String TAG = "WsOrderFragment";

	/**
	 * The last page requested; it starts at 1 because onCreateView loads page 1.
	 */
	private int PAGE_NUMBER = 1;
	/**
	 * The total order count from the last successful reply; it stays 0 until one arrives.
	 */
	private int TOTAL_SIZE;
	private int PAGE_SIZE = 10;
	private SwipeRefreshLayout swipeRefreshLayout;
	private static final int STYLE_LOADING = 0;
	private static final int STYLE_REFRESH = 1;
	private static final int STYLE_LOAD_MORE = 2;

	private ListView listView;

	private TextView empty;
	private WsOrderListAdapter adapter;
	private AdapterViewPageHelper pageHelper;
	private boolean isLoadMoreSucceed = true;//判断是否上一次加载更多成功
	private List<WsOrderBean> orderList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ws_order, null);
		initView(view);
		// The first load uses STYLE_LOADING, which shows the spinner and appends rows to the
		// still-empty adapter.
		getWsOrderList(true, 1, STYLE_LOADING);
		return view;
	}

	private void initView(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		listView = (ListView) view.findViewById(R.id.listView);
		empty = (TextView) view.findViewById(R.id.tv_empty);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setProgressViewOffset(true, 0, 100);
		swipeRefreshLayout.setProgressViewEndTarget(true, 150);
		swipeRefreshLayout.setDistanceToTriggerSync(200);
		int color = getResources().getColor(R.color.colorAccent);
		swipeRefreshLayout.setColorSchemeColors(color, color, color, color,color);
		swipeRefreshLayout.setOnChildScrollUpCallback(null);
		swipeRefreshLayout.setOnRefreshListener(this);
		pageHelper = new AdapterViewPageHelper(listView);
		pageHelper.initListener(this);

		orderList = new ArrayList<>();
		adapter = new WsOrderListAdapter(getActivity(), orderList);
		adapter.setWsOrderListener(this);
		listView.setAdapter(adapter);
	}



	@Override
	public void onRefresh() {
		PAGE_NUMBER = 1;
		// Resetting the flag lets the next bottom scroll step from page 1 to page 2.
		isLoadMoreSucceed = true;
		getWsOrderList(false, 1, STYLE_REFRESH);
	}

	@Override
	public void onScrollTop() {

	}

	@Override
	public void onScrollBottom() {
		// When isHaveMoreOrder returns false, it has already shown the no-more toast and set
		// footer state 2.
		if (!isHaveMoreOrder()) {
			return;
		}
		if (isLoadMoreSucceed){
			PAGE_NUMBER++;
		}
		// Footer state 1 stays while the page loads. complete switches it to 3 if the page brings
		// no rows, and isHaveMoreOrder uses 2 once nothing remains.
		adapter.setLoadMoreState(true, 1);
		getWsOrderList(false, PAGE_NUMBER, STYLE_LOAD_MORE);
	}

	@Override
	public void onDelete(final WsOrderBean order) {
		String text = "确定要删除订单吗？";
		DialogUtil.showDialog(getActivity(), text, null, null, true, new DialogUtil.DialogListener() {
			@Override
			public void confirm() {
				// An order without an orderSn has no server record to delete, so it is only
				// removed from the adapter.
				if (TextUtils.isEmpty(order.orderSn)) {
					adapter.removeData(order);
				} else {
					deleteOrder(order);
				}
			}

			@Override
			public void cancel() {

			}
		});
	}

	private void getWsOrderList(boolean isShowDialog, int page, final int style) {
		Log.e(TAG, "page : " + page + "  style : " + style);
		Map<String, String> map = new HashMap<>();
		map.put("mechanicCode", MyApplication.user.getUser_id());
		map.put("pageNo", String.valueOf(page));
		map.put("pageSize", String.valueOf(PAGE_SIZE));

		if (isShowDialog)
			showLoadingDialog();
		if (style == STYLE_LOAD_MORE){
			// The flag is cleared before sending so that every failure path leaves it false; only
			// updateOrderList sets it back.
			isLoadMoreSucceed = false;
		}

		HttpRequest.post(getActivity(), "repair/appointment_work_shop/order_info_list", map, false, new MyStringCallback() {
			@Override
			public void myResponse(String response) {
				Log.i(TAG, "myResponse: " + response);
				try {
					// A parse failure, including a null bean reaching baseBean.code, falls into
					// the catch block. That block shows the exception message and ends the loading
					// state.
					WsOrderDataBean baseBean = new Gson().fromJson(response, WsOrderDataBean.class);
					if (baseBean.code == 0) {
						TOTAL_SIZE = baseBean.total;
						List<WsOrderBean> data = baseBean.data;
						updateOrderList(data, style);
					} else {
						TextUtils.isEmpty(baseBean.busi_msg);
						showToast(baseBean.busi_msg);
						complete(style);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "myResponse: " + e.getMessage());
					showToast(e.getMessage());
					complete(style);
				}
			}

			@Override
			public void myOnError(String error) {
				showToast(error);
				complete(style);
			}

			// With no network only the loading state ends; no toast is shown.
			@Override
			public void onNetworkUnavailable() {
				complete(style);
			}
		});
	}

	private void updateOrderList(List<WsOrderBean> list, int style) {
		// A refresh clears the old rows only after a successful reply, so a failed refresh keeps
		// the current list.
		if (style == STYLE_REFRESH) {
			complete(style);
			adapter.clearData();
			if (list != null && list.size() > 0) {
				adapter.addData(list);
			}
		} else if (style == STYLE_LOAD_MORE) {
			// An empty load-more page leaves isLoadMoreSucceed false, so complete shows footer
			// state 3 and the next scroll asks for the same page again.
			if (list != null && list.size() > 0) {
				isLoadMoreSucceed = true;
				complete(style);
				adapter.addData(list);
			} else {
				complete(style);
			}
		} else {
			complete(style);
			if (list != null && list.size() > 0) {
				adapter.addData(list);
			}
		}

		// The empty text follows the adapter count after every successful reply, including rows
		// kept from earlier pages.
		if (adapter.getCount() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
	}

	private void complete(int style) {
		if (style == STYLE_REFRESH) {
			hideLoadingDialog();
		} else if (style == STYLE_LOAD_MORE) {
			pageHelper.loadMoreComplete();
			if (!isLoadMoreSucceed){
				adapter.setLoadMoreState(true,3);
			}
		} else {
			hideLoadingDialog();
		}
	}

	private boolean isHaveMoreOrder() {
		// More orders are assumed while nothing is loaded or the total is unknown; otherwise pages
		// times size is compared with the total. With TOTAL_SIZE 25, page 2 gives 20 < 25, so page
		// 3 loads. Page 3 gives 30, which ends paging.
		if (adapter.getCount() == 0 || TOTAL_SIZE == 0 || (PAGE_NUMBER * PAGE_SIZE < TOTAL_SIZE)) {
			return true;
		} else {
			showToast("没有更多订单");
			pageHelper.loadMoreComplete();
			adapter.setLoadMoreState(true, 2);
			return false;
		}
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		TextView tv = (TextView) toastView.findViewById(android.R.id.message);
		tv.setTextSize(16);
		tv.setPadding(2, 2, 2, 2);
		toast.show();
	}

	private void showLoadingDialog() {
		// The call is posted to the view's queue so it runs after layout, because it is first
		// reached from onCreateView before the view is attached.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	private void hideLoadingDialog() {
		swipeRefreshLayout.setRefreshing(false);
	}

	private void deleteOrder(final WsOrderBean bean) {
		Map<String, String> map = new HashMap<>();
		map.put("orderSn", bean.orderSn);
		HttpRequest.post(getActivity(), "repair/appointment_work_shop/delOrder", map, true, new MyStringCallback() {
			@Override
			public void myResponse(String response) {
				Log.i(TAG, "myResponse: " + response);
				try {
					BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
					if (baseBean.code == 0) {
						// The row is removed locally only after the server replies with code 0;
						// other codes show busi_msg and keep the row.
						delete(bean);
					} else {
						TextUtils.isEmpty(baseBean.busi_msg);
						showToast(baseBean.busi_msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "myResponse: " + e.getMessage());
				}
			}

			@Override
			public void myOnError(String error) {
				showToast(getActivity().getResources().getString(R.string.net_request_error));
			}
		});
	}

	private void delete(WsOrderBean bean) {
		if (adapter != null) {
			adapter.removeData(bean);
		}
	}
}
