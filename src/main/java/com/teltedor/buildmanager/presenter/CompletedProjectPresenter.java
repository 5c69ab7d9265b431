/*
 * Loads one page of projects at a time with optional filters and reports the results to the view.
 * Each call cancels the previous unfinished request, reads the response on an io thread, parses it
 * with ProjectListParser and delivers it on the main thread. The page counter moves only when the
 * server returns code 10000, and clear disposes every request started so far.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ProjectListParser;
import com.teltedor.buildmanager.api.service.ProjectListApi;
import com.teltedor.buildmanager.contract.CompletedProjectContract;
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

/**
 * 工地列表（在建、已完工），带筛选和分页
 */
public class CompletedProjectPresenter implements CompletedProjectContract.Presenter {

    private Context context;
    private CompletedProjectContract.View view;
    private CompositeDisposable disposables;
    /**
     * The latest list request; disposing it before a new one starts means only the newest response
     * reaches the view.
     */
    private Disposable listRequest;

    private final int pageSize = 10;
    /**
     * The last page the server confirmed. A refresh loads page 1, otherwise the next page is
     * requested, e.g. after pages 1 and 2 succeed, a load-more asks for 3.
     */
    private int currentPage = 1;

    public CompletedProjectPresenter(Context context, CompletedProjectContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void loadProjectList(int stage, int status, int overdue, int projectStatus, boolean refresh) {
        // For example, changing a filter while a load-more is pending drops the old response.
        if (listRequest != null && !listRequest.isDisposed()) {
            listRequest.dispose();
        }
        // Kept final so the callback can record it; currentPage changes only on success, so a
        // failed load-more retries the same page.
        final int requestedPage = refresh ? 1 : currentPage + 1;
        listRequest = ApiClient.createService(context, "https://build.example/", ProjectListApi.class)
                .getProjects(filter(stage), filter(status), filter(overdue), projectStatus, requestedPage, pageSize)
                .map(new Function<ResponseBody, ProjectListParser>() {
                    @Override
                    public ProjectListParser apply(@NonNull ResponseBody responseBody) throws IOException {
                        // Runs on the io thread because map comes before observeOn, so reading the
                        // body does not block the UI; an IOException goes to the error consumer.
                        return new ProjectListParser(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectListParser>() {
                    @Override
                    public void accept(@NonNull ProjectListParser parser) {
                        if (parser.getCode() == 10000) {
                            currentPage = requestedPage;
                            view.displayProjectList(parser.getList());
                            // The list is shown even when empty; an empty result is then reported
                            // as type 2 with the server's message.
                            if (parser.getList().size() > 0) {
                                view.onSuccess(parser.hasNext);
                            } else {
                                view.onFailed(parser.getMessage(), (short) 2);
                            }
                        } else {
                            // Any other code is reported as type 1 with the server's message, and
                            // the page counter stays unchanged.
                            view.onFailed(parser.getMessage(), (short) 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Every stream error, network and read failures included, shows the
                        // generic network message as type 1.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network), (short) 1);
                    }
                });
        disposables.add(listRequest);
    }

    /**
     * -1 表示全部，不传该条件
     */
    private String filter(int value) {
        // For example, 3 becomes "3" and -1 becomes null.
        return value == -1 ? null : String.valueOf(value);
    }

    @Override
    public void clear() {
        // CompositeDisposable.clear disposes every tracked request but stays usable, so later
        // loads still work. clear is also one of the names BaseActivity.onDestroy tries.
        disposables.clear();
    }
}
