/*
 * Reads, edits and resets a project's stage schedule, each keyed by the project id in the path.
 * Edits go in a POST as a single form field, jsonstr, while the reset is a plain GET with no body.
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
 * All three return the unparsed ResponseBody, so the caller decides how to read the schedule JSON.
 */
public interface ProjectScheduleApi {

    /**
     * description：进度表
     *
     * @param id 项目ID
     */
    @GET("https://api.buildsite.example/api/v2/projects/{id}/stage_schedule/")
    Observable<ResponseBody> getStageSchedule(@Path("id") int id);


    /**
     * description：修改进度表
     *
     * @param project_id 项目ID
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/projects/{id}/modify_date/")
    Observable<ResponseBody> modifyDate(@Path("id") int project_id, @Field("jsonstr") String jsonstr);

    /**
     * description:重置项目进度表时间
     *
     * @param project_id 项目ID
     */
    @GET("https://api.buildsite.example/api/v2/projects/{project_id}/reset_date/")
    Observable<ResponseBody> resetDate(@Path("project_id") int project_id);
}
