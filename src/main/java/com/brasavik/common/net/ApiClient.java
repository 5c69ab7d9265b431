/*
 * Builds Retrofit services and OkHttp clients that share one HTTP disk cache and one interceptor
 * order: CacheInterceptor first, any caller-specific interceptors next, and a server-redirect
 * interceptor last. Variants add a cookie jar backed by CookieStore, clearing of saved cookies
 * after a request, or a username-and-password token exchange before each request. Tokens live in
 * static fields, are read from TokenStore while the access token is empty, and are replaced by
 * each login exchange.
 */
package com.brasavik.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.brasavik.common.net.cache.CacheInterceptor;
import com.brasavik.common.session.CookieStore;
import com.brasavik.common.session.TokenStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求的工厂
 * 系统属性 api.server（如 http://127.0.0.1:41234）设置时，所有请求改发到该地址，路径和参数不变
 */
public class ApiClient {
    /**
     * Process-wide token state shared by every client; newClient reloads both tokens from
     * preferences whenever accessToken is empty, and the login interceptor overwrites both.
     */
    public static String accessToken = "";
    public static String refreshToken = "";
    public static String appInfo = "";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    /** 同一缓存目录只能由一个 Cache 使用 */
    private static Cache cache;

    /** 会话cookie保存在 CookieStore */
    private static final CookieJar COOKIE_JAR = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Stored and new cookies are merged by name only, ignoring domain and path, and new
            // ones win. For example, stored [a, b] plus response [b2, c] saves [a, b2, c] in
            // LinkedHashMap insertion order.
            Map<String, Cookie> saved = new LinkedHashMap<>();
            for (Cookie cookie : CookieStore.loadCookies()) {
                saved.put(cookie.name(), cookie);
            }
            for (Cookie cookie : cookies) {
                saved.put(cookie.name(), cookie);
            }
            CookieStore.saveCookies(new ArrayList<>(saved.values()));
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            // Cookie.matches applies OkHttp's domain, path and secure rules, so only cookies valid
            // for this URL are sent.
            for (Cookie cookie : CookieStore.loadCookies()) {
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    };

    public static <T> T createService(Context context, String baseUrl, Class<T> service) {
        // Plain client without a cookie jar, so session cookies saved by the other variants are
        // not sent.
        return create(baseUrl, service, newClient(context).build());
    }

    /**
     * @param clearCookies 请求完成后清除保存的会话cookie（流程的最后一步）
     */
    public static <T> T createServiceWithCookies(Context context, String baseUrl, Class<T> service, final boolean clearCookies) {
        OkHttpClient.Builder builder = newClient(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // When proceed returns to this application interceptor, OkHttp has already passed
                // the response's cookies to the jar, so clearing here also drops the cookies just
                // received.
                Response response = chain.proceed(chain.request());
                if (clearCookies) {
                    CookieStore.clearCookies();
                }
                return response;
            }
        }).cookieJar(COOKIE_JAR);
        return create(baseUrl, service, builder.build());
    }

    /**
     * 先以用户名和密码换取令牌（POST oauth/token），再带令牌请求
     */
    public static <T> T createServiceWithLogin(Context context, final String baseUrl, Class<T> service, final String username, final String password) {
        // Each call through this service first posts the credentials, so every API request costs
        // two round trips; the token request also passes through the server-redirect interceptor
        // added later.
        OkHttpClient.Builder builder = newClient(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request tokenRequest = new Request.Builder()
                        .url(HttpUrl.get(baseUrl).resolve("oauth/token"))
                        .post(new FormBody.Builder()
                                .add("grant_type", "password")
                                .add("username", username)
                                .add("password", password)
                                .build())
                        .build();
                Response tokenResponse = chain.proceed(tokenRequest);
                // The body is read fully before the response is closed; a missing body becomes ""
                // and fails JSON parsing, which surfaces as IOException.
                String body = tokenResponse.body() == null ? "" : tokenResponse.body().string();
                tokenResponse.close();
                try {
                    JSONObject json = new JSONObject(body);
                    // For an error status the message comes from "message", falling back to
                    // "error" and then to "".
                    if (!tokenResponse.isSuccessful()) {
                        throw new ApiException(json.optString("message", json.optString("error")));
                    }
                    // getString fails when access_token is absent, which becomes the IOException
                    // below; a missing refresh_token yields "".
                    accessToken = json.getString("access_token");
                    refreshToken = json.optString("refresh_token");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                // The new pair also goes to TokenStore, which newClient reads from while
                // accessToken is empty.
                TokenStore.saveTokens(accessToken, refreshToken);
                // header replaces any Authorization value already on the original request.
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + accessToken)
                        .build());
            }
        });
        return create(baseUrl, service, builder.build());
    }

    /**
     * 与 createServiceWithCookies 共用会话cookie的客户端（图片验证码）
     */
    public static OkHttpClient createCookieClient(Context context) {
        // Uses the same COOKIE_JAR, so this client and createServiceWithCookies read and write the
        // same CookieStore.
        return newClient(context).cookieJar(COOKIE_JAR).build();
    }

    public static OkHttpClient createTokenClient(Context context) {
        return newClient(context).build();
    }

    private static <T> T create(String baseUrl, Class<T> service, OkHttpClient client) {
        // No converter factory is added, so service methods are limited to Retrofit's built-in
        // body types such as ResponseBody, wrapped in RxJava 2 types by the call adapter.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Synchronized so concurrent builders share one Cache. A new Cache is created only when the
     * context's cache directory differs from the current one.
     */
    private static synchronized Cache cache(Context context) {
        File dir = new File(context.getCacheDir(), "http");
        if (cache == null || !cache.directory().equals(dir)) {
            cache = new Cache(dir, CACHE_SIZE);
        }
        return cache;
    }

    private static OkHttpClient.Builder newClient(Context context, Interceptor... interceptors) {
        // Tokens load only when the access token is empty, so a token already in memory is never
        // overwritten from preferences here.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = TokenStore.readPreference("access_token");
            refreshToken = TokenStore.readPreference("refresh_token");
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache(context))
                .addInterceptor(new CacheInterceptor(context));
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        // Added last, so it also sees requests issued by earlier interceptors, such as the login
        // token request.
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The property is read on every request, so setting or clearing it takes effect
                // without rebuilding clients.
                String server = System.getProperty("api.server");
                if (!TextUtils.isEmpty(server)) {
                    HttpUrl target = HttpUrl.get(server);
                    // 线上由 nginx 合并路径中重复的斜杠（"//api/..."），这里同样合并
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .encodedPath(request.url().encodedPath().replaceAll("/{2,}", "/"))
                            .build()).build();
                }
                return chain.proceed(request);
            }
        });
    }
}
