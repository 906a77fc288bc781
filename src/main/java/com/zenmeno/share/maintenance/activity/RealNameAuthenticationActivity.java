/*
 * Shows the real-name authentication screen; it only inflates its layout and sets the title
 * through BaseActivity's initView.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

public class RealNameAuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        initView(this, "实名认证");
    }
}
