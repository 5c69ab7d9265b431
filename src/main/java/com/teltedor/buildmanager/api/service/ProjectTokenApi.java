/*
 * Posts an owner id and a token as form fields to set a project token; the parameter ownId is sent
 * under the name owner_id.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述 设置项目密钥
 */
public interface ProjectTokenApi {

    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/projects/set_token/")
    Observable<ResponseBody> setProjectToken(@Field("owner_id") String ownId, @Field("token") String token);
}
