/*
 * Collects a partner's personal details, checks them field by field, and submits them to the
 * server. The business area is a region code chosen on RegionActivity, which returns it through
 * onActivityResult. The role ID comes from the launching intent and the mechanic code from
 * MyApplication. When the server returns code "0", a dialog shows the new partner number, and
 * confirming that dialog closes this screen and SelectRolesActivity.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.PartnerNumBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the click listener for the confirm, finish, business-area and clause views,
 * and dispatches on the view ID in onClick.
 */
public class SharerActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText ed_identityCard;
    private EditText ed_alipayAccount;
    private EditText ed_mobile;
    private TextView tv_businessArea;
    /**
     * Holds the region code returned by RegionActivity, not the text shown in tv_businessArea. It
     * stays null until a region is picked, and while null the confirm check stops with a toast.
     */
    private String businessArea;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharer);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        findViewById(R.id.rl_businessArea).setOnClickListener(this);
        findViewById(R.id.tv_clause).setOnClickListener(this);


        et_name = (EditText) findViewById(R.id.et_name);
        ed_identityCard = (EditText) findViewById(R.id.ed_identityCard);
        ed_alipayAccount = (EditText) findViewById(R.id.ed_alipayAccount);
        ed_mobile = (EditText) findViewById(R.id.ed_mobile);
        tv_businessArea = (TextView) findViewById(R.id.tv_businessArea);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order and each one returns at its first failure, so the user
        // sees one message at a time. The request is sent only after every field, the region and
        // the agreement checkbox pass.
        if (v.getId() == R.id.confirm) {
            String name = et_name.getText().toString().trim();
            String identityCard = ed_identityCard.getText().toString().trim();
            String alipayAccount = ed_alipayAccount.getText().toString().trim();
            String mobile = ed_mobile.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("请输入真实姓名");
                return;
            }
            if (TextUtils.isEmpty(identityCard)) {
                showToast("请输入身份证号");
                return;
            }
            // Only the length of the trimmed text is checked, so any 18 characters pass here; 17
            // or 19 characters stop with a toast.
            if (identityCard.length() != 18) {
                showToast("请检查身份证号是否有误");
                return;
            }
            if (TextUtils.isEmpty(alipayAccount)) {
                showToast("请输入支付宝账号");
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                showToast("请输入手机号");
                return;
            }
            // The mobile number format rule lives in MyUtils.checkTelNo; an empty value has
            // already been rejected above.
            if (!MyUtils.checkTelNo(mobile)) {
                showToast("请检查手机号是否有误");
                return;
            }

            // This field is filled only in onActivityResult, so the user must have returned from
            // RegionActivity with data at least once.
            if (TextUtils.isEmpty(businessArea)) {
                showToast("请选择业务区域");
                return;
            }

            if (!checkBox.isChecked()) {
                showToast("未勾选《合伙人电子协议》");
                return;
            }
            // getStringExtra returns null when the launching intent carries no "ROLE_ID", and that
            // null is then put into both the path and the form map.
            completePartnerInfo(alipayAccount, businessArea, identityCard, MyApplication.getInstance().getUserId_2(), mobile, name, getIntent().getStringExtra("ROLE_ID"));

        } else if (v.getId() == R.id.finish_tv) {
            finish();
        } else if (v.getId() == R.id.rl_businessArea) {
            // Request code 200 must match the check in onActivityResult, or the picked region is
            // never stored.
            startActivityForResult(new Intent(this, RegionActivity.class), 200);
        } else if (v.getId() == R.id.tv_clause) {
            WebViewEntity entity = new WebViewEntity();
            entity.setUrl(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "client-h5/index.html#/contract");
            entity.setTitle("合伙人电子协议");
            GoloIntentManager.startWorkCommonWebView1(SharerActivity.this, entity);
        }
    }

    /**
     * 完善合伙人基本信息
     *
     * @param alipayAccount
     * @param businessArea
     * @param identityCard
     * @param mechanicCode
     * @param mobile
     * @param name
     * @param roleId
     */
    private void completePartnerInfo(String alipayAccount, String businessArea, String identityCard, String mechanicCode, String mobile, String name, String roleId) {
        Map<String, String> map = new HashMap<>();
        map.put("alipayAccount", alipayAccount);
        map.put("businessArea", businessArea);
        map.put("identityCard", identityCard);
        map.put("mechanicCode", mechanicCode);
        map.put("mobile", mobile);
        map.put("name", name);
        map.put("roleId", roleId);

        // Each value is sent twice, as a segment of the URL path and as a form field. Only the
        // name goes through Uri.encode, so the other values are placed into the path exactly as
        // typed.
        HttpRequest.post(this, "repair/appUser/completePartnerInfo/" + alipayAccount + "/" + businessArea + "/" + identityCard + "/" + mechanicCode + "/" + mobile + "/" + Uri.encode(name) + "/" + roleId, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    // A parse failure, or a missing data field on success, is caught below and
                    // only printed, so the user gets no message for it.
                    PartnerNumBean bean = new Gson().fromJson(response, PartnerNumBean.class);
                    if ("0".equals(bean.code)) {
                        // The activity stays open on success; it is closed only from the dialog's
                        // confirm button.
                        showDialog(bean.data.partnerNum);

                    } else if ("0".equals(bean.code)) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String ex) {
                // Transport errors show a generic string resource, while server-side rejections
                // show the server's busi_msg.
                showToast(R.string.net_request_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the picker returned no data, and the previous selection is kept. The
        // result code is not checked, so any returned intent with request code 200 is accepted.
        if (requestCode == 200 && data != null) {
            // "CODE" becomes the value that is submitted, and "NAME" is only displayed.
            businessArea = data.getStringExtra("CODE");
            String businessAreaStr = data.getStringExtra("NAME");
            tv_businessArea.setText(businessAreaStr);
        }
    }

    private void showDialog(String partnerNum) {
        final Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sharer_dialog, null);
        final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        tv_content.setText("您的合伙人编码为：" + partnerNum + "，请牢记。");
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes SelectRolesActivity through GoloActivityManager before this activity
                // finishes, so both screens leave together after registration.
                GoloActivityManager.create().finishActivity(SelectRolesActivity.class);
                finish();
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        // The transparent window background lets the layout's own background and shape show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog takes nine tenths of the display width, using integer arithmetic; for
        // example, a 1080 px display gives 1080 * 9 / 10 = 972 px.
        p.width = width * 9 / 10;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(p);     //设置生效
        // Back presses and outside taps cannot dismiss the dialog, so tv_confirm is the only way
        // out of it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
