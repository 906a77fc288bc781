/*
 * Shows a list of device return states passed in through the launching intent, and closes when its
 * button is pressed. onCreate reads the serialized "DeviceBean" from the extras and copies its
 * data entries into mList. Only then does it call init, which binds mList to the list view through
 * DeviceGiveBackStationAdapter.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.DeviceGiveBackStationAdapter;
import com.zenmeno.share.maintenance.bean.DeviceReturnStateBean;
import com.zenmeno.share.maintenance.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceGiveBackTipActivity extends BaseActivity {

    private ListView lvDeviceState;
    private Button btnDeviceGiveBack;
    /**
     * Backing list for the adapter. It is filled before init attaches the adapter, so the entries
     * show from the start, and it stays empty when the intent has no extras.
     */
    private List<DeviceReturnStateBean.DataBean> mList = new ArrayList<>();

    private DeviceReturnStateBean deviceReturnStateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_give_back_tip);
        initView(this,"提示");
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            deviceReturnStateBean = (DeviceReturnStateBean) mBundle.getSerializable("DeviceBean");
            mList.addAll(deviceReturnStateBean.getData());
        }
        init();
    }

    private void init() {
        lvDeviceState = (ListView) findViewById(R.id.lv_device_state);
        btnDeviceGiveBack = (Button) findViewById(R.id.btn_device_give_back);
        DeviceGiveBackStationAdapter deviceGiveBackStationAdapter = new DeviceGiveBackStationAdapter(this,R.layout.item_device_return_station, mList);
        lvDeviceState.setAdapter(deviceGiveBackStationAdapter);

        btnDeviceGiveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the screen and sets no result for the caller.
                finish();
            }
        });

    }
}
