/*
 * Edits the signed-in user's profile: it uploads a new avatar, updates the nickname, city and
 * gender, and builds the profile menu rows from the session. Each edit shows the loading dialog,
 * sends its request on an io thread, and handles the reply on the main thread. On success it
 * changes UserSession.currentUser, saves it through UserStorage, and tells the view which edit
 * succeeded through the AccountManageActivity constants. Every subscription is held in one
 * CompositeDisposable, so refresh cancels pending edits.
 */
package com.brasavik.account.presenter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brasavik.account.R;
import com.brasavik.account.contract.ProfileContract;
import com.brasavik.account.model.MenuItem;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.remote.api.ProfileApi;
import com.brasavik.account.remote.response.AvatarUrlResponse;
import com.brasavik.account.session.store.UserStorage;
import com.brasavik.account.view.AccountManageActivity;
import com.brasavik.common.net.ApiClient;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePresenterImpl implements ProfileContract.ProfilePresenter {
    private Context context;
    private ProfileContract.ProfileView view;
    /**
     * Holds the upload and update subscriptions so that refresh can dispose of them.
     */
    private CompositeDisposable disposables;

    public ProfilePresenterImpl(Context context, ProfileContract.ProfileView view) {
        this.context = context;
        this.view = view;
        this.disposables = new CompositeDisposable();
    }

    /**
     * The caller has already shown the loading dialog, so an empty nickname dismisses it before
     * reporting the failure, then returns false.
     */
    private boolean validateNickname(String nickname) {
        boolean back = true;
        if (TextUtils.isEmpty(nickname)) {
            view.dismissLoadingDialog();
            view.onFailed(SystemUtils.getString(context, R.string.account_manage_nick_name_empty));
            back = false;
        }
        return back;
    }

    /**
     * Content type given to the uploaded avatar part.
     */
    private final String jpegMimeType = "image/jpg";
    /**
     * When Build.MODEL equals this value, uploadAvatar waits 8 seconds before it sends the file.
     */
    private final String targetDeviceModel = "M5 Note";

    /**
     * Both branches build the same multipart request; they differ only in the 8-second timer
     * placed before it on the matching device model.
     */
    public void uploadAvatar(String path) {
        view.showLoadingDialog();
        Observable<ResponseBody> observable = Build.MODEL.equals(targetDeviceModel) ? Observable.timer(8, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull Long aLong) {
                io.reactivex.Observable<ResponseBody> result;
                File avatarFile = new File(path);
                if (avatarFile != null) {
                    MediaType mediaType = MediaType.parse(jpegMimeType);
                    RequestBody requestBody = RequestBody.create(mediaType, avatarFile);
                    // The part is named "upfile" and carries the file's own name, so
                    // "/sdcard/a.jpg" is sent as filename "a.jpg".
                    MultipartBody.Part body = MultipartBody.Part.createFormData("upfile", avatarFile.getName(), requestBody);
                    // The absolute URL on ProfileApi.uploadAvatar replaces this base URL, as
                    // Retrofit does for absolute paths.
                    result = ApiClient.createService(context, "https://m.homedesign.example/", ProfileApi.class).uploadAvatar(body);
                } else {
                    result = Observable.empty();
                }
                return result;
            }
        }) : Observable.just(path).flatMap(new Function<String, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull String path) {
                io.reactivex.Observable<ResponseBody> result;
                File avatarFile = new File(path);
                if (avatarFile != null) {
                    MediaType mediaType = MediaType.parse(jpegMimeType);
                    RequestBody requestBody = RequestBody.create(mediaType, avatarFile);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("upfile", avatarFile.getName(), requestBody);
                    result = ApiClient.createService(context, "https://m.homedesign.example/", ProfileApi.class).uploadAvatar(body);
                } else {
                    result = Observable.empty();
                }
                return result;
            }
        });
        // AvatarUrlResponse takes the new URL from data.avatar_url in the reply.
        Disposable disposable = observable.map(new Function<ResponseBody, AvatarUrlResponse>() {
            @Override
            public AvatarUrlResponse apply(@NonNull ResponseBody responseBody) throws IOException {
                return new AvatarUrlResponse(responseBody.string());
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AvatarUrlResponse>() {
                    @Override
                    public void accept(@NonNull AvatarUrlResponse response) {
                        view.dismissLoadingDialog();
                        // On success only the avatar changes in the session, and the whole user is
                        // then saved again.
                        if (response.getCode() == 10000) {
                            UserSession.currentUser.setAvatar(response.getData());
                            UserStorage.saveUser(UserSession.currentUser);
                            view.onSuccess(AccountManageActivity.WHICH_UPLOAD_AVATAR);
                        } else {
                            view.onFailed(response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Every error, including a failure to read the body, shows the default
                        // no-network text; no server message is used here.
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }

    /**
     * The dialog is shown first, so validateNickname can dismiss it if the nickname is empty; that
     * check runs at once on the caller's thread.
     */
    public void updateProfile(String nickname, int cityId, String gender) {
        view.showLoadingDialog();
        Observable observable = Observable.just(validateNickname(nickname)).flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
            @Override
            public ObservableSource<ResponseBody> apply(@NonNull Boolean done) throws JSONException {
                io.reactivex.Observable<ResponseBody> result;
                JSONObject object = new JSONObject();
                object.put("firstname", nickname);
                // A cityId of 0 is sent as JSON null, so ("Ann", 0, "f") gives
                // {"firstname":"Ann","city":null,"gender":"f"}; a null gender drops its key, since
                // JSONObject.put removes keys with null values.
                object.put("city", cityId == 0 ? JSONObject.NULL : cityId);
                object.put("gender", gender);
                if (done) {
                    result = ApiClient.createService(context, "https://m.homedesign.example/", ProfileApi.class).
                            updateProfile(RequestBody.create(MediaType.parse("application/json"), object.toString()));
                } else {
                    // The stream completes empty, so no consumer runs; the dialog was already
                    // dismissed during validation.
                    result = io.reactivex.Observable.empty();
                }
                return result;
            }
        });
        Disposable disposable = observable.map(new Function<ResponseBody, HttpResult<String>>() {
            @Override
            public HttpResult<String> apply(@NonNull ResponseBody responseBody) throws IOException {
                // The reply is only read for its code and message.
                return new HttpResult<String>(responseBody.string());
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult<String>>() {
                    @Override
                    public void accept(@NonNull HttpResult<String> response) {
                        view.dismissLoadingDialog();
                        if (response.getCode() == 10000) {
                            // The session takes the locally entered nickname; the city and gender
                            // that were sent are not written to the session.
                            UserSession.currentUser.setUserName(nickname);
                            UserStorage.saveUser(UserSession.currentUser);
                            view.onSuccess(AccountManageActivity.WHICH_UPDATE_USERNAME);
                        } else {
                            view.onFailed(response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void refresh() {
        // Disposes pending uploads and updates; the presenter stays usable afterwards.
        disposables.clear();
    }

    /**
     * Builds the two rows on the caller's thread from the current session: avatar with type 1,
     * then user name with type 2, in that order.
     */
    public void loadProfileItems() {
        List<MenuItem> items = new ArrayList<>();
        MenuItem avatar = new MenuItem();
        avatar.setTitle(SystemUtils.getString(context, R.string.account_manage_avatar));
        avatar.setValue(UserSession.currentUser.getAvatar());
        avatar.setType((short) 1);
        items.add(avatar);

        MenuItem nickname = new MenuItem();
        nickname.setTitle(SystemUtils.getString(context, R.string.account_manage_username));
        nickname.setValue(UserSession.currentUser.getUserName());
        nickname.setType((short) 2);
        items.add(nickname);

        view.initAdapterData(items);
    }
}
