/*
 * Chooses between the platform Toast and CustomToast depending on whether the app may post
 * notifications. The check runs once and its result is cached in notificationMode. When
 * notifications are allowed a normal Toast is made; otherwise CustomToast draws the message
 * itself. show() forwards to whichever of the two was created.
 */
package com.brasavik.common.toast;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.brasavik.common.util.SystemUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SafeToast {
    private Object toast;
    // 0:notification enable  1:notification disable  -1:not checked yet
    private static int notificationMode = -1;

    private SafeToast(Context context, String message, int duration) {
        try {
            // Later toasts reuse the cached result even if the setting changes afterwards.
            if (notificationMode == -1) {
                notificationMode = areNotificationsEnabled(context) ? 0 : 1;
            }

            if (notificationMode == 1) {
                toast = CustomToast.makeText(context, message, duration);
            } else {
                toast = Toast.makeText(context, message, duration);
            }
        } catch (Exception e) {
            // A failure here leaves toast null, and show() then does nothing.
            e.printStackTrace();
        }

    }

    public static SafeToast makeText(Context context, int resId, int duration) {
        return new SafeToast(context, SystemUtils.getString(context, resId), duration);
    }

    public static SafeToast makeText(Context context, String msg, int duration) {
        return new SafeToast(context, msg, duration);
    }

    @TargetApi(19)
    private static boolean areNotificationsEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        // Looks up checkOpNoThrow and OP_POST_NOTIFICATION on AppOpsManager by reflection and
        // queries them with this app's uid and package; MODE_ALLOWED means notifications are
        // enabled.
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int)opPostNotificationValue.get(Integer.class);
            return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reflection fails for any reason, notifications are assumed to be enabled and the
        // platform Toast is used.
        return true;
    }

    public void show() {
        if (toast instanceof CustomToast) {
            ((CustomToast) toast).show();
        } else if (toast instanceof Toast) {
            ((Toast) toast).show();
        }
    }
}
