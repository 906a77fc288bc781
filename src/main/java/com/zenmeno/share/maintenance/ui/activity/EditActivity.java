/*
 * Screen with one text box and a save button. The start intent carries the title, role type and
 * field key. save() validates the trimmed value, picks the endpoint by role, and posts the field
 * together with the user's code. On code "0" it updates the UserInfoBean from
 * MyApplication.getUser_2() for role "1" only, then closes; otherwise it shows the server's
 * message.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.MyUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one profile field of the current role: roleType "1" technician (appUser/update), "2"
 * partner's station (station/update), "3" sharer (appUser/updatePartnerInfo). The field is sent
 * under fieldKey; the calling screen reloads its data when it comes back.
 */
public class EditActivity extends BaseActivity {
    /**
     * Extra keys written by jumpStartActivity and read back in onCreate.
     */
    private static final String TITLE = "TITLE";
    private static final String ROLE_TYPE = "ROLE_TYPE";
    private static final String FIELD_KEY = "FIELD_KEY";

    private EditText et_edit_value;
    private String roleType;
    private String fieldKey;

    /**
     * Plain startActivity, not for result; the title is passed to initView and also becomes the
     * input hint.
     */
    public static void jumpStartActivity(Activity activity, String title, String roleType, String fieldKey) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ROLE_TYPE, roleType);
        intent.putExtra(FIELD_KEY, fieldKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_field);
        String title = getIntent().getStringExtra(TITLE);
        roleType = getIntent().getStringExtra(ROLE_TYPE);
        fieldKey = getIntent().getStringExtra(FIELD_KEY);
        initView(this, title);
        et_edit_value = (EditText) findViewById(R.id.et_edit_value);
        et_edit_value.setHint(title);
        findViewById(R.id.btn_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The value is trimmed first, so input of only spaces counts as empty.
        final String value = et_edit_value.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            showToast(getString(R.string.edit_value_empty));
            return;
        }
        // Only the length is checked: any 18 characters pass. Other field keys, apart from phone,
        // are sent unchecked.
        if ("identityCard".equals(fieldKey) && value.length() != 18) {
            showToast("请检查身份证号是否有误");
            return;
        }
        if ("phone".equals(fieldKey) && !MyUtils.checkTelNo(value)) {
            showToast("请检查手机号是否有误");
            return;
        }
        // getUser_2() must return a user here, because its id and unit id are read without a null
        // check.
        final UserInfoBean user = MyApplication.getUser_2();
        Map<String, String> map = new HashMap<>();
        map.put(fieldKey, value);
        map.put("mechanicCode", user.getUser_id());
        String path;
        // Only role "2" also sends the station id under "id". Any role other than "2" or "3",
        // including a null extra, goes to APP_USER_UPDATE.
        if ("2".equals(roleType)) {
            path = HttpConstant.STATION_UPDATE;
            map.put("id", user.getUnitId());
        } else if ("3".equals(roleType)) {
            path = HttpConstant.UPDATE_PARTNER_INFO;
        } else {
            path = HttpConstant.APP_USER_UPDATE;
        }
        HttpRequest.post(this, path, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.i(TAG, "save: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if ("0".equals(json.getString("code"))) {
                        // Only the technician role mirrors the change locally, and only for name,
                        // which is stored as nick_name, and identityCard. Other roles and keys
                        // leave the local user untouched.
                        if ("1".equals(roleType)) {
                            if ("name".equals(fieldKey)) {
                                user.setNick_name(value);
                            } else if ("identityCard".equals(fieldKey)) {
                                user.identityCard = value;
                            }
                        }
                        finish();
                    } else {
                        // Prefers busi_msg, falls back to msg, and ends with an empty toast when
                        // neither is present.
                        showToast(json.optString("busi_msg", json.optString("msg")));
                    }
                } catch (Exception e) {
                    // A body that is not JSON or has no code is only logged: no toast, and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast(R.string.net_request_error);
            }
        });
    }
}
