/*
 * Declares the account endpoints for username checks, mobile verify codes, password reset, sign-up
 * and mobile-code checks. Each method returns the raw response body for the caller to parse, and
 * its absolute URL replaces any base URL the service is built with.
 */
package com.brasavik.account.remote.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {

    /**
     * Sends the name as the "username" query parameter of a GET request.
     */
    @GET("https://www.homedesign.example/account/check_username/")
    io.reactivex.Observable<ResponseBody> checkUsername(@Query("username") String username);

    /**
     * Sends the mobile number and a verify code as form fields.
     */
    @POST("https://m.homedesign.example/verifycode/mobile/create/")
    @FormUrlEncoded
    io.reactivex.Observable<ResponseBody> createMobileVerifyCode(@Field("mobile") String mobile, @Field("verifycode") String verifyCode);

    /**
     * Sends username, new password and verify code as form fields.
     */
    @POST("https://m.homedesign.example/account/reset_password/")
    @FormUrlEncoded
    io.reactivex.Observable<ResponseBody> resetPassword(@Field("username") String username,@Field("password") String password,@Field("verifycode") String verifyCode);

    /**
     * Sign-up also sends the user type in the "utype" form field.
     */
    @POST("https://m.homedesign.example/account/signup/")
    @FormUrlEncoded
    io.reactivex.Observable<ResponseBody> signUp(@Field("username") String username,@Field("password") String password,@Field("utype") String userType,@Field("verifycode") String verifyCode);

    //$params['mobile']=>手机号, $params['verifycode']=>验证码
    @POST("https://sgb.homedesign.example/account/check_mobile_verify/")
    @FormUrlEncoded
    io.reactivex.Observable<ResponseBody> checkMobileVerify(@Field("mobile") String mobile,@Field("verifycode") String verifyCode);

}
