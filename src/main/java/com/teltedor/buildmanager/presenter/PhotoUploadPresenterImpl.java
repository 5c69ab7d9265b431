/*
 * Drives two network flows for a PhotoUploadView: fetching construction contents, and uploading a
 * set of photos as a construction record. loadData requests the contents and passes either the
 * parsed list or the server message to the view. uploadPhotos compresses each local photo into the
 * cache and uploads the compressed files in one multipart request. It then sends the returned URLs
 * together with the record fields and reports the final result. Each flow keeps its latest
 * subscription in its own field, so a new call disposes the previous one. Every subscription also
 * goes into a shared CompositeDisposable that clearDisposables empties.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ConstructionParser;
import com.teltedor.buildmanager.api.model.UrlListParser;
import com.teltedor.buildmanager.api.service.ConstructionRecordApi;
import com.teltedor.buildmanager.api.service.ImageApi;
import com.teltedor.buildmanager.contract.PhotoUploadContract.PhotoUploadPresenter;
import com.teltedor.buildmanager.contract.PhotoUploadContract.PhotoUploadView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;

public class PhotoUploadPresenterImpl implements PhotoUploadPresenter {

    private Context context;
    private PhotoUploadView view;
    private CompositeDisposable disposables;
    private Disposable loadDisposable;
    private Disposable uploadDisposable;
    /**
     * Both services are created once in the constructor against the same base address and reused
     * for every call.
     */
    private ImageApi fileApi;
    private ConstructionRecordApi projectApi;

    public PhotoUploadPresenterImpl(Context context, PhotoUploadView view) {
        this.context = context;
        this.view = view;
        this.disposables = new CompositeDisposable();
        fileApi = ApiClient.createService(context, "https://api.example/",
                ImageApi.class);
        projectApi = ApiClient.createService(context, "https://api.example/",
                ConstructionRecordApi.class);
    }

    @Override
    public void loadData() {
        // Disposing the earlier load first means only the newest request can reach the view
        // callbacks.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        view.showLoadingDialog();
        loadDisposable = projectApi.getConstructionContents()
                .map(new Function<ResponseBody, ConstructionParser>() {
                    @Override
                    public ConstructionParser apply(@NonNull ResponseBody responseBody) throws Exception {
                        // string() reads the whole body; this runs on the io thread because of the
                        // subscribeOn below.
                        return new ConstructionParser(responseBody.string());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ConstructionParser>() {
                    @Override
                    public void accept(@NonNull ConstructionParser parser)
                            throws Exception {
                        view.dismissLoadingDialog();
                        // Only a code of 10000 takes the onSuccess path; any other code passes the
                        // parser's message to onFailed.
                        if (parser.getCode() == 10000) {
                            view.onSuccess(parser.getList());
                        } else {
                            view.onFailed(parser.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        view.dismissLoadingDialog();
                        // Every thrown error, including a failed parse, is reported with the same
                        // generic network string rather than its own message.
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(loadDisposable);
    }

    @Override
    public void clearDisposables() {
        // clear disposes loads and uploads alike but keeps the composite open, so later calls
        // still register.
        disposables.clear();
    }

    /**
     * Content type given to every uploaded file part, whatever format the compressed file actually
     * has.
     */
    private final String mediaType = "image/jpg";

    @Override
    public void uploadPhotos(final int projectId, final String contentId,
                             final String materialId, final String photoName, List<String> photoUrls) {
        // A new upload cancels any one still running, so at most one upload chain reports to the
        // view.
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
        view.showLoadingDialog();
        // fromArray with a single List argument emits that list as one item, so the whole batch
        // moves through each step together rather than photo by photo.
        uploadDisposable = Observable
                .fromArray(photoUrls)
                .map(new Function<List<String>, List<String>>() {

                    @Override
                    public List<String> apply(
                            @NonNull List<String> sources)
                            throws Exception {
                        List<String> results = new ArrayList<>();
                        for (int i = 0; i < sources.size(); i++) {
                            String originalUrl = sources.get(i);
                            // The loop index is appended to the current time, so photos compressed
                            // in the same millisecond still get different names, such as
                            // <time>_0.jpg and <time>_1.jpg.
                            File file = FileUtils.getCacheFile(context,
                                    "photo", System.currentTimeMillis() + "_" + i + ".jpg");
                            if (file == null) {
                                results = null;
                                break;
                            }
                            File photoFile = ImageUtils.compressImage(
                                    originalUrl, file.getAbsolutePath());
                            if (photoFile == null) {
                                results = null;
                                break;
                            }
                            // Compressed paths are collected in the same order as the source list.
                            results.add(photoFile.getAbsolutePath());
                        }
                        return results;
                    }
                })
                .flatMap(new Function<List<String>, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(@NonNull List<String> upPhotoUrls) throws Exception {
                        Observable<ResponseBody> result;
                        if (upPhotoUrls == null) {
                            // The Callable form of error builds the ApiException only when the
                            // returned source is subscribed.
                            result = Observable.error(new Callable<Throwable>() {
                                @Override
                                public Throwable call() throws Exception {
                                    return new ApiException(SystemUtils.getString(context, R.string.gen_error_file_compress));
                                }
                            });
                        } else {
                            Map<String, RequestBody> params = new HashMap<>();
                            int size = upPhotoUrls.size();
                            for (int i = 0; i < size; i++) {
                                File file = new File(upPhotoUrls.get(i));
                                RequestBody fileBody = RequestBody.create(
                                        MediaType.parse(mediaType), file);
                                // The key closes the quoted field name and adds a filename
                                // attribute, so each part is labelled file while keeping its own
                                // file name. Keys differ only by file name, so two files with the
                                // same name would share one map entry.
                                String key = "file\"; filename=\"" + file.getName();
                                params.put(key, fileBody);
                            }
                            // All compressed files go in a single request; the second argument is
                            // passed as record.
                            result = fileApi.uploadImages(params, "record");
                        }
                        return result;
                    }
                })
                .map(new Function<ResponseBody, UrlListParser>() {
                    @Override
                    public UrlListParser apply(@NonNull ResponseBody responseBody) throws Exception {
                        return new UrlListParser(responseBody.string());
                    }
                })
                .flatMap(new Function<UrlListParser, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(final @NonNull UrlListParser parser) throws Exception {
                        Observable<ResponseBody> result = null;
                        List<String> urls = parser.getList();
                        // The record is sent only when the upload code is 10000 and a URL list is
                        // present; otherwise the chain ends in an ApiException carrying the upload
                        // response message.
                        if (parser.getCode() == 10000 && urls != null) {
                            // URLs are serialised as a JSON array string; for example, two URLs a
                            // and b become ["a","b"].
                            JSONArray array = new JSONArray();
                            for (String url : urls) {
                                array.put(url);
                            }
                            // projectId, contentId, materialId and photoName come straight from
                            // the uploadPhotos arguments, which is why those parameters are final.
                            result = projectApi.sendConstructionRecord(projectId, contentId, materialId, photoName, array.toString());
                        } else {
                            result = Observable.error(new Callable<Throwable>() {
                                @Override
                                public Throwable call() throws Exception {
                                    return new ApiException(parser.getMessage());
                                }
                            });
                        }
                        return result;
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
                    public void accept(@NonNull HttpResult result)
                            throws Exception {
                        view.dismissLoadingDialog();
                        // A record response code of 10000 calls onSendSuccess; any other code
                        // shows the server message.
                        if (result.getCode() == 10000) {
                            view.onSendSuccess();
                        } else {
                            view.onFailed(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        // Every error ends here with the generic network string, including the
                        // compression and upload ApiExceptions raised above.
                        view.dismissLoadingDialog();
                        view.onFailed(SystemUtils.getString(context, R.string.common_default_not_network));
                    }
                });
        disposables.add(uploadDisposable);
    }

}
