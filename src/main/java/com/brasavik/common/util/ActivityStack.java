/*
 * Keeps a static stack of activities so that they can be finished all at once, by class, or one at
 * a time. Callers push activities, and each finishing method also removes the matching entries
 * from the stack.
 */
package com.brasavik.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private static Stack<Activity> activityStack = new Stack<>();

    /**
     * 关闭Activity列表中的所有Activity
     */
    public static void finishAll() {
        // Null entries are skipped, and the stack is emptied afterwards.
        for (Activity act : activityStack) {
            if (act != null) {
                act.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 向Activity列表中添加Activity对象
     */
    public static void push(Activity act) {
        activityStack.push(act);
    }

    /**
     * 退出应用程序
     */
    public static void exitApp(Context cxt) {
        // The context is not used; any exception from finishing is printed and swallowed.
        try {
            finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭指定的Activity
     */
    public static void finishActivity(Class<?> cls) {

        // The iterator's remove is used so that the stack can be changed while it is being walked.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            if (act != null) {
                // Only the exact class matches; subclasses are left alone.
                if (act.getClass().equals(cls)) {
                    if (!act.isFinishing()) {
                        act.finish();
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * 移除指定的activity
     */
    public static void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
