/*
 * Static helpers that each start one specific activity with a WebViewEntity attached. The extra's
 * key is always the entity class's fully qualified name, so the target activity must read it with
 * that same key. Most helpers use startActivity on any Context. The two taking an Activity use
 * startActivityForResult with request code 201, so the calling activity receives the outcome in
 * onActivityResult.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zenmeno.share.maintenance.activity.AppVersionActivity;
import com.zenmeno.share.maintenance.activity.CommonWebActivity;
import com.zenmeno.share.maintenance.activity.TechnicianCertificationActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.WsWebViewActivity;
import com.zenmeno.share.maintenance.ui.activity.BusinessHomepageActivity;
import com.zenmeno.share.maintenance.ui.activity.StationWebActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkCommonWebActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkModifyWebActivity;

public class GoloIntentManager {


    public static void startWsWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, WsWebViewActivity.class);
        // The entity must be Parcelable or Serializable for putExtra to accept it.
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }

    /**
     * Despite the generic name, this opens TechnicianCertificationActivity.
     */
    public static void startWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, TechnicianCertificationActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }

    /**
     * Opens AppVersionActivity with the entity.
     */
    public static void startVersionWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, AppVersionActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }
    public static void startCommonWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }

    /**
     * Fire-and-forget variant: no result comes back, unlike startWorkCommonWebView1.
     */
    public static void startWorkCommonWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, WorkCommonWebActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }
    /**
     * Takes an Activity because startActivityForResult is an Activity method, and the result is
     * delivered to that activity.
     */
    public static void startWorkCommonWebView1(Activity context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, WorkCommonWebActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        // Request code 201 is shared with startWorkModifyWebView1, so onActivityResult cannot tell
        // the two apart by request code alone.
        context.startActivityForResult(intent,201);
    }
    public static void startWorkModifyWebView1(Activity context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, WorkModifyWebActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivityForResult(intent,201);
    }

    /**
     * Opens StationWebActivity with the entity.
     */
    public static void startStationDetailsWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, StationWebActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }


    /**
     * Opens BusinessHomepageActivity with the entity.
     */
    public static void startBusinessHomepageWebView(Context context, WebViewEntity webviewEntity) {
        Intent intent = new Intent(context, BusinessHomepageActivity.class);
        intent.putExtra(WebViewEntity.class.getName(), webviewEntity);
        context.startActivity(intent);
    }
    public static void startSelectImageView(Activity activity, int maxCount,int column, int model){

    }

    public static void startSelectImageView(Activity activity, int maxCount,int column,int outputWidth,double outputY) {

    }

    public static void startSelectImageView(Fragment fragment, int maxCount,int column,int outputWidth,float outputY) {

    }


    public static void startSelectImageView(Fragment fragment, int maxCount,int column,int model){

    }

    public static void startSelectImageView(Activity activity, int maxCount, int column, int model, int outputWidth, int outputY) {

    }
}
