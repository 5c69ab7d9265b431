/*
 * Submits a new project built from a ProjectInfo and reports the created id back to the view. A
 * loading dialog is shown first, and it is dismissed on both the success and the error path. Off
 * the main thread, the map step holds back any reply that arrives sooner than minDelayMillis after
 * the call started. It then parses the body into an HttpResult whose data is the project_id from
 * the reply. Code 10000 calls onSuccess with that id; any other code, or any error, calls
 * onFailed.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.service.ProjectCreateApi;
import com.teltedor.buildmanager.contract.create.CreateProjectPresenter;
import com.teltedor.buildmanager.contract.create.CreateProjectView;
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

import org.json.JSONObject;

public class ProjectCreatePresenter implements CreateProjectPresenter {

    private CompositeDisposable disposables;

    /**
     * Written on the calling thread at each createProject call and read inside map on the io
     * scheduler. A later call overwrites it, so a reply that is still in flight measures its delay
     * from the later start.
     */
    private long lastRequestTime;

    /**
     * The minimum time, in milliseconds, between the start of a request and the delivery of its
     * result.
     */
    private final long minDelayMillis = 3000;

    private Context context;

    private CreateProjectView view;

    public ProjectCreatePresenter(Context context, CreateProjectView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void createProject(ProjectInfo projectInfo) {
        // Both subscriber paths dismiss this dialog. If the request is disposed first, neither
        // path runs and the presenter leaves the dialog shown.
        view.showLoadingDialog();

        lastRequestTime = System.currentTimeMillis();

        Disposable disposable = ApiClient.createService(context, "https://build.example/", ProjectCreateApi.class)
                .createProject(projectInfo.getOwnerName(), projectInfo.getPhone(), projectInfo.getCityId(),
                        projectInfo.getCityName(), projectInfo.getDetailAddress(), projectInfo.getApartmentName(),
                        projectInfo.getSquareMeter(), projectInfo.getStartDate(), projectInfo.getEndDate(),
                        projectInfo.getSiteName())
                .map(new Function<ResponseBody, HttpResult<Integer>>() {
                    @Override
                    public HttpResult<Integer> apply(@NonNull ResponseBody responseBody)
                            throws IOException, InterruptedException {
                        // Example: a reply after 1200 ms gives elapsedTime 1200, so the thread
                        // sleeps 1800 ms. A reply after 3500 ms skips the sleep.
                        long elapsedTime = System.currentTimeMillis() - lastRequestTime;
                        // a quick response is held back before it is delivered
                        if (elapsedTime < minDelayMillis) {
                            // The sleep blocks an io thread, not the main thread, because map runs
                            // upstream of observeOn.
                            Thread.sleep(minDelayMillis - elapsedTime);
                        }
                        return new HttpResult<Integer>(responseBody.string()) {
                            @Override
                            public void parseExtra(JSONObject jo) {
                                super.parseExtra(jo);
                                // org.json's optInt yields 0 when project_id is absent or not
                                // numeric, so onSuccess may receive 0.
                                setData(jo.optJSONObject("data").optInt("project_id"));
                            }
                        };
                    }
                }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult<Integer>>() {
                    @Override
                    public void accept(@NonNull HttpResult<Integer> httpResult) {
                        // The dialog is dismissed before the code is checked, so it closes
                        // whichever branch follows.
                        view.dismissLoadingDialog();
                        if (httpResult.getCode() == 10000) {
                            view.onSuccess(httpResult.getData());
                        } else {
                            view.onFailed(httpResult.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Any throwable lands here, including an IOException from reading the body
                        // and an InterruptedException from the sleep.
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context,
                                R.string.common_default_not_network));
                    }
                });

        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // Disposing a pending request skips both consumers, so dismissLoadingDialog is not called
        // for it.
        disposables.clear();
    }
}
