/*
 * Two-field sign-up form. Confirm validates the trimmed name and ID number, then posts them with
 * the user id and the optional ROLE_ID extra to COMPLETE_MECHANIC_INFO. A reply with code "0"
 * closes SelectRolesActivity through GoloActivityManager and then this screen; any other code
 * shows the server message. finish_tv closes the screen without sending anything.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up as technician: name and ID number, sent with the role id ROLE_ID. On success this
 * screen and SelectRolesActivity close.
 */
public class TechnicianActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText ed_identityCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_apply);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        ed_identityCard = (EditText) findViewById(R.id.ed_identityCard);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            String name = et_name.getText().toString().trim();
            String identityCard = ed_identityCard.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("请输入真实姓名");
                return;
            }
            // Length is the only check: an empty or short ID fails here, but any 18 characters
            // pass.
            if (identityCard.length() != 18) {
                showToast("请检查身份证号是否有误");
                return;
            }
            // When the ROLE_ID extra is absent, null is passed and completeMechanicInfo then
            // leaves roleId out of the request.
            completeMechanicInfo(name, identityCard, getIntent().getStringExtra("ROLE_ID"));
        } else if (v.getId() == R.id.finish_tv) {
            finish();
        }
    }

    private void completeMechanicInfo(String name, String identityCard, String roleId) {
        Map<String, String> map = new HashMap<>();
        map.put("mechanicCode", MyApplication.getUserId_2());
        map.put("name", name);
        map.put("identityCard", identityCard);
        if (roleId != null) {
            map.put("roleId", roleId);
        }
        HttpRequest.post(this, HttpConstant.COMPLETE_MECHANIC_INFO, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        // SelectRolesActivity is finished as well, so back navigation after a
                        // successful sign-up does not return to the role picker.
                        GoloActivityManager.create().finishActivity(SelectRolesActivity.class);
                        finish();
                    } else {
                        // The server's busi_msg is shown, falling back to msg, and the form stays
                        // open for correction.
                        showToast(json.optString("busi_msg", json.optString("msg")));
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the user gets no feedback.
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                // The failure text is ignored in favour of a generic network-error toast.
                showToast(R.string.net_request_error);
            }
        });
    }
}
