/*
 * Shows the workshop devices a logged-in mechanic can use as a grid, and lets the mechanic start
 * or stop a device or reach a device screen. Each onResume calls getData, which posts the mechanic
 * code, keeps only devices in state 0 or 1 in the shared devices list, and rebinds a new
 * DeviceAdapter to the grid. The switch icon in each cell opens a confirmation dialog that calls
 * startDevice or stopUseDevice. A stop success reloads the list; a start success opens
 * UsingDeviceActivity. A start refused with a specific busi_code leads through a dialog and a
 * password popup to checkPassword, which opens DeviceCertificationActivity when the server accepts
 * the code.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.WsDeviceInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every server call here first needs MyApplication.user; when it is null the method opens
 * LoginActivity and returns without sending anything, and this screen stays open underneath.
 */
public class DeviceControlActivity extends BaseActivity {
    private static final String TAG = "DeviceControlActivity";
    private ImageView iv_title_bar_control, iv_title_bar_scan;
    private GridView gv_ws_device_control;

    /**
     * Password popup for device certification, created on first use by showDeviceCertificationCode
     * and reused; checkPassword dismisses it once the server accepts the code.
     */
    private PopupWindow window;
    private DeviceAdapter adapter;
    /**
     * Appointment state received in the launching Intent and passed unchanged to every screen
     * opened from here.
     */
    private UserAppointStateBean appointState;

    /**
     * Backing list for the grid, shared by reference with the adapter; getData clears and refills
     * it in place, and item clicks index into it by grid position.
     */
    private List<WsDeviceInfoBean.DeviceBean> devices = new ArrayList<>();
    private LinearLayout ll_title_bar_right;
    /**
     * Last device tapped in the grid; the switch-icon handlers use their own captured device
     * rather than this field.
     */
    private WsDeviceInfoBean.DeviceBean device = new WsDeviceInfoBean.DeviceBean();

