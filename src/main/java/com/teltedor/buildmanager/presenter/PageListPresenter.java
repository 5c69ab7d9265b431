/*
 * Loads a project's list for the view while keeping at most one request live, because each new
 * call disposes the previous one first. The parsed reply is routed to the view in one of four
 * ways. Code 10000 with entries calls onSuccess with the list and the parser's size. Code 10000
 * with no entries calls onFailed with type 2. Any other code calls onFailed with type 3, and a
 * thrown error calls onFailed with the default no-network string and type 3.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.CustomerListParser;
import com.teltedor.buildmanager.api.service.WechatApi;
import com.teltedor.buildmanager.contract.page.AttentionOwnerView;
import com.teltedor.buildmanager.contract.page.PageListContract;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PageListPresenter implements PageListContract {

    private CompositeDisposable disposables;

    private Context context;

    private AttentionOwnerView view;

    /**
     * The latest list request. It is disposed when the next load starts, so a stale reply can't
     * reach the view. Disposed handles stay in disposables until dispose() clears them.
     */
    private Disposable request;

    public PageListPresenter(Context context, AttentionOwnerView view) {
        disposables = new CompositeDisposable();
        this.context = context;
        this.view = view;
    }

    public void loadPageList(int projectId) {
        // This is null only before the first load. Disposing a request that has already finished
        // has no effect.
        if (request != null) {
            request.dispose();
        }
        request = ApiClient.createService(context, "https://build.example/", WechatApi.class)
                .attentionProprietor(projectId).map(new Function<ResponseBody, CustomerListParser>() {
                    @Override
                    public CustomerListParser apply(ResponseBody responseBody)
                            throws IOException {
                        // This runs on the io scheduler, before observeOn moves delivery to the
                        // main thread.
                        return new CustomerListParser(responseBody.string());
                    }
                }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CustomerListParser>() {
                    @Override
                    public void accept(CustomerListParser httpResult) {
                        if (httpResult.getCode() == 10000) {
                            // A success code with an empty list is reported as a failure, not as
                            // an empty success.
                            if (httpResult.getList().size() > 0) {
                                view.onSuccess(httpResult.getList(),
                                        httpResult.getSize());
                            } else {
                                // Type 2 marks a successful reply with no entries; type 3 covers
                                // both a non-10000 code and a thrown error.
                                view.onFailed(httpResult.getMessage(),
                                        (short) 2);
                            }
                        } else {
                            view.onFailed(httpResult.getMessage(),
                                    (short) 3);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Every throwable gets this same message, whether it comes from the
                        // network, from reading the body in map, or from the success consumer.
                        view.onFailed(SystemUtils.getString(context,
                                R.string.common_default_not_network),
                                (short) 3);
                    }
                });
        disposables.add(request);
    }


    @Override
    public void dispose() {
        // Clearing disposes the live request; request still points to it, and disposing it again
        // on the next load does nothing.
        disposables.clear();
    }
}
