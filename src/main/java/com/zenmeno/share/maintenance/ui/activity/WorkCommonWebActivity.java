package com.zenmeno.share.maintenance.ui.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmeno.share.maintenance.activity.CommonWebActivity;

/**
 * Web page of the app's own H5 (rules, privacy, contract, address map). Started for result 201,
 * the map page hands back the picked address as LOCATION ("lng/urlencoded address/lat").
 */
public class WorkCommonWebActivity extends CommonWebActivity {

    @Override
    protected JsInterface createJsInterface() {
        return new LocationInterface();
    }

    private class LocationInterface extends JsInterface {
        @JavascriptInterface
        public void setLocation(String location) {
            Intent intent = new Intent();
            intent.putExtra("LOCATION", location);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
