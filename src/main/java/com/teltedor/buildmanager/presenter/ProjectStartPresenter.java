/*
 * Uploads four photos for a project stage and records them through a ProjectStartView, optionally
 * starting the project afterwards. uploadAndStart compresses each photo on the calling thread and
 * builds one single-file upload per photo. It zips the four responses into TimedItemModel entries
 * that each hold a URL or an error, then posts the URLs with the stage fields through addImage.
 * When isStart is nonzero, a successful addImage is followed by updateProject and the reply is
 * parsed as share info. The latest chain is held in uploadDisposable and also in a
 * CompositeDisposable emptied by clearDisposables.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.api.model.ShareInfoParser;
import com.teltedor.buildmanager.api.service.ImageApi;
import com.teltedor.buildmanager.api.service.StageApi;
import com.teltedor.buildmanager.contract.ProjectStartContract.ProjectStartView;
import com.teltedor.buildmanager.model.TimedItemModel;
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
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectStartPresenter implements com.teltedor.buildmanager.contract.ProjectStartContract.ProjectStartPresenter {

	private Context context;
	private ProjectStartView view;
	private CompositeDisposable disposables;
	private Disposable uploadDisposable;

	public ProjectStartPresenter(Context context, ProjectStartView view) {
		this.context = context;
		this.view = view;
		this.disposables = new CompositeDisposable();
	}

	/**
	 * Response wrapper whose data is the url string inside a nested data object; an argument of
	 * {"data":{"url":"u"}} sets the data to u.
	 */
	private class UrlResult extends HttpResult<String> {
		public UrlResult(String jsonString) {
			super(jsonString);
		}

		@Override
		public void parseExtra(JSONObject data) {
			setData(data.optJSONObject("data").optString("url"));
		}
	}

	private final String mediaType = "image/jpg";

	@Override
	public void uploadAndStart(String[] photos, final int stageId,
			final int isStart, final int projectId) {
		view.showLoadingDialog();
		// Any earlier chain is disposed before the new one is built.
		if (uploadDisposable != null) {
			uploadDisposable.dispose();
		}

		ImageApi service = ApiClient.createService(context,
				"https://api.example/", ImageApi.class);

		// The four slots match the four sources zip takes below, so photos is expected to hold
		// exactly four paths; index also numbers the cache file names.
		Observable<ResponseBody>[] uploads = new Observable[4];
		int index = 0;
		for (String photo : photos) {
			// Compression runs synchronously on the calling thread before anything is subscribed.
			// A missing cache file or a failed compression reports onFailed and returns before any
			// chain is subscribed.
			File file = FileUtils.getCacheFile(context, "photo",
					System.currentTimeMillis() + "_" + index + ".jpg");
			if (file == null) {
				view.onFailed(SystemUtils.getString(context,
						R.string.gen_error_file_compress));
				return;
			}
			File photoFile = ImageUtils
					.compressImage(photo, file.getAbsolutePath());
			if (photoFile == null) {
				view.onFailed(SystemUtils.getString(context,
						R.string.gen_error_file_compress));
				return;
			}
			RequestBody fileBody = RequestBody.create(
					MediaType.parse(mediaType), photoFile);
			// Each photo is sent as its own multipart part named file, carrying the compressed
			// file's name.
			MultipartBody.Part fileBodyPart = MultipartBody.Part
					.createFormData("file", photoFile.getName(), fileBody);
			uploads[index++] = service.uploadImage(fileBodyPart, "project_start");
		}

		// zip waits for one response from each upload and combines them in photo order; an error
		// from any single upload fails the whole chain.
		Observable<HttpResult> observable = Observable.zip(uploads[0],
				uploads[1], uploads[2], uploads[3],
				new Function4<ResponseBody, ResponseBody, ResponseBody, ResponseBody, List<TimedItemModel>>() {

					@Override
					public List<TimedItemModel> apply(@NonNull ResponseBody response1, @NonNull ResponseBody response2, @NonNull ResponseBody response3, @NonNull ResponseBody response4) throws Exception {
						List<TimedItemModel> items = new ArrayList<TimedItemModel>();

						// Each response becomes one item. It is enabled when its code is 10000,
						// its title holds the returned url and its description keeps the message
						// for error reporting.
						UrlResult result = new UrlResult(response1.string());

						TimedItemModel item = new TimedItemModel();
						item.setEnabled(result.getCode() == 10000);
						item.setTitle(result.getData());
						item.setDescription(result.getMessage());
						items.add(item);

						result = new UrlResult(response2.string());

						item = new TimedItemModel();
						item.setEnabled(result.getCode() == 10000);
						item.setTitle(result.getData());
						item.setDescription(result.getMessage());
						items.add(item);

						result = new UrlResult(response3.string());

						item = new TimedItemModel();
						item.setEnabled(result.getCode() == 10000);
						item.setTitle(result.getData());
						item.setDescription(result.getMessage());
						items.add(item);

						result = new UrlResult(response4.string());

						item = new TimedItemModel();
						item.setEnabled(result.getCode() == 10000);
						item.setTitle(result.getData());
						item.setDescription(result.getMessage());
						items.add(item);

						return items;
					}
				})
		.flatMap(new Function<List<TimedItemModel>, ObservableSource<ResponseBody>>() {
			@Override
			public ObservableSource<ResponseBody> apply(@NonNull List<TimedItemModel> items) throws Exception {
				JSONArray arr = new JSONArray();
				// The first failed upload stops the loop and fails the chain with that upload's
				// message; otherwise every URL is added in photo order.
				for (final TimedItemModel item : items) {
					if (item.isEnabled()) {
						arr.put(item.getTitle());
					} else {
						return Observable.error(new Callable<Throwable>() {
							@Override
							public Throwable call() throws Exception {
								return new ApiException(item.getDescription());
							}
						});
					}
				}

				// Room names 1 to 4 pair with img_paths by position, so the first photo goes with
				// room 1.
				JSONArray roomArr = new JSONArray();
				roomArr.put("1");
				roomArr.put("2");
				roomArr.put("3");
				roomArr.put("4");

				JSONObject json = new JSONObject();
				json.put("stage_id", stageId);
				json.put("room_names", roomArr);
				json.put("img_paths", arr);
				json.put("is_start", isStart);

				return service.addImage(json.toString());
			}
		})
		.map(new Function<ResponseBody, HttpResult>() {
			@Override
			public HttpResult apply(@NonNull ResponseBody responseBody) throws Exception {
				return new HttpResult(responseBody.string());
			}
		});
		// With isStart 0 the addImage result is final; any other value chains the project update
		// and the share-info parsing after it.
		if (isStart == 0) {
			uploadDisposable = observable
					.subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<HttpResult>() {
						@Override
						public void accept(@NonNull HttpResult result)
								throws Exception {
							view.dismissLoadingDialog();
							if (result.getCode() == 10000) {
								// This path returns no share data, so onSuccess receives false and
								// two nulls.
								view.onSuccess(false, null, null);
							} else {
								view.onFailed(result.getMessage());
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(@NonNull Throwable throwable) throws Exception {
							view.dismissLoadingDialog();
							// ApiException messages come from the server responses above and are
							// shown directly; other errors, such as network failures, show the
							// generic string.
							if (throwable instanceof ApiException) {
								view.onFailed(throwable.getMessage());
							} else {
								view.onFailed(SystemUtils.getString(context,
										R.string.common_default_not_network));
							}
						}
					});
		} else {
			uploadDisposable = observable
					.flatMap(new Function<HttpResult, ObservableSource<ResponseBody>>() {
						@Override
						public ObservableSource<ResponseBody> apply(@NonNull final HttpResult result) throws Exception {
							Observable<ResponseBody> observable;
							if (result.getCode() == 10000) {
								if (isStart == 0) {
									observable = Observable.empty();
								} else {
									StageApi stageService = ApiClient.createService(context,
											"https://api.example/", StageApi.class);
									// The same projectId is passed for both parameters of
									// updateProject.
									observable = stageService.updateProject(projectId, projectId);
								}
							} else {
								// A non-10000 addImage code ends the chain with that response's
								// message instead of calling updateProject.
								observable = Observable.error(new Callable<Throwable>() {
									@Override
									public Throwable call() throws Exception {
										return new ApiException(result.getMessage());
									}
								});
							}
							return observable;
						}
					})
					.map(new Function<ResponseBody, ShareInfoParser>() {
						@Override
						public ShareInfoParser apply(@NonNull ResponseBody responseBody) throws Exception {
							return new ShareInfoParser(responseBody.string());
						}
					})
					.subscribeOn(Schedulers.io())
					.unsubscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<ShareInfoParser>() {
						@Override
						public void accept(@NonNull ShareInfoParser parser)
								throws Exception {
							view.dismissLoadingDialog();
							if (parser.getCode() == 10000) {
								// finished and liveUrl are read as fields of the parser, and its
								// data is passed between them.
								view.onSuccess(parser.finished, parser.getData(), parser.liveUrl);
							} else {
								view.onFailed(parser.getMessage());
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(@NonNull Throwable throwable) throws Exception {
							view.dismissLoadingDialog();
							if (throwable instanceof ApiException) {
								view.onFailed(throwable.getMessage());
							} else {
								view.onFailed(SystemUtils.getString(context,
										R.string.common_default_not_network));
							}
						}
					});
		}
		// Both branches register their chain here, so clearDisposables can cancel it.
		disposables.add(uploadDisposable);
	}

	@Override
	public void clearDisposables() {
		disposables.clear();
	}

}
