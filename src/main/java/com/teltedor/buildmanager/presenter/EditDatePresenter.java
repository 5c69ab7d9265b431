/*
 * Drives the stage schedule editing screen. It loads a project's stage dates, asks the server to
 * reset them and then reloads, and uploads edited plan dates as a JSON array. All three requests
 * go through send, which shows the loading dialog, parses the response body on an IO thread and
 * returns to the main thread. There, code 10000 goes to the caller's success callback, and any
 * other code or any error goes to view.onFailed. Every subscription is kept in one
 * CompositeDisposable, which detach clears.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ProjectScheduleResult;
import com.teltedor.buildmanager.api.service.ProjectScheduleApi;
import com.teltedor.buildmanager.contract.EditDateContract;
import com.teltedor.buildmanager.model.StageModel;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改工地进度表
 */
public class EditDatePresenter implements EditDateContract.Presenter {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The product is computed in int: 24 × 60 × 60 × 1000 = 86,400,000, which is well under the
     * int limit, so it is then widened to a long holding one day in milliseconds.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Shared parser for replies where only the code and message are checked; ResponseBody.string()
     * reads the whole body and can be called only once per body.
     */
    private static final Function<ResponseBody, HttpResult> PARSE_RESULT = new Function<ResponseBody, HttpResult>() {
        @Override
        public HttpResult apply(@NonNull ResponseBody body) throws IOException {
            return new HttpResult(body.string());
        }
    };

    private Context context;
    private EditDateContract.DateView view;
    private CompositeDisposable disposables;
    private ProjectScheduleApi api;

    /**
     * The API service is built once here and reused by every request this presenter sends.
     */
    public EditDatePresenter(Context context, EditDateContract.DateView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
        api = ApiClient.createService(context, "https://site-api.example/", ProjectScheduleApi.class);
    }

    @Override
    public void loadDates(int projectId) {
        // The schedule reply is parsed into ProjectScheduleResult so its stage list and its
        // overall start and end times reach the view together.
        send(api.getStageSchedule(projectId), new Function<ResponseBody, ProjectScheduleResult>() {
            @Override
            public ProjectScheduleResult apply(@NonNull ResponseBody r) throws IOException {
                return new ProjectScheduleResult(r.string());
            }
        }, new Consumer<ProjectScheduleResult>() {
            @Override
            public void accept(@NonNull ProjectScheduleResult result) {
                view.onSuccess(result.getList(), result.startTime, result.endTime);
            }
        });
    }

    @Override
    public void resetDates(final int projectId) {
        // The reset reply is only checked for its code; on success loadDates fetches the schedule
        // again, which shows a fresh loading dialog and refreshes the view from the server.
        send(api.resetDate(projectId), PARSE_RESULT, new Consumer<HttpResult>() {
            @Override
            public void accept(@NonNull HttpResult result) {
                loadDates(projectId);
            }
        });
    }

    @Override
    public void uploadDates(final int projectId, List<StageModel> stages) {
        // Wrapping the list in just(...).flatMap defers building the JSON and creating the request
        // until subscription, so that work also runs on the IO scheduler set in send.
        send(Observable.just(stages).flatMap(new Function<List<StageModel>, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull List<StageModel> list) throws Exception {
                JSONArray array = new JSONArray();
                for (StageModel stage : list) {
                    JSONObject item = new JSONObject();
                    item.put("id", stage.getStageId());
                    // Each item pairs the stage id with its plan start, formatted with DATE_FORMAT
                    // as a date plus time of day.
                    item.put("plan_start_date", DateUtils.formatDate(stage.getPlanStart(), DATE_FORMAT));
                    // 结束日期读取时减了一天，提交时加回
                    item.put("plan_end_date", DateUtils.formatDate(stage.getPlanEnd() + ONE_DAY, DATE_FORMAT));
                    array.put(item);
                }
                // The whole array is sent as one string argument; an empty stage list sends "[]".
                return api.modifyDate(projectId, array.toString());
            }
        }), PARSE_RESULT, new Consumer<HttpResult>() {
            @Override
            public void accept(@NonNull HttpResult result) {
                view.onSuccessUploadDate();
            }
        });
    }

    /**
     * 发出请求，成功时交给 onSuccess，否则提示错误
     */
    private <T extends HttpResult> void send(Observable<ResponseBody> request, Function<ResponseBody, T> parse,
                                             final Consumer<T> onSuccess) {
        // The dialog is shown before subscribing, and both the success and the error consumer
        // dismiss it, so each request closes the dialog it opened.
        view.showLoadingDialog();
        // subscribeOn runs the request and the parse on the IO scheduler, and observeOn moves
        // results to the main thread so the view callbacks touch the UI there.
        Disposable disposable = request
                .map(parse)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(@NonNull T result) throws Exception {
                        view.dismissLoadingDialog();
                        // Only result code 10000 reaches onSuccess; any other code shows the
                        // server's message instead.
                        if (result.getCode() == 10000) {
                            onSuccess.accept(result);
                        } else {
                            view.onFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        // Every error is shown as the generic no-network string, including an
                        // IOException thrown while reading the body.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        // Held so detach can cut off requests still in flight.
        disposables.add(disposable);
    }

    @Override
    public void detach() {
        // clear disposes pending subscriptions so no view callback fires after detach, and it
        // leaves the container usable for later requests.
        disposables.clear();
    }
}
