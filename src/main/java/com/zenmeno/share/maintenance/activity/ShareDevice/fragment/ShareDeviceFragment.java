/*
 * Shows a logged-in user's shared devices in use and their history, and shows or hides a link to
 * their appointments. It also finds a device by a typed or scanned code and, for buy-again, loads
 * the device's details. Those details either open the device's usage screen or lead through
 * pricing dialogs to payment. The deviceCode field is shared: the commit button, a scan result and
 * buyAgain all set it, and both payment dialogs read it. getDeviceInfo sets device, and the cast
 * dialogs read it later when the user confirms.
 */
package com.zenmeno.share.maintenance.activity.ShareDevice.fragment;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceListActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.ShareDeviceUseInfoActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.adapter.ShareDeviceUseAdapter;
import com.zenmeno.share.maintenance.activity.home.ServiceCentreActivity;
import com.zenmeno.share.maintenance.bean.appointment.AppointListBean;
import com.zenmeno.share.maintenance.bean.device.DeviceUseAndHistoryBean;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceBean;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRule;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRuleMap;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceInfo;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.pull.common.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//技修共享设备页面
public class ShareDeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the analytics page name, so onPageStart in onResume and
     * onPageEnd in onPause report the same page.
     */
    private static final String TAG = "ShareDeviceFragment";
    private EditText et_share_device_code;
    private ImageView iv_share_scan;
    private Button btn_share_device_commit;
    private ExpandableListView elDevices;
    /**
     * Starts empty, and is set by the commit button, a scan result or buy-again.
     */
    private String deviceCode="";

    /**
     * Holds the last response parsed by getDeviceInfo; the whole bean is passed on to
     * ShareDeviceUseInfoActivity.
     */
    private ShareDeviceBean deviceBean;
    /**
     * Holds the last appointment list result from getReservationList.
     */
    private AppointListBean mAppointListBean;
    /**
     * Set only when getTool answers with code 0 and non-null data. showUseType reads this field
     * rather than a parameter, so it uses whatever device is stored when the user confirms.
     */
    private ShareDeviceInfo device;
    private TextView mAppointListTv;
    /**
     * Replaced with a new adapter on each successful refresh in setData.
     */
    private ShareDeviceUseAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_device, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getUser_id())){
        getUsingDevice();
        getReservationList();
        }

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isAdded()){
            if (isVisibleToUser) {
                //可见时刷新使用中的设备
                if (MyApplication.user != null && !TextUtils.isEmpty(MyApplication.user.getUser_id())){
                    getUsingDevice();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onResume starts the requests whose callbacks write to them.
        initView(view);
    }

    private void initView(View view) {
        et_share_device_code = (EditText) view.findViewById(R.id.et_share_device_code);
        iv_share_scan = (ImageView) view.findViewById(R.id.iv_share_scan);
        btn_share_device_commit = (Button) view.findViewById(R.id.btn_share_device_commit);
        elDevices = (ExpandableListView) view.findViewById(R.id.lv_share_device_using_device);
        mAppointListTv = (TextView) view.findViewById(R.id.appoint_list_tv);
        mAppointListTv.setOnClickListener(this);
        view.findViewById(R.id.seet_Device_tv).setOnClickListener(this);
        iv_share_scan.setOnClickListener(this);
        btn_share_device_commit.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter from the record and the server's current date. It then expands groups
     * 0 and 1, so the adapter must provide at least two groups.
     */
    private void setData(DeviceUseAndHistoryBean.DeviceRecordBean bean,String currentDate) {


        adapter = new ShareDeviceUseAdapter(this, bean,currentDate);

        elDevices.setAdapter(adapter);

        elDevices.expandGroup(0);//默认展开第一行
        elDevices.expandGroup(1);//默认展开第二行


    }

    /**
     * Shows a progress dialog, fetches devices in use and history, then fills the list or shows a
     * message. The dialog is dismissed after either outcome, as long as the fragment is still
     * attached.
     */
    public void getUsingDevice() {

        GoloProgressDialog.showProgressDialog(getActivity(), "正在加载...");
        NetWork.getNetworkRequest(getActivity(), "repair/shareTool/getDeviceUsingAndHistory", null, DeviceUseAndHistoryBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int mark) {
                // The reply can arrive after the fragment is detached; returning early avoids
                // touching the activity, resources or views.
                if (!isAdded()) {
                    return;
                }
                // A mark of 0 means the request succeeded and result holds the parsed bean; any
                // other mark is shown as a network error.
                if (mark == 0) {

                    DeviceUseAndHistoryBean bean = (DeviceUseAndHistoryBean) result;
                    if(bean.data!=null ){
                        List<DeviceUseAndHistoryBean.DeviceRecordBean.DeviceBean> historyList = bean.data.historyList;
                        // Two null entries are appended to the history list before it reaches the
                        // adapter, so the adapter gets them as extra items and must handle null
                        // elements.
                        historyList.add(null);
                        historyList.add(null);
                        setData(bean.data,bean.data.currentDate);
                    }else {
                        // A success reply without data is treated as a business error and shows
                        // its busi_msg.
                        showToast(bean.busi_msg);
                    }


                } else {
                    showToast(getActivity().getResources().getString(R.string.net_request_error));
                }
                GoloProgressDialog.dismissProgressDialog(getActivity());
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; the four cases match the listeners set in
        // initView.
        switch (v.getId()) {
            case R.id.iv_share_scan:
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // Request code 100 is the one onActivityResult checks to read the scanned code.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_share_device_commit:// 用于查询设备使用情况，所以需要请求获取设备详情接口；
                deviceCode = et_share_device_code.getText().toString().trim();
                // The trimmed text is stored in deviceCode even when empty; an empty code only
                // shows a prompt and sends nothing.
                if (TextUtils.isEmpty(deviceCode)) {
                    showToast("请扫描或输入设备号码");
                } else {
                    // The lookup is handed to NetWork.getDeviceDetailsData with the activity and
                    // code; this path does not go through getDeviceInfo below.
                    NetWork.getDeviceDetailsData(getActivity(),deviceCode);
                    // FROM_DEVICE_TYPE is static and shared. It is FROM_SCAN_DEVICE after a code
                    // lookup here and FROM_OTHER_DEVICE after opening the device list below.
                    Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_SCAN_DEVICE;
                }
                break;
            case R.id.seet_Device_tv:
                // The flag is set before the list activity starts, so that activity is opened with
                // FROM_OTHER_DEVICE already in place.
                Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
                break;
            case R.id.appoint_list_tv:
                ServiceCentreActivity.startActivity(getActivity());
                break;
        }
    }

    /**
     * Posts the code as iotSn together with the mechanic code. Code 0 with data either opens the
     * usage screen, when isValid is 1, or starts the pricing dialogs. Code 1 shows busi_msg, and
     * any other code shows msg. Code 0 with null data only closes the progress dialog.
     */
    private void getDeviceInfo(String deviceCode) {
        GoloProgressDialog.showProgressDialog(getActivity(), "正在加载...");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("iotSn", deviceCode);
        paramsMap.put("mechanicCode", MyApplication.getUserId_2());
        HttpRequest.post(getActivity(), "repair/shareTool/getTool", paramsMap, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                if(!isAdded()){
                    return;
                }
                // The dialog is closed before parsing, so it is already gone if parsing throws;
                // the catch block closes it again.
                GoloProgressDialog.dismissProgressDialog(getActivity());
                Log.e(TAG, "myResponse: " + response);

                try {
                    Gson gson = new Gson();
                    // Any parse error or null value thrown while reading the bean is caught below;
                    // it is only logged, and the user sees no message.
                    deviceBean = gson.fromJson(response, ShareDeviceBean.class);
                    if (deviceBean.getCode() == 0) {
                        if (deviceBean.getData() != null) {

                            device = deviceBean.getData();
                            if (device.getIsValid() == 1){
                                Intent intent1 = new Intent(getActivity(), ShareDeviceUseInfoActivity.class);
                                intent1.putExtra("shareDeviceBean", deviceBean);
                                getActivity().startActivity(intent1);
                            } else {
                                // A device whose isValid is not 1 goes to the pricing dialogs
                                // instead of the usage screen.
                                showCastDialog();
                            }

                        }

                    } else if (deviceBean.getCode() == 1) {
                        showToast(deviceBean.getBusi_msg());
                    } else {
                        showToast(deviceBean.getMsg());
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(getActivity());
                    Log.d(TAG, "myResponse: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // Errors are logged even when the fragment is detached; the dialog and the toast
                // are skipped in that case.
                Log.d(TAG, "myOnError: " + error);
                if (!isAdded()) {
                    return;
                }
                GoloProgressDialog.dismissProgressDialog(getActivity());
                showToast(getString(R.string.net_request_error));
            }
        });

    }


    // 请求扫描条形码/二维码
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with non-null data is handled, and resultCode is not checked. The code
        // goes into both the field and deviceCode, and the commit button reads the field again
        // when pressed.
        if (requestCode == 100 && data != null) {
            String QrCode = data.getStringExtra("deviceCode");
            Log.e(TAG, "QrCode: " + QrCode);
            deviceCode = QrCode;
            et_share_device_code.setText(QrCode);
        }

    }

    /**
     * Created on the first showToast call and reused after that, so a new message replaces the one
     * on screen instead of queuing behind it.
     */
    private Toast mToast;

    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // The cast and the message lookup expect the toast's view to be a LinearLayout holding
        // android.R.id.message, as in the platform's default toast layout.
        LinearLayout toastView = (LinearLayout) mToast.getView();
        TextView message = (TextView) toastView.findViewById(android.R.id.message);
        message.setTextSize(16);
        message.setPadding(2, 2, 2, 2);
        mToast.show();
    }

    // 请求设备详情数据成功后  点击开始使用后的弹框操作
    private void showCastDialog() {
        // Chooses a dialog by which rule lists are non-empty. Both lists let the user pick a
        // billing type, only listShi goes to duration and only listCi goes to times. For example,
        // listShi with two rules and an empty listCi leads to showDurationSelect; two empty lists
        // only log.
        if (device != null) {
            ShareDeviceCastRuleMap crMap = device.getCrMap();
            // crMap is used without a null check, so device.getCrMap() must return a map here.
            if (crMap.getListCi() != null && !crMap.getListCi().isEmpty() && crMap.getListShi() != null && !crMap.getListShi().isEmpty() ) {
                showUseType();
            } else if (crMap.getListShi() != null && !crMap.getListShi().isEmpty()) {
                showDurationSelect(device);
            } else if (crMap.getListCi() != null && !crMap.getListCi().isEmpty()){
                showTimesSelect(device);
            }else {
                Log.d("msp", "getShareDeviceCastRuleMap failure");
            }
        } else {
            Log.d("msp", "getShareDeviceInfo failure");
        }
    }

    // 提示设备剩余可用时间文案
    private void showAvailableTime(double availableTime) {
        // availableTime goes into the string resource through String.valueOf, so 2.5 shows as
        // "2.5". Both dialog buttons do nothing beyond closing the dialog.
        String tip = String.format(getResources().getString(R.string.share_device_tip_device_use_by_time),
                String.valueOf(availableTime));
        DialogUtil.showDialog(getActivity(), tip, "支付", null, true, new DialogUtil.DialogListener() {
            @Override
            public void confirm() {
            }

            @Override
            public void cancel() {

            }
        });
    }

    //  提示可用时间不足
    private void showNoTimeLeft() {
        // Shows the fixed no-time-left text with a single renew button; both listener methods are
        // empty.
        String tip = getResources().getString(R.string.share_device_tip_device_duration_no_left);
        DialogUtil.showDialog(getActivity(), tip, "续费", null, true, new DialogUtil.DialogListener() {
            @Override
            public void confirm() {
            }

            @Override
            public void cancel() {

            }
        });
    }

    // 显示 通过时长使用 或者 按次数使用弹框
    private void showUseType() {
        DialogUtil.showSharedDeviceUseTypeDialog(getActivity(), new DialogUtil.DialogListener3() {
            @Override
            public void confirm(int useType) {
                // Only useType 1 selects billing by duration; every other value selects billing by
                // count.
                if (useType == 1) {
                    //按照时长使用
                    showDurationSelect(device);
                } else {
                    // 按次数使用
                    showTimesSelect(device);
                }

            }

            @Override
            public void cancel() {

            }
        });
    }

    // 显示时长选择框
    private void showDurationSelect(ShareDeviceInfo device) {
        // The dialog returns the chosen rule. Only a ShareDeviceCastRule opens PayDepositActivity
        // with from set to devicePay, the rule and deviceCode; a null or any other result does
        // nothing.
        DialogUtil.showSharedDeviceDurationSelectDialog(getActivity(), device,
                new DialogUtil.DialogListener4() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(Object result) {
                        if (result != null) {
                            if (result instanceof ShareDeviceCastRule) {
                                // 按时长计费，跳转到支付页面
                                ShareDeviceCastRule shareDeviceCastRule = (ShareDeviceCastRule) result;
                                Intent intent = new Intent(getActivity(), PayDepositActivity.class);
                                intent.putExtra("from","devicePay");
                                intent.putExtra("shareDeviceCastRule", shareDeviceCastRule);
                                // deviceCode is whichever value was last typed and committed,
                                // scanned or bought again. It is sent as the device number for payment.
                                intent.putExtra("shareDeviceNo", deviceCode);//设备编码
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    // 显示次数选择框
    private void showTimesSelect(ShareDeviceInfo device) {
        // Works like showDurationSelect but offers per-use rules. The payment intent carries the
        // same extras, so the payment screen cannot tell the two billing types apart from the
        // extras alone.
        DialogUtil.showSharedDeviceTimesSelectDialog(getActivity(), device,
                new DialogUtil.DialogListener4() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm(Object result) {
                        if (result != null) {
                            if (result instanceof ShareDeviceCastRule) {
                                // 按次计费，跳转到支付页面
                                ShareDeviceCastRule shareDeviceCastRule = (ShareDeviceCastRule) result;
                                Intent intent = new Intent(getActivity(), PayDepositActivity.class);
                                intent.putExtra("from","devicePay");
                                intent.putExtra("shareDeviceCastRule", shareDeviceCastRule);
                                intent.putExtra("shareDeviceNo", deviceCode);//设备编码
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    // 再次购买：获取设备详细信息
    public void buyAgain(String iotSn) {
        // deviceCode is set before the request so that a later payment from the cast dialogs sends
        // this iotSn as shareDeviceNo.
        deviceCode = iotSn;
        getDeviceInfo(iotSn);
    }
    // 获取预约列表数据
    private void getReservationList() {
        // Asks for the first page of ten appointments; only the total decides whether the link is
        // shown.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageNum", "1");
        paramsMap.put("pageSize", String.valueOf(10));

        NetWork.getNetworkRequest(getActivity(), "repair/appoint/getList", paramsMap, AppointListBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object result, int mark) {
                // Any failure, or a reply without data, hides the link; a reply without data also
                // shows its busi_msg.
                if (mark == 0) {
                    mAppointListBean = (AppointListBean) result;
                    if (mAppointListBean.data != null ){
                        // A total of 3 shows the link and a total of 0 hides it, even when data is
                        // present.
                        if (mAppointListBean.total > 0) {
                            mAppointListTv.setVisibility(View.VISIBLE);
                        }else {
                            mAppointListTv.setVisibility(View.GONE);
                        }

                    }else {
                        mAppointListTv.setVisibility(View.GONE);
                        showToast(mAppointListBean.busi_msg);
                    }
                } else {
                    mAppointListTv.setVisibility(View.GONE);
                }
            }
        });
    }

}
