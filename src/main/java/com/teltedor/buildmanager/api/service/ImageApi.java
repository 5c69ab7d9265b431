/*
 * Retrofit endpoints for project photos: fetch a house's room photos, post image metadata as one
 * JSON string, and upload files either as a map of multipart parts or as a single part. Every call
 * returns the raw ResponseBody in an Observable.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * uploadImages and uploadImage post to the same upload address; the map keys of uploadImages
 * become part names, and module_name goes in the query string for both. In getHouseImages the
 * project id fills the path, while house_id is a query parameter.
 */
public interface ImageApi {
    /**
     * description：根据项目id和户型id获取房间拍摄的照片
     */
    @GET("https://api.buildsite.example/api/v2/image/{id}/house/")
    Observable<ResponseBody> getHouseImages(@Path("id") int project_id, @Query("house_id") int house_id);

    /**
     * description: 提交图片信息
     */
    @FormUrlEncoded
    @POST("https://api.buildsite.example/api/v2/image/")
    Observable<ResponseBody> addImage(@Field("jsonstr") String jsonstr);

    /**
     * description:上传多张照片接口。
     */
    @Multipart
    @POST("https://api.buildsite.example/api/v2/image/upload/")
    Observable<ResponseBody> uploadImages(@PartMap Map<String, RequestBody> files, @Query("module_name") String moduleName);

    /**
     * description:上传单张照片接口。
     */
    @Multipart
    @POST("https://api.buildsite.example/api/v2/image/upload/")
    Observable<ResponseBody> uploadImage(@Part MultipartBody.Part file, @Query("module_name") String moduleName);
}
