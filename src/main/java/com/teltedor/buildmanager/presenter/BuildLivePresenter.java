/*
 * Drives the site page: it loads project detail, fetches a live HTML page and rewrites its layout,
 * and starts a project stage. Each action shows the loading dialog on the calling thread and does
 * its network work and parsing on the IO pool. It then dismisses the dialog and reports on the
 * main thread. startStage chains into loadProjectDetail on success, so the dialog stays up until
 * the refreshed detail arrives. Every subscription goes into one CompositeDisposable that clear()
 * cancels.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectDetailContract;
import com.teltedor.buildmanager.api.model.ProjectDetailParser;
import com.teltedor.buildmanager.api.service.ProjectDetailApi;
import com.teltedor.buildmanager.api.service.StageApi;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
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

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 我的工地
 */

public class BuildLivePresenter implements ProjectDetailContract.Presenter {
    private Context context;
    private ProjectDetailContract.View view;
    private CompositeDisposable disposables;
    /**
     * Holds the latest project-detail subscription. It is also added to disposables, so clear()
     * cancels it too.
     */
    private Disposable loadingTask;

    public BuildLivePresenter(Context context, ProjectDetailContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void loadProjectDetail( int projectId ){
        // Shown synchronously, before the request is subscribed; both consumers below dismiss it.
        view.showLoadingDialog();
        Observable<ProjectDetailParser> network = ApiClient.createService(context, "https://api.example/", ProjectDetailApi.class)
                .getProjectDetail(projectId)
                .map(new Function<ResponseBody, ProjectDetailParser>() {
                    @Override
                    public ProjectDetailParser apply(@NonNull ResponseBody body) throws IOException {
                        return new ProjectDetailParser(body.string());
                    }
                });
        // A second call overwrites this field, while both subscriptions remain in the composite.
        loadingTask = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectDetailParser>() {
                    @Override
                    public void accept(@NonNull ProjectDetailParser detail) {
                        view.dismissLoadingDialog();
                        // Only code 10000 passes the parsed data to the view; any other code
                        // passes the server message.
                        if (detail.getCode() == 10000) {
                            view.onSuccess(detail.getData());
                        } else {
                            view.onFailed(detail.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(loadingTask);
    }

    @Override
    public void loadLivePage(final String url) {
        view.showLoadingDialog();
        // Observable.just(1) only supplies a trigger value, so the blocking call runs inside the
        // chain and therefore on the IO scheduler set below.
        Observable<String> network = Observable.just(1).map(new Function<Integer, ResponseBody>() {
            @Override
            public ResponseBody apply(@NonNull Integer integer) throws IOException {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // execute() is a blocking call; subscribeOn(Schedulers.io()) keeps it off the main
                // thread.
                Response response = ApiClient.createTokenClient(context).newCall(request).execute();
                // A non-2xx response is closed to release the connection and turned into an
                // IOException with the HTTP status message. That exception reaches the error
                // consumer.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException(response.message());
                }
                // The body stays open here; string() in the next step reads it fully and closes
                // it.
                return response.body();
            }
        }).map(new Function<ResponseBody, String>() {
            @Override
            public String apply(ResponseBody resp) throws IOException {
                String r = resp.string();
                // replace changes every occurrence, so '<header class="top">' becomes '<header
                // style="display:none" class="top">'. The contains check only skips the replace
                // when the tag is absent.
                String pattern = "<header class=";
                if (r.contains(pattern)) {
                    r = r.replace(pattern, "<header style=\"display:none\" class=");
                }
                // The same rewrite for main: '<main class="x">' becomes '<main
                // style="padding:0;margin:0" class="x">'.
                pattern = "<main class=";
                if (r.contains(pattern)) {
                    r = r.replace(pattern, "<main style=\"padding:0;margin:0\" class=");
                }
                return r;
            }
        });
        Disposable task = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String result) {
                        view.dismissLoadingDialog();
                        // The view receives the rewritten HTML string, not a parsed model.
                        view.onLiveSuccess(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        // HTTP errors, read failures and rewrite failures all end in the same
                        // no-network message.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(task);
    }

    @Override
    public void clear() {
        disposables.clear();
    }

    @Override
    public void startStage(final int projectId) {
        view.showLoadingDialog();
        Observable<HttpResult> network = ApiClient.createServiceWithCookies(context, "https://api.example/", StageApi.class, false)
                .startStage(projectId, projectId)
                .map(new Function<ResponseBody, HttpResult>() {
                    @Override
                    public HttpResult apply(@NonNull ResponseBody body) throws IOException {
                        return new HttpResult( body.string() );
                    }
                });
        Disposable disposable = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(@NonNull HttpResult result) {
                        if (result.getCode() == 10000) {
                            // The dialog is left open here. loadProjectDetail shows it again and
                            // dismisses it when the detail response or error arrives.
                            loadProjectDetail( projectId );
                        } else {
                            // Only the failure paths dismiss the dialog in this method.
                            view.dismissLoadingDialog();
                            view.onFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }
}
