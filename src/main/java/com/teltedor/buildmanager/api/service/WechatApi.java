package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 描述 微信相关控
 */
public interface WechatApi {

    /**
     * 关注业主
     *
     * @param project_id int 项目ID
     */
    @GET("https://api.buildsite.example/api/v2/wechat/attentionProprietor")
    Observable<ResponseBody> attentionProprietor(@Query("project_id") int project_id);

    /**
     * 更改联系状态信息
     *
     * @param id     int 咨询预约ID
     * @param status int 联系状态
     */
    @GET("https://api.buildsite.example/api/v2/wechat/updateContactStatus")
    Observable<ResponseBody> updateContactStatus(@Query("id") int id, @Query("status") int status);

    /**
     * 业主订单消息列表
     *
     * @param page           int 页码
     * @param size           int 每页数量
     * @param contact_status int 联系状态
     */
    @GET("https://api.buildsite.example/api/v2/wechat/consultationAppointmentProprietor")
    Observable<ResponseBody> getConsultationAppointments(@Query("page") int page,
                                                         @Query("size") int size,
                                                         @Query("contact_status") int contact_status);

}
