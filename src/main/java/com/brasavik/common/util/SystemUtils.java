/*
 * Static helpers that read app and package metadata, resources and a device identifier, and that
 * start a plain-text share chooser. Failed package lookups are caught and turned into empty or
 * default strings.
 */
package com.brasavik.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Contains useful functions.
 *
 */
public class SystemUtils {

    public static String getChannel(Context context) {
        // Falls back to a fixed default when the channel key is missing or empty.
        String result = getMetaData(context, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(result)) {
            result = "brasavik";
        }
        return result;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Returns "" only if the package lookup fails; a missing key yields null from the
            // Bundle.
            value = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String nullToEmpty(String originalText) {
        if (TextUtils.isEmpty(originalText)) {
            return "";
        }

        return originalText;
    }

    public static void shareText(Context context, String title, String text, String url) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // Title, text and url are joined into one text extra, separated by three spaces.
        share.putExtra(Intent.EXTRA_TEXT, title + "   " + text + "   " + url);
        share.setType("text/plain");
        // A chooser is always shown, so the user picks the receiving app each time.
        context.startActivity(Intent.createChooser(share, "分享到"));
    }

    @SuppressWarnings("deprecation")
	public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            // Any lookup failure is swallowed and leaves the name empty.
            name = (String) manager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }

    /**
     * Returns the app version name.
     *
     * @return version name
     */
    public static String getVersionName(Context context) {
        // Any exception, not only a missing package, returns "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the phone unique device id.
     *
     * @return device id
     */
    public static String getDeviceId(Context context) {
        String uniqueId = "";
        // Below API 23 the id is computed; from 23 onward an empty string is returned.
        if (Build.VERSION.SDK_INT < 23) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, tmSerial, androidId;

            // Concatenating with "" turns a null id into the text "null", so hashing still works.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The hash of ANDROID_ID fills the UUID's high 64 bits; the device id hash shifted
            // left by 32 and OR-ed with the SIM serial hash fills the low 64.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

            uniqueId = deviceUuid.toString();
        } else {
            uniqueId = "";
        }

        return uniqueId;
    }
}
