/*
 * Declares the profile endpoints: a multipart avatar upload and a PATCH that carries a request
 * body built by the caller.
 */
package com.brasavik.account.remote.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ProfileApi {
    /**
     * Takes one ready-made multipart part; ProfilePresenterImpl names it "upfile".
     */
    @POST("https://account.homedesign.example/api/v1/user/avatar")
    @Multipart
    io.reactivex.Observable<ResponseBody> uploadAvatar(@Part MultipartBody.Part file);

    /**
     * Takes the JSON body that ProfilePresenterImpl builds from nickname, city and gender.
     */
    @PATCH("https://account.homedesign.example/api/v1/user")
    io.reactivex.Observable<ResponseBody> updateProfile(@Body RequestBody request);
}
