/*
 * Drives a phone verification screen: it loads a fresh image code and submits a phone number with
 * its code for checking. verifyPhone validates input locally, cancels the previous verification
 * still tracked, sends the request on an IO thread and reports on the main thread. loadVerifyImage
 * fetches the image through Glide, bypassing both caches, and toggles the loading dialog from
 * Glide's start, ready and failure callbacks. Server rejections and request errors in verifyPhone
 * go to onVerifyImageFailed, while local validation and image-load failures go to onFailed.
 */
package com.brasavik.account.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brasavik.account.contract.CaptchaContract;
import com.brasavik.account.remote.api.AccountApi;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.PhoneUtils;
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
public class PhoneVerifyPresenter implements CaptchaContract.CaptchaPresenter {

    private Context context;
    /**
     * Most recent verification subscription; verifyPhone removes it from disposables, which
     * disposes it, before replacing it.
     */
    private Disposable disposable;
    private CaptchaContract.CaptchaView view;
    private CompositeDisposable disposables;

    public PhoneVerifyPresenter(Context context, CaptchaContract.CaptchaView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Checks in order and stops at the first failure, reporting only that message: an empty phone
     * with an empty code yields just the phone-empty message. The loading dialog is shown only
     * when all three checks pass.
     */
    private boolean validatePhoneAndCode(String phone, String code) {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.account_verify_phone_empty));
        } else if (!PhoneUtils.isValidPhone(phone)) {
            view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.account_verify_phone_error));
        } else if (TextUtils.isEmpty(code)) {
            view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.account_verify_code_empty));
        } else {
            result = true;
            view.showLoadingDialog();
        }
        return result;
    }

    public void verifyPhone(final String phone, final String code) {
        if (null != disposable) {
            disposables.remove(disposable);
        }
        // The validation result is computed eagerly when verifyPhone is called, so validation
        // messages and the loading dialog appear synchronously on the calling thread.
        disposable = Observable.just(validatePhoneAndCode(phone, code)).flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull Boolean result) {
                // A failed validation ends the chain empty, so no request is sent and neither
                // consumer runs.
                if (!result) return Observable.empty();
                return ApiClient.createServiceWithCookies(context, "https://m.host.example/", AccountApi.class, false).
                        createMobileVerifyCode(phone, code);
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
                            // Any code other than 10000 hands the server message to
                            // onVerifyImageFailed rather than onFailed.
                            view.onVerifyImageFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onVerifyImageFailed(SystemUtils.getString(context, com.brasavik.account.R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void refresh() {
        disposables.clear();
    }

    /**
     * The Glide request is not tracked in disposables, so refresh does not cancel it.
     */
    public void loadVerifyImage() {
        // Appending the current time makes each request URL distinct. Together with the disabled
        // disk and memory caches, every call fetches a new image.
        Glide.with(context).load("https://m.host.example/verifycode/image/show?code_type=word&time=" + System.currentTimeMillis())
                .asBitmap()
                // 只从网络获取不进行缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.IMMEDIATE)
                .into(new SimpleTarget<Bitmap>() {
                    // Runs after onLoadStarted has shown the dialog, so the dialog is dismissed
                    // before the bitmap is handed to the view.
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        view.dismissLoadingDialog();
                        view.onSuccessImage(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, com.brasavik.account.R.string.account_verify_image_error));
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        view.showLoadingDialog();
                    }
                });
    }
}
