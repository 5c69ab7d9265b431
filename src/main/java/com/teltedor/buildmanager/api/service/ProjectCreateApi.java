/*
 * Declares the form-encoded POST that creates a project from owner, location, area, date and site
 * fields, returning the raw response body.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 描述 新建项目接口
 */
public interface ProjectCreateApi {

    /**
     * Only area is sent as an int; dates and the city id go as strings, so callers format them
     * before the call.
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/projects/")
    Observable<ResponseBody> createProject(
            @Field("username") String username,
            @Field("mobile") String mobile,
            @Field("city_id") String city_id,
            @Field("city_name") String city_name,
            @Field("address") String address,
            @Field("block_name") String block_name,
            @Field("area") int area,
            @Field("start_date") String start_date,
            @Field("end_date") String end_date,
            @Field("site_name") String site_name);
}
