/*
 * Lets the user confirm a device by typing or scanning its code, then either starts the device or
 * opens payment. The caller passes a PayBean through startScanCodeActivity, and initData reads it
 * back in onCreate. onClick compares the field with the bean's deviceNo. The submit button starts
 * grey and unclickable, and the text watcher toggles it as the field empties or fills, so a
 * scanned code written into the field in onActivityResult also enables it.
 */
package com.zenmeno.share.maintenance.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.pull.common.Constant;

/**
 * 扫码页面
 */
public class ScanCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared by startScanCodeActivity and initData; both sides must use the same string
     * or the bean is read back as null.
     */
    private static final String PAY_BEAN = "PayBean";
    private EditText mDeviceCodeEt;
    private Button mDeviceCommitBtn;
    /**
     * Device number and payment state supplied by the caller; onClick reads it to decide between
     * mismatch, start and pay.
     */
    private PayBean mPayBean;

    /**
     * The bean is read back with getSerializableExtra, so it has to travel as a Serializable extra
     * for initData to recover it.
     */
    public static void startScanCodeActivity(Context context, PayBean payBean){
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra(PAY_BEAN, payBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_code_activity);
        setHeadTitle(this, R.string.used_available);
        mDeviceCodeEt = ((EditText) findViewById(R.id.device_code_et));
        mDeviceCommitBtn = ((Button) findViewById(R.id.device_commit_btn));
        mDeviceCommitBtn.setOnClickListener(this);
        // This sets the disabled look by hand, because the watcher only runs when the text changes
        // and the field starts empty.
        mDeviceCommitBtn.setBackgroundResource(R.drawable.bg_color_66abd8_radius_40);
        mDeviceCommitBtn.setClickable(false);
        findViewById(R.id.scan_code_iv).setOnClickListener(this);
        mDeviceCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is tested here, so a single character enables submit; whether the
                // text matches deviceNo is checked later, in onClick.
                if (s.length() <= 0){
                    mDeviceCommitBtn.setBackgroundResource(R.drawable.bg_color_66abd8_radius_40);
                    mDeviceCommitBtn.setClickable(false);
                }else {
                    mDeviceCommitBtn.setBackgroundResource(R.drawable.bg_color_00a2ff_radius_40);
                    mDeviceCommitBtn.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initData();
    }

    private void initData() {
        if (getIntent() != null){
            mPayBean = (PayBean) getIntent().getSerializableExtra(PAY_BEAN);
        }
    }

    @Override
    public void onClick(View v) {
        // TextUtils.equals compares content, so the Editable is matched against deviceNo character
        // by character without toString; any difference, including case, shows the mismatch toast.
        if (v.getId() == R.id.device_commit_btn){
            //点击提交按钮
            if (!TextUtils.equals(mPayBean.deviceNo, mDeviceCodeEt.getText()))
                showToast(R.string.scan_no_to_device);
            else {

                // The device is started directly when payOrder is -1 or 0, or when isValidity is
                // non-zero; otherwise only payOrder 1 opens payment. For example, payOrder 2 with
                // isValidity 0 takes neither branch and nothing happens.
                if ((mPayBean.payOrder == -1) || (mPayBean.payOrder == 0) || (mPayBean.isValidity != 0)){
                    //免费
                    NetWork.getDeviceStart(this,mPayBean.deviceNo,true);
                }else {
                    //付费
                    if (mPayBean.payOrder == 1) {
                        //当前未缴费
                        PayAcivity.startPayAcivity(this, mPayBean);
                    }

                }
            }
        } else if (v.getId() == R.id.scan_code_iv){
            //跳转到扫码页面
            startActivityForResult(new Intent(this, ScanActivity.class), Constant.RequestCode.USE_SCAN_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // USE_SCAN_CODE must match the request code used when opening ScanActivity. The result code is not
        // checked, so any returned Intent fills the field, and that text change fires the watcher
        // that enables submit.
        if (requestCode == Constant.RequestCode.USE_SCAN_CODE){
            if (null != data){
                // If the extra is absent, getStringExtra returns null and setText(null) leaves the
                // field empty, which keeps submit disabled through the watcher.
                String deviceCode = data.getStringExtra("deviceCode");
                mDeviceCodeEt.setText(deviceCode);
            }else {
                showToast(R.string.scan_no_device);
            }
        }
    }
}
