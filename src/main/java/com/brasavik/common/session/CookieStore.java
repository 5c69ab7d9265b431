/*
 * Persists OkHttp cookies as a JSON array under the "cookie" preference key and restores them.
 * Each cookie becomes an object with name, value, domain, path and expires fields. saveCookies
 * replaces the whole stored list, and loadCookies rebuilds Cookie objects from it. getSessionId
 * picks the session cookie out of a list, and clearCookies drops the stored array.
 */
package com.brasavik.common.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieStore {

    public static List<Cookie> loadCookies() {
        SharedPreferences sf = AppPrefs.getPreferences();
        List<Cookie> cookies;
        String cookiestr = sf.getString("cookie", "");
        // A missing key and an empty string both mean no stored cookies, which gives an immutable
        // empty list.
        if(TextUtils.isEmpty(cookiestr)) {
            cookies = Collections.emptyList();
        } else {
            cookies = new ArrayList<>();
            try {
                JSONArray cookieArray = new JSONArray(cookiestr);
                int length = cookieArray.length();
                for(int i=0; i<length; i++) {
                    JSONObject cookieObject = cookieArray.optJSONObject(i);
                    String name = cookieObject.optString("name");
                    String value = cookieObject.optString("value");
                    String domain = cookieObject.optString("domain");
                    String path = cookieObject.optString("path");
                    // A missing expires field reads as 0.
                    long expiresAt = cookieObject.optLong("expires");
                    // hostOnlyDomain is applied after domain, so every restored cookie is
                    // host-only for its stored domain.
                    cookies.add(new Cookie.Builder()
                            .name(name)
                            .value(value)
                            .domain(domain)
                            .expiresAt(expiresAt)
                            .hostOnlyDomain(domain)
                            .path(path).build());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON discards the whole list rather than keeping the cookies parsed so
                // far.
                cookies = Collections.emptyList();
            }
        }
        return cookies;
    }

    public static void saveCookies(List<Cookie> cookies) {
        SharedPreferences sf = AppPrefs.getPreferences();
        SharedPreferences.Editor editor = sf.edit();
        if(sf.contains("cookie")) {
            editor.remove("cookie");
            editor.commit();
        }
        JSONArray cookiesArray = new JSONArray();
        int size = cookies.size();
        for(int i = 0; i < size; i++) {
            Cookie cookie = cookies.get(i);
            // Cookies without a name are not stored.
            if(TextUtils.isEmpty(cookie.name()))
                continue;
            try {
                JSONObject cookieJson = new JSONObject();
                cookieJson.put("name", cookie.name());
                cookieJson.put("value", cookie.value());
                cookieJson.put("domain", cookie.domain());
                cookieJson.put("path", cookie.path());
                cookieJson.put("expires", cookie.expiresAt());
                // Each entry keeps its index from the input list.
                cookiesArray.put(i, cookieJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putString("cookie", cookiesArray.toString());
        // commit() writes synchronously, so the cookies are on disk when this returns.
        editor.commit();
    }

    /**
     * Returns the value of the first cookie named "sessionid", or "" when the list is empty or no
     * cookie matches.
     */
    public static String getSessionId(List<Cookie> cookies) {
        if ((cookies).size() > 0) {
            for(Cookie cookie : cookies)
                if("sessionid".equals(cookie.name()))
                    return cookie.value();
        }
        return "";
    }

    /**
     * Removes the stored array only if it is present; loadCookies then yields an empty list.
     */
    public static void clearCookies() {
        SharedPreferences sf = AppPrefs.getPreferences();
        if(sf.contains("cookie")) {
            SharedPreferences.Editor editor = sf.edit();
            editor.remove("cookie");
            editor.commit();
        }
    }
}
