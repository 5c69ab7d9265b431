/*
 * Logs a user in: it checks the entered credentials, fetches the user's profile with them, and
 * stores the result as the current session. The check runs as soon as login is called, before the
 * chain starts. The HTTP call and parsing then run on an io thread, and the view is told the
 * outcome on the main thread. Every subscription goes into one CompositeDisposable, so refresh
 * cancels whatever is still in flight.
 */
package com.brasavik.account.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brasavik.account.R;
import com.brasavik.account.contract.LoginContract;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.remote.api.UserInfoApi;
import com.brasavik.account.remote.response.UserInfoResponse;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.ApiException;
import com.brasavik.common.util.Logger;
import com.brasavik.common.util.PhoneUtils;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    private Context context;
    private LoginContract.LoginView view;
    /**
     * Holds each login subscription so that refresh can dispose of them all.
     */
    private CompositeDisposable disposables;

    public LoginPresenterImpl(Context context, LoginContract.LoginView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Checks in this order, empty username, then its format, then empty password, and reports only
     * the first failure. The loading dialog is shown only when every check passes, that is, only
     * when a request will follow.
     */
    private boolean validateCredentials(String username, String password) {
        boolean done = false;
        if (TextUtils.isEmpty(username)) {
            view.onFailed(SystemUtils.getString(context, R.string.account_login_username_empty));
        } else if (!PhoneUtils.isMobileNumber(username) && !PhoneUtils.isEmailAddress(username)) {
            view.onFailed(SystemUtils.getString(context, R.string.account_login_username_error));
        } else if (TextUtils.isEmpty(password)) {
            view.onFailed(SystemUtils.getString(context, R.string.account_login_password_empty));
        } else {
            view.showLoadingDialog();
            done = true;
        }
        return done;
    }


    @Override
    public void login(String username, String password) {
        // Observable.just evaluates its argument at once, so the checks and any onFailed or
        // showLoadingDialog calls run on the caller's thread and not on the io scheduler.
        Observable observable = Observable.just(validateCredentials(username, password))
                .flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@io.reactivex.annotations.NonNull Boolean flag) {
                        Observable<ResponseBody> result;
                        if(flag){
                            // The service carries the entered credentials; the absolute URL on
                            // UserInfoApi.getUserInfo is the one requested.
                            UserInfoApi userInfoApi = ApiClient.createServiceWithLogin(context, "https://account.homedesign.example/", UserInfoApi.class, username, password);
                            result = userInfoApi.getUserInfo();
                        }else{
                            // An empty stream completes without emitting, so neither consumer
                            // below runs; no dialog was shown, so none needs dismissing.
                            result = Observable.empty();
                        }
                        return result;
                    }
                });

        // The body is read and parsed on the io thread; both consumers run on the main thread, so
        // they may touch the view.
        Disposable disposable = observable.map(new Function<ResponseBody, UserInfoResponse>() {
            @Override
            public UserInfoResponse apply(@io.reactivex.annotations.NonNull ResponseBody responseBody) throws IOException {
                // string() reads the whole body; an IOException here goes to the error consumer.
                return new UserInfoResponse(responseBody.string());
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoResponse>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull UserInfoResponse response) {
                        view.dismissLoadingDialog();
                        // UserInfoResponse sets 10000 only when the body parsed as JSON, sets 3
                        // for an empty body and 1 for invalid JSON, so the last two reach
                        // onFailed.
                        if(10000==response.getCode()){
                            // Replaces the in-memory user and writes it to preferences.
                            UserSession.setUser(response.getData());
                            view.onSuccess();
                        }else{
                            view.onFailed(response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        // HTTP status errors are only logged here with their code and message,
                        // then handled like any other error below.
                        if(throwable instanceof retrofit2.HttpException){
                           retrofit2.HttpException ex = (retrofit2.HttpException)throwable;
                            Logger.logMessage(ex.code()+" #####   "+ex.message().toString());
                        }

                        view.dismissLoadingDialog();
                        // Only an ApiException shows its own message; every other error, HTTP
                        // errors included, shows the default no-network text.
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            view.onFailed(apiException.getMessage());
                        } else {
                            view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                        }
                    }
                });
        // Registered so that refresh can cancel the request.
        disposables.add(disposable);
    }

    @Override
    public void refresh() {
        // clear disposes every pending subscription but leaves the composite usable, so login can
        // be called again afterwards.
        disposables.clear();
    }
}
