/*
 * Application setup: runs the base initialization, starts MobSDK, and replaces Glide's URL loading
 * with an OkHttp loader built on the API cookie client.
 */
package com.teltedor.buildmanager;

import com.brasavik.common.framework.AppApplication;
import com.brasavik.common.net.ApiClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.mob.MobSDK;

import java.io.InputStream;

public class BuildManagerApplication extends AppApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
        // 图片与接口共用同一个客户端和会话（图片验证码）
        Glide.get(this).register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(ApiClient.createCookieClient(this)));
    }
}
