/*
 * Shows the error code passed in the errorCode intent extra under a header titled by the base
 * class's initView.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

public class ScanErrorActivity extends BaseActivity {

    private String errorCode = "";
    private TextView tvErrorCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_error);
        initView(this, "错误码");
        // A missing extra gives null, which replaces the empty default before init displays it.
        errorCode = getIntent().getStringExtra("errorCode");
        init();
    }

    private void init() {
        tvErrorCode = (TextView) findViewById(R.id.tv_error_code);
        tvErrorCode.setText(errorCode);
    }

}
