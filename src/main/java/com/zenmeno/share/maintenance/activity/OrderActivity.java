/*
 * Sets the orders layout and title, and adds the orders fragment to its container on first
 * creation.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.ui.fragment.OrderFragment;

/**
 * My orders: hosts OrderFragment (service-centre orders and shared-equipment orders).
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_host);
        initView(this, R.string.myOrder);
        // After a recreation the fragment manager restores the fragment itself; replacing it again
        // would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_orders_container, new OrderFragment())
                    .commit();
        }
    }
}
