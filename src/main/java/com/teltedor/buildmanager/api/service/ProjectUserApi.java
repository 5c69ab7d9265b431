/*
 * Reads, edits and deletes a project's user details, each addressed by the project id in the URL
 * path. Editing posts the same owner, city, address, block, area and site fields that
 * createProject sends, without the start and end dates.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * deleteProject takes two independent arguments, one for the path and one for the form field "id",
 * so the caller supplies each value separately. updateUserDetail sends area as an int and every
 * other field as a string.
 */
public interface ProjectUserApi {

    /**
     * description：项目用户信息接口
     *
     * @param id 项目ID
     */
    @GET("https://api.buildsite.example/api/v2/projects/{id}/get_user_detail/")
    Observable<ResponseBody> getUserDetail(@Path("id") int id);

    /**
     * description：删除项目
     *
     * @param id 项目ID
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/projects/{id}/delete_project/")
    Observable<ResponseBody> deleteProject(@Path("id") int id, @Field("id") int id1);


    /**
     * description ：编辑项目用户信息
     *
     * @param id 项目ID
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/projects/{id}/update_user_detail/")
    Observable<ResponseBody> updateUserDetail(@Path("id") int id,
                                              @Field("username") String username,
                                              @Field("mobile") String mobile,
                                              @Field("city_id") String city_id,
                                              @Field("city_name") String city_name,
                                              @Field("address") String address,
                                              @Field("block_name") String block_name,
                                              @Field("area") int area, //房屋面积
                                              @Field("site_name") String site_name);

}
