/*
 * Computes and clears the app's disk cache folder off the main thread and reports the result to a
 * CacheView. Both operations follow the same steps. They show the loading dialog, resolve the
 * cache directory through FileUtils on the io scheduler and do the file work there. They then
 * switch to the main thread to update the displayed size and dismiss the dialog. Both operations
 * add their subscriptions to one shared CompositeDisposable.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.contract.CacheContract.CacheView;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.StorageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class CachePresenter implements com.teltedor.buildmanager.contract.CacheContract.CachePresenter {

	private Context context;
	private CacheView view;
	/**
	 * Collects the subscriptions started by computeCacheSize and clearCache so they can be
	 * disposed as a group.
	 */
	private CompositeDisposable disposables;

	public CachePresenter(Context context, CacheView view) {
		this.context = context;
		this.view = view;
		this.disposables = new CompositeDisposable();
	}

	@Override
	public void refreshCacheSize() {
		// Delegates to computeCacheSize, which is also public and gives the same result when
		// called directly.
		computeCacheSize();
	}

	public void computeCacheSize() {
		view.showLoadingDialog();

		// The item from just(1) only triggers the chain and its value is ignored. This moves the
		// directory lookup, folder walk and formatting onto the io thread chosen by subscribeOn
		// instead of the caller's thread.
		Disposable cacheDisp = Observable.just(1)
				.map(new Function<Integer, File>() {
					@Override
					public File apply(@NonNull Integer integer) throws Exception {
						return FileUtils.getDiskCacheDir(context, null);
					}
				})
				.map(new Function<File, Long>() {
					@Override
					public Long apply(@NonNull File file) throws Exception {
						return FileUtils.getFolderSize(file);
					}
				})
				.map(new Function<Long, String>() {
					@Override
					public String apply(@NonNull Long size) throws Exception {
						return StorageUtils.formatFileSize(size, false);
					}
				})
				.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(@NonNull String size) throws Exception {
						view.showDiskCache(size);
						view.dismissLoadingDialog();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable)
							throws Exception {
						// A failure in lookup, sizing or formatting still dismisses the dialog and
						// shows a zero size, so the previous value does not stay on screen.
						view.showDiskCache("0M");
						view.dismissLoadingDialog();
					}
				});
		disposables.add(cacheDisp);
	}

	@Override
	public void clearCache() {
		view.showLoadingDialog();

		Disposable cacheDisp = Observable.just(1)
				.map(new Function<Integer, File>() {
					@Override
					public File apply(@NonNull Integer integer)
							throws Exception {
						return FileUtils.getDiskCacheDir(context, null);
					}
				})
				.map(new Function<File, Boolean>() {
					@Override
					public Boolean apply(@NonNull File file) throws Exception {
						return FileUtils.deleteRecursively(file);
					}
				})
				.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(@NonNull Boolean result) throws Exception {
						// The Boolean from deleteRecursively is not inspected, so 0M is shown
						// whatever the delete reported; refreshCacheSize measures what is actually
						// left.
						view.showDiskCache("0M");
						view.dismissLoadingDialog();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable)
							throws Exception {
						view.showDiskCache("0M");
						view.dismissLoadingDialog();
					}
				});
		disposables.add(cacheDisp);
	}

	@Override
	public void clearDisposables() {

	}

}
