/*
 * Reads the chosen station, work position, date, time segments, plate and fee from the Intent
 * extras into labels and fields, and posts them to RESERVE_STATION when the button is pressed. The
 * reply's wsAppointId is saved under "appointid" in SharedPreference, where ZXingScannerActivity
 * falls back to it, and HttpConstant.isReserved is set before the next screen starts. Both next
 * screens receive the id as appoint_id, and this screen finishes so back does not return to the
 * form.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.RuleBean;
import com.zenmeno.share.maintenance.bean.WsAppointmentInfoBean;
import com.zenmeno.share.maintenance.bean.wshop.WsBean;
import com.zenmeno.share.maintenance.bean.wshop.WsHopInfo;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the reservation chosen in ReserveStationActivity and submits it. On success the deposit is
 * paid first if it is not, then the reservation is shown.
 */
public class SubmitReserveActivity extends BaseActivity {
    /**
     * The work position; startRuleId looks up the first rule in its appointment infos.
     */
    private WsHopInfo hop;
    private String carNumber;
    private String reserveDate;
    private String reserveRoleId;
    /**
     * ruleIndex of the first chosen time segment; both ints default to 0 when the extra is
     * missing.
     */
    private int startRuleIndex;
    private int ruleNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_reserve);
        initView(this, getString(R.string.submit_reserve_title));
        Intent intent = getIntent();
        WsBean workStation = (WsBean) intent.getSerializableExtra("workStation");
        hop = (WsHopInfo) intent.getSerializableExtra("hop");
        carNumber = intent.getStringExtra("carNumber");
        reserveDate = intent.getStringExtra("reserveDate");
        reserveRoleId = intent.getStringExtra("reserveRoleId");
        startRuleIndex = intent.getIntExtra("startRuleIndex", 0);
        ruleNum = intent.getIntExtra("ruleNum", 0);

        // Only the station name and address depend on workStation. The fee is shown with two
        // decimals in the China locale, e.g. 12.5 as "12.50元", and shows 0 when the extra is
        // missing.
        if (workStation != null) {
            ((TextView) findViewById(R.id.tv_submit_ws_name)).setText(workStation.getWsName());
            ((TextView) findViewById(R.id.tv_submit_ws_address)).setText(workStation.getAddress());
        }
        ((TextView) findViewById(R.id.tv_submit_hop)).setText(intent.getStringExtra("reserveHop"));
        ((TextView) findViewById(R.id.tv_submit_date)).setText(intent.getStringExtra("reserveDateShow"));
        ((TextView) findViewById(R.id.tv_submit_time)).setText(intent.getStringExtra("reserveTime"));
        ((TextView) findViewById(R.id.tv_submit_car_number)).setText(carNumber);
        ((TextView) findViewById(R.id.tv_submit_fee)).setText(String.format(Locale.CHINA, "%.2f元",
                intent.getDoubleExtra("reserveFee", 0)));
        findViewById(R.id.btn_submit_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The id of the first chosen time segment of this work position, or "" if it is not found.
     */
    private String startRuleId() {
        if (hop != null && hop.getWsAppointmentInfos() != null) {
            for (WsAppointmentInfoBean info : hop.getWsAppointmentInfos()) {
                // TextUtils.equals treats two nulls as equal, so a null reserveDate matches an
                // info with a null date.
                if (info.getRules() != null && TextUtils.equals(info.getDate(), reserveDate)) {
                    for (RuleBean rule : info.getRules()) {
                        // The first matching rule wins; e.g. with startRuleIndex 3, the ruleId of
                        // the rule whose ruleIndex is 3 on reserveDate is returned as text.
                        if (rule.getRuleIndex() == startRuleIndex) {
                            return String.valueOf(rule.getRuleId());
                        }
                    }
                }
            }
        }
        return "";
    }

    private void submit() {
        // Without a session the login screen opens and nothing is posted.
        if (MyApplication.user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.user.getUser_id());
        // "" is sent as ruleId when no rule matched.
        map.put("ruleId", startRuleId());
        map.put("startRuleIndex", String.valueOf(startRuleIndex));
        map.put("ruleNum", String.valueOf(ruleNum));
        map.put("appointDate", reserveDate);
        map.put("plateNumber", carNumber);
        map.put("roleId", reserveRoleId);
        HttpRequest.post(this, HttpConstant.RESERVE_STATION, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "appointment_work_shop: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing data object stores "", replacing any earlier saved id.
                        String appointId = data != null ? data.optString("wsAppointId") : "";
                        SharedPreference.getInstance().saveString(context, "appointid", appointId);
                        HttpConstant.isReserved = true;
                        showToast(R.string.submit_reserve_success);
                        Intent intent;
                        // Only deposit_state 1 goes straight to the reservation. 0, the default
                        // when nothing was saved, and any other value send the user to pay the
                        // deposit with from=workStation.
                        if (SharedPreference.getInstance().getInt(context, "deposit_state", 0) == 1) {
                            intent = new Intent(context, MyWsReserveActivity.class);
                        } else {
                            intent = new Intent(context, PayDepositActivity.class);
                            intent.putExtra("from", "workStation");
                        }
                        intent.putExtra("appoint_id", appointId);
                        startActivity(intent);
                        finish();
                    } else {
                        // busi_msg is shown if present, then msg, then an empty text.
                        showToast(json.optString("busi_msg", json.optString("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // Any transport error shows the generic network message.
                showToast(R.string.net_request_error);
            }
        });
    }
}
