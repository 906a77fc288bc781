package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Shows the page of the WebViewEntity passed under WebViewEntity's class name, with its title.
 */
public class CommonWebActivity extends BaseWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewEntity entity = (WebViewEntity) getIntent().getSerializableExtra(WebViewEntity.class.getName());
        if (entity != null) {
            initView(this, entity.getTitle());
            load(entity.getUrl());
        } else {
            initView(this, "");
        }
    }
}
