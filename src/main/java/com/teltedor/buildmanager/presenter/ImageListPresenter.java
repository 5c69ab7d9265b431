/*
 * Fetches the images for one project and stage and passes them to the view. The response body is
 * read and parsed into a StageImageParser off the main thread. The result reaches the view on the
 * main thread only when the reply code is 10000 and the list has at least one entry. Any other
 * reply, and any error, leaves the view untouched. Every request is kept in a CompositeDisposable,
 * which dispose() clears.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.api.model.StageImageParser;
import com.teltedor.buildmanager.api.service.ImageApi;
import com.teltedor.buildmanager.contract.image.ImageListContract;
import com.teltedor.buildmanager.contract.image.ImageListView;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

public class ImageListPresenter implements ImageListContract {

    /**
     * Gathers every subscription started by loadImageList so that dispose() can cancel them all at
     * once.
     */
    private CompositeDisposable disposables;

    private ImageListView view;

    private Context context;

    public ImageListPresenter(Context context, ImageListView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }


    @Override
    public void loadImageList(int projectId, int stage) {
        // Each call starts a new request and leaves earlier ones running, so overlapping loads can
        // reach the view in any order.
        Disposable disposable = ApiClient.createService(context, "https://build.example/", ImageApi.class)
                .getHouseImages(projectId, stage)
                .map(new Function<ResponseBody, StageImageParser>() {
                    @Override
                    public StageImageParser apply(@NonNull ResponseBody responseBody)
                            throws IOException {
                        // map sits before observeOn, so this blocking read of the body runs on the
                        // io scheduler rather than the main thread.
                        return new StageImageParser(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StageImageParser>() {
                    @Override
                    public void accept(@NonNull StageImageParser stageImageParser) {
                        Logger.logMessage(stageImageParser.getCode() + " ## " + stageImageParser
                                .getList().size());
                        // Code 10000 is the only success value here; an empty list is skipped as
                        // well, so the view keeps whatever it showed before.
                        if (stageImageParser.getCode() == 10000
                                && stageImageParser.getList().size() > 0) {
                            // The raw cast needs getList() to return an ArrayList instance.
                            view.showImage((ArrayList) stageImageParser.getList());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Supplying an error consumer, even an empty one, stops RxJava from sending
                    // the failure to its global error handler.
                    @Override
                    public void accept(@NonNull Throwable throwable)  {
                        // errors are ignored
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // clear() disposes each pending request but keeps the container usable, so loadImageList
        // can still be called afterwards.
        disposables.clear();
    }
}
