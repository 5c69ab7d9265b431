package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 描述 阶段相关接口
 */
public interface StageApi {

    /**
     * 阶段开工接口
     *
     * @param stage_id int
     * @param id       int
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/stage/{id}/stage_start/")
    Observable<ResponseBody> startStage(@Path("id") int stage_id, @Field("id") int id);

    /**
     * 更改项目状态接口
     *
     * @param project_id int
     * @param id         int
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/stage/{id}/update_project/")
    Observable<ResponseBody> updateProject(@Path("id") int project_id, @Field("id") int id);
}
