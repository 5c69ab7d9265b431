/*
 * Base for fragments that show one page in an embedded WebView. onInit configures the view, lets
 * the subclass set url through initParam, then loads it; link navigation goes to the subclass
 * through urlLoading, a progress bar follows loading, back presses walk the page history first,
 * and the view is paused, resumed and torn down along with the fragment.
 */
package com.brasavik.common.framework;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brasavik.common.R;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebFragment extends TitleFragment {
	protected WebView webview;
	protected ProgressBar pb;
	protected String url;
	protected WebSettings webSetting;

	@Override
	protected int getBody() {
		return R.layout.fm_webview;
	}

	protected abstract boolean urlLoading(WebView view, String url);

	protected abstract void initParam();

	/**
	 * Returns false only when the page history absorbed the press by going back one page; with no
	 * view, or no history, it returns true so the back press continues, in the latter case after
	 * clearing the window's decor view.
	 */
	@Override
	public boolean canBack() {
		if (webview == null) {
			return true;
		} else if (webview != null && webview.canGoBack()) {
			webview.goBack();
			return false;
		} else {
			webview.getSettings().setBuiltInZoomControls(false);
			ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
			rootView.removeAllViews();
			return true;
		}
	}

	protected final void initWebView() {
		WebView view = (WebView) root.findViewById(R.id.wv);

		pb = (ProgressBar) root.findViewById(R.id.pb);

		if (view != null) {
			webview = view;
			// Removes this named JavaScript interface from the view before JavaScript is switched
			// on below.
			view.removeJavascriptInterface("searchBoxJavaBredge_");
			webSetting = view.getSettings();
			webSetting.setBuiltInZoomControls(true);
			webSetting.setUseWideViewPort(true);
			webSetting.setJavaScriptEnabled(true);
			webSetting.setDisplayZoomControls(false);
			webSetting.setSupportZoom(true);
			view.setWebViewClient(new WebViewClient() {
				@Override
				public final boolean shouldOverrideUrlLoading(WebView view, String url) {
					return urlLoading(view, url);
				}

				@Override
				public void onLoadResource(WebView view, String url) {

				}

			});

			view.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (pb != null) {
						// At 100 the bar hides; any lower value shows it again if hidden and sets
						// its progress, so each new load brings it back.
						if (newProgress == 100) {
							pb.setVisibility(View.GONE);
						} else {
							if (pb.getVisibility() == View.GONE) {
								pb.setVisibility(View.VISIBLE);
							}
							pb.setProgress(newProgress);
						}
					}
				}
			});
			// Runs after both clients are set and before loading, so the subclass can set url
			// here; a url still null afterwards falls back to the default address.
			initParam();

			if (url == null) {
				url = "http://www.homepage.example/";
			}
			view.loadUrl(url);

		}
	}

	@Override
	public void onClose() {
		if (webview != null) {
			webview.setVisibility(View.GONE);
			webview.stopLoading();
			webview.clearCache(true);
			webview.clearHistory();
			webview.clearFormData();
			webview.destroyDrawingCache();
			webview.destroy();
		}
	}

	@Override
	public void onInit() {
		initWebView();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (webview != null) {
			webview.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webview != null) {
			webview.onResume();
		}
	}

}
