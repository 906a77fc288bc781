/*
 * Lets the user book time slots on one workstation of a site and pass the booking on to
 * SubmitReserveActivity. onCreate reads the site from the intent, binds the views and posts the
 * site key to the server; the reply fills the workstation list and, for the chosen workstation, a
 * list of dates whose rule slots carry a timeState (1 unavailable, 2 free, 3 marked) that drives
 * their colour and whether they can be tapped. Slot taps in ReserveTimeAdapter mark a start and
 * then an end, closePeriodSelect turns the marked slots into a date, a time range, a fee, a start
 * rule index and a slot count, and the confirm button checks these before a dialog launches the
 * next screen with them. All of this state lives in shared fields, so a reset through resetData
 * and the four position fields must run before a new selection begins.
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
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.HopAdapter;
import com.zenmeno.share.maintenance.bean.RuleBean;
import com.zenmeno.share.maintenance.bean.WsAppointmentInfoBean;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.bean.wshop.WsBean;
import com.zenmeno.share.maintenance.bean.wshop.WsHopInfo;
import com.zenmeno.share.maintenance.bean.wshop.WsReserveInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.zenmeno.share.maintenance.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约工位
 */

public class ReserveStationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used for every Log call in this screen, including the ones inside the inner adapters.
     */
    private static final String TAG = "ReserveStationActivity";
    private ImageView ivWsImg;
    private TextView tvWsName;
    private TextView tvWsAddress;
    private TextView tv_car_number_text;
    private EditText et_car_number;
    private RelativeLayout rl_select_hop;
    private TextView tvSelectHopName;
    private TextView tvSelectDate;
    private TextView tvSelectTime;
    private TextView tvReserveFee;
    private Button btnReserve;
    private LinearLayout ll_select_reserve_hop;
    private ImageView iv_reserve_hop_close;
    private ListView lvReserveHop;
    private LinearLayout ll_select_reserve_period;
    private ImageView iv_reserve_period_close;
    private ListView lvReservePeriod;

    /**
     * Site passed in by the caller under the "workStation" extra; it can stay null, in which case
     * the request is sent with an empty key and no header is shown.
     */
    private WsInfo wsInfo;
    private WsBean wsBean;//预约场地信息
    private HopAdapter adapterHop;//工位列表
    /**
     * Filled once from wsBean in updateView, so its indices line up with wsBean.getWshopInfos()
     * and curHopPosition can index either list.
     */
    private List<WsHopInfo> listWshop=new ArrayList<>();//工位列表
    private ReserveDateAdapter adapterReserveDate;//预约日期列表
    private List<String> listDate=new ArrayList<>();
    private List<String> listTime=new ArrayList<>();
    private ReserveTimeAdapter adapterReserveTime;//预约时间段列表
    private List<String> listFee=new ArrayList<>();
    private List<String> listRoleId=new ArrayList<>();

    private WsHopInfo wsHop=new WsHopInfo();
    private String reserveRoleId = "";
    private String startPeriod="";
    private String endPeriod="";
    private String startPeriodDate="";
    private String endPeriodDate="";
    /**
     * Backing list of the date adapter; it is cleared and refilled in place rather than replaced,
     * because ReserveDateAdapter keeps a reference to this same list object.
     */
    private List<WsAppointmentInfoBean> listDatesNew=new ArrayList<>();
    /**
     * Set only once closePeriodSelect or isDateLast accepts a selection; the confirm button treats
     * 0 here as no selection.
     */
    private int startRuleIndex = 0;//用于后续数据的预约规则索引
    /**
     * For a cross-date pick this is the sum of the marked slots on both days, e.g. 3 on the first
     * day plus 2 on the next gives 5; confirm rejects values above 6.
     */
    private int ruleNum = 0;//预约分段的段数
    /**
     * Sum of getFeeVal over every marked slot, rebuilt each time a selection is accepted.
     */
    private double reserveFee = 0;
    /**
     * True only after closePeriodSelect accepted a contiguous run; both buttons of the period tip
     * dialog and resetData set it back to false, and confirm requires it.
     */
    private boolean isPeriodLast=false;
    private String reserveDate="";
    /**
     * Pattern with at least one integer digit and exactly two decimals, so 0 prints as "0.00" and
     * 12.5 as "12.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Chooses which summary confirm shows: the start and end date-times for a cross-date pick, or
     * the date plus the time label otherwise.
     */
    private boolean isCrossDate=false;

    /**
     * Prefixes shown in the grid popup; the chosen one becomes the label text and is joined to the
     * typed number when the booking is sent on.
     */
    private String[] carAttribution = {"京", "沪", "浙", "苏", "粤", "鲁", "渝", "辽", "吉",
            "黑", "皖", "鄂", "甘",  "宁", "蒙", "津", "贵", "云",
            "晋","冀",  "豫", "川", "闽", "陕", "湘", "赣", "桂", "琼", "青", "新", "藏", "港",  "澳", "台", "民航"};
   
    /**
     * Both dialogs are created on first use and then reused, with their listeners set again on
     * every show.
     */
    private MyDialog dialogNext;
    private MyDialog dialogPeriodTip;
    /**
     * Indexes both listWshop and wsBean.getWshopInfos(); updateView sets it to 0 so the first
     * workstation is the default.
     */
    private int curHopPosition = 0;//记录之前选中的工位索引

    //时段选择的起止位置
    private int startPosition=-1;
    /**
     * Together with startPosition these four fields record the start and end taps; -1 means no tap
     * yet, and ReserveTimeAdapter checks startDatePosition < 0 to decide whether a tap is a start
     * tap or an end tap.
     */
    private int endPosition=-1;
    private int startDatePosition=-1;
    private int endDatePosition=-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_station_reserve);
        initView(this, "预约");
        // wsInfo has to be read before initView, because initView fills the header from it.
        Intent intent = getIntent();
        if (intent!=null){
            wsInfo = (WsInfo) intent.getSerializableExtra("workStation");
        }
        initView();
        // The request is sent only after initView, because its callback notifies the adapters that
        // initView creates.
        getReservedStationInfo();//获取工位列表和预约页面信息

    }

    private void initView() {
        ivWsImg = (ImageView) findViewById(R.id.iv_reserve_ws_img);
        tvWsName = (TextView) findViewById(R.id.tv_reserve_ws_name);
        tvWsAddress = (TextView) findViewById(R.id.tv_reserve_ws_address);
        tv_car_number_text= (TextView) findViewById(R.id.tv_car_number_text);
        et_car_number = (EditText) findViewById(R.id.et_car_number);
        rl_select_hop = (RelativeLayout) findViewById(R.id.rl_select_hop);
        tvSelectHopName = (TextView) findViewById(R.id.work_station_name);
        tvSelectDate = (TextView) findViewById(R.id.tv_ws_reserve_date);
        tvSelectTime = (TextView) findViewById(R.id.tv_ws_reserve_time);
        tvReserveFee = (TextView) findViewById(R.id.tv_reserve_fee);
        btnReserve = (Button) findViewById(R.id.btn_confirm_reserve);
        ll_select_reserve_hop = (LinearLayout) findViewById(R.id.ll_select_reserve_hop);
        iv_reserve_hop_close =(ImageView) findViewById(R.id.iv_reserve_hop_close);
        lvReserveHop = (ListView) findViewById(R.id.lv_reserve_hop);
        ll_select_reserve_period = (LinearLayout) findViewById(R.id.ll_select_reserve_period);
        iv_reserve_period_close =(ImageView) findViewById(R.id.iv_reserve_period_close);
        lvReservePeriod = (ListView) findViewById(R.id.lv_reserve_period);

        // All seven views share this activity's onClick, which switches on the view id.
        tv_car_number_text.setOnClickListener(this);
        rl_select_hop.setOnClickListener(this);
        tvSelectDate.setOnClickListener(this);
        tvSelectTime.setOnClickListener(this);
        btnReserve.setOnClickListener(this);
        iv_reserve_hop_close.setOnClickListener(this);
        iv_reserve_period_close.setOnClickListener(this);

        // The header is filled only when a site came in with the intent; otherwise the header
        // views keep their layout defaults.
        if (wsInfo!=null){//点击工位列表中的某个工位进入该界面
            //显示工位信息
            showWsImg(wsInfo.wsImgUrl);
            tvWsName.setText(wsInfo.wsName);
            tvWsAddress.setText(wsInfo.address);
        }
        // Both adapters are created on empty lists before any data arrives, so updateView only has
        // to fill the lists and notify.
        initWsHopList();
        initReservationList();
    }

    private void initWsHopList() {
        adapterHop = new HopAdapter(this,listWshop);
        lvReserveHop.setAdapter(adapterHop);
        lvReserveHop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the workstation that is already chosen just closes the panel and keeps
                // the current date, time and fee.
                if(curHopPosition ==position){
                    ll_select_reserve_hop.setVisibility(View.GONE);
                    return;
                }else{
                    ll_select_reserve_hop.setVisibility(View.GONE);
                }
                wsHop = listWshop.get(position);
                tvSelectHopName.setText(wsHop.getWorkTypeName());
                tvReserveFee.setVisibility(View.VISIBLE);
                // The fee line is shown as 0.00 until a new period is accepted for the new
                // workstation.
                reserveFee = 0;
                tvReserveFee.setText("所选工位与时间的场地服务费用：" + df.format(reserveFee) + "元");
                curHopPosition = position;
                // Rebuilds listDatesNew from the new workstation's beans; that list is the date
                // adapter's own list, so the notify below redraws all rows.
                initTimeReservationList(curHopPosition);
                adapterReserveDate.notifyDataSetChanged();
                // An empty date list clears both labels, and confirm's empty-label checks then
                // stop any booking.
                if(listDatesNew.size()==0){
                    reserveDate="";
                    tvSelectDate.setText("");
                    tvSelectTime.setText("");
                    showToast("当前工位没有可预约的日期和时段,请稍后重试");
                }else{
                    // The prompt texts are not empty, so confirm gets past its empty-label checks
                    // and relies on the zeroed startRuleIndex and ruleNum to refuse a booking
                    // until a period is chosen.
                    reserveDate="";
                    tvSelectDate.setText("请选择预约日期");
                    tvSelectTime.setText("请选择预约时段");
                    reserveFee = 0;
                    startRuleIndex = 0;
                    ruleNum = 0;
                    isPeriodLast=false;
                }
            }
        });
    }

    private void initReservationList() {
        // The adapter holds listDatesNew itself, so any later clear and refill of that list shows
        // up after notifyDataSetChanged.
        adapterReserveDate = new ReserveDateAdapter(context,listDatesNew);
        lvReservePeriod.setAdapter(adapterReserveDate);
    }

    @Override
    protected void onResume() {
        // A static flag in HttpConstant; it is cleared before finish so that it takes effect only
        // once.
        if (HttpConstant.isReserved){//是否已经预约成功？预约成功就关闭这个界面
            HttpConstant.isReserved=false;
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (listDate!=null){
            listDate.clear();
        }
        if (listTime!=null){
            listTime.clear();
        }
        if (listRoleId!=null){
            listRoleId.clear();
        }
        if (listFee!=null){
            listFee.clear();
        }
        super.onDestroy();
    }

    /**
     * 获取工位列表和预约页面信息
     */
    private void getReservedStationInfo() {
        // Uses an empty key when the screen was opened without a site.
        Map<String,String> params = new HashMap<>();
        params.put("wpKey",wsInfo==null?"":wsInfo.wpKey);
        HttpRequest.post(ReserveStationActivity.this, "repair/appointment_work_shop/qryWshops", params, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "getReservedStationInfo  responseString : " + response);
                try {
                    // A code of "0" means success; otherwise busi_msg is preferred over msg for
                    // the toast.
                    WsReserveInfoBean wsReserveInfoBean = new Gson().fromJson(response, WsReserveInfoBean.class);
                    if (wsReserveInfoBean.getCode().equals("0")) {
                        wsBean = wsReserveInfoBean.getData();
                    }else{
                        if(wsReserveInfoBean.getBusi_msg()!=null){
                            showToast(wsReserveInfoBean.getBusi_msg());
                        }else{
                            showToast(wsReserveInfoBean.getMsg());
                        }
                    }
                }catch (Exception e){
                    Log.i(TAG, "getReservedStationInfo: " + e.getMessage());
                    e.printStackTrace();
                    showToast("没有可预约的信息");
                }finally {
                    // updateView runs after success, after an error code and after a parse
                    // failure, but it does nothing while wsBean is null; a network error in
                    // myOnError does not reach it.
                    updateView();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.i(TAG, "myOnError: " + error);
                showToast("网络请求异常");
            }
        });
    }

    private void updateView() {
        // Only a successful reply has set wsBean; without it the lists stay empty and the panels
        // refuse to open.
        if (wsBean!=null){
            curHopPosition = 0;//默认选中第一个工位

            List<WsHopInfo> wshopInfos = wsBean.getWshopInfos();
            // With no workstations wsBean is dropped, so resetData later shows its "no info" toast
            // instead of reading an empty list.
            if (wshopInfos!=null&&wshopInfos.size()!=0){
                // listWshop starts empty and is filled only here, so its order matches
                // getWshopInfos() and curHopPosition works for both.
                listWshop.addAll(wshopInfos);
            }else{
                wsBean=null;
                return;
            }
            wsHop=listWshop.get(0);
            if(wsHop != null) {
                tvSelectHopName.setText(wsHop.getWorkTypeName());
            }
            adapterHop.notifyDataSetChanged();

            // Dates for the default workstation at index 0.
            initTimeReservationList(curHopPosition);//预约时段列表
            adapterReserveDate.notifyDataSetChanged();

            // Same label and state reset as a workstation change, so the first screen and a later
            // workstation switch start from the same state.
            if(listDatesNew.size()==0){
                reserveDate="";
                tvSelectDate.setText("");
                tvSelectTime.setText("");
                showToast("当前工位没有可预约的日期和时段,请稍后重试");
            }else{
                reserveDate="";
                tvSelectDate.setText("请选择预约日期");
                tvSelectTime.setText("请选择预约时段");
                reserveFee = 0;
                startRuleIndex = 0;
                ruleNum = 0;
                isPeriodLast=false;
            }
        }
    }

    /**
     * 初始化工作台对应的可供预约的日期和时间段列表
     */
    private void initTimeReservationList(int curHopPosition) {
        // Clearing in place keeps the date adapter pointed at the same list object.
        if (listDatesNew!=null){
            listDatesNew.clear();
        }else{
            listDatesNew = new ArrayList<>();
        }
        // Reads wsBean without a null check, so callers must only call this once wsBean has been
        // set.
        List<WsAppointmentInfoBean> wsAppointmentInfos = wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos();
        for (int i = 0; i <wsAppointmentInfos.size() ; i++) {
            WsAppointmentInfoBean wsAppointmentInfoBean = wsAppointmentInfos.get(i);
            // Every date starts unselected; closePeriodSelect later raises a date to 2 when one of
            // its slots is marked.
            wsAppointmentInfoBean.setDateState(1);//日期状态 灰色不能选择 默认灰色
            List<RuleBean> rules = wsAppointmentInfoBean.getRules();
            for (int j = 0; j <rules.size() ; j++) {
                RuleBean ruleBean = rules.get(j);
                String beginTime = ruleBean.getBeginTime();
                String endTime = ruleBean.getEndTime();
                // Keeps the first five characters, so a value such as "08:00:00" becomes "08:00";
                // a value that is already five characters stays the same, so this can run again
                // safely, but a value shorter than five characters throws.
                ruleBean.setBeginTime(beginTime.substring(0,5));
                ruleBean.setEndTime(endTime.substring(0,5));
                // Rebuilding also wipes any state 3 marks, because each rule is set back to 2 or 1
                // from its allowOrder flag.
                if (ruleBean.isAllowOrder()){
                    ruleBean.setTimeState(2);//白色 可预约
                }else{
                    ruleBean.setTimeState(1);//不可预约否则忙碌
                }

            }
            // The beans are added by reference, so marks written through listDatesNew are the same
            // objects held in wsBean.
            listDatesNew.add(wsAppointmentInfoBean);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_number_text:
                // Opens the plate prefix popup; the chosen prefix replaces this label's text.
                showCarAttribution();
                break;
            case R.id.rl_select_hop://选择工位
                // The workstation panel opens only after updateView has filled the list.
                if (listWshop != null && listWshop.size() != 0) {
                    ll_select_reserve_hop.setVisibility(View.VISIBLE);
                } else {
                    ll_select_reserve_hop.setVisibility(View.GONE);
                    showToast("没有可预约的工位");
                }
                break;
            case R.id.iv_reserve_hop_close://关闭工位选择
                ll_select_reserve_hop.setVisibility(View.GONE);
                break;
            case R.id.tv_ws_reserve_date://选择时间段
                // The date label and the time label behave the same: resetData clears all marks,
                // and the four positions go back to -1 so that the next slot tap counts as a start
                // tap.
                resetData();
                startPosition=-1;
                endPosition=-1;
                startDatePosition=-1;
                endDatePosition=-1;
                if (listDatesNew != null && listDatesNew.size() != 0) {
                    ll_select_reserve_period.setVisibility(View.VISIBLE);
                } else {
                    showToast("没有可预约的时段");
                    ll_select_reserve_period.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_ws_reserve_time:
                resetData();
                startPosition=-1;
                endPosition=-1;
                startDatePosition=-1;
                endDatePosition=-1;
                if (listDatesNew != null && listDatesNew.size() != 0) {
                    ll_select_reserve_period.setVisibility(View.VISIBLE);
                } else {
                    showToast("没有可预约的时段");
                    ll_select_reserve_period.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_reserve_period_close:
                closePeriodSelect();
                break;
            case R.id.btn_confirm_reserve:
                // The plate number is optional; it is checked by MyUtils.isCarNumberNO only when
                // something has been typed.
                if (!TextUtils.isEmpty(et_car_number.getText().toString().trim())&&!MyUtils.isCarNumberNO(et_car_number.getText().toString().trim())) {
                    showToast("车牌号格式不正确");
                } else if ("".equals(tvSelectDate.getText().toString().trim())) {
                    Toast.makeText(this, "预约日期不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(tvSelectTime.getText().toString().trim())) {
                    Toast.makeText(this, "预约时间不能为空", Toast.LENGTH_SHORT).show();
                } else if(startRuleIndex != 0 && ruleNum != 0){
                    if (!isPeriodLast) {//时段不连续
                        showPeriodTip("请选择连续时段");
                        return;
                    }
                    //判断时段是否只有一个不能多于6小时
                    Log.i(TAG, "reserveDate: " + reserveDate);
                    Log.i("预约时间段", "ruleNum ： " + ruleNum);
                    // More than 6 marked slots opens the length dialog, whose confirm clears the
                    // selection and reopens the panel.
                    if (ruleNum > 6) {//弹出提示，预约时间不能超过6小时
                        showLengthOfTimeReservedTip();
                    } else {
                        // startPeriodDate and endPeriodDate are set by isDateLast for a cross-date
                        // pick; a same-day pick uses reserveDate and the time label instead.
                        if(isCrossDate){
                            showNextTip("您选择" + tvSelectHopName.getText().toString().trim() + "的时段是：\n" + startPeriodDate +"至" + endPeriodDate);
                        }else{
                            showNextTip("您选择" + tvSelectHopName.getText().toString().trim() + "的时段是：\n" + reserveDate +" "+ tvSelectTime.getText().toString().trim());
                        }
                    }
                }else{
                    showToast("请选择预约时段");
                }
                break;
        }
    }

    /**
     * This rebuilds listDatesNew from the current workstation's beans and resets every date to 1
     * and every rule to 1 or 2, which clears any marked slots. It also sets reserveFee,
     * startRuleIndex and ruleNum to 0 and clears isPeriodLast.
     */
    private void resetData() {
        if (listDatesNew!=null){
            listDatesNew.clear();
        }
        reserveFee=0;
        startRuleIndex=0;
        ruleNum=0;
        isPeriodLast=false;
        // Without loaded data this only shows a toast, and listDatesNew stays empty, so the panel
        // will not open.
        if(wsBean != null) {
            if (wsBean.getWshopInfos() != null) {
                // Does the same per-bean work as initTimeReservationList for the workstation at
                // curHopPosition, reading through wsBean on every step.
                for (int j = 0; j < wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().size(); j++) {
                    wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).setDateState(1);

                    for (int i = 0; i < wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().size(); i++) {
                        String beginTime = wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).getBeginTime();
                        String endTime = wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).getEndTime();
                        wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).setBeginTime(beginTime.substring(0, 5));
                        wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).setEndTime(endTime.substring(0, 5));
                        if (wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).isAllowOrder()) {
                            wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).setTimeState(2);//白色 可预约
                        } else {
                            wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j).getRules().get(i).setTimeState(1);//灰色不能预约否则忙碌
                        }
                    }
                    listDatesNew.add(wsBean.getWshopInfos().get(curHopPosition).getWsAppointmentInfos().get(j));
                    // Runs once per date, so the panel is redrawn as each date is added back.
                    adapterReserveDate.notifyDataSetChanged();
                }
            }else{
                showToast("没有可预约的信息");
            }
        }else{
            showToast("没有可预约的信息");
        }
    }

    /**
     * 关闭预约时段选择窗口，并将被选中的时段显示在选择时间旁边
     */
    private void closePeriodSelect() {
        // First pass: every date goes back to 1, then a date becomes 2 when at least one of its
        // slots is marked with 3.
        if(listDatesNew != null){
            for (int j = 0; j < listDatesNew.size(); j++) {
                listDatesNew.get(j).setDateState(1);//默认灰色
            }

            for (int j = 0; j < listDatesNew.size(); j++) {
                for (int i = 0; i < listDatesNew.get(j).getRules().size(); i++) {
                    if(listDatesNew.get(j).getRules().get(i).getTimeState()==3){
                        listDatesNew.get(j).setDateState(2);//被选中
                        break;
                    }

                }
            }

            // Counts the dates that hold marks: more than 2 is refused, 2 is checked as a
            // cross-date run, 1 as a same-day run, and 0 just hides the panel.
            int selectDateNum=0;
            for (int j = 0; j <listDatesNew.size() ; j++) {
                if(listDatesNew.get(j).getDateState()==2){
                    selectDateNum++;
                }
            }
            Log.d(TAG, "selectDateNum: " + selectDateNum);
            if(selectDateNum>2){//弹出提示框
                // On any refusal the panel stays open; the tip dialog's cancel button is what
                // hides it.
                showPeriodTip("不能跨两个日期，请选择连续时段");
            }else if(selectDateNum==2){
                // The local startDatePosition hides the field of the same name; endDateNum ends up
                // holding the index of the last marked date.
                int startDateNum=0;
                int endDateNum=0;
                int startDatePosition=0;
                for (int j = 0; j <listDatesNew.size() ; j++) {
                    if(listDatesNew.get(j).getDateState()==2){
                        startDateNum++;
                        if(startDateNum==1){
                            startDatePosition=j;
                        }
                        endDateNum=j;
                    }
                }
                // The two marked dates must be next to each other, e.g. marks on dates 1 and 3
                // give 3 - 1 + 1 = 3, which is more than 2.
                if((endDateNum-startDatePosition+1)>2){
                    showPeriodTip("请选择连续日期");
                    return;
                }

                // The order matters: flag 0 zeroes reserveFee and records the start, then flag 1
                // adds the end date's fee and slot count on top.
                boolean isStartLast = isDateLast(listDatesNew.get(startDatePosition), 0);
                boolean isEndLast = isDateLast(listDatesNew.get(endDateNum), 1);
                if(isStartLast&&isEndLast){
                    // Beyond having no gaps, the run must cross midnight, so the first date's last
                    // rule and the second date's first rule must both be marked; e.g. rules 6 and
                    // 7 of an 8-rule day followed by rules 0 and 1 of the next.
                    if(listDatesNew.get(startDatePosition).getRules().get(listDatesNew.get(startDatePosition).getRules().size()-1).getTimeState()==3
                            &&listDatesNew.get(endDateNum).getRules().get(0).getTimeState()==3){
                        isCrossDate=true;
                        isPeriodLast=true;
                        ll_select_reserve_period.setVisibility(View.GONE);
                        tvSelectDate.setText(listDatesNew.get(startDatePosition).getDate() + "至" +listDatesNew.get(endDateNum).getDate());
                        // startPeriod and endPeriod come from isDateLast, so a start of "22:00"
                        // and an end of "02:00" show as "22:00:00—02:00:59".
                        tvSelectTime.setText(startPeriod + ":00" + "—" + endPeriod + ":59");
                        tvReserveFee.setVisibility(View.VISIBLE);
                        tvReserveFee.setText("所选工位与时间的场地服务费用：" + df.format(reserveFee) + "元");
                    }else{
                        showPeriodTip("请选择连续时段");
                    }
                }else{
                    showPeriodTip("请选择连续时段");
                }
            }else if(selectDateNum==1){
                // Same-day case: the fee is rebuilt from zero, and the scan covers every date even
                // though only one holds marks.
                reserveFee=0;
                int startPosition=0;
                int endPosition=0;
                int startDateNum=0;
                int dateIndex=0;
                for (int j = 0; j <listDatesNew.size() ; j++) {
                    for (int i = 0; i <listDatesNew.get(j).getRules().size() ; i++) {
                        if(listDatesNew.get(j).getRules().get(i).getTimeState()==3){
                            startDateNum++;
                            if(startDateNum==1){
                                startPosition=i;
                            }
                            reserveFee+=listDatesNew.get(j).getRules().get(i).getFeeVal();
                            endPosition=i;
                            dateIndex=j;
                        }
                    }
                }

                // A run with a gap spans more slots than it marks, e.g. marks at 2, 3 and 5 span 5
                // - 2 + 1 = 4 but number 3, so it is refused; marks at 2, 3 and 4 pass.
                if((endPosition-startPosition+1)>startDateNum){
                    showPeriodTip("请选择连续时段");
                }else{
                    isCrossDate=false;
                    isPeriodLast=true;
                    ll_select_reserve_period.setVisibility(View.GONE);
                    // Takes the rule's own getRuleIndex rather than its position in the list; this
                    // is the value sent on as startRuleIndex.
                    startRuleIndex = listDatesNew.get(dateIndex).getRules().get(startPosition).getRuleIndex();
                    Log.d(TAG, "startRuleIndex: " + startRuleIndex);
                    ruleNum = startDateNum;//总段数
                    Log.d(TAG, "ruleNum: 索引：" + startRuleIndex + "段数：" + ruleNum);
                    startPeriodDate = listDatesNew.get(dateIndex).getDate() + " " + listDatesNew.get(dateIndex).getRules().get(startPosition).getBeginTime();
                    endPeriodDate = listDatesNew.get(dateIndex).getDate() + " " + listDatesNew.get(dateIndex).getRules().get(endPosition).getBeginTime();
                    reserveDate = listDatesNew.get(dateIndex).getDate();
                    tvSelectDate.setText(listDatesNew.get(dateIndex).getDate());
                    // With begin "10:00" on the first marked rule and end "12:00" on the last,
                    // this shows "10:00:00—12:00:59".
                    tvSelectTime.setText(listDatesNew.get(dateIndex).getRules().get(startPosition).getBeginTime() + ":00" + "—" + listDatesNew.get(dateIndex).getRules().get(endPosition).getEndTime() + ":59");
                    tvReserveFee.setVisibility(View.VISIBLE);
                    tvReserveFee.setText("所选工位与时间的场地服务费用：" + df.format(reserveFee) + "元");
                }
            }else{
                // With nothing marked the panel just closes; isPeriodLast stays false, so confirm
                // asks for a period.
                ll_select_reserve_period.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Checks one date's marked slots for gaps and, when there are none, stores the start data
     * (flag 0) or the end data (flag 1) in the shared fields. The fee is added before the gap
     * check, so it grows even when this returns false. A date with no marks gives a span of 0 - 0
     * + 1 = 1 against 0 marked slots and returns false. With 3 marked slots on the start date and
     * 2 on the end date, ruleNum ends at 3 + 2 = 5.
     */
    private boolean isDateLast(WsAppointmentInfoBean wsAppointmentInfoBean,int flag) {
        if(flag==0){
            reserveFee=0;
        }
        int startPosition=0;
        int endPosition=0;
        int startDateNum=0;
        for (int i = 0; i <wsAppointmentInfoBean.getRules().size() ; i++) {
            if(wsAppointmentInfoBean.getRules().get(i).getTimeState()==3){
                startDateNum++;
                if(startDateNum==1){
                    startPosition=i;
                }
                reserveFee+=wsAppointmentInfoBean.getRules().get(i).getFeeVal();
                endPosition=i;

            }
        }

        if((endPosition-startPosition+1)>startDateNum){
            return false;
        }else{
            if(flag==0){
                startRuleIndex = wsAppointmentInfoBean.getRules().get(startPosition).getRuleIndex();
                Log.d(TAG, "startRuleIndex: " + startRuleIndex);
                ruleNum = startDateNum;//总段数
                Log.d(TAG, "KuaDate: 1日期 " + ruleNum);
                startPeriod=wsAppointmentInfoBean.getRules().get(startPosition).getBeginTime();
                startPeriodDate = wsAppointmentInfoBean.getDate() + " " + wsAppointmentInfoBean.getRules().get(startPosition).getBeginTime();
                reserveDate = wsAppointmentInfoBean.getDate();
            }else if(flag==1){
                // Adds to the count set by the flag 0 call, so the start date must be processed
                // first.
                ruleNum += startDateNum;
                Log.d(TAG, "KuaDate: 2日期" + startDateNum);
                Log.d(TAG, "KuaDate: total日期索引：" + startRuleIndex + "段数：" + ruleNum);
                endPeriod=wsAppointmentInfoBean.getRules().get(endPosition).getEndTime();
                endPeriodDate = wsAppointmentInfoBean.getDate() + " " + wsAppointmentInfoBean.getRules().get(endPosition).getEndTime();
            }
            return true;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes close the workstation panel and run
        // closePeriodSelect, so an outside tap checks the selection just like the close icon does.
        if(ll_select_reserve_hop.getVisibility()==View.VISIBLE){
            ll_select_reserve_hop.setVisibility(View.GONE);
        }
        if(ll_select_reserve_period.getVisibility()==View.VISIBLE){
            closePeriodSelect();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示车牌号属地
     */
    private void showCarAttribution() {
        // A new popup is inflated on every call; it is anchored to the bottom of the window
        // through the prefix label.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_window_car_attribution, null);
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a tap outside the popup
        // dismisses it; the background is a translucent black.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        window.setOutsideTouchable(true);
        window.showAtLocation((View) findViewById(R.id.tv_car_number_text), Gravity.BOTTOM, 0, 0);
        // A touch on the popup's root that no grid cell handles also dismisses it; returning false
        // lets the touch continue to other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });
        GridView gridView = (GridView) view.findViewById(R.id.gv_car_attribution);
        gridView.setAdapter(new CarAttributionAdapter(this, carAttribution));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The position indexes carAttribution directly, because the grid adapter is built
                // from the same array.
                tv_car_number_text.setText(carAttribution[position]);
                window.dismiss();
            }
        });

    }

    private void showWsImg(String url) {
        // An empty or null URL leaves the image view as the layout draws it; otherwise the default
        // station drawable is shown while loading, for an empty URI and on failure.
        if (!TextUtils.isEmpty(url)){
            ImageLoader mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_ws_station) // resource or drawable
                    .showImageForEmptyUri(R.drawable.ic_default_ws_station) // resource or drawable
                    .showImageOnFail(R.drawable.ic_default_ws_station) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            mImageLoader.displayImage(url,ivWsImg,options);
        }
    }

    /**
     * Holder for one prefix cell, kept in the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        private TextView tvAttribution;
    }

    private class CarAttributionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] array;

        public CarAttributionAdapter(Context context, String[] array) {
            this.inflater = LayoutInflater.from(context);
            this.array = array;
        }

        @Override
        public int getCount() {
            // A null array gives an empty grid rather than an exception.
            return array == null ? 0 : array.length;
        }

        @Override
        public Object getItem(int i) {
            return array[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and tags a new cell only when there is no recycled view; recycled cells
            // only get new text.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_common_text, viewGroup, false);
                viewHolder.tvAttribution = (TextView) view.findViewById(R.id.tv_common_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvAttribution.setText(array[i]);

            return view;
        }
    }

    /**
     * Both buttons clear isPeriodLast, so confirm refuses until a new selection is accepted; OK
     * leaves the panel open for another try, while cancel also hides it.
     */
    private void showPeriodTip(String content) {
        if (dialogPeriodTip == null) {
            dialogPeriodTip = new MyDialog(this, false);
        }
        dialogPeriodTip.setTitle("提示");
        dialogPeriodTip.setMessage(content);
        dialogPeriodTip.setCancelButton("取消");
        dialogPeriodTip.setSubmitButton("确定");
        dialogPeriodTip.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPeriodLast=false;
                dialogPeriodTip.dismiss();
            }
        });
        dialogPeriodTip.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPeriodLast=false;
                // The dialog is dismissed only if it is showing, but the panel is hidden either
                // way.
                if (dialogPeriodTip.isShow())
                    dialogPeriodTip.dismiss();
                ll_select_reserve_period.setVisibility(View.GONE);
            }
        });
        dialogPeriodTip.show();
    }

    /**
     * Shows the summary text; OK hands the selection to SubmitReserveActivity, and this screen
     * stays open until onResume sees the static reserved flag.
     */
    private void showNextTip(String content) {
        if (dialogNext == null) {
            dialogNext = new MyDialog(this, false);
        }
        dialogNext.setTitle("提示");
        dialogNext.setMessage(content);
        dialogNext.setCancelButton("取消");
        dialogNext.setSubmitButton("确定");
        dialogNext.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNext.dismiss();
                Log.d(TAG, "showNextTip: " + reserveDate + " 索引：" + startRuleIndex + " 段数：" + ruleNum );
                Intent it = new Intent(ReserveStationActivity.this, SubmitReserveActivity.class);
                // The plate sent on is the prefix label plus the typed text, or an empty string
                // when nothing was typed, even if a prefix was chosen.
                if (!TextUtils.isEmpty(et_car_number.getText().toString().trim())) {
                    it.putExtra("carNumber", tv_car_number_text.getText().toString().trim() + et_car_number.getText().toString().trim());
                } else {
                    it.putExtra("carNumber", "");
                }
                // The whole site bean and the chosen workstation go along as extras, together with
                // the display labels and the numbers closePeriodSelect computed.
                it.putExtra("workStation", wsBean);
                it.putExtra("hop", wsHop);
                it.putExtra("reserveDateShow", tvSelectDate.getText().toString().trim());
                it.putExtra("reserveTime", tvSelectTime.getText().toString().trim());
                it.putExtra("startRuleIndex", startRuleIndex);
                it.putExtra("ruleNum", ruleNum);
                it.putExtra("reserveRoleId", reserveRoleId);
                it.putExtra("reserveHop", tvSelectHopName.getText().toString().trim());
                it.putExtra("reserveFee", reserveFee);
                it.putExtra("reserveDate", reserveDate);
                startActivity(it);
            }
        });
        dialogNext.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogNext.isShow())
                    dialogNext.dismiss();
            }
        });
        dialogNext.show();
    }

    private void showLengthOfTimeReservedTip() {
        // Confirm does the same reset as tapping the date label and reopens the panel; cancel
        // keeps the current selection, which confirm will keep refusing while it is over 6 slots.
        DialogUtil.showTimeReservedDialog(ReserveStationActivity.this, new DialogUtil.DialogListener() {
            @Override
            public void confirm() {
                resetData();
                startPosition = -1;
                endPosition = -1;
                startDatePosition = -1;
                endDatePosition = -1;
                if (listDatesNew != null && listDatesNew.size() != 0) {
                    ll_select_reserve_period.setVisibility(View.VISIBLE);
                } else {
                    showToast("没有可预约的时段");
                    ll_select_reserve_period.setVisibility(View.GONE);
                }
            }

            @Override
            public void cancel() {

            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the workstation panel first, then the period panel through
        // closePeriodSelect, and finishes only when neither is open; returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键
            if(ll_select_reserve_hop.getVisibility()==View.VISIBLE){
                ll_select_reserve_hop.setVisibility(View.GONE);
            }else if(ll_select_reserve_period.getVisibility()==View.VISIBLE){
                closePeriodSelect();//关闭时段选择窗口
            }else{
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each row is one date with a grid of its rule slots; it reads listDatesNew directly, so the
     * activity only has to call notifyDataSetChanged after changing marks.
     */
    private class ReserveDateAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WsAppointmentInfoBean> dates;

        public ReserveDateAdapter(Context context,List<WsAppointmentInfoBean> dates) {
            this.inflater = LayoutInflater.from(context);
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates==null?0:dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_reserve_period,viewGroup,false);
                holder.tvReserveDate = (TextView) view.findViewById(R.id.tv_reserve_period_date);
                holder.gvReserveTimes = (MyGridView) view.findViewById(R.id.gv_reserve_period_times);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.tvReserveDate.setText(dates.get(position).getDate());

            // A new time adapter is built on every bind, bound to this row's date index, so a full
            // notify redraws the colour of every slot.
            ReserveTimeAdapter timeAdapter = new ReserveTimeAdapter(context,dates,position);
            holder.gvReserveTimes.setAdapter(timeAdapter);

            return view;
        }

        /**
         * This holder hides the activity-level ViewHolder of the same name inside this adapter.
         */
        class ViewHolder{
            TextView tvReserveDate;
            MyGridView gvReserveTimes;
        }
    }

    /**
     * Grid of one date's rules, found by datePosition in the shared date list, so states written
     * here change the same beans that closePeriodSelect reads.
     */
    private class ReserveTimeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WsAppointmentInfoBean> dates;
        private int datePosition;

        public ReserveTimeAdapter(Context context, List<WsAppointmentInfoBean> dates, int datePosition) {
            this.inflater = LayoutInflater.from(context);
            this.dates = dates;
            this.datePosition = datePosition;
        }

        @Override
        public int getCount() {
            // A date whose rules are null shows an empty grid.
            return dates.get(datePosition).getRules()==null?0:dates.get(datePosition).getRules().size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(datePosition).getRules().get(position);
        }

        @Override
        public long getItemId(int position) {
            Log.d(TAG, "getItemId: " + position);
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_reserve_time_text, viewGroup, false);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_reserve_period_time);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // Each cell shows only the rule's begin time, e.g. "08:00".
            holder.tvTime.setText(dates.get(datePosition).getRules().get(position).getBeginTime());

            // State 1 is grey with grey text, state 2 sets only a white background, and state 3 is
            // blue with white text.
            if(dates.get(datePosition).getRules().get(position).getTimeState()==1){//灰色不能选择
                holder.tvTime.setBackgroundResource(R.color.color_ededed);
                holder.tvTime.setTextColor(getResources().getColor(R.color.color_959595));
            }else if(dates.get(datePosition).getRules().get(position).getTimeState()==2){//白色可选
                holder.tvTime.setBackgroundResource(R.color.white);
            }else if(dates.get(datePosition).getRules().get(position).getTimeState()==3){//蓝色已选择
                holder.tvTime.setBackgroundResource(R.color.color_1a75cf);
                holder.tvTime.setTextColor(getResources().getColor(R.color.white));
            }

            holder.tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on state 2 and state 3 slots are handled the same way, so tapping a
                    // slot that is already marked can also serve as a start tap or an end tap.
                    if(dates.get(datePosition).getRules().get(position).getTimeState()==1) {//灰色不能选择
                        showToast("该时段不能被预约，请选择其他时段！");
                    }else if(dates.get(datePosition).getRules().get(position).getTimeState()==2||dates.get(datePosition).getRules().get(position).getTimeState()==3) {//白色可选
                        int datePositionNew = datePosition;
                        // No start tap yet: this slot is marked and becomes the start; the
                        // positions are not cleared after the end tap, so later taps are again
                        // treated as end taps until a label tap or the length dialog sets them
                        // back to -1.
                        if(startDatePosition<0){
                            startDatePosition = datePositionNew;
                            if(startPosition<0){
                                dates.get(datePosition).getRules().get(position).setTimeState(3);
                                startPosition = position;
                                Log.d(TAG, "onClick: startPosition " + startPosition);
                                showToast("请选择结束时段");
                                adapterReserveDate.notifyDataSetChanged();
                            }

                        }else{//开始dateStart 和开始position;结束position
                            // End tap: the date index decides between same day, an earlier date
                            // and a later date.
                            endDatePosition = datePositionNew;
                            Log.d(TAG, "datePositionNew: startDatePosition:" + startDatePosition + " endDatePosition:" + endDatePosition);
                            if(endDatePosition==startDatePosition){//同一天
                                // On the same day an end before the start is refused; otherwise
                                // every slot from start to end is marked until a state 1 slot
                                // stops the loop with a tip.
                                if(position<startPosition){
                                    showPeriodTip("结束时段要晚于开始时段");
                                }else{
                                    endPosition=position;
                                    Log.d(TAG, "onClick: endPosition " + endPosition);
                                    boolean isComplete=false;
                                    // e.g. a start at 2 and a tap at 5 with rule 4 unavailable
                                    // marks 2 and 3, then stops; those marks stay until the next
                                    // reset.
                                    for (int i = 0; i <dates.get(datePosition).getRules().size() ; i++) {
                                        if(i>=startPosition&&i<=endPosition){
                                            if(dates.get(datePosition).getRules().get(i).getTimeState()==1){
                                                isComplete=false;
                                                showPeriodTip("请选择连续时段");
                                                break;
                                            }else{
                                                if(dates.get(datePosition).getRules().get(i).getTimeState()!=1){//灰色不能被选择
                                                    dates.get(datePosition).getRules().get(i).setTimeState(3);
                                                    if(i==endPosition){
                                                        isComplete=true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Only a run that reached endPosition closes the panel, and
                                    // closePeriodSelect then computes the fee and the labels.
                                    if(isComplete){
                                        adapterReserveDate.notifyDataSetChanged();
                                        closePeriodSelect();
                                    }
                                }
                            }else if(endDatePosition<startDatePosition){
                                showToast("结束时段要晚于开始时段");//明天到今天
                            }else if(endDatePosition>startDatePosition){//代表跨日期

                                //开始日期dateStart
                                //开始时期的start和end
                                //结束日期的start和end
                                endPosition=position;
                                // For the next date, the start date is marked from startPosition
                                // to its last rule, and the end date from rule 0 to the tapped
                                // slot only if the start date finished; e.g. a start at 6 on an
                                // 8-rule day and a tap at 1 marks 6, 7 and then 0, 1.
                                if((endDatePosition-startDatePosition)==1){//代表跨日期
                                    boolean isStartComplete=false;
                                    for (int i = 0; i <dates.get(startDatePosition).getRules().size() ; i++) {
                                        if((i>=startPosition&&i<=dates.get(startDatePosition).getRules().size()-1)){
                                            if(dates.get(startDatePosition).getRules().get(i).getTimeState()==1){
                                                isStartComplete=false;
                                                showPeriodTip("请选择连续时段");
                                                break;
                                            }else{
                                                if(dates.get(startDatePosition).getRules().get(i).getTimeState()!=1){//灰色不能被选择
                                                    dates.get(startDatePosition).getRules().get(i).setTimeState(3);
                                                    if(i==dates.get(startDatePosition).getRules().size()-1){
                                                        isStartComplete=true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    boolean isEndComplete=false;
                                    for (int i = 0; i <dates.get(endDatePosition).getRules().size() ; i++) {
                                        if(i>=0&&i<=endPosition){
                                            if(dates.get(endDatePosition).getRules().get(i).getTimeState()==1){
                                                isEndComplete=false;
                                                showPeriodTip("请选择连续时段");
                                                break;
                                            }else{
                                                // The isStartComplete check keeps the end date
                                                // unmarked when the start date hit an unavailable
                                                // slot.
                                                if(dates.get(endDatePosition).getRules().get(i).getTimeState()!=1
                                                        &&isStartComplete==true){//灰色不能被选择
                                                    dates.get(endDatePosition).getRules().get(i).setTimeState(3);
                                                    if(i==endPosition){
                                                        isEndComplete=true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // closePeriodSelect then applies the cross-date checks in
                                    // isDateLast to these marks.
                                    if(isStartComplete&&isEndComplete){
                                        adapterReserveDate.notifyDataSetChanged();
                                        closePeriodSelect();
                                    }

                                }else if((endDatePosition-startDatePosition)>1){//跨多个日期
                                    // Dates two or more rows apart are refused without marking
                                    // anything.
                                    showPeriodTip("选择时段不能跨多个日期");
                                }
                            }

                        }
                    }
                }
            });

            return view;
        }

        class ViewHolder{
            TextView tvTime;
        }
    }
}
