// Stand-in for com.app.permission PermissionUtil: asks Android for runtime permissions through a headless support
// Fragment added to the activity, and reports granted, denied and complete to an OnPermissionCallback.
package com.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    private static final int REQUEST_CODE = 0x2A1;

    private final FragmentActivity activity;
    private String[] permissions = new String[0];

    private PermissionUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static PermissionUtil with(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("PermissionUtil needs a FragmentActivity");
        }
        return new PermissionUtil((FragmentActivity) activity);
    }

    public PermissionUtil permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                toAsk.add(p);
            }
        }
        if (toAsk.isEmpty()) {
            report(callback, granted, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.granted = granted;
        fragment.asked = toAsk.toArray(new String[0]);
        // Committed, not committed now: callers also ask from inside fragment lifecycle calls.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    static void report(OnPermissionCallback callback, List<String> granted, List<String> denied,
                       List<String> permanentDenied) {
        if (!granted.isEmpty()) {
            callback.onPermissionGranted(granted, denied.isEmpty() && permanentDenied.isEmpty());
        }
        if (!denied.isEmpty() || !permanentDenied.isEmpty()) {
            callback.onPermissionDenied(denied, permanentDenied);
        }
        callback.onPermissionComplete();
    }

    /** Headless fragment that receives the system's answer; it removes itself afterwards. */
    public static class RequestFragment extends Fragment {
        OnPermissionCallback callback;
        List<String> granted;
        String[] asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (callback != null) {
                requestPermissions(asked, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            List<String> denied = new ArrayList<>();
            List<String> permanentDenied = new ArrayList<>();
            if (grantResults.length == 0) {
                // The request was interrupted (e.g. another one was showing): nothing was decided.
                denied.addAll(Arrays.asList(asked));
            }
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    denied.add(permissions[i]);
                } else {
                    permanentDenied.add(permissions[i]);
                }
            }
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(cb, granted, denied, permanentDenied);
        }
    }
}
