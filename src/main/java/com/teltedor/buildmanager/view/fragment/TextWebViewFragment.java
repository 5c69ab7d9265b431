/*
 * Shows HTML text already held in memory inside WebViewFragment's web view, using the parent's url
 * as base for relative links.
 */
package com.teltedor.buildmanager.view.fragment;

import android.os.Bundle;

/**
 * 显示已取得的网页内容（相对地址按 url 解析）
 */
public class TextWebViewFragment extends WebViewFragment {
    private String content;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Read when arguments are set, so the content is ready before onInit runs.
        content = args.getString("content");
    }

    @Override
    public void onInit() {
        super.onInit();
        // url and webview come from WebViewFragment and are ready after super.onInit; encoding is
        // utf-8 and the history URL is null.
        webview.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
    }
}
