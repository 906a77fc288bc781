/*
 * Shows the activity_select_pic layout and nothing more; it has no handlers or state of its own.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

public class SelectPicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

    }
}
