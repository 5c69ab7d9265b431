package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 描述 项目列表
 */
public interface ProjectListApi {

    /**
     * 获取项目进度列表
     *
     * @param stage_status string 阶段状态
     * @param status       string 施工状态
     * @param overdue      string 超期状态
     * @param page         int 页码
     * @param count        int 每页显示的数量
     */
    @GET("https://api.buildsite.example/api/v2/projects/")
    Observable<ResponseBody> getProjects(@Query("stage_status") String stage_status,
                                         @Query("status") String status,
                                         @Query("overdue") String overdue,
                                         @Query("project_status") int project_status,
                                         @Query("page") int page,
                                         @Query("count") int count);
}
