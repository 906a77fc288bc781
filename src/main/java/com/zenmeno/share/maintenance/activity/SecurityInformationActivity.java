/*
 * Shows the account's security summary (the bound mobile number and whether driving-licence
 * information exists) with rows leading to the phone, real-name, face and licence screens. Every
 * onResume posts the user code to the driving-information endpoint, rebuilds listDrive from a
 * successful response and then refreshes the labels through setData. The licence row passes the
 * last fetched entry to DriveInfoActivity, so what it shows depends on the latest fetch.
 */
package com.zenmeno.share.maintenance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.DriveInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSecurityMobile;
    private TextView tvDriveInfoState;
    private static final String TAG = "SecurityInformation";
    /**
     * Filled only by getDriveInfo; a response whose code is not "0" leaves the previous contents
     * in place.
     */
    private List<DriveInfoBean> listDrive = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_information);
        initView(this, "安全信息");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDriveInfo();
    }

    private void getDriveInfo() {
        // Without a logged-in user the login screen opens and no request is sent, so setData does
        // not run.
        if (MyApplication.USER_ID == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("user_code", MyApplication.USER_ID);
        HttpRequest.post(this, "repair/share_rep_access/get_driving_information",param, false, new MyStringCallback() {
            // A network error leaves the labels as they were.
            @Override
            public void myOnError(String error) {
                
            }

            @Override
            public void myResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        // The list is cleared before rebuilding so that repeated resumes do not
                        // duplicate entries.
                        if (listDrive != null && listDrive.size() != 0){
                            listDrive.clear();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A missing field throws inside the loop and keeps only the entries parsed
                        // before it.
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            DriveInfoBean bean = new DriveInfoBean();
                            bean.setUser_code(object.getString("user_code"));
                            bean.setId_number(object.getString("id_number"));
                            bean.setDri_type(object.getString("dri_type"));
                            bean.setPositive_img_id(object.getInt("positive_img_id"));
                            bean.setReverse_img_id(object.getInt("reverse_img_id"));
                            listDrive.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // setData runs whether parsing succeeded or failed.
                    setData();
                }
            }
        });
    }

    private void init() {
        tvSecurityMobile = (TextView) findViewById(R.id.tv_security_mobile);
        tvDriveInfoState = (TextView) findViewById(R.id.tv_drive_info_state);
        // 手机号
        findViewById(R.id.rl_phone).setOnClickListener(this);
        // 实名认证
        findViewById(R.id.rl_certification).setOnClickListener(this);
        // 人脸信息采集
        findViewById(R.id.rl_face_information).setOnClickListener(this);
        // 驾驶证
        findViewById(R.id.rl_driving_information).setOnClickListener(this);
    }

    private void setData() {
        // Nothing is updated while MyApplication.user is null; the mobile number shows only when
        // is_bind_mobile is "1".
        if (MyApplication.user != null) {
            if ("1".equals(MyApplication.user.getIs_bind_mobile())) {
                tvSecurityMobile.setText(MyApplication.user.getMobile());
            } else {
                tvSecurityMobile.setText("未绑定");
            }
            if (listDrive == null || listDrive.size() == 0) {
                tvDriveInfoState.setText("未添加");
            } else {
                tvDriveInfoState.setText("已添加");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_face_information:
                showActivity(this, FaceCollectActivity.class);
                break;
            case R.id.rl_phone:
                Intent intent = new Intent(this, ReplacePhoneActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_driving_information:
                Intent intent1 = new Intent(this,DriveInfoActivity.class);
                // isAdd is false for an empty list; otherwise the last parsed entry is passed
                // along with it.
                if (listDrive == null || listDrive.size() == 0) {
                    intent1.putExtra("isAdd",false);
                } else {
                    intent1.putExtra("isAdd",true);
                    intent1.putExtra("driveInfo",listDrive.get(listDrive.size() - 1));
                }
                startActivityForResult(intent1,101);
                break;
            case R.id.rl_certification:
                startActivity(new Intent(this, RealNameAuthenticationActivity.class));
                break;
            default:

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results returned without data are ignored.
        if (data == null) return;
        switch (requestCode) {
            case 100:
                boolean isChanged = data.getBooleanExtra("isChanged",false);
                break;
            case 101:
                boolean isDriverChange = data.getBooleanExtra("isChanged",false);
                break;
            default:
                break;
        }
    }
}
