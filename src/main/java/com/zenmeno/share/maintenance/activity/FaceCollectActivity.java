/*
 * Opens the face information collection screen with its layout and title, and adds no other
 * behavior of its own.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

public class FaceCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_collect);

        initView(this, "人脸信息采集");
    }
}
