/*
 * Shows a service-center screen with two tabs, each backed by one list fragment placed in the same
 * container. Selecting a tab styles the tab header and then, in one transaction, hides both
 * fragments and adds or shows the chosen one. Fragments are found by the tags "tools" and "china"
 * in onCreate, so after the activity is recreated the existing instances are reused rather than
 * added again.
 */
package com.zenmeno.share.maintenance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.fragment.AppointListFragment;
import com.zenmeno.share.maintenance.activity.home.fragment.ServiceListFragment;
import com.zenmeno.share.maintenance.common.BaseActivity;

/**
 * 服务中心
 */

public class ServiceCentreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the current transaction. setTabSelection assigns it before hideFragments runs, which
     * calls hide on it.
     */
    private FragmentTransaction mTransaction;
    private ServiceListFragment mServiceFragment;
    private AppointListFragment mAppointFragment;

    public static void startActivity(Context context){
        context.startActivity(new Intent(context,ServiceCentreActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center_activity);
        setHeadTitle(this, R.string.service_list, true);
        // The tags here must match the ones used in setTabSelection's add calls, or a recreated
        // activity would add a second copy over the restored fragment.
        mServiceFragment = (ServiceListFragment) getSupportFragmentManager().findFragmentByTag("tools");
        mAppointFragment = (AppointListFragment) getSupportFragmentManager().findFragmentByTag("china");
        intView();
    }

    private View mServiceCenterView;
    private View mShareDeviceView;
    private TextView mServiceCenterTv,mShareDeviceTv;

    private void intView() {
        findViewById(R.id.service_center_ll).setOnClickListener(this);
        mServiceCenterView = findViewById(R.id.service_center_view);
        mServiceCenterTv = (TextView) findViewById(R.id.service_center_tv);
        findViewById(R.id.share_device_ll).setOnClickListener(this);
        mShareDeviceView = findViewById(R.id.share_device_view);
        mShareDeviceTv = (TextView) findViewById(R.id.share_device_tv);
        // Opens on tab 0, the service list.
        setTabSelection(0);
    }

    /**
     * Index 0 is the service list and 1 the appoint list; any other index only hides both. The
     * first selection of a tab creates and adds its fragment, and later selections show the
     * existing one.
     */
    private void setTabSelection(int index) {
        onClickView(index);

        mTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments();

        switch (index) {
            case 0:
                if (mServiceFragment == null) {
                    mServiceFragment = ServiceListFragment.newInstance();
                    mTransaction.add(R.id.list_fl, mServiceFragment, "tools");
                } else {
                    mTransaction.show(mServiceFragment);
                }
                break;
            case 1:
                if (mAppointFragment == null) {
                    mAppointFragment = AppointListFragment.newInstance();
                    mTransaction.add(R.id.list_fl, mAppointFragment, "china");
                } else {
                    mTransaction.show(mAppointFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
        // of the switch not being kept in that saved state.
        mTransaction.commitAllowingStateLoss();
    }

    private void hideFragments() {
        if(mServiceFragment!=null){
            mTransaction.hide(mServiceFragment);
        }
        if(mAppointFragment!=null){
            mTransaction.hide(mAppointFragment);
        }
    }

    /**
     * The selected tab gets its underline shown and color_0378FF text; the other gets its
     * underline hidden and color_595959 text.
     */
    private void onClickView(int index){
        mServiceCenterView.setVisibility(index==0?View.VISIBLE:View.GONE);
        mServiceCenterTv.setTextColor(getResources().getColor(index==0?R.color.color_0378FF:R.color.color_595959));
        mShareDeviceView.setVisibility(index==1?View.VISIBLE:View.GONE);
        mShareDeviceTv.setTextColor(getResources().getColor(index==1?R.color.color_0378FF:R.color.color_595959));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.service_center_ll){
            setTabSelection(0);
        }else if(v.getId()==R.id.share_device_ll){
            setTabSelection(1);
        }
    }
}
