/*
 * Opens the app's single private SharedPreferences file, named after the package, through the
 * application instance.
 */
package com.brasavik.common.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasavik.common.framework.AppApplication;

public class AppPrefs {

    /**
     * AppApplication.instance must already be set, or this throws.
     */
    public static SharedPreferences getPreferences() {
        return AppApplication.instance.getSharedPreferences(AppApplication.instance.getPackageName(), Context.MODE_PRIVATE);
    }
}
