/*
 * Dialog that shows one unit's name, distance and location, then requests that unit's device list
 * and fills a container with one MapDeviceItemView per device. setData writes to views bound in
 * onCreate, so the dialog must be shown (which runs onCreate) before setData is called. show
 * widens the window to the display width, and a click on either the navigate row or the root view
 * closes the dialog.
 */
package com.zenmeno.share.maintenance.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.view.MapDeviceItemView;
import com.zenmeno.share.maintenance.bean.home.HomeDeviceListBean;
import com.zenmeno.share.maintenance.bean.home.UnitAllBean;
import com.zenmeno.share.maintenance.utils.Tools;

import java.util.HashMap;

/**
 * 车站对话框
 */

public class UniDeviceDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity, used as the context for the network request and item views, and for display
     * size and navigation.
     */
    private Activity mActivity;

    private UnitAllBean.UnitBean mUnitBean;

    /**
     * ttId parameter stored by setData and sent with the device list request.
     */
    private String mTtid;

    private LinearLayout mRootLl;

    private TextView mUniNameTv;

    private TextView mDistanceTv;

    private TextView mLocationTv;

    public UniDeviceDialog(@NonNull Activity activity) {
        super(activity, R.style.BaseDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uni_device_dialog);
        mRootLl = findViewById(R.id.root_ll);
        mUniNameTv = findViewById(R.id.uni_name_tv);
        mDistanceTv = findViewById(R.id.distance_tv);
        mLocationTv = findViewById(R.id.location_tv);
        findViewById(R.id.navigate_past_ll).setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
    }

    /**
     * Requires onCreate to have run, otherwise the TextView fields are null. A distanceUnit of 1
     * appends km and any other value m, e.g. distance 3 with unit 1 reads 3km and with unit 0
     * reads 3m.
     */
    public void setData(UnitAllBean.UnitBean unitBean, String ttid){
        mUnitBean = unitBean;
        mTtid = ttid;
        mUniNameTv.setText(unitBean.name);
        mDistanceTv.setText(unitBean.distance + (unitBean.distanceUnit == 1 ? "km": "m"));
        mLocationTv.setText(unitBean.location);
        getUniDeviceList();
    }

    /**
     * Sends the stored unit's id as unitId plus the stored ttId; the reply arrives asynchronously
     * in the callback, which rebuilds the device rows.
     */
    private void getUniDeviceList(){
        HashMap<String, String> param = new HashMap<>();
        param.put("unitId", mUnitBean.id);
        param.put("ttId", mTtid);
        NetWork.getNetworkRequest(mActivity, "repair/device/getUniDeviceList", param, HomeDeviceListBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object object, int requestIndex) {
                // Only results reported with request index 0 update the list; other indexes are
                // ignored.
                if (requestIndex == 0){
                    // Clearing before the data check means a repeated request, or a null or empty
                    // list, leaves no stale rows from an earlier unit.
                    mRootLl.removeAllViews();
                    HomeDeviceListBean deviceListBean = (HomeDeviceListBean) object;
                    if (deviceListBean.data != null && deviceListBean.data.size()>0) {
                        for (HomeDeviceListBean.HomeDeviceBean deviceBean : deviceListBean.data){
                            MapDeviceItemView deviceItemView = new MapDeviceItemView(mActivity);
                            // Each row receives the unit's psId along with its own device bean.
                            deviceItemView.setData(deviceBean, mUnitBean.psId);
                            mRootLl.addView(deviceItemView);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() == null) return;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // Only the width is changed, set to the full display width in pixels; the height keeps the
        // value from the window attributes.
        lp.width = outSize.x ;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigate_past_ll){
            Tools.startNavigatePast(mActivity, mUnitBean.latitude, mUnitBean.longitude, mUnitBean.location);
        }
        // Runs for every click, so tapping the root view dismisses the dialog and starting
        // navigation also closes it.
        cancel();
    }


}
