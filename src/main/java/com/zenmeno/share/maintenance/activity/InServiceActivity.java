/*
 * Shows a mechanic's workstation booking while it is in use: the station, start time, a running
 * clock of remaining time, the itemised fees and the tools currently checked out. onResume resets
 * the clock and sends three POST requests. The remaining-time reply loads hTime/mTime/sTime and
 * starts a one-second Handler tick that counts down to 00:00:00 and then counts up as overtime.
 * The fee reply fills the header and fee list and stores the tool-in-use count that decides the
 * end-service path. Ending service goes through a four-item checklist popup, then a per-station
 * device return check that opens either a give-back page or the scanner with target "endService".
 */
package com.zenmeno.share.maintenance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.adapter.StationCostAdapter;
import com.zenmeno.share.maintenance.bean.DeviceReturnStateBean;
import com.zenmeno.share.maintenance.bean.InServiceBean;
import com.zenmeno.share.maintenance.bean.OrderInfoBean;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.WsDeviceInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.ErrorCode;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.MathUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.zenmeno.share.maintenance.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 正在工位服务
 */
public class InServiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InServiceActivity";
    /**
     * Message what-code for the one-second clock tick; onResume, onStop, onDestroy and
     * setServiceTime remove queued messages with this code, so a restart drops any tick left over
     * from before.
     */
    private static final int TIMER = 100;
    /**
     * Intent extra key for the booking id read in onCreate; when the extra is absent or empty, the
     * id saved under "appointid" in shared preferences is used instead.
     */
    public static final String APPOINT_ID = "appoint_id" ;
    /**
     * Broadcast action that InServiceReceiver listens for; receiving it finishes this activity.
     */
    public static final String ACTION_END_SERVICE = "end_service" ;
    //正在使用的设备数量
    private String usingDeviceNum = "0";
    //工位名称
    private TextView tv_welcome_use_station;
    //工位位置
    private TextView tv_service_work_station;
    //开始时间
    private TextView tv_service_start_time;
    //使用时间
    private TextView tv_service_use_time;
    //剩余时间
    private TextView tv_service_last_time;
    //费用总计
    private TextView tv_service_total_cost;
    //工位图片
    private ImageView iv_station_cost;
    //工位费用清单
    private MyListView lv_service_cost;
    //结束服务
    private Button btn_end_service;
    //中途离场
    private Button btn_leave_mid;
    //继续使用工位
    private Button btn_station_continued;
    //正在使用的设备列表
    private LinearLayout llUsingDevices ;
    private HorizontalScrollView hsvDevice;
    /**
     * Label showing "N台设备正在使用：", where N is the number of devices whose state is 1.
     */
    private TextView tvUsingAmount ;
    /**
     * Device grid laid out as one row: getDeviceDatas sets its width to one cell per device and
     * its column count to the device count.
     */
    private GridView gvDevice;
    //适配器
    private StationCostAdapter adapter;
    /**
     * Rebuilt after each device reply that leaves at least one device in the list.
     */
    private DeviceAdapter adapterDevice ;

    /**
     * Fee line items from the latest fee reply; setData clears it, then replaces it with the
     * server's list.
     */
    private List<InServiceBean.DataBean.FeeItemListBean> mList;
    //检查项
    private boolean isCarOut = false;
    /**
     * Checklist flags for the end-service popup. They are fields, so ticks persist between
     * openings until Cancel, or a Confirm with all four ticked, sets all four back to false.
     */
    private boolean isElectricityOff = false;
    private boolean isToolOk = false;
    private boolean isGoodsOk = false;
    /**
     * Devices reported with state 1 by the tool list request. The list is cleared and refilled
     * only on a code-0 reply, so any other reply leaves the previous devices on screen.
     */
    private List<WsDeviceInfoBean.DeviceBean> devices = new ArrayList<>();


    /**
     * Number of device cells that fit across the screen width; each cell is screen width divided
     * by this, e.g. 1080 px / 3 = 360 px.
     */
    private int NUM = 3 ;
    /**
     * Cell width in pixels, computed once in initView from dm and NUM.
     */
    private int LIEWIDTH  ;
    /**
     * Screen metrics filled by getScreenDen; they must be set before LIEWIDTH is computed and
     * before the device grid is laid out.
     */
    private DisplayMetrics dm;
    private int LIE = 4 ;
    //中途离场对话框
    private MyDialog dialogLeave;
    //退出服务对话框
    private MyDialog dialogExit;
    //使用中对话框
    private MyDialog dialogUsing;
    /**
     * Dialog built the first time showCheckTool runs and reused on later calls.
     */
    private MyDialog dialogCheckTool;
    //弹窗
    private PopupWindow window;
    /**
     * Registered in onCreate; unregistered and set to null in onDestroy.
     */
    private InServiceReceiver receiver ;

    //存放服务信息的实体类
    private InServiceBean bean;
    //工位编号
    private String wsId = "";
    /**
     * Booking id sent as wsAppointId by getData and continuedUse.
     */
    private String appointId;
    /**
     * Booking state handed as an extra to the scanner, device control and device detail screens;
     * it stays null until setData creates it with wsInUse set to 1.
     */
    private UserAppointStateBean appointState;
    private UserAppointStateBean.Appoint appoint;
    //用于计时
    private boolean isUsingTimer = false;
    /**
     * Clock text rebuilt on every tick as HH:MM:SS, each field zero-padded to two digits; an hour
     * value above 99 prints all of its digits.
     */
    private String curTime = "";
    /**
     * Clock fields. While counting down they hold the remaining time, and after timeout they hold
     * the overtime elapsed. setServiceTime loads them; onResume, onStop and onDestroy reset them
     * to zero.
     */
    private int hTime = 0;
    private int mTime = 0;
    private int sTime = 0;
    /**
     * False while counting down. It becomes true when the countdown reaches zero or the server
     * sends a time led by "-". It picks the direction of each tick and whether the "超时 " prefix is
     * shown.
     */
    private boolean isTimeOut = false;

    /**
     * Tick handler: each TIMER message moves the clock one second, redraws both labels, then
     * queues the next tick one second later while isUsingTimer is true. Returning false lets the
     * message continue on to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == TIMER){
                if(!isTimeOut) {
                    // Countdown with borrow: when seconds are already 0 a minute is taken, and
                    // when minutes are also 0 an hour is taken. Example: 01:00:00 becomes
                    // 00:59:59, and 00:10:00 becomes 00:09:59.
                    if (sTime <= 0) {
                        if (mTime <= 0) {
                            hTime--;
                            mTime = 59;
                        } else {
                            mTime--;
                        }
                        sTime = 59;
                    } else {
                        sTime--;
                    }

                    // Zero-pads each field to two digits; e.g. h=0, m=9, s=59 gives "00:09:59".
                    if(hTime > 9) {
                        curTime = Integer.toString(hTime);
                    } else {
                        curTime = "0" + Integer.toString(hTime);
                    }

                    if(mTime > 9) {
                        curTime += ":" + Integer.toString(mTime);
                    } else {
                        curTime += ":0" + Integer.toString(mTime);
                    }

                    if(sTime > 9) {
                        curTime += ":" + Integer.toString(sTime);
                    } else {
                        curTime += ":0" + Integer.toString(sTime);
                    }

                    // Reaching 00:00:00 switches to overtime mode, so the next tick takes the
                    // counting-up branch, starting from zero.
                    if (sTime == 0 && mTime == 0 && hTime <= 0) {
                        isTimeOut = true;
                        tv_service_use_time.setText("剩余时长：");
                        tv_service_last_time.setText(curTime);
                    } else {
                        isTimeOut = false;
                        tv_service_use_time.setText("剩余时长：");
                        tv_service_last_time.setText(curTime);
                    }
                } else {
                    // Overtime count-up with carry: 00:00:59 becomes 00:01:00, and 00:59:59
                    // becomes 01:00:00.
                    if(sTime >= 59) {
                        if(mTime >= 59) {
                            hTime++;
                            mTime = 0;
                        } else {
                            mTime++;
                        }
                        sTime = 0;
                    } else {
                        sTime++;
                    }

                    if(hTime > 9) {
                        curTime = Integer.toString(hTime);
                    } else {
                        curTime = "0" + Integer.toString(hTime);
                    }

                    if(mTime > 9) {
                        curTime += ":" + Integer.toString(mTime);
                    } else {
                        curTime += ":0" + Integer.toString(mTime);
                    }

                    if(sTime > 9) {
                        curTime += ":" + Integer.toString(sTime);
                    } else {
                        curTime += ":0" + Integer.toString(sTime);
                    }

                    tv_service_use_time.setText("剩余时长：");
                    // Overtime uses the same label, with a "超时 " prefix in front of the elapsed
                    // time.
                    tv_service_last_time.setText("超时 " + curTime);
                }

                // The chain ends once isUsingTimer is false; onStop and onDestroy also remove any
                // tick that is already queued.
                if (isUsingTimer) {
                    handler.sendEmptyMessageDelayed(TIMER, 1000);
                }

            }
            return false;
        }
    });

    /**
     * Performs the same one-second tick as the handler callback but is driven by posting this
     * Runnable. It reposts itself with postDelayed while isUsingTimer is true.
     * removeMessages(TIMER) does not cancel a posted Runnable.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isTimeOut) {
                if (sTime <= 0) {
                    if (mTime <= 0) {
                        hTime--;
                        mTime = 59;
                    } else {
                        mTime--;
                    }
                    sTime = 59;
                } else {
                    sTime--;
                }

                if(hTime > 9) {
                    curTime = Integer.toString(hTime);
                } else {
                    curTime = "0" + Integer.toString(hTime);
                }

                if(mTime > 9) {
                    curTime += ":" + Integer.toString(mTime);
                } else {
                    curTime += ":0" + Integer.toString(mTime);
                }

                if(sTime > 9) {
                    curTime += ":" + Integer.toString(sTime);
                } else {
                    curTime += ":0" + Integer.toString(sTime);
                }

                if (sTime == 0 && mTime == 0 && hTime <= 0) {
                    isTimeOut = true;
                    tv_service_use_time.setText("剩余时长：");
                    tv_service_last_time.setText(curTime);
                } else {
                    isTimeOut = false;
                    tv_service_use_time.setText("剩余时长：");
                    tv_service_last_time.setText(curTime);
                }
            } else {
                if(sTime >= 59) {
                    if(mTime >= 59) {
                        hTime++;
                        mTime = 0;
                    } else {
                        mTime++;
                    }
                    sTime = 0;
                } else {
                    sTime++;
                }

                if(hTime > 9) {
                    curTime = Integer.toString(hTime);
                } else {
                    curTime = "0" + Integer.toString(hTime);
                }

                if(mTime > 9) {
                    curTime += ":" + Integer.toString(mTime);
                } else {
                    curTime += ":0" + Integer.toString(mTime);
                }

                if(sTime > 9) {
                    curTime += ":" + Integer.toString(sTime);
                } else {
                    curTime += ":0" + Integer.toString(sTime);
                }

                tv_service_use_time.setText("剩余时长：");
                tv_service_last_time.setText("超时 " + curTime);


            }

            if (isUsingTimer) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_service);
        Intent intent = getIntent();
        if (intent != null) {
            appointId = intent.getStringExtra(APPOINT_ID);
            System.out.println("服务预约ID :  "+  appointId);
        }

        //未获取到预约id时从本地读取
        if (TextUtils.isEmpty(appointId)) {
            appointId = SharedPreference.getInstance().getString(this, "appointid", "");
        }
        // Overload inherited from BaseActivity, called with the screen title; the no-argument
        // initView below then binds this layout's own views.
        initView(this, "正在服务", true);
        initView();

        // The receiver stays registered from here until onDestroy, so an end-service broadcast
        // also closes the screen while it is stopped in the background.
        receiver = new InServiceReceiver();
        IntentFilter  intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_END_SERVICE);
        registerReceiver(receiver,intentFilter);
    }



    /**
     * Binds views by id, measures the screen, derives LIEWIDTH, hooks up the three buttons and
     * creates an empty fee list. getScreenDen must run before the division, because dm is null
     * until then.
     */
    private void initView() {
        tv_welcome_use_station = (TextView) findViewById(R.id.tv_welcome_use_station);
        tv_service_work_station = (TextView) findViewById(R.id.tv_service_work_station);
        tv_service_start_time = (TextView) findViewById(R.id.tv_service_start_time);
        tv_service_use_time = (TextView) findViewById(R.id.tv_service_use_time);
        tv_service_last_time = (TextView) findViewById(R.id.tv_service_last_time);
        tv_service_total_cost = (TextView) findViewById(R.id.tv_service_total_cost);
        iv_station_cost = (ImageView) findViewById(R.id.iv_station_cost);
        lv_service_cost = (MyListView) findViewById(R.id.lv_service_cost);
        btn_end_service = (Button) findViewById(R.id.btn_end_service);
        btn_leave_mid = (Button) findViewById(R.id.btn_leave_mid);
        btn_station_continued = (Button) findViewById(R.id.btn_station_continued);
        llUsingDevices = (LinearLayout) findViewById(R.id.ll_using_devices);
        hsvDevice = (HorizontalScrollView) findViewById(R.id.hsv_device_using);
        tvUsingAmount = (TextView) findViewById(R.id.tv_using_device_amount);
        gvDevice = (GridView) findViewById(R.id.gv_using_devices);
        getScreenDen();
        // Example: a 1080 px wide screen gives 1080 / 3 = 360 px per device cell.
        LIEWIDTH = dm.widthPixels / NUM;
        initLinstener();
        mList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "life: onResume");
        // Reads the "is_in_service" flag, which defaults to true when unset; a stored false closes
        // the screen.
        boolean isInService = SharedPreference.getInstance().getBoolean(context, "is_in_service", true);
        if (!isInService) {
            // finish() does not return from this method, so the steps below still run for this
            // call.
            finish();
        }
        // Arms the tick and zeroes the clock. The clock only starts moving again when
        // getServiceTime's reply reaches setServiceTime, so each return to the foreground reloads
        // the remaining time from the server.
        isUsingTimer = true;
        handler.removeMessages(TIMER);
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        // Fee and device data are fetched only when a user is logged in. getServiceTime does its
        // own check, and without a user it opens LoginActivity and finishes this screen.
        if (MyApplication.user != null) {
            getData();
            getDeviceDatas();
        }
        getServiceTime();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "life: onDestroy");
        // Stops the tick and drops the handler so no further ticks are scheduled; the receiver is
        // unregistered here to match its registration in onCreate.
        isUsingTimer = false;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        if (handler != null) {
            handler.removeMessages(TIMER);
            handler = null;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "life: onStop");
        // Halts the clock while the screen is hidden: queued ticks are removed and the counters
        // cleared, to be reloaded from the server in onResume.
        isUsingTimer = false;
        curTime = "";
        hTime = 0;
        mTime = 0;
        sTime = 0;
        if (handler != null) {
            handler.removeMessages(TIMER);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "life: onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "life: onPause");
        super.onPause();
    }

    //获取屏幕信息
    private void getScreenDen() {
        // Fills dm with the default display's metrics; only widthPixels is read, for the device
        // cell width.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Loads a server time string into the clock and starts ticking. The expected form is HH:MM:SS,
     * optionally led by "-" for overtime. Example: "-00:05:10" sets isTimeOut, strips the sign to
     * "00:05:10", shows "超时 00:05:10" and counts up; "01:30:00" shows as is and counts down.
     */
    private void setServiceTime(String curtime) {
        if (curtime.startsWith("-")) {
            isTimeOut = true;
            // A string led by "-" with two characters or fewer leaves curTime at its previous
            // value.
            if (curtime.length() > 2) {
                curTime = curtime.substring(1);
            }
        } else {
            isTimeOut = false;
            curTime = curtime;
        }
        if (isTimeOut) {
            tv_service_use_time.setText("剩余时长：");
            tv_service_last_time.setText("超时 " + curTime);
        } else {
            tv_service_use_time.setText("剩余时长：");
            tv_service_last_time.setText(curTime);
        }
        // Input without three colon-separated fields throws here or in the parsing below;
        // getServiceTime's catch block logs the exception, and the clock is not started.
        String[] ss = curTime.split(":");
        String tempH = ss[0];
        String tempM = ss[1];
        String tempS = ss[2];
        // A leading zero is dropped before parsing: "05" becomes 5, and "12" is parsed unchanged.
        if (tempH.startsWith("0")) {
            hTime = Integer.valueOf(tempH.substring(1));
        } else {
            hTime = Integer.valueOf(tempH);
        }
        if (tempM.startsWith("0")) {
            mTime = Integer.valueOf(tempM.substring(1));
        } else {
            mTime = Integer.valueOf(tempM);
        }
        if (tempS.startsWith("0")) {
            sTime = Integer.valueOf(tempS.substring(1));
        } else {
            sTime = Integer.valueOf(tempS);
        }
        // Starts the tick chain, and the handler keeps it going while isUsingTimer is true. A
        // pending tick is dropped first, so only one chain runs.
        handler.removeMessages(TIMER);
        handler.sendEmptyMessageDelayed(TIMER, 1000);
    }

    /***
     * 1.设置网点图片
     * 2.设置网点名称
     * 3.给预约信息存入网点标识码---wsInUse
     * 4.获取网点ID
     * 5.设置服务费用信息
     *
     */
    private void setData() {
        // Only a non-null reply with code 0 fills the screen; anything else writes placeholder
        // times and "获取失败" into the cost field.
        if (this.bean != null && this.bean.getCode() == 0) {
            if (mList != null) {
                if (mList.size() > 0) {
                    mList.clear();
                }
            } else {
                mList = new ArrayList<>();
            }

            //1.设置网点图片
            showWsImg(bean.getData().getWsImgUrl());
            //2.设置网点名称
            tv_welcome_use_station.setText(bean.getData().getWsName());
            tv_service_work_station.setText("预约工位：" + bean.getData().getWorkTypeName());
            //3.进行服务的标识码
            if (appointState == null) {
                appointState = new UserAppointStateBean();
            }
            if (appoint == null) {
                appoint = new UserAppointStateBean.Appoint();
            }
            // Marks the booking as in use; this object is what the scanner, device control and
            // device detail screens receive.
            appoint.setWsInUse(1);
            appointState.setData(appoint);
            //存放网点key
            SharedPreference.getInstance().saveString(context, "wsKey", bean.getData().getWsKey());
            //4.获取网点参数ID
            wsId = bean.getData().getWsId();
            //5.设置服务的费用信息
            tv_service_start_time.setText("开始时间：" + bean.getData().getBeginTime());
            //6.获取费用总计
            String totalCost = MathUtil.decimalFormat(bean.getData().getTotalFee(), 2);
            tv_service_total_cost.setText(totalCost + "元");

            // The list is replaced by the server's list, which may be null. The adapter is rebuilt
            // only when the new list has items.
            mList = bean.getData().getFeeItemList();
            if (mList != null && mList.size() > 0) {
                adapter = new StationCostAdapter(this, mList, R.layout.item_cost_station);
                lv_service_cost.setAdapter(adapter);
            }

            // Tool-in-use count exactly as the server sends it; onClick shows the warning dialog
            // first unless this value is empty or "0".
            usingDeviceNum = bean.getData().getToolInUseNum();

        } else {
            tv_service_start_time.setText("开始时间：" + "00.00.00");
            tv_service_last_time.setText("00.00.00");
            tv_service_total_cost.setText("获取失败");
        }
    }

    /**
     * Formats a millisecond duration as [D天]HH:MM:SS. Days are also added back into the hour
     * count, so 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives "1天25:01:01", while 3,723,000 ms
     * gives "01:02:03". The leftover milliseconds are computed but not shown.
     */
    public static String longTimeToDay(Long longTime){
        Integer ONE_SECOND = 1000;
        Integer ONE_MINUTE = ONE_SECOND * 60;
        Integer ONE_HOUR = ONE_MINUTE * 60;
        Integer ONE_DAY = ONE_HOUR * 24;

        // Each unit is what remains after the larger units are subtracted, divided by the unit
        // size with integer division.
        Long day = longTime / ONE_DAY;
        Long hour = (longTime - day * ONE_DAY) / ONE_HOUR;
        Long minute = (longTime - day * ONE_DAY - hour * ONE_HOUR) / ONE_MINUTE;
        Long second = (longTime - day * ONE_DAY - hour * ONE_HOUR - minute * ONE_MINUTE) / ONE_SECOND;
        Long milliSecond = longTime - day * ONE_DAY - hour * ONE_HOUR - minute * ONE_MINUTE - second * ONE_SECOND;

        StringBuffer sb = new StringBuffer();
        if(day > 0) {
            sb.append(day + "天");
            hour += day * 24;
        }
        if(hour >= 10) {
            sb.append(hour + ":");
        } else {
            sb.append("0" + hour + ":");
        }

        if(minute >= 10) {
            sb.append(minute + ":");
        } else {
            sb.append("0" + minute + ":");
        }

        if(second >= 10) {
            sb.append(second);
        } else {
            sb.append("0" + second);
        }

        return sb.toString();
    }

    /**
     * 获取剩余时长
     */
    private void getServiceTime() {
        // Without a logged-in user, the screen opens LoginActivity and closes itself instead of
        // sending the request.
        if (MyApplication.user == null) {
            showActivity(context, LoginActivity.class);
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.user.getUser_id());
        Log.d(TAG, "mechanicCode: " + MyApplication.user.getUser_id());
        // Asks for the mechanic's bookings that are in use; only the first entry's remaining time
        // is applied.
        params.put("wsInUse", "1");
        HttpRequest.post(this, "repair/appointment_work_shop/order_info_list", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                Log.e(TAG, "getTechnicianOrder: " + result);
                GoloProgressDialog.dismissProgressDialog(context);
                try {
                    OrderInfoBean orderInfoBean = new Gson().fromJson(result, OrderInfoBean.class);
                    // A non-zero code or an empty list leaves the clock unstarted, with the labels
                    // showing whatever they held before.
                    if (orderInfoBean.getCode() == 0) {
                        if (orderInfoBean.getData() != null && orderInfoBean.getData().size() != 0) {
                            String wsSverplusTime = orderInfoBean.getData().get(0).getWsSverplusTime();
                            setServiceTime(wsSverplusTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "myResponse: " + e.getMessage());
                }
            }

            @Override
            public void myOnError(String error) {
                GoloProgressDialog.dismissProgressDialog(context);
                Log.d(TAG, "myOnError: " + error);
                showToast(R.string.net_request_error);
            }
        });
    }

    //获取网点信息，以及费用清单
    private void getData() {
        // Unlike getServiceTime, this path opens LoginActivity without finishing this screen.
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("mechanicCode", MyApplication.user.getUser_id());
        // appointId is sent as it is, even when neither the intent nor shared preferences supplied
        // one and it is empty.
        mMap.put("wsAppointId", appointId);
        HttpRequest.post(this, "repair/appointment_work_shop/appoint_feeItem_list", mMap, true, new MyStringCallback() {

            @Override
            public void myResponse(String result) {
                Log.e("获取费用清单数据",result);
                try {
                    Gson mGson = new Gson();
                    bean = mGson.fromJson(result, InServiceBean.class);
                    // Code 0 fills the screen through setData; code 1 writes placeholders and
                    // shows the business message; any other code only shows msg.
                    if (bean.getCode() == 0) {
                        setData();
                    } else if (bean.getCode() == 1) {
                        tv_service_start_time.setText("开始时间：" + "00.00.00");
                        tv_service_last_time.setText("00.00.00");
                        tv_service_total_cost.setText("获取失败");
                        showToast(bean.getBusi_msg());
                    } else {
                        showToast(bean.getMsg());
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

    //获取设备信息
    private  void getDeviceDatas() {
        Map<String,String> mMap = new HashMap<>();
        if(MyApplication.user==null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The tool list is requested per mechanic, not per booking.
        mMap.put("mechanicCode", MyApplication.user.getUser_id());
        HttpRequest.post(this, "repair/appointment_work_shop/qry_ws_tool_list", mMap, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                Log.e("获取设备工具列表",result);
                try {
                    // This local bean is separate from the bean field that setData reads.
                    WsDeviceInfoBean bean = new Gson().fromJson(result, WsDeviceInfoBean.class);
                    if (bean.getCode() == 0) {
                        if (devices != null) {
                            if (devices.size() != 0) {
                                devices.clear();
                            }
                        } else {
                            devices = new ArrayList<>();
                        }

                        if (bean.getData() != null && bean.getData().size() > 0) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                // Only devices with state 1 are kept and shown.
                                if (bean.getData().get(i).getState() == 1) {
                                    devices.add(bean.getData().get(i));
                                }
                            }

                        }
                    } else if (bean.getCode() == 1) {
                        showToast(bean.getBusi_msg());
                    } else {
                        showToast(bean.getMsg());
                    }


                } catch (Exception e) {
                    // In this callback the progress dialog is dismissed only when parsing throws.
                    GoloProgressDialog.dismissProgressDialog(context);
                    e.printStackTrace();
                } finally {
                    // Runs after every reply, failed ones included, so the section reflects
                    // whatever devices holds at that moment: hidden when the list is empty,
                    // otherwise one row sized to fit.
                    if (devices != null && devices.size() > 0) {
                        llUsingDevices.setVisibility(View.VISIBLE);
                        tvUsingAmount.setText(devices.size() + "台设备正在使用：");
                        adapterDevice = new DeviceAdapter(InServiceActivity.this, devices);
                        gvDevice.setAdapter(adapterDevice);
                        int size = adapterDevice.getCount();
                        // Grid width is one cell per device. For example, 5 devices × 360 px =
                        // 1800 px, which is wider than the screen, so the row scrolls sideways;
                        // setting the column count to the device count keeps all cells on one row.
                        int width = size * LIEWIDTH;
                        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                        gvDevice.setLayoutParams(prams);
                        gvDevice.setColumnWidth(dm.widthPixels / NUM);
                        gvDevice.setStretchMode(GridView.NO_STRETCH);
                        gvDevice.setNumColumns(adapterDevice.getCount());
                    } else {
                        llUsingDevices.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }

    private void initLinstener() {
        btn_end_service.setOnClickListener(this);
        btn_leave_mid.setOnClickListener(this);
        btn_station_continued.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_end_service:
                // Example: usingDeviceNum "2" shows the warning naming 2 devices, and confirming
                // it still leads on to the checklist; "0" or an empty value goes straight to the
                // checklist.
                if (!TextUtils.isEmpty(usingDeviceNum) && !"0".equals(usingDeviceNum)) {
                    showUsingDialog(usingDeviceNum);
                } else {
                    showEndService();
                }
                break;
            case R.id.btn_leave_mid:
                showLeaveDialog();
                break;
            case R.id.btn_station_continued:
                // Asks the server to extend the booking; on success the remaining time is fetched
                // again.
                continuedUse();
                break;
        }
    }


    //处理扫码事件
    @Override
    protected void scanDevice() {
        // Opens the scanner to start using a device, passing the booking state and tagging the
        // caller as "inService"; appointState is null until the first code-0 fee reply reaches
        // setData.
        super.scanDevice();
        Bundle bundle = new Bundle();
        bundle.putString("target", "useDevice");
        bundle.putSerializable("appointState", appointState);
        bundle.putString("from","inService");
        showActivity(this, ZXingScannerActivity.class, bundle);
    }

    //处理设备的监控管理事件
    @Override
    protected void deviceControl() {
        super.deviceControl();
        // Sends the same booking state to the device control screen.
        Intent intent = new Intent(this, DeviceControlActivity.class);
        intent.putExtra("appointState", appointState);

        startActivity(intent);
    }

    //续时
    private void continuedUse() {
        Map<String, String> params = new HashMap<>();
        // The renewal request is keyed only by the booking id.
        params.put("wsAppointId", appointId);

        HttpRequest.post(this, "repair/appointment_work_shop/renew_appointment", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                Log.e(TAG, "continuedUse : " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // JSONObject.getString returns the code as text whether the JSON holds it as a
                    // number or as a string, so comparing it with "0" and "1" works for both.
                    if ("0".equals(jsonObject.getString("code"))) {
                        // The countdown is reloaded with the new remaining time.
                        Toast.makeText(InServiceActivity.this, "续时成功，请继续使用！", Toast.LENGTH_SHORT).show();
                        getServiceTime();

                    } else if ("1".equals(jsonObject.getString("code"))) {
                        // For code 1, busi_code is mapped to a message resource through ErrorCode.
                        Toast.makeText(InServiceActivity.this, ErrorCode.getInstance().getResId(jsonObject.getInt("busi_code")), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(InServiceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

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

    @Override
    protected void rightClick() {
        // Reloads station and fee data through getData before the base class's own handling.
        getData();
        super.rightClick();
    }

    /**
     * Warns that tools are still checked out. Confirming dismisses the dialog and continues to the
     * checklist popup; cancelling just closes it. The dialog is created once, and its texts and
     * listeners are set again on each call.
     */
    private void showUsingDialog(String deviceNum) {
        if (dialogUsing == null) {
            dialogUsing = new MyDialog(this, false);
        }

        dialogUsing.setTitle("提示");
        dialogUsing.setMessage("当前有" + deviceNum + "台设备还没结束使用，是否要马上结束并扫码结束服务离开？");
        dialogUsing.setCancelButton(R.string.gre_cancel);
        dialogUsing.setSubmitButton("确定");
        dialogUsing.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUsing.dismiss();

                showEndService();

            }
        });
        dialogUsing.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogUsing.isShow()) {
                    dialogUsing.dismiss();
                }

            }
        });
        dialogUsing.show();
    }

    /**
     * Asks the user to confirm leaving mid-service; in this code, both buttons only close the
     * dialog.
     */
    private void showLeaveDialog() {
        if (dialogLeave == null) {
            dialogLeave = new MyDialog(this, false);
        }

        dialogLeave.setTitle("确定要中途离场？");
        dialogLeave.setMessage(getResources().getString(R.string.inservice_leave));
        dialogLeave.setCancelButton(R.string.gre_cancel);
        dialogLeave.setSubmitButton("中途离场");
        dialogLeave.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLeave.isShow()) {
                    dialogLeave.dismiss();
                }

            }
        });
        dialogLeave.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLeave.isShow()) {
                    dialogLeave.dismiss();
                }

            }
        });
        dialogLeave.show();
    }

    /**
     * Shows a full-screen popup over the end-service button with four tap-to-toggle checks.
     * Confirm passes only when all four are ticked, then resets them and asks the server whether
     * devices are still out; Cancel resets them and closes.
     */
    private void showEndService() {
        // 一个自定义的布局，作为显示的内容
        View contentView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_window_end_service, null);
        // The PopupWindow is created on the first call and reused on later calls.
        if (this.window == null) {
            window = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setOutsideTouchable(true);

        // Anchored to the end-service button and centred with no offset.
        window.showAtLocation((View) findViewById(R.id.btn_end_service), Gravity.CENTER, 0, 0);
        final ImageView ivCarOut = (ImageView) contentView.findViewById(R.id.iv_car_out);
        final ImageView ivElectricityOff = (ImageView) contentView.findViewById(R.id.iv_electricity_off);
        final ImageView ivToolOk = (ImageView) contentView.findViewById(R.id.iv_tool_ok);
        final ImageView ivGoodsOk = (ImageView) contentView.findViewById(R.id.iv_goods_ok);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);

        ivCarOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips its flag and swaps the icon between the ok and no drawables; the
                // other three checks work the same way.
                if (!isCarOut) {
                    isCarOut = true;
                    ivCarOut.setImageResource(R.drawable.ic_service_ok);
                } else {
                    isCarOut = false;
                    ivCarOut.setImageResource(R.drawable.ic_service_no);
                }
            }
        });

        ivElectricityOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isElectricityOff) {
                    isElectricityOff = true;
                    ivElectricityOff.setImageResource(R.drawable.ic_service_ok);
                } else {
                    isElectricityOff = false;
                    ivElectricityOff.setImageResource(R.drawable.ic_service_no);
                }
            }
        });

        ivToolOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isToolOk) {
                    isToolOk = true;
                    ivToolOk.setImageResource(R.drawable.ic_service_ok);
                } else {
                    isToolOk = false;
                    ivToolOk.setImageResource(R.drawable.ic_service_no);
                }
            }
        });

        ivGoodsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGoodsOk) {
                    isGoodsOk = true;
                    ivGoodsOk.setImageResource(R.drawable.ic_service_ok);
                } else {
                    isGoodsOk = false;
                    ivGoodsOk.setImageResource(R.drawable.ic_service_no);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears every tick so the next opening starts unchecked.
                isCarOut = false;
                isElectricityOff = false;
                isToolOk = false;
                isGoodsOk = false;
                ivCarOut.setImageResource(R.drawable.ic_service_no);
                ivElectricityOff.setImageResource(R.drawable.ic_service_no);
                ivToolOk.setImageResource(R.drawable.ic_service_no);
                ivGoodsOk.setImageResource(R.drawable.ic_service_no);
                window.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any item is unticked, the popup stays open and a toast is shown.
                if (isCarOut && isElectricityOff && isToolOk && isGoodsOk) {
                    isCarOut = false;
                    isElectricityOff = false;
                    isToolOk = false;
                    isGoodsOk = false;
                    ivCarOut.setImageResource(R.drawable.ic_service_no);
                    ivElectricityOff.setImageResource(R.drawable.ic_service_no);
                    ivToolOk.setImageResource(R.drawable.ic_service_no);
                    ivGoodsOk.setImageResource(R.drawable.ic_service_no);
                    // The device return check starts before the popup closes; its reply decides
                    // the next screen.
                    CheckDeviceReturnRequest();
                    window.dismiss();
                } else {
                    showToast("有未检查的项目");
                }
            }
        });
    }

    /**
     * Final confirmation dialog; its OK button runs the same device return check as the checklist
     * popup.
     */
    private void showExitDialog() {
        if (dialogExit == null) {
            dialogExit = new MyDialog(this, false);
        }

        dialogExit.setTitle("确定要结束服务？");
        dialogExit.setMessage("请确定工具与设备已归位，已带齐私人物品并把车辆开离示例坊服务中心。");
        dialogExit.setCancelButton(R.string.gre_cancel);
        dialogExit.setSubmitButton("结束服务");
        dialogExit.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogExit.dismiss();

                CheckDeviceReturnRequest();

            }
        });
        dialogExit.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogExit.isShow()) {
                    dialogExit.dismiss();
                }

            }
        });
        dialogExit.show();
    }

    //检查是否有设备未归还
    private void CheckDeviceReturnRequest() {
        Map<String, String> params = new HashMap<>();
        // Checked by wsId, which setData fills from the fee reply; until then it is the empty
        // string.
        params.put("wsId", wsId);

        HttpRequest.post(this, "repair/rfid/offlineByWsId", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String result) {
                Log.d(TAG, "CheckDeviceReturnRequest: " + result);
                DeviceReturnStateBean deviceReturnStateBean = new Gson().fromJson(result, DeviceReturnStateBean.class);
                if (deviceReturnStateBean.getCode() == 0) {
                    if (deviceReturnStateBean.getData() != null) {
                        // A non-empty list means devices are still out, and the whole reply is
                        // passed to DeviceGiveBackTipActivity. An empty or null list opens the
                        // scanner with target "endService".
                        if (deviceReturnStateBean.getData().size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceBean", deviceReturnStateBean);
                            showActivity(InServiceActivity.this, DeviceGiveBackTipActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("target", "endService");
                            bundle.putSerializable("appointState", appointState);
                            bundle.putString("from","inService");
                            showActivity(context, ZXingScannerActivity.class, bundle);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("target", "endService");
                        bundle.putSerializable("appointState", appointState);
                        bundle.putString("from","inService");
                        showActivity(context, ZXingScannerActivity.class, bundle);
                    }
                } else {
                    // busi_msg is shown when present, otherwise msg.
                    if (deviceReturnStateBean.getBusi_msg() != null) {
                        showToast(deviceReturnStateBean.getBusi_msg());
                    } else {
                        showToast(deviceReturnStateBean.getMsg());
                    }
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * Offers to view unreturned tools or skip. Viewing opens DeviceGiveBackTipActivity with the
     * bean. Skipping clears the application's isPayed and isInvoiced flags, opens
     * SettleAccountActivity with a "signOut" extra and closes this screen through
     * GoloActivityManager.
     */
    private void showCheckTool(final DeviceReturnStateBean bean) {
        if (dialogCheckTool == null) {
            dialogCheckTool = new MyDialog(this, false);
        }

        dialogCheckTool.setTitle("提示");
        dialogCheckTool.setMessage("有工具还未归位，是否查看？");
        dialogCheckTool.setCancelButton("跳过");
        dialogCheckTool.setSubmitButton("查看");
        dialogCheckTool.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCheckTool.dismiss();

                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", bean);
                showActivity(InServiceActivity.this, DeviceGiveBackTipActivity.class, bundle);

            }
        });
        dialogCheckTool.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogCheckTool.isShow()) {
                    dialogCheckTool.dismiss();
                }

                MyApplication.getInstance().isPayed = false;
                MyApplication.getInstance().isInvoiced = false;

                Bundle bundle = new Bundle();
                bundle.putString("signOut", "signOut");
                showActivity(InServiceActivity.this, SettleAccountActivity.class, bundle);
                GoloActivityManager.create().finishActivity(InServiceActivity.this);
            }
        });
        dialogCheckTool.show();
    }



    /**
     * Loads the station image with memory and disk caching and EXIF orientation applied, using the
     * default station drawable while loading, for empty URIs and on failure; an empty url leaves
     * the view unchanged.
     */
    private void showWsImg(String url){
        if(!TextUtils.isEmpty(url)){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_ws_station) // resource or drawable
                    .showImageForEmptyUri(R.drawable.ic_default_ws_station) // resource or drawable
                    .showImageOnFail(R.drawable.ic_default_ws_station) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, iv_station_cost, options);
        }
    }

    /**
     * Loads a device image the same way as showWsImg, with the default device drawable; an empty
     * url sets that drawable as the view's background instead.
     */
    private void showDeviceImg(String url, ImageView imageView) {
        if(!TextUtils.isEmpty(url)){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device) // resource or drawable
                    .showImageForEmptyUri(R.drawable.ic_default_device) // resource or drawable
                    .showImageOnFail(R.drawable.ic_default_device) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }else {
            imageView.setBackgroundResource(R.drawable.ic_default_device);
        }
    }

    /**
     * Feeds the in-use device grid from the list given to its constructor, which is the activity's
     * devices list; each cell opens UsingDeviceActivity for its device.
     */
    private class DeviceAdapter extends BaseAdapter {
        private List<WsDeviceInfoBean.DeviceBean> devices;
        private LayoutInflater inflater ;
        public DeviceAdapter(Context context, List<WsDeviceInfoBean.DeviceBean> beans) {
            inflater = LayoutInflater.from(context);
            devices = beans;
        }
        @Override
        public int getCount() {
            // A null list counts as zero cells.
            return devices == null? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // View-holder pattern: a recycled view keeps its child views in its tag, so
            // findViewById runs only when a cell is first inflated.
            if(convertView  == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ws_device_using, parent, false);
                holder.llDevice = (LinearLayout) convertView.findViewById(R.id.ll_using_single_device);
                holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_ws_device_name);
                holder.ivDevice = (ImageView) convertView.findViewById(R.id.iv_ws_device_pic);
                holder.ivDeviceBg = (ImageView) convertView.findViewById(R.id.iv_device_bg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final WsDeviceInfoBean.DeviceBean device = devices.get(position);
            holder.tvDeviceName.setText(device.getToolName());
            // A device with a URL gets its image loaded; one without gets the default device
            // drawable as the background.
            if (!TextUtils.isEmpty(device.getDeviceUrl())) {
                showDeviceImg(device.getDeviceUrl(), holder.ivDevice);
            } else {
                holder.ivDevice.setBackgroundResource(R.drawable.ic_default_device);
            }

            if (TextUtils.isEmpty(device.getDeviceUrl())) {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
            } else {
                holder.ivDeviceBg.setVisibility(View.VISIBLE);
            }

            // Set last, so the background image is hidden whatever the branch above chose.
            holder.ivDeviceBg.setVisibility(View.GONE);

            // Every cell gets the same green name strip with white text.
            holder.tvDeviceName.setBackgroundResource(R.color.color_FF13C050);
            holder.tvDeviceName.setTextColor(getResources().getColor(R.color.white));

            holder.llDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InServiceActivity.this, UsingDeviceActivity.class);
                    // The device and the booking state travel as intent extras to the device
                    // detail screen.
                    intent.putExtra("device", device);
                    intent.putExtra("appointState", appointState);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder {
            LinearLayout llDevice ;
            TextView tvDeviceName ;
            ImageView ivDevice ;
            ImageView ivDeviceBg ;
        }
    }

    /**
     * Finishes the screen when ACTION_END_SERVICE arrives; intents with any other action are
     * ignored, although only that action is registered.
     */
    private class InServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(intent != null && ACTION_END_SERVICE.equals(intent.getAction())){
               Log.e(TAG, "扫码签到成功，关闭正在服务界面");
               finish();
           }
        }
    }
}
