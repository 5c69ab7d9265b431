/*
 * Fetches the detail of one inspection item and saves edits to an item. Each HTTP response body is
 * parsed on an IO thread and the result is delivered to a view on the Android main thread. Which
 * view gets results depends on the constructor: the DetailView constructor serves loadDetail, and
 * the View constructor serves saveItem with its loading dialog. Subscriptions that report to a
 * view are kept in one CompositeDisposable. clear() cancels them and stops their callbacks, and
 * the container stays usable for later calls.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.BuildDetailContract;
import com.teltedor.buildmanager.api.model.InspectionRecordParser;
import com.teltedor.buildmanager.api.service.InspectionApi;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.Logger;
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
 * 施工记录详情
 */

public class BuildDetailPresenter implements BuildDetailContract.Presenter {

    private Context context;
    /**
     * Only the two view-taking constructors create this. The context-only constructor leaves it
     * null, and saveItem checks for that before taking its view path.
     */
    private CompositeDisposable disposables;
    /**
     * Set only by the View constructor; saveItem reports its outcome and dialog state here.
     */
    private BuildDetailContract.View view;
    /**
     * Set only by the DetailView constructor; loadDetail delivers results here only when it is
     * non-null.
     */
    private BuildDetailContract.DetailView detailView;

    /**
     * CompositeDisposable.clear disposes every tracked request but, unlike dispose, leaves the
     * container open, so the presenter can start new requests afterwards.
     */
    @Override
    public void clear() {
        disposables.clear();
    }

    /**
     * Leaves view, detailView and disposables null, so on this instance saveItem takes its branch
     * that ignores the result.
     */
    public BuildDetailPresenter(Context context) {
        this.context = context;
    }

    public BuildDetailPresenter(Context context, BuildDetailContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public BuildDetailPresenter(Context context, BuildDetailContract.DetailView view) {
        this.context = context;
        this.detailView = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Requests the detail for item id and parses the body into an InspectionRecordParser off the
     * main thread. On success it hands the parsed list, stage status, inspection id and item
     * status to detailView.
     */
    public void loadDetail(int id) {
        Observable<InspectionRecordParser> network = ApiClient.createService(context, "https://api.example/", InspectionApi.class)
                .getInspectItemDetail(id)
                .map(new Function<ResponseBody, InspectionRecordParser>() {
                    @Override
                    public InspectionRecordParser apply(@NonNull ResponseBody body) throws IOException {
                        // body.string() reads the whole body and may throw IOException, which goes
                        // to the error consumer and is shown as a network failure.
                        return new InspectionRecordParser(body.string());
                    }
                });
        // subscribeOn(io) runs the request and parsing on the IO pool. observeOn(mainThread) lets
        // the consumers call into the view.
        Disposable disposable = network
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InspectionRecordParser>() {
                    @Override
                    public void accept(@NonNull InspectionRecordParser record) {
                        // The check lets an instance built without a DetailView run the request
                        // and drop the result.
                        if (detailView != null) {
                            // Only code 10000 counts as success; any other code forwards the
                            // server's own message.
                            if (record.getCode() == 10000) {
                                detailView.onDetailSuccess(record.getList(), record.getStageStatus(), record.getInspectionId(), record.getInspectItemStatus() );
                            } else {
                                detailView.onDetailFailed(record.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        if (detailView != null) {
                            // Every error, parse failures included, shows the same localized
                            // no-network string rather than the exception text.
                            detailView.onDetailFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                        }
                    }
                });
        // Tracked so clear() can cancel the request before its callback reaches a view that is
        // gone.
        disposables.add(disposable);

    }

    /**
     * Sends the edited item as a JSON string through the cookie-carrying client. The scheduler
     * hops are attached before the view check, so both branches below run the request on the IO
     * pool.
     */
    public void saveItem(int itemId, String itemJson) {

        Observable<HttpResult> network = ApiClient.createServiceWithCookies(context, "https://api.example/", InspectionApi.class, false)
                .updateInspectItem(itemId, itemJson)
                .map(new Function<ResponseBody, HttpResult>() {
                    @Override
                    public HttpResult apply(@NonNull ResponseBody body) throws IOException {
                        return new HttpResult(body.string());
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());

        // With a view and a container, the result drives the loading dialog and the success or
        // failure callbacks. Otherwise the request is still sent and its outcome ignored.
        if (view != null && disposables != null) {
            view.showLoadingDialog();
            Disposable disposable = network.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HttpResult>() {
                        @Override
                        public void accept(@NonNull HttpResult result) {
                            Logger.logExecute();
                            // Dismissed before branching, so the dialog closes on both server
                            // success and server error.
                            view.dismissLoadingDialog();
                            if (result.getCode() == 10000) {
                                view.onSuccess();
                            } else {
                                view.onFailed(result.getMessage());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.logExecute();
                            view.dismissLoadingDialog();
                            view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                        }
                    });
            disposables.add(disposable);
        } else {
            // Subscribing is what sends the request. The empty consumers discard the result and
            // swallow any error, and clear() does not cancel this subscription.
            network.subscribe(new Consumer<HttpResult>() {
                @Override
                public void accept(@NonNull HttpResult result) {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {

                }
            });
        }
    }
}
