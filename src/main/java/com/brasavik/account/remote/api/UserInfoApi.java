/*
 * Declares the GET request that fetches the user's profile as a raw body, which LoginPresenterImpl
 * parses into UserInfoResponse.
 */
package com.brasavik.account.remote.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface UserInfoApi {

    @GET("https://account.homedesign.example/api/v1/user")
    io.reactivex.Observable<ResponseBody> getUserInfo();
}
