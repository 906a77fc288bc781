/*
 * Colours the status bar and picks dark or light status bar icons to contrast with that colour.
 * setColor acts only on API 21 or later, then calls setTextDark, which acts only on API 23 or
 * later; older devices are left unchanged.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置状态栏相关工具类
 */

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     */

    public static void setColor(Window window, @ColorInt int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // This flag lets the window paint the status bar background, which setStatusBarColor
            // needs. The translucent flags are cleared next because they would override the
            // colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Lets content lay out under the status bar while keeping the layout stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.setStatusBarColor(color);

            // A light colour gets dark icons and a dark colour gets light ones. Example: white has
            // luminance 1.0, which is not dark, so dark is true.
            setTextDark(window,!isDarkColor(color));

        }

    }

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, @ColorInt int color){
        setColor(activity.getWindow(), color);
    }

    /**
     * 设置状态栏字体为黑色，和window背景颜色进行区分是否明显
     *  Android6.0版本才新加的特性
     */
    public static void setTextDark(Window window, Boolean dark) {
        // dark is unboxed here, so null throws. The clearing branch removes only the
        // light-status-bar bit and keeps every other visibility bit.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int old = decor.getSystemUiVisibility();
            if (dark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(old & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 设置状态栏字体为黑色，和window背景颜色进行区分是否明显
     *  Android6.0版本才新加的特性
     */

    public static void setTextDark(Activity activity, Boolean dark){
        setTextDark(activity.getWindow(), dark);
    }

    /**
     * 判断颜色是不是黑色系
     */
    public static Boolean isDarkColor(@ColorInt int color) {
        // calculateLuminance returns a value from 0 to 1, and 0.5 splits that range. Pure black
        // (0) counts as dark; pure white (1) does not.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}
