/*
 * Lazily created singleton whose init reports the current user's id and the app's distribution
 * channel to the project token service. The request runs on the IO scheduler and observes on the
 * main thread. Both the response body and any error are discarded, so init returns at once and the
 * caller never sees the outcome.
 */
package com.teltedor.buildmanager.util;

import android.content.Context;

import com.teltedor.buildmanager.BuildManagerApplication;
import com.teltedor.buildmanager.api.service.ProjectTokenApi;
import com.brasavik.account.session.UserSession;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class AppInitializer {
    private static AppInitializer ourInstance = null;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        if (ourInstance == null) {
            synchronized (AppInitializer.class) {
                if (ourInstance == null) {
                    ourInstance = new AppInitializer();
                }
            }
        }

        return ourInstance;
    }

    /**
     * Expects UserSession.currentUser to be set, since its user id is read directly; the service
     * client is created anew on every call.
     */
    public void init(Context context) {
        ProjectTokenApi projectTokenApi = ApiClient.createServiceWithCookies(context, "https://m.homebuild.example/", ProjectTokenApi.class, false);
        projectTokenApi.setProjectToken(UserSession.currentUser.getUserId(), SystemUtils.getChannel(BuildManagerApplication.instance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(@NonNull ResponseBody responseBody) throws Exception {
                        // 忽略返回结果
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // 忽略错误
                    }
                });
    }
}
