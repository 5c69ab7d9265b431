/*
 * Supplies the project setting labels from a string resource and deletes a project on the server.
 * getSettingItems runs synchronously and only fills in names. deleteProject shows the loading
 * dialog and sends the request and parses the body on the IO pool. It then dismisses the dialog
 * and reports on the main thread. The delete subscription is tracked so clear() can cancel it.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.SettingContract;
import com.teltedor.buildmanager.api.service.ProjectUserApi;
import com.teltedor.buildmanager.model.NamedCodeModel;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 我的工地
 */

public class ProjectSettingPresenter implements SettingContract.Presenter {
    private Context context;
    private SettingContract.View view;
    private CompositeDisposable disposables;

    public ProjectSettingPresenter(Context context, SettingContract.View view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public List<NamedCodeModel> getSettingItems() {
        String[] settingItems = context.getResources().getStringArray(R.array.array_project_setting);
        List<NamedCodeModel> list = new ArrayList<NamedCodeModel>();
        for (int i = 0; i < settingItems.length; i++) {
            NamedCodeModel code = new NamedCodeModel();
            code.setName( settingItems[i] );
            list.add(code);
        }
        return list;
    }

    @Override
    public void deleteProject(int projectId) {
        view.showLoadingDialog();
        // Uses the plain client, whereas saveItem and startStage use the cookie-carrying one.
        Observable<HttpResult> network = ApiClient.createService(context, "https://api.example/", ProjectUserApi.class)
                .deleteProject(projectId, projectId)
                .map(new Function<ResponseBody, HttpResult>() {
                    @Override
                    public HttpResult apply(@NonNull ResponseBody body) throws IOException {
                        // Reading the body may throw IOException, which goes to the error
                        // consumer.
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
                        view.dismissLoadingDialog();
                        // Only code 10000 counts as success, and the view then gets onSuccess with
                        // no data; otherwise the server message.
                        if (result.getCode() == 10000) {
                            view.onSuccess();
                        } else {
                            view.onFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        // Any transport or parse error shows the generic localized no-network
                        // string.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        // Tracked so clear() can cancel a delete still in flight before its callback reaches the
        // view.
        disposables.add(disposable);
    }

    @Override
    public void clear() {
        disposables.clear();
    }
}
