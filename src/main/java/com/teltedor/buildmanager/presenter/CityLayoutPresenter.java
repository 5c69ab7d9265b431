/*
 * Loads a list of CityModel entries from a bundled asset and hands it to a CityLayoutView.
 * loadCities reads the asset as text and parses it with CityParser on the io scheduler, then
 * delivers the list on the main thread. clearDisposables disposes every load started so far.
 */
package com.teltedor.buildmanager.presenter;

import android.content.Context;

import com.teltedor.buildmanager.api.model.CityParser;
import com.teltedor.buildmanager.contract.CityLayoutContract.CityLayoutView;
import com.teltedor.buildmanager.model.CityModel;
import com.brasavik.common.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CityLayoutPresenter implements
		com.teltedor.buildmanager.contract.CityLayoutContract.CityLayoutPresenter {

	private CompositeDisposable disposables;

	private Context context;
	private CityLayoutView view;

	public CityLayoutPresenter(Context context, CityLayoutView view) {
		super();
		this.context = context;
		this.view = view;
		this.disposables = new CompositeDisposable();
	}

	@Override
	public void loadCities() {
		// The single item from just(1) only starts the chain, so the asset read and the parse both
		// run on the io thread set by subscribeOn rather than the caller's thread.
		Disposable disposable = Observable
				.just(1)
				.map(new Function<Integer, String>() {
					@Override
					public String apply(@NonNull Integer index) throws Exception {
						return FileUtils.readAssetAsString(context,
								"cities.jks");
					}
				})
				.map(new Function<String, List<CityModel>>() {
					@Override
					public List<CityModel> apply(@NonNull String s) throws Exception {
						return CityParser.parseCities(s);
					}
				})
				.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<CityModel>>() {
					@Override
					public void accept(@NonNull List<CityModel> cities)
							throws Exception {
						view.displayLayout(cities);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable)
							throws Exception {

					}
				});
		disposables.add(disposable);
	}

	@Override
	public void clearDisposables() {
		// clear disposes each stored subscription but leaves the composite usable, so loadCities
		// can be called again afterwards.
		disposables.clear();
	}

}
