/*
 * Loads the item list of one inspection and reports either the inspection and its items or a
 * failure message to the list view. The request and the parsing run on the IO pool, and results
 * arrive on the main thread. Each subscription is kept in a CompositeDisposable that clear()
 * cancels.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionListContract;
import com.teltedor.buildmanager.api.model.InspectionDetailParser;
import com.teltedor.buildmanager.api.service.InspectionApi;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 施工记录列表
 */

public class BuildListPresenter implements InspectionListContract.Presenter {
    private Context context;
    private InspectionListContract.InspectionListView view;
    private CompositeDisposable disposables;
    private final int pageSize = 1, pageIndex = 0;

    public BuildListPresenter(Context context, InspectionListContract.InspectionListView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * showAll is sent to the server as 1 or 0, so true becomes 1. unFinished is not sent. It is
     * passed to the parser with the body, and it is final because the anonymous Function captures
     * it.
     */
    public void loadList(int inspectionId, boolean showAll, final boolean unFinished) {
        Observable<InspectionDetailParser> network = ApiClient.createService(context, "https://api.example/", InspectionApi.class)
                .getInspectItems(inspectionId, showAll ? 1 : 0)
                .map(new Function<ResponseBody, InspectionDetailParser>() {
                    @Override
                    public InspectionDetailParser apply(@NonNull ResponseBody body) throws IOException {
                        // Parsing runs on the IO thread. An IOException from reading the body goes
                        // to the error consumer.
                        return new InspectionDetailParser(body.string(), unFinished);
                    }
                });
        Disposable disposable = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InspectionDetailParser>() {
                    @Override
                    public void accept(@NonNull InspectionDetailParser detail) {

                        // Only code 10000 counts as success; the view then gets both the
                        // inspection and its list, otherwise the server message.
                        if (detail.getCode() == 10000) {
                            view.onListSuccess(detail.getInspection(), detail.getList());
                        } else {
                            view.onListFailed(detail.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                        // Transport and parse errors alike show the generic localized no-network
                        // string.
                        view.onListFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        // Tracked so clear() cancels the request and no late callback reaches the view.
        disposables.add(disposable);
    }

    @Override
    public void clear() {
        disposables.clear();
    }
}
