/*
 * Saves the user's five fields to the shared app preferences and loads them back.
 */
package com.brasavik.account.session.store;

import android.content.SharedPreferences;

import com.brasavik.account.model.UserInfo;
import com.brasavik.common.session.AppPrefs;

public class UserStorage {

    public static UserInfo loadUser() {
        UserInfo user = new UserInfo();
        SharedPreferences preferences = AppPrefs.getPreferences();
        // The user_id key decides whether anything was saved; without it every field stays null.
        if (preferences.contains("user_id")) {
            user.setUserId(preferences.getString("user_id", ""));
            user.setUserName(preferences.getString("user_name", ""));
            user.setAvatar(preferences.getString("user_avatar", ""));
            user.setSex(preferences.getString("user_sex", ""));
            user.setCityId(preferences.getString("city_id", ""));
        }
        return user;
    }


    public static void saveUser(UserInfo user) {

        SharedPreferences preferences = AppPrefs.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // SharedPreferences treats a null value as a remove, so saving a user with no id clears
        // the key, and the next loadUser returns an empty user.
        editor.putString("user_id", user.getUserId());
        editor.putString("user_name", user.getUserName());
        editor.putString("user_avatar", user.getAvatar());
        editor.putString("user_sex", user.getSex());
        editor.putString("city_id", user.getCityId());
        // commit writes synchronously before it returns, so a loadUser that follows sees the new
        // values.
        editor.commit();
    }
}
