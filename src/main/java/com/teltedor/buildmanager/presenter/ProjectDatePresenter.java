/*
 * Fetches the stage schedule for one project and reports it to the view. loadDates shows the
 * loading dialog and requests the schedule on the IO scheduler. It parses the raw body into a
 * ProjectScheduleResult, then on the main thread dismisses the dialog and calls onSuccess or
 * onFailed. Each request's subscription is kept in the shared CompositeDisposable so detach can
 * cancel it. Calling detach when the view goes away stops later callbacks from reaching it.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.StageScheduleContract;
import com.teltedor.buildmanager.api.model.ProjectScheduleResult;
import com.teltedor.buildmanager.api.service.ProjectScheduleApi;
import com.brasavik.common.net.ApiClient;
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

public class ProjectDatePresenter implements StageScheduleContract.ProjectDateContract {

    private Context context;
    private StageScheduleContract.ProjectDateView view;

    /**
     * Holds every request still in flight; clear() disposes them but leaves the container usable
     * for later loads.
     */
    private CompositeDisposable disposables;

    public ProjectDatePresenter(Context context, StageScheduleContract.ProjectDateView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }


    @Override
    public void loadDates(int id) {
        view.showLoadingDialog();
        Disposable disposable = ApiClient.createService(context, "https://site-api.example/", ProjectScheduleApi.class)
                .getStageSchedule(id)
                .map(new Function<ResponseBody, ProjectScheduleResult>() {
                    @Override
                    public ProjectScheduleResult apply(@NonNull ResponseBody r) throws IOException {
                        // Reads the whole body as a string here, on the IO thread; an IOException
                        // becomes an error and ends in the network-failure branch.
                        return new ProjectScheduleResult(r.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectScheduleResult>() {
                    @Override
                    public void accept(@NonNull ProjectScheduleResult result) {
                        view.dismissLoadingDialog();
                        // Only code 10000 reaches onSuccess; any other code passes the server
                        // message to onFailed.
                        if (result.getCode() == 10000) {
                            view.onSuccess(result.getList());
                        } else {
                            view.onFailed(result.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Any error in the chain, including a failed body read, shows the same
                        // default no-network text.
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void detach() {
        disposables.clear();
    }
}
