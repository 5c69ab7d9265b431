/*
 * Retrofit declarations for construction records: one GET that lists construction content and one
 * form-encoded POST that submits a record for a project. Both return the raw ResponseBody inside
 * an RxJava Observable, so callers parse the JSON themselves.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Each path is an absolute URL, which Retrofit uses as given instead of joining it to the base
 * URL. All images travel in one string field, image_paths.
 */
public interface ConstructionRecordApi {

    /**
     * description:施工内容列表
     */
    @GET("https://api.buildsite.example/api/v2/record/list/constructionContent")
    Observable<ResponseBody> getConstructionContents();


    /**
     * description: 发送施工记录
     *
     * @param project_id           项目ID
     * @param construction_date    施工日期
     * @param remark               备注
     * @param construction_content 施工内容
     * @param image_paths          施工记录的图片
     */

    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/record/send")
    Observable<ResponseBody> sendConstructionRecord(@Field("project_id") int project_id,
                                                    @Field("construction_date") String construction_date,
                                                    @Field("remark") String remark,
                                                    @Field("construction_content") String construction_content,
                                                    @Field("image_paths") String image_paths);
}
