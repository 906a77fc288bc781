/*
 * Asks the server whether the logged-in mechanic has gone past an appointment, and on an overtime
 * answer passes the returned data to showCloseDoorDialog. A single shared instance comes from
 * getInstance. The check is skipped when there is no user or while MainMapActivity is the current
 * activity.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.bean.DoorCloseBean;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;

import java.util.HashMap;
import java.util.Map;

public class WsUseStateUtil {

    private static final String TAG = "WsUseStateUtil";
    private boolean isExist;

    private WsUseStateUtil() {
    }

    /**
     * 静态内部类，用于存储实例创建对象
     */
    private static class SingletonInstance {
        /**
         * The holder class loads only on the first getInstance call, so the instance is created
         * lazily, and JVM class initialisation makes that creation happen once.
         */
        private static final WsUseStateUtil INSTANCE = new WsUseStateUtil();
    }

    public static WsUseStateUtil getInstance() {
        return SingletonInstance.INSTANCE;
    }


    /**
     * 查询是否超时，超时则弹出关门提示
     */
    public void isTimeoutCloseDoor(Context context) {
        if (MyApplication.user == null) return;

        Activity activity = MyApplication.getCurrentActivity();
        Log.i(TAG, "当前的activity : " + activity.getClass().getSimpleName());
        if (activity instanceof MainMapActivity) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mechanicCode", MyApplication.user.getUser_id());
        // The user ID is sent as mechanicCode.
        HttpRequest.post(context, "repair/appointment_work_shop/getIsOvertime", params, false, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                Log.e(TAG, "isTimeoutCloseDoor: " + response);
                try {
                    DoorCloseBean doorCloseBean = new Gson().fromJson(response, DoorCloseBean.class);
                    // Only a parsed body with code 0, non-null data and isOvertime true reaches
                    // showCloseDoorDialog. Parse errors and request errors are only logged.
                    if (doorCloseBean != null && doorCloseBean.code == 0 && doorCloseBean.data != null) {
                        if (doorCloseBean.data.isOvertime) {
                            showCloseDoorDialog(doorCloseBean.data);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "isTimeoutCloseDoor: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                Log.d(TAG, "myOnError: " + error);
            }
        });
    }

    private void showCloseDoorDialog(DoorCloseBean.DataBean data) {
    }


}
