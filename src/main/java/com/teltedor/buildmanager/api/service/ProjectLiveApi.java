/*
 * One GET that fetches a project's live data, with the project id in the path, returning the raw
 * response body in an Observable.
 */
package com.teltedor.buildmanager.api.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ProjectLiveApi {

    /**
     * description：获取项目直播数据
     */
    @GET("https://api.buildsite.example/api/v2/projects/{id}/get_project_live/")
    Observable<ResponseBody> getProjectLive(@Path("id") int id);
}