    /**
     * Each dialog is created once on first use and reconfigured on every show, so its listeners
     * always point at the device of the latest call.
     */
    private MyDialog dialogDevice, dialogStart, dialogStop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_device_control);
        initView(this, "设备控制");
        // May be null if the caller did not put the extra; it is only forwarded, never read here.
        appointState = (UserAppointStateBean) getIntent().getSerializableExtra("appointState");
        ll_title_bar_right = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        iv_title_bar_scan = (ImageView) findViewById(R.id.iv_title_bar_scan);
        iv_title_bar_control = (ImageView) findViewById(R.id.iv_title_bar_control);
        gv_ws_device_control = (GridView) findViewById(R.id.gv_ws_device_control);
        ll_title_bar_right.setVisibility(View.VISIBLE);
        // Only the scan icon of the right-hand title area is shown on this screen.
        iv_title_bar_control.setVisibility(View.GONE);
        iv_title_bar_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至扫描界面
                Bundle bundle = new Bundle();
                bundle.putString("target", "useDevice");
                bundle.putSerializable("appointState", appointState);
                bundle.putString("from", "deviceControl");
                // The scanner gets target "useDevice" and from "deviceControl"; this activity then
                // finishes, so it is not on the back stack when the scanner returns.
                showActivity(context, ZXingScannerActivity.class, bundle);
                finish();
            }
        });
        gv_ws_device_control.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is the index into devices, which matches the adapter because both
                // share the same list.
                device = devices.get(i);
                // A device already in use (state 1) goes to the in-use screen with the whole
                // device object; any other state goes to the use screen with only its IoT serial
                // as toolCode.
                if (device.getState() == 1) {
                    Intent intent = new Intent(DeviceControlActivity.this, UsingDeviceActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("appointState", appointState);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("toolCode", device.getIotSn());
                    bundle.putSerializable("appointState", appointState);
                    showActivity(DeviceControlActivity.this, UseDeviceActivity.class, bundle);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // The list is reloaded on every return to the foreground, so a device started or stopped
        // on another screen shows its new state here.
        getData();
        super.onResume();
    }

    /**
     * Posts the mechanic code and tool id to start use of a device, then opens UsingDeviceActivity
     * for that same device on code "0".
     */
    private void startDevice(final WsDeviceInfoBean.DeviceBean device) {
        Map<String, String> params = new HashMap<>();
        if (MyApplication.user == null) {
            startActivity(new Intent(DeviceControlActivity.this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        // The tool id is sent as its decimal string, e.g. 42 becomes "42".
        params.put("tl_id", Integer.toString(device.getToolId()));
        HttpRequest.post(DeviceControlActivity.this, "repair/appointment_work_shop/start_tool_use", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    // The response is read as JSON with a string field code: "0" success, "1"
                    // business failure carrying busi_code and busi_msg, anything else carries msg.
                    JSONObject object = new JSONObject(response);
                    if ("0".equals(object.getString("code"))) { // 开始使用设备
                        showToast("设备已启动");
                        Intent intent = new Intent(DeviceControlActivity.this, UsingDeviceActivity.class);
                        intent.putExtra("device", device);
                        intent.putExtra("appointState", appointState);
                        startActivity(intent);
                    } else if ("1".equals(object.getString("code"))) { // 处理失败
                        // This busi_code is the only failure that opens the certification dialog
                        // instead of a toast; every other business failure shows busi_msg.
                        if (object.getString("busi_code").equals("1004060")) { // 设备未获取使用权限
                            showDeviceCertification();
                        } else {
                            showToast(object.getString("busi_msg"));
                        }
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Posts the tool id and mechanic code to end use of a device; the id comes from showStopDialog
     * as device.getToolId().
     */
    private void stopUseDevice(int deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("tl_id", Integer.toString(deviceId));
        if (MyApplication.user == null) {
            startActivity(new Intent(DeviceControlActivity.this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(DeviceControlActivity.this, "repair/appointment_work_shop/stop_tool_use", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "myResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if ("0".equals(object.getString("code"))) { // 停止使用设备
                        showToast("设备已停止");
                        // Reloads the list on success so the stopped device's cell switches to the
                        // off look.
                        getData();
                    } else if ("1".equals(object.getString("code"))) { // 处理失败
                        showToast(object.getString("busi_msg"));
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Fetches the mechanic's workshop device list and rebuilds the grid from it.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        if (MyApplication.user == null) {
            startActivity(new Intent(DeviceControlActivity.this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(DeviceControlActivity.this, "repair/appointment_work_shop/qry_ws_tool_list", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "getDeviceList: " + response);
                try {
                    // Parsed with Gson into WsDeviceInfoBean, whose numeric code follows the same
                    // 0 / 1 / other scheme as the JSON replies above.
                    WsDeviceInfoBean bean = new Gson().fromJson(response, WsDeviceInfoBean.class);
                    if (bean.getCode() == 0) { // 处理成功
                        // The list is cleared in place rather than replaced, so the adapter and
                        // item clicks keep pointing at the same object.
                        if (devices != null) {
                            if (devices.size() != 0) {
                                devices.clear();
                            }
                        } else {
                            devices = new ArrayList<WsDeviceInfoBean.DeviceBean>();
                        }

                        // Only states 0 and 1 are kept; e.g. a reply with states [0, 2, 1] leaves
                        // two devices, the first and the third.
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                if (bean.getData().get(i).getState() == 0 || bean.getData().get(i).getState() == 1) {
                                    devices.add(bean.getData().get(i)); // 只取出所有空闲和被使用的设备
                                }
                            }
                        }
                    } else if (bean.getCode() == 1) { // 处理失败
                        showToast(bean.getBusi_msg());
                    } else {
                        showToast(bean.getMsg());
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(DeviceControlActivity.this);
                    e.printStackTrace();
                } finally {
                    // A fresh adapter is set after every response, success, business failure or
                    // exception, so the grid always shows the current contents of devices.
                    adapter = new DeviceAdapter(DeviceControlActivity.this, devices);
                    gv_ws_device_control.setAdapter(adapter);
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Sends the mechanic code and the entered certification code; on code "0" it closes the popup
     * and opens DeviceCertificationActivity.
     */
    private void checkPassword(String password) {
        Map<String, String> params = new HashMap<>();
        MyApplication.getInstance();
        if (MyApplication.user == null) {
            startActivity(new Intent(DeviceControlActivity.this, LoginActivity.class));
            return;
        }
        params.put("mechanicCode", MyApplication.user.getUser_id());
        params.put("password", password);
        HttpRequest.post(DeviceControlActivity.this, "repair/uploadDeviceVideo/checkPassword", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.d(TAG, "checkPassword: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if ("0".equals(object.getString("code"))) { // 验证通过
                        // The popup is dismissed only if it exists and is showing, since the user
                        // may have closed it while the request ran.
                        if (window != null) {
                            if (window.isShowing()) {
                                window.dismiss();
                            }
                        }
                        Intent intent = new Intent(context, DeviceCertificationActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(object.getString("code"))) { // 处理失败
                        showToast(object.getString("busi_msg"));
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Grid adapter that draws one cell per device and routes taps on the cell's switch icon to the
     * start or stop dialog.
     */
    private class DeviceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Same list object the activity owns, so changes getData makes before rebinding are
         * visible here.
         */
        private List<WsDeviceInfoBean.DeviceBean> devices;

        public DeviceAdapter(Context context, List<WsDeviceInfoBean.DeviceBean> devices) {
            this.inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid instead of failing.
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the ViewHolder pattern: views are looked up once when a cell is inflated and kept
         * in its tag, so recycled cells skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // convertView is null only for a new cell; otherwise it is a recycled cell whose
            // holder is already stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ws_device_info, parent, false);
                holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_ws_device_name);
                holder.ivDevice = (ImageView) convertView.findViewById(R.id.iv_ws_device_pic);
                holder.tvDeviceUseTime = (TextView) convertView.findViewById(R.id.tv_device_use_time);
                holder.tvDeviceUseRulePrice = (TextView) convertView.findViewById(R.id.tv_device_control_use_rule_price);
                holder.tvDeviceUseRuleTime = (TextView) convertView.findViewById(R.id.tv_device_control_use_rule_time);
                holder.ivDeviceSwitch = (ImageView) convertView.findViewById(R.id.iv_device_switch);
                holder.ivDeviceBg = (ImageView) convertView.findViewById(R.id.iv_device_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the switch-icon listener below keeps the device of this position even after
            // the cell is recycled.
            final WsDeviceInfoBean.DeviceBean device = devices.get(position);
            holder.tvDeviceName.setText(device.getToolName());
            // An empty URL means no picture; TextUtils.isEmpty treats null and "" alike.
            if (!TextUtils.isEmpty(device.getDeviceUrl())) {
                showDeviceImg(device.getDeviceUrl(), holder.ivDevice);
            } else {
                // A recycled cell may still have a load running for its old row; cancelling it and
                // clearing the drawable stops the old picture from appearing here.
                ImageLoader.getInstance().cancelDisplayTask(holder.ivDevice);
                holder.ivDevice.setImageDrawable(null);
                holder.ivDevice.setBackgroundResource(R.drawable.ic_default_device);
            }
            if (TextUtils.isEmpty(device.getDeviceUrl())) {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
            } else {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
            }
            // The in-use look hides the background image, colours the name bar and shows the
            // switch-on icon; any other state gets the grey name bar and switch-off icon.
            if (device.getState() == 1) { // 1 被使用
                holder.ivDeviceBg.setVisibility(View.GONE);
                holder.tvDeviceName.setBackgroundResource(R.color.color_FF13C050);
                holder.tvDeviceName.setTextColor(getResources().getColor(R.color.white));
                holder.tvDeviceUseTime.setText("");
                holder.ivDeviceSwitch.setImageResource(R.drawable.ic_device_switch_on);
                holder.tvDeviceUseRulePrice.setTextColor(getResources().getColor(R.color.color_f37e15));
                holder.tvDeviceUseRuleTime.setTextColor(getResources().getColor(R.color.color_f37e15));
            } else if (device.getState() == 2) {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
                holder.tvDeviceName.setBackgroundResource(R.color.gray_40);
                holder.tvDeviceName.setTextColor(getResources().getColor(R.color.black));
                holder.tvDeviceUseTime.setText("");
                holder.ivDeviceSwitch.setImageResource(R.drawable.ic_device_switch_off);
                holder.tvDeviceUseRulePrice.setTextColor(getResources().getColor(R.color.white));
                holder.tvDeviceUseRuleTime.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
                holder.tvDeviceName.setBackgroundResource(R.color.gray_40);
                holder.tvDeviceName.setTextColor(getResources().getColor(R.color.black));
                holder.tvDeviceUseTime.setText("");
                holder.ivDeviceSwitch.setImageResource(R.drawable.ic_device_switch_off);
                holder.tvDeviceUseRulePrice.setTextColor(getResources().getColor(R.color.white));
                holder.tvDeviceUseRuleTime.setTextColor(getResources().getColor(R.color.white));
            }
            // The fee description is split so its last five characters go to the time view and the
            // rest to the price view; e.g. a 12-character text puts characters 0–6 in price and
            // 7–11 in time.
            String rulePrice = device.getFeeRuleDesc().substring(0, device.getFeeRuleDesc().toString().length() - 5);
            holder.tvDeviceUseRulePrice.setText(rulePrice);
            holder.tvDeviceUseRuleTime.setText(device.getFeeRuleDesc().toString().substring(device.getFeeRuleDesc().toString().length() - 5));
            // The listener is reattached on every bind, so a recycled cell always acts on the
            // device now shown in it.
            holder.ivDeviceSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (device.getState() == 1) {
                        showStopDialog(device);
                    } else {
                        showStartDialog(device);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvDeviceName, tvDeviceUseTime, tvDeviceUseRulePrice, tvDeviceUseRuleTime;
            ImageView ivDevice, ivDeviceSwitch, ivDeviceBg;
        }
    }

    /**
     * Loads the picture with the library ImageLoader, showing the default device drawable while
     * loading, for an empty URI and on failure, and caching it in memory and on disk.
     */
    private void showDeviceImg(String url, ImageView device) {
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)
                    .showImageForEmptyUri(R.drawable.ic_default_device)
                    .showImageOnFail(R.drawable.ic_default_device)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, device, options);
        } else {
            device.setBackgroundResource(R.drawable.ic_default_device);
        }
    }

    /**
     * Shown when starting a device is refused for lack of permission; confirming opens the
     * password popup and closes this dialog.
     */
    private void showDeviceCertification() {
        if (dialogDevice == null) {
            dialogDevice = new MyDialog(DeviceControlActivity.this, false);
        }
        dialogDevice.setTitle(R.string.tip_text);
        dialogDevice.setMessage(R.string.tip_device_certification);
        dialogDevice.setCancelButton(R.string.gre_cancel);
        dialogDevice.setSubmitButton(R.string.confirm_now_certification);
        // The popup is opened before this dialog is dismissed, so both exist for a moment;
        // cancelling only closes the dialog.
        dialogDevice.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeviceCertificationCode();
                dialogDevice.dismiss();
            }
        });
        dialogDevice.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogDevice.isShow()) {
                    dialogDevice.dismiss();
                }
            }
        });
        dialogDevice.show();
    }

    /**
     * Asks the user to confirm starting the given device, showing its name and full fee
     * description, and calls startDevice on confirm.
     */
    private void showStartDialog(final WsDeviceInfoBean.DeviceBean device) {
        if (dialogStart == null) {
            dialogStart = new MyDialog(DeviceControlActivity.this, false);
        }
        dialogStart.setTitle(R.string.tip_text);
        dialogStart.setMessage("确定开始使用" + device.getToolName() + "？" + "价格为" + device.getFeeRuleDesc() + "," + "请知悉！");
        dialogStart.setCancelButton(R.string.gre_cancel);
        dialogStart.setSubmitButton(R.string.confirm);
        // The listener captures this call's device, so confirming always starts the device whose
        // switch was tapped last.
        dialogStart.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDevice(device);
                dialogStart.dismiss();
            }
        });
        dialogStart.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogStart.isShow()) {
                    dialogStart.dismiss();
                }
            }
        });
        dialogStart.show();
    }

    /**
     * Asks the user to confirm ending use of the given device and calls stopUseDevice with its
     * tool id on confirm.
     */
    private void showStopDialog(final WsDeviceInfoBean.DeviceBean device) {
        if (dialogStop == null) {
            dialogStop = new MyDialog(DeviceControlActivity.this, false);
        }
        dialogStop.setTitle(R.string.tip_text);
        dialogStop.setMessage("确定结束" + device.getToolName() + "的使用？");
        dialogStop.setCancelButton(R.string.gre_cancel);
        dialogStop.setSubmitButton("结束");
        dialogStop.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopUseDevice(device.getToolId());
                dialogStop.dismiss();
            }
        });
        dialogStop.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogStop.isShow()) {
                    dialogStop.dismiss();
                }
            }
        });
        dialogStop.show();
    }

    /**
     * Shows a full-screen popup over the grid where the user enters a certification code, which is
     * sent to checkPassword.
     */
    private void showDeviceCertificationCode() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new layout is inflated on every call, so the listeners and the text field below always
        // belong to the view currently in the popup.
        View layout = inflater.inflate(R.layout.pop_window_device_certification_code, null);
        // The window is created only once; later calls just swap in the new layout through
        // setContentView.
        if (window == null) {
            window = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }
        window.setContentView(layout);
        window.setFocusable(true);
        // A background drawable is set together with outside-touchable, and setFocusable lets the
        // text field take keyboard input.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setOutsideTouchable(true); // 点击外部使其消失
        window.showAtLocation((View) findViewById(R.id.gv_ws_device_control), Gravity.CENTER, 0, 0);
        // Any touch that reaches the root layout closes the popup; returning false leaves the
        // event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });
        // The field is cleared whenever the popup opens, so a code typed earlier does not
        // reappear.
        final EditText etDevicePassword = (EditText) layout.findViewById(R.id.et_device_certification_code);
        etDevicePassword.setText("");
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDevicePassword.setText("");
                window.dismiss();
            }
        });
        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so a code of only spaces counts as empty and shows a
                // prompt instead of a request.
                String password = etDevicePassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入管理识别码");
                } else {
                    // The field is cleared before the request, and the popup stays open until
                    // checkPassword gets code "0".
                    etDevicePassword.setText("");
                    checkPassword(password);
                }
            }
        });
    }
}
