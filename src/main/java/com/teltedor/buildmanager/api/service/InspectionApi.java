package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 描述 验收相关接口
 */
public interface InspectionApi {

    /**
     * 验收列表接口
     *
     * @param stageId int
     */
    @GET("https://api.buildsite.example/api/v2/inspection/{id}/get_inspection/")
    Observable<ResponseBody> getInspection(@Path("id") int stageId);

    /**
     * 验收项列表
     *
     * @param inspection_id int  验收ID
     * @param is_all        int 结果是否全部显示
     */
    @GET("https://api.buildsite.example/api/v2/inspecitem/{id}/")
    Observable<ResponseBody> getInspectItems(@Path("id") int inspection_id, @Query("is_all") int is_all);

    /**
     * 更新验收项
     *
     * @param id      int
     * @param jsonstr string
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/inspecitem/{id}/inspecitem_update/")
    Observable<ResponseBody> updateInspectItem(@Path("id") int id, @Field("jsonstr") String jsonstr);

    /**
     * 检测项详情
     *
     * @param id int
     */
    @GET("https://api.buildsite.example/api/v2/inspectrecord/{id}/inspecitem_detail/")
    Observable<ResponseBody> getInspectItemDetail(@Path("id") int id);
}
