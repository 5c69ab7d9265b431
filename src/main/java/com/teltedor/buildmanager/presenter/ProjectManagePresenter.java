/*
 * Runs three requests for one project: delete, update and load detail. Each request shows a
 * loading dialog and reads and parses the body on the io scheduler. Back on the main thread, it
 * dismisses the dialog before any other callback. Code 10000 leads to the operation's own success
 * callback; any other code or error leads to onFailed. onFailed's flag is false for delete and
 * update and true for load detail, which lets the view tell the load failure apart. No call
 * cancels another, and dispose() clears them all.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ProjectInfoParser;
import com.teltedor.buildmanager.api.service.ProjectUserApi;
import com.teltedor.buildmanager.contract.manage.AlterProjectInfoPresenterContract;
import com.teltedor.buildmanager.contract.manage.AlterProjectInfoView;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ProjectManagePresenter implements AlterProjectInfoPresenterContract {

    /**
     * Holds every request started by the three operations until dispose() clears them.
     */
    private CompositeDisposable disposables;

    private Context context;

    private AlterProjectInfoView view;

    public ProjectManagePresenter(Context context, AlterProjectInfoView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void deleteProject(int projectId) {
        view.showLoadingDialog();
        Disposable disposable = ApiClient.createService(context, "https://build.example/",
                ProjectUserApi.class).deleteProject(projectId, projectId)
                .map(new Function<ResponseBody, HttpResult>() {
                    @Override
                    public HttpResult apply(@NonNull ResponseBody responseBody)
                            throws IOException {
                        // Only the code and the message of this plain HttpResult are read
                        // afterwards.
                        return new HttpResult(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(@NonNull HttpResult httpResult) {
                        // The dialog is dismissed before the code is checked, so it closes on both
                        // branches.
                        view.dismissLoadingDialog();
                        if (httpResult.getCode() == 10000) {
                            view.onSuccess();
                        } else {
                            // The false flag is shared with updateProject, so the view can't tell
                            // which of the two failed.
                            view.onFailed(httpResult.getMessage(), false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context,
                                R.string.common_default_not_network), false);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void updateProject(int projectId, ProjectInfo projectInfo) {
        view.showLoadingDialog();

        Disposable disposable = ApiClient.createService(context, "https://build.example/",
                ProjectUserApi.class).updateUserDetail(projectId, projectInfo.getOwnerName(), projectInfo.getPhone(),
                projectInfo.getCityId(), projectInfo.getCityName(), projectInfo.getDetailAddress(), projectInfo.getApartmentName(),
                projectInfo.getSquareMeter(), projectInfo.getSiteName()).map(new Function<ResponseBody, HttpResult>() {
            @Override
            public HttpResult apply(@NonNull ResponseBody responseBody)
                    throws IOException {
                return new HttpResult(responseBody.string());
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(@NonNull HttpResult httpResult) {
                        view.dismissLoadingDialog();
                        if (httpResult.getCode() == 10000) {
                            // This success callback differs from the one deleteProject uses, so
                            // the view can tell the two apart.
                            view.onAlterSuccess();
                        } else {
                            view.onFailed(httpResult.getMessage(), false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context,
                                R.string.common_default_not_network), false);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadProjectDetail(int projectId, final boolean isCache) {
        view.showLoadingDialog();
        Disposable disposable = ApiClient.createService(context, "https://build.example/",
                ProjectUserApi.class).getUserDetail(projectId)
                .map(new Function<ResponseBody, ProjectInfoParser>() {
                    @Override
                    public ProjectInfoParser apply(@NonNull ResponseBody responseBody)
                            throws IOException {
                        return new ProjectInfoParser(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectInfoParser>() {
                               @Override
                               public void accept(@NonNull ProjectInfoParser httpResult) {
                                   view.dismissLoadingDialog();
                                   if (httpResult.getCode() == 10000) {
                                       // Passes on the parsed data, the stages and the current
                                       // stage, together with the caller's isCache flag unchanged.
                                       view.onLoadSuccess(httpResult.getData(),
                                               httpResult.getStages(), httpResult.getCurrentStage(),
                                               isCache);
                                   } else {
                                       // The true flag is used only for load-detail failures, both
                                       // for a bad code and for a thrown error.
                                       view.onFailed(httpResult.getMessage(), true);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) {
                                view.dismissLoadingDialog();
                                view.onFailed(SystemUtils.getString(context,
                                        R.string.common_default_not_network),
                                        true);
                            }
                        });
        disposables.add(disposable);
    }


    @Override
    public void dispose() {
        // Any request cleared while pending runs neither consumer, so its loading dialog is not
        // dismissed here.
        disposables.clear();
    }
}
