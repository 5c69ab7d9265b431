/*
 * Reads screen size and density from the system display metrics and converts dp to pixels. On
 * newer API levels it also sets the status bar color and icon mode. getScale and dpToPx are other
 * names for getDensity and dp2px.
 */
package com.brasavik.common.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getScale() {
        return getDensity();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * 状态栏深色文字（浅色模式）
     */
    public static void setStatusBarLightMode(Window window, boolean light) {
        // The light-status-bar flag exists from API 23, and below that the call does nothing; only
        // that one bit of the existing flags changes.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color == 0 ? Color.TRANSPARENT : color);
        }
    }
}
