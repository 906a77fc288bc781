package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.utils.FragmentUtil;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.pull.common.Constant;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import backend.Backend;
import backend.UserApi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a user logged in through LoginActivity, the texts a screen shows, the latest toast, the next screen. */
public final class Ui {
    private Ui() {
    }

    /**
     * Each test starts as a new process of the app would: answers still on their way to an earlier test's screens
     * land first, then the static state those screens leave is forgotten (the user, the main screen's tab
     * fragments and appointment, the progress dialog, the workshop flags, how a device was reached, the Alipay SDK's
     * last call).
     */
    public static void newProcess() {
        TestServer.get();
        settle();
        MyApplication.setUser(null);
        MyApplication.latitude = 0;
        MyApplication.longitude = 0;
        MainMapActivity.appointState = null;
        MainMapActivity.appoint_id = 0;
        HttpConstant.isSigned = false;
        HttpConstant.isReserved = false;
        Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_SCAN_DEVICE;
        ReflectionHelpers.setStaticField(FragmentUtil.class, "mSingleInstance", null);
        ReflectionHelpers.setStaticField(GoloProgressDialog.class, "sDialog", null);
        ReflectionHelpers.setStaticField(GoloProgressDialog.class, "sContext", null);
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.alipay.sdk.m.y.c"), "b", 0L);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a main screen afresh: FragmentUtil keeps the tab fragments of one main screen per process, as a phone holds one. */
    public static MainMapActivity mainScreen() {
        ReflectionHelpers.setStaticField(FragmentUtil.class, "mSingleInstance", null);
        return Robolectric.buildActivity(MainMapActivity.class).setup().get();
    }

    /** The device is here (the location it reports), and so is the last fix the process holds. */
    public static void here(double latitude, double longitude) {
        MyApplication.latitude = latitude;
        MyApplication.longitude = longitude;
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /** Lets every HTTP call and what its answer starts finish. */
    public static void settle() {
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        do {
            assertTrue(TestServer.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0));
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    /** Whether a TextView under view shows text (whole or in part) and is visible. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity started (taken off its list), or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start a screen of that class, and hands back its intent. */
    public static Intent awaitNext(Activity activity, Class<? extends Activity> screen) {
        Intent[] got = new Intent[1];
        assertTrue("no " + screen.getSimpleName() + " started", TestServer.await(() -> {
            Intent i = next(activity);
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                got[0] = i;
            }
            return got[0] != null;
        }));
        return got[0];
    }

    public static void type(Activity activity, int id, CharSequence text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Logs in by SMS code through LoginActivity, as a user would; the stand-in first holds the user with
     * the given role types (1 technician, 2 partner, 3 sharer), the last one current, as their sign-ups leave it.
     */
    public static LoginActivity login(String phone, int... roleTypes) {
        Backend backend = TestServer.get();
        synchronized (backend.db) {
            Map<String, Object> user = backend.db.find("users", "mobile", phone);
            if (user == null) {
                user = UserApi.newUser(backend.db, phone, "", "86", "");
            }
            for (int type : roleTypes) {
                UserApi.grant(user, UserApi.role(backend.db, null, type));
            }
        }
        backend.smsCodes.remove(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_register_name, phone);
        login.findViewById(R.id.tv_send_verification_code).performClick();
        assertTrue(TestServer.await(() -> backend.smsCodes.get(phone) != null));
        type(login, R.id.et_register_verification_code, backend.smsCodes.get(phone));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        MyApplication.setUser(null);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestServer.await(() -> MyApplication.user != null));
        return login;
    }
}
