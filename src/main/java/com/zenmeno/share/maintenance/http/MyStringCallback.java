package com.zenmeno.share.maintenance.http;

import android.content.Context;
import android.util.Log;

import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Callback of HttpRequest: closes the progress dialog of the request's screen, then hands the body
 * to myResponse or the failure text to myOnError.
 */
public abstract class MyStringCallback extends StringCallback {

    private static final String TAG = "MyStringCallback";

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(String response, int id) {
        dismissDialog();
        myResponse(response);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        dismissDialog();
        String error = e == null ? "" : (e.getMessage() == null ? e.toString() : e.getMessage());
        Log.e(TAG, "onError: " + error);
        myOnError(error);
    }

    /**
     * Called instead of sending when there is no network; NetworkConnected has already told the
     * user.
     */
    public void onNetworkUnavailable() {
        Log.w(TAG, "onNetworkUnavailable");
    }

    private void dismissDialog() {
        if (mContext != null) {
            GoloProgressDialog.dismissProgressDialog(mContext);
        }
    }

    public abstract void myResponse(String response);

    public abstract void myOnError(String error);
}
