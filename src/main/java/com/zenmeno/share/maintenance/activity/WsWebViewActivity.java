/*
 * Shows a repair station's web page in a WebView, with a button below it that either books the
 * station or opens the scan-to-sign-in screen. onCreate reads a WebViewEntity from the intent and
 * finishes if it or its URL is missing. It then loads the page and fires two background requests:
 * the user's appointment state and whether this station needs booking. Their results land in
 * appointState and isNeedReserved, which reserve() and the disclaimer callback read later, so the
 * button's label and target depend on whether the responses have arrived. Pressing the button runs
 * checks in order (login, technician certification, deposit, pending payment, disclaimer), and
 * each can stop the flow with a dialog or another screen.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 */
public class WsWebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the live instance from onCreate until onDestroy clears it; null at any other time.
	 */
	public static WsWebViewActivity  wsWebViewActivity;
	/**
	 * Request code handed to the image picker when the page asks for a file.
	 */
	private final int REQUEST_IMG = 9;
	private static final String REPORT_URL_PARAMS = "&source=1";

	private Button btn_ws_info_reserve;
	private RelativeLayout rl_title_bar_back;
	private TextView tv_title_bar_title;

	protected WebView webView;

	/**
	 * File chooser callback kept from onShowFileChooser until the picked image is delivered; reset
	 * to null when no picker activity exists.
	 */
	ValueCallback<Uri[]> newUploadMessage;
	/**
	 * Intent payload: supplies the URL, the station info and the share, zoom and back-navigation
	 * flags.
	 */
	private WebViewEntity webViewEntity;

	private String url;

	private MyDialog dialog;
	private WsInfo wsInfo;
	/**
	 * Starts from shared preferences and becomes true once the server accepts the signature in
	 * isAgreeClause.
	 */
	private boolean isDisclaimerSigned; //是否签过免责声明
	/**
	 * Defaults to true, so the button shows the booking label until isNeedReserved's response
	 * arrives; it stays true if that request fails.
	 */
	private boolean isNeedReserved = true; // 是否需要预约
	/**
	 * Set only from a getUserAppointState response with non-null data; checkOrderState and the pay
	 * dialog fall back to MainMapActivity.appointState while it is null.
	 */
	private UserAppointStateBean appointState;
	/**
	 * The three dialogs are created on first use and reused; their texts and listeners are set
	 * again on every show.
	 */
	private MyDialog dialogPayDeposit;
	private MyDialog dialogCancelRefundDeposit;
	private MyDialog dialogPay;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_station_info);
		wsWebViewActivity = this;
		GoloActivityManager.create().addActivity(this);
		// Sent before the entity checks, so the request goes out even when the activity finishes
		// right after.
		getUserAppointState();
		webViewEntity = (WebViewEntity) getIntent().getSerializableExtra(
				WebViewEntity.class.getName());
		if (webViewEntity == null) {

			Toast.makeText(this, "获取维修站信息错误", Toast.LENGTH_SHORT).show();
			GoloActivityManager.create().finishActivity();
			return;
		}
		wsInfo = webViewEntity.getMsb();
		// Both failure paths show the same toast and finish through GoloActivityManager before any
		// view is set up.
		if (webViewEntity.getUrl() == null) {
			Toast.makeText(this, "获取维修站信息错误", Toast.LENGTH_SHORT).show();
			GoloActivityManager.create().finishActivity();
			return;
		}
		// Default false, so a user with no stored flag is asked to sign the disclaimer on the
		// first reserve.
		isDisclaimerSigned = SharedPreference.getInstance().getBoolean(context, "is_disclaimer_signed", false);
		Log.e("是否签免责声明"," isDisclaimerSigned ： "+ isDisclaimerSigned);
		initView();
		// Asynchronous: the button is first labeled from the default in initView and relabeled
		// when the response comes back.
		isNeedReserved();
		// A share URL whose prefix is not the bbs one gets REPORT_URL_PARAMS appended; non-share
		// URLs and bbs URLs load unchanged.
		url = webViewEntity.isShare() && !webViewEntity.getUrl().startsWith("http://bbs.example")?webViewEntity.getUrl()+REPORT_URL_PARAMS:webViewEntity.getUrl();
		loadUrl(url);
	}

	private void initView() {
		rl_title_bar_back = (RelativeLayout) findViewById(R.id.rl_title_bar_back);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		btn_ws_info_reserve = (Button) findViewById(R.id.btn_ws_info_reserve);
		webView = (WebView) findViewById(R.id.wv_ws_info);

		// Must run before loadUrl so the client, chrome client and JS bridge are in place for the
		// first page.
		initWebViewConfig();

		tv_title_bar_title.setText(wsInfo.wsName);
		setWsState();
		btn_ws_info_reserve.setOnClickListener(this);
		rl_title_bar_back.setOnClickListener(this);
	}

	private void initWebViewConfig() {

		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings web = webView.getSettings();
		// 为true时，能够支持html里的meta标签
		web.setUseWideViewPort(true);
		// 为true时，能够使webview里的文字进行自动缩放
		web.setLoadWithOverviewMode(true);

		webView.getSettings().setDomStorageEnabled(true);
		// Zoom gestures and built-in controls are enabled only when the entity asks for them.
		if (webViewEntity.isZoom()) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}
		// No-cache mode plus clearing the cache (disk files included) means every visit fetches
		// the page again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		webView.setWebViewClient(new HelloWebViewClient());
		webView.setWebChromeClient(new GoloWebViewChrome());
		// The "duiba_app" bridge is exposed only to pages whose URL contains "duiba"; scripts
		// there can call duiba_app.login().
		if (webViewEntity!=null && !TextUtils.isEmpty(webViewEntity.getUrl()) && webViewEntity.getUrl().contains("duiba")) {
			webView.addJavascriptInterface(new MyJavaScriptInterface(), "duiba_app");
		}
		// setMixedContentMode exists from API 21; this lets https pages load http resources.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	/**
	 * 设置维修站工位状态
	 */
	private void setWsState(){
		// The label follows isNeedReserved: booking text when true, scan-to-sign-in text when
		// false.
		if (btn_ws_info_reserve != null) {
			if (isNeedReserved) {
				btn_ws_info_reserve.setText(getString(R.string.ws_i_reserve));
			} else {
				btn_ws_info_reserve.setText("扫描二维码签到");
			}
		}
	}


	@Override
	protected void onResume() {
		// pauseTimers/resumeTimers act on every WebView in the process, so they are paired exactly
		// in onPause and onResume.
		webView.resumeTimers();
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		webView.pauseTimers();
		super.onPause();
	}

	final class MyJavaScriptInterface {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(WsWebViewActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and the static reference cleared, so nothing keeps this
		// instance alive after destruction.
		if (webView != null) webView.destroy();
		wsWebViewActivity = null;
	}

	/**
	 * 加载一个链接
	 * 
	 * @param url
	 *            需要加载的URL
	 */
	protected void loadUrl(String url) {
		// An empty URL or a missing WebView shows the error toast instead of loading.
		if (webView != null && !TextUtils.isEmpty(url))
		{
			webView.loadUrl(url);
		} else {
			Toast.makeText(this, "获取维修站信息错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 处理界面单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_back:
				finish();
				break;
			// The control and scan ids are accepted but do nothing.
			case R.id.iv_title_bar_control:
				break;
			case R.id.iv_title_bar_scan:
				break;
			case R.id.btn_ws_info_reserve:
				// Any exception thrown while running the booking checks is swallowed, so the click
				// then has no visible effect.
				try {
					reserve();
				} catch (Exception ignored) {
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 预约
	 */
	private void reserve() {
		// 如果没有登陆信息/没有登陆 ，点击工位状态，则跳转到登录页
		if(MyApplication.user == null){
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			// && short-circuits: the deposit check and its dialog run only for certified
			// technicians.
			if (checkUserTech() && isDepositPayed()) {
				// Evaluated before the disclaimer test, so a pending payment shows its dialog even
				// when the disclaimer dialog is also about to open.
				Boolean isOrderOk = checkOrderState(); //用来确定是否订单已完成
				//如果没有签免责声明提示
				if (!isDisclaimerSigned) {
					showReadOperatingProtocolDialog();
				}else {
					if (isOrderOk){
						// Booking stations open ReserveStationActivity with the station info;
						// others open the scanner with trade_promotion=true; this page finishes in
						// both cases.
						if (isNeedReserved) {
							Intent intent = new Intent(this, ReserveStationActivity.class);
							intent.putExtra("workStation", wsInfo);
							startActivity(intent);
							finish();
						}else {
							Bundle bundle = new Bundle();
							bundle.putBoolean("trade_promotion",true);
							showActivity(this, ZXingScannerActivity.class,bundle);
							finish();
						}
					}
				}
			}

		}
	}

	/**
	 * 验证技师是否已经认证
	 */
	private boolean checkUserTech(){
		// Only status "1" counts as certified; null, empty or any other value shows the
		// certification dialog and returns false.
		boolean isChecked = true;
		String status = MyApplication.user.getStatus();
		if (TextUtils.isEmpty(status) || !status.equals("1")) {
			showApproveDialog();
			isChecked = false;
		}
		return isChecked;
	}

	private boolean isDepositPayed() {
		// deposit_state 0 (also the default when unset) means unpaid and shows the pay dialog; 1
		// passes; 2 means a refund is in progress and shows the cancel-refund dialog; any other
		// value fails without a dialog.
		int state = SharedPreference.getInstance().getInt(this.context, "deposit_state", 0);
		if (state == 0) {
			showPayDepositDialog();
			return false;
		} else if (state == 1) {
			return true;
		} else if (state == 2) {
			showCancelRefundDepositDialog();
			return false;
		}
		return false;
	}

	/**
	 * 控制-查看订单状态
	 */
	private boolean checkOrderState(){
		// Returns true unless wsInUse is 2, which shows the pay dialog; with no known state or no
		// data it also returns true.
		boolean isOrderOk=true;
		if (appointState == null) {
			appointState = MainMapActivity.appointState;
		}
		if (appointState != null && appointState.getData() != null) {
			int wsInUse = appointState.getData().getWsInUse();
			switch (wsInUse) {
				case 0: // 可以预约
					break;
				case 1: // 扫码状态
					break;
				case 2: // 预约结账/支付，提示去结账
					isOrderOk = false;
					showPayDialog();
					break;
				default:
					break;
			}
		}
		return isOrderOk;
	}

	private class GoloWebViewChrome extends WebChromeClient {
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> uploadMsg,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true promises WebView that the result will come through this callback; on
			// ActivityNotFoundException the callback is dropped and false is returned.
			newUploadMessage = uploadMsg;
			try {
				GoloIntentManager.startSelectImageView(
						WsWebViewActivity.this, REQUEST_IMG, 0, 1);
				return true;
			} catch (ActivityNotFoundException e) {
				newUploadMessage = null;
				return false;
			}
		}
	}

	/** WebViewClient shouldOverrideUrlLoading 重写方法 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView and reported as handled, so navigation
			// never leaves the app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Goes back in page history only when there is history and the entity allows it;
			// otherwise the activity is finished and the key event still reaches super.
			if (webView.canGoBack() && webViewEntity.isCanGoBack()) {
				webView.goBack();
				return true;
			}
			GoloActivityManager.create().finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showApproveDialog() {
		if (null == dialog) {
			dialog = new MyDialog(this, false);
		}
		dialog.setTitle(R.string.tip_text);
		dialog.setMessage(R.string.tip_ws_technician_approve);
		dialog.setCancelButton("取消");
		dialog.setSubmitButton("马上认证");
		dialog.setOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The certification page URL carries the user id, channel_id=2 and
				// client_type=android, and opens in a new web view.
				String url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "system?action=technician_apply.technician_validate&user_id=" +
                        MyApplication.getUser_2().getUser_id() + "&channel_id=" + "2" + "&client_type=android";
				WebViewEntity entity = new WebViewEntity();
				entity.setUrl(url);
				entity.setTitle("系统认证");
				GoloIntentManager.startWebView(WsWebViewActivity.this, entity);
				dialog.dismiss();
			}
		});
		dialog.setCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShow()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 未交押金弹出的弹窗
	 */
	private void showPayDepositDialog() {
		if (null == dialogPayDeposit) {
			dialogPayDeposit = new MyDialog(this, false);
		}
		dialogPayDeposit.setTitle("提示");
		dialogPayDeposit.setMessage("您还未交押金，使用之前必须先交押金");
		dialogPayDeposit.setCancelButton("取消");
		dialogPayDeposit.setSubmitButton("去交押金");
		dialogPayDeposit.setOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WsWebViewActivity.this, PayDepositActivity.class);
				// "from"=wsMain tells PayDepositActivity which screen launched it.
				intent.putExtra("from","wsMain");
				startActivity(intent);
				dialogPayDeposit.dismiss();
			}
		});
		dialogPayDeposit.setCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogPayDeposit.isShow()) {
					dialogPayDeposit.dismiss();
				}
			}
		});
		dialogPayDeposit.show();
	}

	/**
	 * 选择取消退押金提示
	 */
	private void showCancelRefundDepositDialog() {
        if (null == dialogCancelRefundDeposit) {
            dialogCancelRefundDeposit = new MyDialog(this, false);
        }
        dialogCancelRefundDeposit.setTitle("提示");
        dialogCancelRefundDeposit.setMessage("押金正在退款中，请先取消退押金，才能进行预约");
        dialogCancelRefundDeposit.setCancelButton("取消");
        dialogCancelRefundDeposit.setSubmitButton("取消退押金");
        dialogCancelRefundDeposit.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the refund happens in MyDepositActivity; this dialog only navigates
                // there.
                Intent intent = new Intent(WsWebViewActivity.this.context, MyDepositActivity.class);
                startActivity(intent);
                dialogCancelRefundDeposit.dismiss();
            }
        });
        dialogCancelRefundDeposit.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCancelRefundDeposit.isShow()) {
                    dialogCancelRefundDeposit.dismiss();
                }
            }
        });
        dialogCancelRefundDeposit.show();
    }

	private void showPayDialog() {
		if (null == dialogPay) {
			dialogPay = new MyDialog(this, false);
		}
		dialogPay.setTitle(R.string.tip_text);
		dialogPay.setMessage(R.string.tip_content_ws_pay);
		dialogPay.setCancelButton(R.string.gre_cancel);
		dialogPay.setSubmitButton(R.string.confirm_ws_pay);
		dialogPay.setOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 显示结账界面
					if (appointState == null) {
						appointState = MainMapActivity.appointState;
					}
					// Payment and invoice flags are reset before opening the settle screen.
					MyApplication.getInstance().isPayed = false;
					MyApplication.getInstance().isInvoiced = false;
					Bundle bundle = new Bundle();
					bundle.putString("locationName", "");
					bundle.putString("date", "");
					if(appointState!=null){
						// wsInUse is passed as a string, e.g. "2" for a pending payment; the other
						// extras are empty strings.
						bundle.putString("wsInUse", String.valueOf(appointState.getData().getWsInUse()));
					}
					bundle.putString("location", "");
					bundle.putString("signOut","payAmount");
					showActivity(WsWebViewActivity.this, SettleAccountActivity.class, bundle);
					dialogPay.dismiss();
				} catch (Exception ignored) {
				}
			}
		});
		dialogPay.setCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogPay.isShow()) {
					dialogPay.dismiss();
				}
			}
		});
		dialogPay.show();
	}

	private void showReadOperatingProtocolDialog() {
		DialogUtil.showOperatingProtocolDialog(this,
				new DialogUtil.DialogListener() {
					@Override
					public void confirm() {
						//签名免责声明
						isAgreeClause();
					}
					@Override
					public void cancel() {
					}
		});
	}

	/**
	 * 判断维修站是否可以预约
	 */
	private void isNeedReserved() {
		// Without a logged-in user no request is made and the button keeps the booking label.
		if (MyApplication.user == null) return;
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("wpKey", wsInfo.wpKey);
		paramMap.put("mechanicCode", MyApplication.user.getUser_id());
		HttpRequest.post(this, "repair/appointment_work_shop/isAppointment", paramMap, false, new MyStringCallback() {
			@Override
			public void myResponse(String data) {
				Log.i(TAG, "isNeedReserved  data :  " + data);
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");
					JSONObject resultObj = json.getJSONObject("data");
					// Only code 0 with a data object updates the flag; a missing "data" or
					// "isAppointment" throws JSONException and leaves it unchanged.
					if (code == 0 && resultObj != null) {
						isNeedReserved = resultObj.getBoolean("isAppointment");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The button is relabeled even when parsing fails.
					setWsState();
				}
			}

			@Override
			public void myOnError(String error) {
				Log.i(TAG, "myOnError: " + error);
				showToast(getResources().getString(R.string.net_request_error));
			}
		});
	}

	/**
	 * 免责声明签字
	 */
	private void isAgreeClause() {
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("is_agree_clause", "1");
		// Assumes a logged-in user; this is reached only from reserve, which has already checked
		// MyApplication.user.
		paramMap.put("user_id", MyApplication.user.getUser_id());
		HttpRequest.post(this, "repair/user/isAgreeClause", paramMap, true, new MyStringCallback() {
			@Override
			public void myResponse(String data) {
				Log.i(TAG, "isAgreeClause  data :  " + data);
				try {
					JSONObject json = new JSONObject(data);
					int code = json.getInt("code");
					// On code 0 the flag is set in memory and in preferences, then the same
					// navigation as in reserve follows, chosen by isNeedReserved.
					if (code == 0) {
						isDisclaimerSigned = true;
						SharedPreference.getInstance().saveBoolean(context, "is_disclaimer_signed", true);
						// 如果需要预约那么跳转页面-》预约页面
						if (isNeedReserved) {
							// 可以预约
							Intent intent = new Intent(WsWebViewActivity.this, ReserveStationActivity.class);
							intent.putExtra("workStation", wsInfo);
							startActivity(intent);
							finish();
						} else {
							// 去扫码签到
							Bundle bundle = new Bundle();
							bundle.putBoolean("trade_promotion",true);
							showActivity(WsWebViewActivity.this , ZXingScannerActivity.class,bundle);
							finish();
						}
					}else {
						showToast(getResources().getString(R.string.net_request_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void myOnError(String error) {
				Log.i(TAG, "myOnError: " + error);
				showToast(getResources().getString(R.string.net_request_error));
			}
		});
	}

	/**
	 * 获取用户预约状态
	 */
	private void getUserAppointState() {
		// Without a logged-in user appointState stays null and checkOrderState uses
		// MainMapActivity's state instead.
		if (MyApplication.user == null) return;
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("mechanicCode", MyApplication.user.getUser_id());
		HttpRequest.post(this, "repair/appointment_work_shop/getUserAppointStatus", paramMap, false, new MyStringCallback() {
			@Override
			public void myResponse(String data) {
				try {
					Gson gson = new Gson();
					UserAppointStateBean state = gson.fromJson(data, UserAppointStateBean.class);
					// A response without data keeps the previous value; parse errors and network
					// errors are ignored.
					if (state != null && state.getData() != null) {
						appointState = state;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void myOnError(String error) {
			}
		});

	}
}
