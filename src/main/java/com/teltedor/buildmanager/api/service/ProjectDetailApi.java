package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 描述 项目详情相关
 */
public interface ProjectDetailApi {

    /**
     * 获取项目详情
     *
     * @param id 项目ID
     */
    @GET("https://api.buildsite.example/api/v2/projects/{id}/")
    Observable<ResponseBody> getProjectDetail(@Path("id") int id);
}
