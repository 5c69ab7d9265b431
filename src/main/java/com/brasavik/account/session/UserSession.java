/*
 * Keeps the signed-in user in one static field that the whole app reads. It is set after login or
 * reloaded from UserStorage, and setUser also saves it.
 */
package com.brasavik.account.session;

import android.text.TextUtils;

import com.brasavik.account.model.UserInfo;
import com.brasavik.account.session.store.UserStorage;

public class UserSession {

    /**
     * Starts as an empty UserInfo, so isLoggedIn is false until reloadUser or setUser runs.
     */
    public static UserInfo currentUser = new UserInfo();

    public static void reloadUser(){
        synchronized (UserInfo.class){
            currentUser = UserStorage.loadUser();
        }
    }

    /**
     * Replaces the session user and writes it to preferences at once.
     */
    public static void setUser(UserInfo user){
        currentUser = user;
        UserStorage.saveUser(user);
    }

    /**
     * Signed in means the current user has a non-empty id.
     */
    public static boolean isLoggedIn(){
        return !TextUtils.isEmpty(currentUser.getUserId());
    }
}
