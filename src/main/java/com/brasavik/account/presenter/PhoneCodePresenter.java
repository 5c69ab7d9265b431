/*
 * Submits a phone number, password and verification code either to reset a password or to sign up,
 * then tells the view whether the server accepted it. submitPassword runs a local non-empty check
 * first, and if that fails the chain completes empty and no request is made. Otherwise the chosen
 * call runs on an IO thread, its body is wrapped in an HttpResult, and the outcome is delivered on
 * the main thread. Each request is added to disposables, which refresh clears.
 */
package com.brasavik.account.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brasavik.account.contract.LogoutContract;
import com.brasavik.account.remote.api.AccountApi;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.ApiException;
import com.brasavik.common.net.HttpResult;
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

import okhttp3.ResponseBody;

@SuppressWarnings("checked")
public class PhoneCodePresenter implements LogoutContract.LogoutPresenter {
    private Context context;
    private LogoutContract.LogoutView view;
    private CompositeDisposable disposables;

    public PhoneCodePresenter(Context context, LogoutContract.LogoutView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Returns false and reports the empty-code message when the argument is null or empty.
     * Otherwise it shows the loading dialog and returns true, so the dialog is only up when a
     * request will follow.
     */
    private boolean checkCodeNotEmpty(String code) {
        boolean result = true;
        if (TextUtils.isEmpty(code)) {
            result = false;
            view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.account_verify_code_empty));
        } else {
            view.showLoadingDialog();
        }
        return result;
    }

    public void submitPassword(final String phone, final String password, final String verifyCode, final boolean isReset) {
        // Observable.just evaluates the check immediately on the caller's thread, before
        // subscribeOn applies, so its view calls happen synchronously inside submitPassword.
        Disposable disposable = Observable.just(checkCodeNotEmpty(password)).flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull Boolean validate) {
                if (!validate) {
                    // An empty source completes without emitting, so neither consumer runs and no
                    // dialog needs dismissing.
                    return Observable.empty();
                } else {
                    // isReset picks the endpoint: true calls resetPassword, and false calls signUp
                    // with the same phone, password and code.
                    if (isReset) {
                        return ApiClient.createServiceWithCookies(context, "https://m.host.example/", AccountApi.class, true).resetPassword(phone, password, verifyCode);
                    } else {
                        return ApiClient.createServiceWithCookies(context, "https://m.host.example/", AccountApi.class, true).signUp(phone, password, "0", verifyCode);
                    }
                }
            }
        }).map(new Function<ResponseBody, HttpResult>() {
            @Override
            public HttpResult apply(@NonNull ResponseBody body) throws IOException {
                return new HttpResult(body.string());
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(@NonNull HttpResult result) {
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
                        view.dismissLoadingDialog();
                        // An ApiException carries its own message to the view; every other error
                        // falls back to the generic no-network text.
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            view.onFailed(apiException.getMessage());
                        } else {
                            view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.common_default_not_network));
                        }
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void refresh() {
        disposables.clear();
    }
}
