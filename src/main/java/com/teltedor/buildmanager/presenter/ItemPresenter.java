/*
 * Loads a project's room photo list and reports it to the view, with a loading dialog around the
 * request. The request and the parsing run on the IO pool, and the callbacks run on the main
 * thread. The subscription is kept in a CompositeDisposable that clear() cancels.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectLiveContract;
import com.teltedor.buildmanager.api.model.RoomPhotoParser;
import com.teltedor.buildmanager.api.service.ProjectLiveApi;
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
 * 施工内容
 */

public class ItemPresenter implements ProjectLiveContract.Presenter {

    private Context context;
    private ProjectLiveContract.View view;
    private CompositeDisposable disposables;

    public ItemPresenter(Context context, ProjectLiveContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void loadProjectLive(int projectId) {
        // Shown before subscribing. Both consumers dismiss it first, so every delivered outcome
        // closes it.
        view.showLoadingDialog();
        Observable<RoomPhotoParser> network = ApiClient.createService(context, "https://api.example/", ProjectLiveApi.class)
                .getProjectLive(projectId)
                .map(new Function<ResponseBody, RoomPhotoParser>() {
                    @Override
                    public RoomPhotoParser apply(@NonNull ResponseBody body) throws IOException {
                        // body.string() may throw IOException, which reaches the error consumer
                        // rather than the success path.
                        return new RoomPhotoParser(body.string());
                    }
                });

        Disposable disposable = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomPhotoParser>() {
                    @Override
                    public void accept(@NonNull RoomPhotoParser photo) {
                        view.dismissLoadingDialog();
                        // Only code 10000 passes the photo list to the view; any other code passes
                        // the server's message.
                        if (photo.getCode() == 10000) {
                            view.onSuccess(photo.getList());
                        } else {
                            view.onFailed(photo.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        // Transport and parse failures both show the generic localized no-network
                        // string.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        // Tracked so clear() cancels the request and stops a late callback.
        disposables.add(disposable);

    }

    @Override
    public void clear() {
        disposables.clear();
    }
}
