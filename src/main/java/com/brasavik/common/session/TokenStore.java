/*
 * Persists access and refresh tokens in the app preferences, and clears them together with the
 * in-memory copies held on ApiClient.
 */
package com.brasavik.common.session;

import android.content.SharedPreferences;

import com.brasavik.common.net.ApiClient;

public class TokenStore {

    public static void clearTokens() {
        SharedPreferences sf = AppPrefs.getPreferences();
        SharedPreferences.Editor editor = sf.edit();
        // Clearing writes empty strings rather than removing the keys; readPreference returns ""
        // either way.
        editor.putString("access_token", "");
        editor.putString("refresh_token", "");
        editor.commit();
        ApiClient.accessToken = "";
        ApiClient.refreshToken = "";
    }

    /**
     * Only the stored value changes here; ApiClient.accessToken is not updated.
     */
    public static void saveAccessToken(String accessToken) {
        SharedPreferences sf = AppPrefs.getPreferences();
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("access_token", accessToken);
        editor.commit();
    }

    public static void saveTokens(String accessToken, String refreshToken) {
        SharedPreferences sf = AppPrefs.getPreferences();
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("access_token", accessToken);
        editor.putString("refresh_token", refreshToken);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been written.
     */
    public static String readPreference(String key) {
        SharedPreferences sf = AppPrefs.getPreferences();
        return sf.getString(key, "");
    }

}
