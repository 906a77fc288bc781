/*
 * Helpers for Android runtime permissions: checking them, requesting them with
 * PERMISSION_REQUEST_CODE, and reading the result arrays passed to an activity's
 * onRequestPermissionsResult. requestPermissions either asks the system directly or first shows a
 * dialog whose positive button asks again. One requestPermissionsResult overload then chooses
 * between that dialog and one that opens the app's system settings page; the other reports to an
 * OnRequestPermissionsResult listener. The dialog texts are static and shared by every caller in
 * the process.
 */
package com.zenmeno.share.maintenance.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    /**
     * Both result handlers ignore any other request code, so requests made with a different code
     * never reach them.
     */
    public final static int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "PermissionUtils";

    private static String mDialogButton_Positive = "去设置";
    private static String mDialogButton_Negative = "取消";
    private static String mToSystemSettingDescription = "权限被禁止,有些操作将无法进行";


    /**
     * What picking a picture needs: storage for the album (type 0), and the camera as well for a
     * photo (type 1).
     */
    public static boolean hasPickPermissions(Context context, int type) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && (type == 0 || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Changes the text for every later dialog in the process, not only the next one.
     */
    public static void setDialogPositiveButton(String positiveButton) {
        PermissionUtils.mDialogButton_Positive = positiveButton;
    }

    public static void setDialogNegativeButton(String negativeButton) {
        PermissionUtils.mDialogButton_Negative = negativeButton;
    }

    public static void setToSystemSettingDescription(String description) {
        PermissionUtils.mToSystemSettingDescription = description;
    }

    /**
     * @param requestCode 请求码
     * @param permissions 权限
     */
    public static boolean requestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Stays true when the request code differs or every permission was granted; an empty
        // result array, as when the request is cancelled, also gives true.
        boolean b = true;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            int length = permissions.length;
            int curr = -1;
            // Finds only the first refused permission; for example, results [GRANTED, DENIED] give
            // curr 1, and the rationale check uses permissions[1].
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    curr = i;
                    break;
                }
            }
            if (curr != -1) {
                b = false;
                String permission = permissions[curr];
                boolean permissionState = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                // A rationale flag of true means the user can still be asked again, so the
                // re-request dialog is shown; otherwise the user is sent to system settings.
                if (permissionState) {
                    showDialogMessage(activity, mToSystemSettingDescription, permissions);
                } else {
                    // 被禁止后弹出的对话框
                    showToSystemSetting(activity, mToSystemSettingDescription);
                }
            }
        }
        return b;
    }

    public static void requestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, OnRequestPermissionsResult listener) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<Integer> refusedIndex = new ArrayList<>();

            // Assumes grantResults has the same length as permissions and the same order.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refusedIndex.add(i);
                }
            }
            // Every permission was granted; refused ones are collected in their original order and
            // passed on together.
            if (refusedIndex.size() <= 0) {
                listener.onPermissionAllowed();
            } else {
                String[] permissionRefusedgroup = new String[refusedIndex.size()];

                for (int i = 0; i < refusedIndex.size(); i++) {
                    permissionRefusedgroup[i] = permissions[refusedIndex.get(i)];
                }

                listener.onPermissionRefuse(permissionRefusedgroup);
            }
        }
    }

    /**
     * @return true : 权限数组全都允许的时候
     * 或者是测试过了 需要申请权限；返回false是 需要点击允许；false还会去申请权利
     */
    public static boolean requestPermissions(@NonNull Activity context, String description, @NonNull String... permissions) {
        // Returns true at once when everything is already granted; otherwise it returns false and
        // the answer arrives later through onRequestPermissionsResult.
        boolean isAllow = checkPermissions(context, permissions);
        if (isAllow) return isAllow;
        // Only the first permission's rationale flag decides between the explanatory dialog and
        // the direct system request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[0])) {
            // 当请求权限被禁止的时候 需要提示用户打开
            showDialogMessage(context, description, permissions);
        } else {
            // 第一次申请
            ActivityCompat.requestPermissions(context, permissions, PERMISSION_REQUEST_CODE);
        }
        return isAllow;
    }


    private static void showDialogMessage(final Activity activity, String message, final String... permissions) {
        // Cancel finishes the calling activity; the positive button asks the system again with the
        // same permissions and request code.
        new AlertDialog.Builder(activity).setNegativeButton(mDialogButton_Negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭Activity
                        activity.finish();
                    }
                }).setPositiveButton(mDialogButton_Positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 再次申请权限
                        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                    }
                }).setMessage(message).show();
    }

    public static void showToSystemSetting(final Activity activity, String message, final String... permissions) {
        // Cancel only shows a short toast; the positive button opens this app's details page in
        // system settings, where permissions can be changed.
        new AlertDialog.Builder(activity).setMessage(message).setNegativeButton(mDialogButton_Negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, "权限不足", Toast.LENGTH_SHORT).show();
                    }
                }).setPositiveButton(mDialogButton_Positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 该操作需要从系统设置界面更改权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        }).show();

    }

    public static Map<String, Boolean> checkPermissionsMap(@NonNull Activity context, @NonNull String... permissions) {
        HashMap<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            // Each value is true when the permission is still missing, not when it is granted; a
            // duplicated permission collapses into one key.
            map.put(permissions[i], !(ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED));
        }
        return map;
    }


    public static boolean checkPermissions(@NonNull Activity context, @NonNull String... permissions) {

        // A null array counts as not granted, while an empty array passes the loop and returns
        // true.
        if (permissions == null) return false;

        for (String permission : permissions) {
            boolean permissionState = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!permissionState) {
                return false;
            }
        }
        return true;
    }

    public interface OnRequestPermissionsResult {
        void onPermissionAllowed();

        void onPermissionRefuse(String... permissions);
    }

}
