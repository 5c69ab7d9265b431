/*
 * Rewrites each outgoing OkHttp request and its response depending on connectivity. Offline, the
 * request is forced to the cache, and the response is marked as usable from cache for up to four
 * weeks stale. Online, the request carries the AppInfo header, plus a Bearer token when ApiClient
 * holds one, and the response takes on the request's cache directives.
 */
package com.brasavik.common.net.cache;

import android.content.Context;
import android.text.TextUtils;

import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    private Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // While offline, the request may only be answered from the cache.
        if(!NetworkUtils.isNetworkConnected(context)) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        } else {
            // AppInfo is sent on every online request; Authorization is sent only when an access
            // token is set.
            if(!TextUtils.isEmpty(ApiClient.accessToken))
                request = request.newBuilder()
                        .header("Authorization", "Bearer " + ApiClient.accessToken)
                        .header("AppInfo", ApiClient.appInfo)
                        .build();
            else
                request = request.newBuilder()
                        .header("AppInfo", ApiClient.appInfo)
                        .build();
        }

        Response response = chain.proceed(request);
        // Connectivity is checked again after the call, so a drop during the request switches the
        // response to the offline headers.
        if (NetworkUtils.isNetworkConnected(context)) {
            String cacheControl = request.cacheControl().toString();
            response = response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28) // 4 weeks stale
                    .removeHeader("Pragma")
                    .build();
        }
        return response;
    }
}
