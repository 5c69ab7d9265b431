/*
 * Submits the result of one inspection item. Photos, when there are any, are compressed into the
 * cache and uploaded in one request that yields their URLs; then the status, description and URL
 * array are sent to update the item. The whole chain runs on an IO thread and reports on the main
 * thread through the view's onSuccess or onFailed. An ApiException shows its own message; it is
 * raised when a photo fails to compress or when the upload returns a code other than 10000. Other
 * errors show the generic no-network string, and clear disposes any submit still running.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.UrlListParser;
import com.teltedor.buildmanager.api.service.ImageApi;
import com.teltedor.buildmanager.api.service.InspectionApi;
import com.teltedor.buildmanager.contract.InspectionContract;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.net.ApiException;
import com.brasavik.common.net.HttpResult;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.ImageUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验收项说明：压缩上传照片后更新验收项
 */
public class InspectionPresenter {

    private Context context;
    private InspectionContract.InspectionView view;
    private CompositeDisposable disposables;

    /**
     * Content type given to each photo part of the upload.
     */
    private final String mediaType = "image/jpg";

    public InspectionPresenter(Context context, InspectionContract.InspectionView view) {
        this.context = context;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * @param status 1 不合格，2 合格
     */
    public void submit(List<String> photoPaths, final int itemId, final String description, final int status) {
        // Starting from just(photoPaths) with flatMap keeps compression and both network calls
        // inside the subscription, so they run on the IO scheduler below rather than on the
        // caller's thread.
        Disposable disposable = Observable.just(photoPaths)
                .flatMap(new Function<List<String>, ObservableSource<JSONArray>>() {
                    @Override
                    public ObservableSource<JSONArray> apply(@NonNull List<String> paths) throws Exception {
                        // With no photos the upload is skipped, and img_paths is sent as an empty
                        // array.
                        if (paths.isEmpty()) {
                            return Observable.just(new JSONArray());
                        }
                        return uploadPhotos(paths);
                    }
                })
                .flatMap(new Function<JSONArray, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull JSONArray urls) throws Exception {
                        // Request body for the update; img_paths holds the URLs returned by
                        // uploadPhotos, or nothing when no photos were given.
                        JSONObject json = new JSONObject();
                        json.put("status", status);
                        json.put("description", description);
                        json.put("img_paths", urls);
                        // The service is created on each submit, and the update is sent for itemId
                        // with the JSON as a string.
                        return ApiClient.createServiceWithCookies(context, "https://api.example/", InspectionApi.class, false)
                                .updateInspectItem(itemId, json.toString());
                    }
                })
                .map(new Function<ResponseBody, HttpResult>() {
                    @Override
                    public HttpResult apply(@NonNull ResponseBody responseBody) throws Exception {
                        return new HttpResult(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult>() {
                    @Override
                    public void accept(@NonNull HttpResult result) {
                        // Only code 10000 counts as success for the update reply; otherwise the
                        // server's message is shown.
                        if (result.getCode() == 10000) {
                            view.onSuccess();
                        } else {
                            view.onFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // An ApiException carries a message meant for the user, built in
                        // uploadPhotos; every other throwable falls back to the network string.
                        if (throwable instanceof ApiException) {
                            view.onFailed(throwable.getMessage());
                        } else {
                            view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                        }
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Disposes pending submits so no view callback arrives later; the container stays reusable for
     * new submits.
     */
    public void clear() {
        disposables.clear();
    }

    /**
     * 压缩并上传照片，返回照片地址
     */
    private Observable<JSONArray> uploadPhotos(List<String> paths) {
        // Builds one multipart map for all photos. Each entry's key is the part name file with the
        // file name appended in quotes, and its value is the compressed file sent as image/jpg.
        Map<String, RequestBody> params = new HashMap<>();
        for (String path : paths) {
            // Names combine the current time with the count of parts added so far, so photos
            // compressed within one millisecond still differ. For example, three paths at time T
            // give T_0.jpg, T_1.jpg and T_2.jpg, and no map key overwrites another.
            File file = FileUtils.getCacheFile(context, "photo", System.currentTimeMillis() + "_" + params.size() + ".jpg");
            // A null cache file skips compression and is treated the same as a failed compression.
            File photoFile = file == null ? null : ImageUtils.compressImage(path, file.getAbsolutePath());
            if (photoFile == null) {
                // The first photo that cannot be prepared ends the whole submit with an
                // ApiException, so neither the upload nor the item update is sent.
                return Observable.error(new ApiException(SystemUtils.getString(context, R.string.gen_error_file_compress)));
            }
            params.put("file\"; filename=\"" + photoFile.getName(), RequestBody.create(MediaType.parse(mediaType), photoFile));
        }
        // All photos go up in one request tagged "inspection".
        return ApiClient.createService(context, "https://api.example/", ImageApi.class)
                .uploadImages(params, "inspection")
                .map(new Function<ResponseBody, JSONArray>() {
                    @Override
                    public JSONArray apply(@NonNull ResponseBody responseBody) throws Exception {
                        UrlListParser parser = new UrlListParser(responseBody.string());
                        // A non-10000 reply is turned into an ApiException, so it reaches the
                        // error consumer with the server's message instead of the network text.
                        if (parser.getCode() != 10000) {
                            throw new ApiException(parser.getMessage());
                        }
                        // The URL list becomes the JSON array placed under img_paths.
                        return new JSONArray(parser.getList());
                    }
                });
    }
}
