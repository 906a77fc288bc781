/*
 * Starts the app's libraries and holds the state that screens share. onCreate records the
 * instance, reads the version and label, registers the activity tracker, and sets up image
 * loading, the OkHttp client, downloads and the Baidu map SDK. It then restores the saved user.
 * Session data sits in static fields that activities read directly, while per-flow values such as
 * the order id and fee live on the instance reached through getInstance().
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmeno.share.maintenance.bean.JsonBean;
import com.zenmeno.share.maintenance.bean.LoginBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Process-wide state: the logged-in user, the last location, flags shared between screens.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication sInstance;
    /**
     * Weak, so a finished Activity can still be garbage-collected while referenced here.
     */
    private static WeakReference<Activity> sCurrentActivity;

    public static UserInfoBean user;
    /**
     * Kept in step with user by setUser: blank when nobody is logged in.
     */
    public static String USER_ID = "";
    public static String token = "";
    public static String APP_VERSION = "1.0.0";
    public static String APP_NAME = "";
    /**
     * Read once from a system property, falling back to the literal default when the property is
     * unset; HASH works the same way.
     */
    public static final String WS_KEY = System.getProperty("maintenance.wsKey", "YOUR_WS_KEY");
    public static final String HASH = System.getProperty("maintenance.hash", "YOUR_HASH");

    public static double latitude;
    public static double longitude;
    public static boolean isSearch;
    public static boolean isPayed;
    public static boolean isInvoiced;

    public boolean isDevicePayed;
    public boolean isLoaded;
    public List<String> videoUrlList = new ArrayList<>();

    public ArrayList<JsonBean> options1Items = new ArrayList<>();
    public ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private int orderId;
    private double feeVal;
    private int curWsInUse;
    private String videoType;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A package without a versionName keeps the "1.0.0" default.
            if (versionName != null) {
                APP_VERSION = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        APP_NAME = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Registered before any Activity starts, so the first one is already tracked.
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        // Initialised here at startup; ImageLoad only initialises the loader itself if this has
        // not run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // OkHttpUtils requests use this client: 15 s to connect, 30 s to read.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
        FileDownloader.setup(this);
        // The Baidu map SDK is initialised with the application context before any map screen
        // opens.
        SDKInitializer.initialize(this);
        // The user the last session saved ("login_bean", MainMapActivity.getUserInfo), so USER_ID is known
        // before MainMapActivity.initDatas reads it on a cold start; a logout blanks it.
        String loginBean = SharedPreference.getInstance().getString(this, "login_bean", "");
        if (!TextUtils.isEmpty(loginBean)) {
            setUser(new Gson().fromJson(loginBean, LoginBean.class).data);
        }
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    /**
     * Stores the session user and its id; null logs the user out.
     */
    public static void setUser(UserInfoBean userInfo) {
        user = userInfo;
        USER_ID = userInfo == null ? "" : userInfo.getUser_id();
    }

    public static UserInfoBean getUser_2() {
        return user;
    }

    public static String getUserId_2() {
        // Prefers the live user's id. With no user it falls back to USER_ID, which is "" after a
        // logout unless some caller assigned the public field directly.
        return user == null ? USER_ID : user.getUser_id();
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public double getFeeVal() {
        return feeVal;
    }

    public void setFeeVal(double feeVal) {
        this.feeVal = feeVal;
    }

    public void setCurWsInUse(int curWsInUse) {
        this.curWsInUse = curWsInUse;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setOptions1Items(ArrayList<JsonBean> options1Items) {
        this.options1Items = options1Items;
    }

    public ArrayList<ArrayList<String>> getOptions2Items() {
        return options2Items;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getOptions3Items() {
        return options3Items;
    }

    /**
     * Tracks the most recently created or resumed Activity for getCurrentActivity.
     */
    private static class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Also recorded on create, so an Activity is current even before its first resume.
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed Activity is the tracked one; destroying
            // a background Activity leaves the foreground one in place.
            if (getCurrentActivity() == activity) {
                sCurrentActivity = null;
            }
        }
    }
}
