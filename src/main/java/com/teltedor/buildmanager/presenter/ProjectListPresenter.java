/*
 * Drives a paged list plus a status update through two independent request slots. Each new call
 * disposes only the live request in its own slot. The list pages through the results: a reset asks
 * for page 1, and otherwise the page after currentPage is requested. currentPage moves only when
 * the server replies with code 10000, so a failed page is asked for again on the next call. The
 * results go to the view through displayData, onSuccess and onFailed, with failure type 1 or 2.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ContactListParser;
import com.teltedor.buildmanager.api.service.WechatApi;
import com.teltedor.buildmanager.contract.list.ClientView;
import com.teltedor.buildmanager.contract.list.ProjectListContract;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ProjectListPresenter implements ProjectListContract {

    private CompositeDisposable disposables;

    private Context context;

    /**
     * The live status-update request. Starting a new update cancels it, but it never cancels
     * listRequest.
     */
    private Disposable statusRequest;
    /**
     * The live list request. Cancelling it before the next load stops an older reply from moving
     * currentPage out of order.
     */
    private Disposable listRequest;

    /**
     * A page with exactly this many entries is taken to mean that more pages may follow.
     */
    private final int pageSize = 20;

    private final int firstPage = 1;

    /**
     * The last page the server accepted. It starts at 1, so the first call needs reset set to true
     * to fetch page 1; otherwise it asks for page 2.
     */
    private int currentPage = 1;

    private ClientView view;

    public ProjectListPresenter(Context context, ClientView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public void updateStatus(int projectId) {
        if (statusRequest != null && !statusRequest.isDisposed()) {
            statusRequest.dispose();
        }
        // Both paths dismiss this dialog. On success it is dismissed after the view callback, and
        // on error before it.
        view.showLoadingDialog();
        // The fixed argument 1 is sent together with projectId on every call.
        statusRequest = ApiClient.createService(context, "https://build.example/", WechatApi.class)
                .updateContactStatus(projectId, 1).map(new Function<ResponseBody, ContactListParser>() {
                    @Override
                    public ContactListParser apply(ResponseBody responseBody)
                            throws IOException {
                        return new ContactListParser(responseBody.string());
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(HttpResult httpResult) {
                        // The Consumer<HttpResult> accepts a ContactListParser, so
                        // ContactListParser must be a subtype of HttpResult.
                        if (httpResult.getCode() == 10000) {
                            view.onUpdateStatusSuccess();
                        } else {
                            view.onUpdateStatusFailed(httpResult.getMessage());
                        }
                        view.dismissLoadingDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onUpdateStatusFailed(
                                SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(statusRequest);
    }

    public void loadProjectList(boolean reset, int status) {
        if (listRequest != null && !listRequest.isDisposed()) {
            listRequest.dispose();
        }
        // a reset asks for the first page
        final int requestedPage = reset ? firstPage : currentPage + 1;
        // requestedPage is final because the consumer below captures it. Example: with currentPage
        // 3, a non-reset call asks for page 4 and a reset asks for page 1.
        listRequest = ApiClient.createService(context, "https://build.example/", WechatApi.class)
                .getConsultationAppointments(requestedPage, pageSize, status)
                .map(new Function<ResponseBody, ContactListParser>() {
                    @Override
                    public ContactListParser apply(ResponseBody responseBody)
                            throws IOException {
                        return new ContactListParser(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ContactListParser>() {
                    @Override
                    public void accept(ContactListParser httpResult) {
                        if (httpResult.getCode() == 10000) {
                            // This is the only place currentPage changes. If page 4 fails,
                            // currentPage stays 3 and the next non-reset call asks for page 4
                            // again. An empty page with code 10000 still advances it.
                            currentPage = requestedPage;
                            // The counts are passed on for every success code, even when the list
                            // is empty.
                            view.displayData(httpResult.getList(), httpResult.getUnContactSize(),
                                    httpResult.getContactSize());
                            if (httpResult.getList().size() > 0) {
                                // The flag is true only for a full page. For example, 20 entries
                                // gives true and 13 gives false. If the last page holds exactly 20
                                // entries, the next load returns none and reaches onFailed with
                                // type 2.
                                view.onSuccess(
                                        httpResult.getList().size() == pageSize);
                            } else {
                                view.onFailed(httpResult.getMessage(),
                                        (short) 2);
                            }
                        } else {
                            // Type 1 covers both a non-10000 code and a thrown error; type 2 is
                            // kept for an empty page.
                            view.onFailed(httpResult.getMessage(),
                                    (short) 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.onFailed(SystemUtils.getString(context,
                                R.string.common_default_not_network),
                                (short) 1);
                    }
                });
        disposables.add(listRequest);
    }

    @Override
    public void dispose() {
        // Clearing disposes both live requests; their fields still point to them, and disposing
        // again does nothing.
        disposables.clear();
    }
}
