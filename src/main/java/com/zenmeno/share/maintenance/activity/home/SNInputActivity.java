/*
 * Lets the user type a device number by hand, in one of two modes read from the launching Intent.
 * In query mode the number is looked up on the server, and the device type in the reply decides
 * which details screen NetWork opens; in payment mode the number must equal the PayBean's
 * deviceNo, and then the device is started or the pay screen is opened. The confirm handler
 * validates the input, sets RESULT_OK, starts the chosen action and finishes this screen straight
 * away, so any server reply arrives while the screen is already finishing.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.bean.home.IsShareRoServiceBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SNInputActivity extends BaseActivity {

    EditText et;

    public static final int REQUESTCODE_SNINPUT = 111;
    private int mode;//0=query device,1=check device for payment
    private PayBean payBean;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sninput);
        mode=getIntent().getIntExtra("mode",0);
        if(mode==1){
            // The PayBean is read only in mode 1; in mode 0 payBean stays null and is not used.
            payBean=(PayBean)getIntent().getSerializableExtra("PayBean");
        }
        initView();

    }

    private void initView() {
        et=(EditText)findViewById(R.id.et_sn);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(et.getText().toString())){
                    Toast.makeText(SNInputActivity.this,"请输入设备编号",Toast.LENGTH_SHORT).show();
                }else if(mode==1&&payBean!=null&&!TextUtils.equals(payBean.deviceNo,et.getText().toString())){
                    showToast(R.string.scan_no_to_device);
                }else {
                    // RESULT_OK is set for any non-empty number that passes the payment number
                    // check, before the request or the payment step below has any outcome.
                    setResult(RESULT_OK);
                    // A mode other than 0 or 1 still sets RESULT_OK and closes the screen without
                    // any request.
                    if (mode == 0) {
                        doSubmit(et.getText().toString());
                    } else if (mode == 1) {
                        doConfirm(payBean);
                    }
                    finish();
                }
            }
        });
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void doSubmit(String qr){
        Map<String, String> map = new HashMap<>();
        map.put("deviceNo", qr);
        // Without a logged-in user the login screen opens instead, and no lookup request is sent.
        if (MyApplication.getInstance().getUser_2() == null) {
            gotoLogin();
        } else {
            NetWork.getNetworkRequest(context,"repair/device/isShareOrService", map, IsShareRoServiceBean.class,new HttpResultCallBackListener() {

                @Override
                public void HttpResultCallBack(Object result, int errorCode) {
                    if(errorCode== 0){
                        IsShareRoServiceBean item=(IsShareRoServiceBean)result;
                        if(item.data!=null){
                            // Type "0" opens details by tlId and type "1" by tlKey; any other type
                            // string is left unhandled with no message, while a null data or a
                            // non-zero errorCode shows the QR error toast.
                            if(TextUtils.equals(item.data.type,"0")){

                                NetWork.getCenterDeviceDetails(context,item.data.tlId);

                            }else if(TextUtils.equals(item.data.type,"1")){

                                NetWork.getDeviceDetailsData(context,item.data.tlKey);

                            }

                        }else{
                            showToast("二维码错误");
                        }
                    }else{
                        showToast("二维码错误");
                    }
                }
            });
        }
    }

    private void doConfirm(PayBean payBean){
        if(payBean==null)return;
        // Repeats the click handler's number check; a mismatch shows the same toast and stops
        // here.
        if(!TextUtils.equals(payBean.deviceNo,et.getText().toString())){
            showToast(R.string.scan_no_to_device);
            return;
        } else if (payBean.payOrder == -1 || payBean.payOrder == 0
                || payBean.isValidity != 0) { // 使用
            // Reached when payOrder is -1 or 0 or isValidity is non-zero, so starting wins over
            // paying, e.g. payOrder 1 with isValidity 1 still starts the device.
            NetWork.getDeviceStart(this, payBean.deviceNo, false);
        } else if (payBean.payOrder == 1) { // 支付
            // Only payOrder 1 with isValidity 0 gets here; any other payOrder with isValidity 0
            // falls through and does nothing.
            PayAcivity.startPayAcivity(this, payBean);
        }
    }
}
