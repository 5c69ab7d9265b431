/*
 * Loads the inspection records of one stage and passes them to the view. loadDetail shows the
 * loading dialog, fetches on the IO scheduler and builds an InspectionRecordsResult from the body
 * string. On the main thread it then dismisses the dialog and picks a view callback by result
 * code. Subscriptions go into a CompositeDisposable that detach clears, cancelling running
 * requests so they cannot call back into a view that is gone.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.StageInspectionContract;
import com.teltedor.buildmanager.api.model.InspectionRecordsResult;
import com.teltedor.buildmanager.api.service.InspectionApi;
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

public class StageInspectionPresenter implements StageInspectionContract.ProjectSettingContract {

    private Context context;
    private StageInspectionContract.ProjectSettingView view;
    /**
     * Collects the request subscriptions; clear() in detach disposes them, and new loads can still
     * be added afterwards.
     */
    CompositeDisposable disposables;

    public StageInspectionPresenter(Context context, StageInspectionContract.ProjectSettingView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void loadDetail(int stageId) {
        view.showLoadingDialog();

        Disposable disposable = ApiClient.createService(context, "https://site-api.example/", InspectionApi.class)
                .getInspection(stageId)
                .map(new Function<ResponseBody, InspectionRecordsResult>() {
                    @Override
                    public InspectionRecordsResult apply(@NonNull ResponseBody r) throws IOException {
                        // r.string() consumes the body on the IO thread; a read failure surfaces
                        // as an error, not as a result.
                        return new InspectionRecordsResult(r.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InspectionRecordsResult>() {
                    @Override
                    public void accept(@NonNull InspectionRecordsResult inspectionRecordsResult){
                        view.dismissLoadingDialog();
                        // Code 10000 sends the list to onSuccess and 10003 is passed on as failure
                        // code 3, so the view sees 3 rather than 10003. Every other code is
                        // forwarded unchanged, e.g. 10001 arrives as 10001.
                        if (inspectionRecordsResult.getCode() == 10000) {
                            view.onSuccess(inspectionRecordsResult.getList());
                        } else if (inspectionRecordsResult.getCode() == 10003) {
                            view.onFailed(inspectionRecordsResult.getMessage(), 3);
                        } else {
                            view.onFailed(inspectionRecordsResult.getMessage(), inspectionRecordsResult.getCode());
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        // Errors from the chain report code 0 together with the default no-network
                        // text.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network), 0);
                    }
                });

        disposables.add(disposable);
    }

    @Override
    public void detach() {
        disposables.clear();
    }
}
