/*
 * Checks whether a username is taken by calling the account service's username check and reports
 * the outcome to the view. checkUsername shows a loading dialog and cancels any earlier check
 * still tracked in disposables. It then fetches and parses the response on an IO thread and
 * delivers it on the main thread. Each callback dismisses the loading dialog before calling
 * onSuccess or onFailed, and refresh disposes every tracked request.
 */
package com.brasavik.account.presenter;

import android.content.Context;

import com.brasavik.account.contract.UsernameCheckContract;
import com.brasavik.account.remote.api.AccountApi;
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

@SuppressWarnings("checked")
public class AccountExistsPresenter implements UsernameCheckContract.UsernameCheckPresenter {

    private Context context;
    /**
     * Latest username-check subscription, kept so the next checkUsername call can cancel it before
     * starting a new one.
     */
    private Disposable disposable;
    private UsernameCheckContract.UsernameCheckView view;
    /**
     * Holds every live request; refresh clears it, which disposes them but leaves the container
     * usable for later calls.
     */
    private CompositeDisposable disposables;

    public AccountExistsPresenter(Context context, UsernameCheckContract.UsernameCheckView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    @Override
    public void checkUsername(String username) {
        view.showLoadingDialog();
        // CompositeDisposable.remove also disposes the earlier request, so a slow reply for a
        // previous username cannot reach the view after a newer check starts.
        if (null != disposable) {
            disposables.remove(disposable);
        }

        /*
         * 接口返回:
         *  当前值是1表示 用户名已存在
         *  当前值是0表示 用户名可以使用
         */
        disposable = ApiClient.createService(context, "https://m.host.example/", AccountApi.class)
                .checkUsername(username)
                .map(new Function<ResponseBody, HttpResult<Integer>>() {
                    @Override
                    public HttpResult<Integer> apply(@NonNull ResponseBody body) throws IOException {
                        return new HttpResult<Integer>(body.string()) {
                            @Override
                            public void parseExtra(JSONObject jsonObject) {
                                super.parseExtra(jsonObject);
                                // The integer under data.exists becomes the result's data; optInt
                                // yields 0 when the key is absent, which the success branch then
                                // reads as not taken.
                                setData(jsonObject.optJSONObject("data").optInt("exists"));
                            }
                        };
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult<Integer>>() {
                    @Override
                    public void accept(@NonNull HttpResult<Integer> result) {
                        view.dismissLoadingDialog();
                        // Only code 10000 counts as success: code 10000 with exists 1 gives
                        // onSuccess(true), with exists 0 gives onSuccess(false), and any other
                        // code passes the server message to onFailed.
                        if (result.getCode() != 10000) {
                            view.onFailed(result.getMessage());
                        } else {
                            // 用户名是否已存在
                            view.onSuccess(result.getData() == 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Any thrown error, including one raised while parsing in map, is shown as
                        // the generic no-network message.
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void refresh() {
        disposables.clear();
    }
}
