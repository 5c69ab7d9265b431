/*
 * Hosts a web page in a fragment with a top back button and an optional title. setArguments pulls
 * the page url and title from the Bundle, initParam shows them, and a click on the back button
 * reports WebViewActivity.WHICH_BACK to whatever listener setUIListener installed.
 */
package com.teltedor.buildmanager.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.WebViewActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseWebFragment;

public class WebViewFragment extends BaseWebFragment implements View.OnClickListener {

    private String title;
    private ShortUpdateListener listener;

    @Override
    protected boolean urlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected void initParam() {
        addBackBtn(R.mipmap.icon_back_white, this);

        if (!TextUtils.isEmpty(title)) {
            addTitleName(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_topl_img) {
            // With no listener set, the back button does nothing.
            if (listener != null) {
                listener.update(WebViewActivity.WHICH_BACK);
            }
        }
    }

    @Override
    public void setArguments(Bundle args) {
        // args is read directly, so it must not be null. The title only appears if this runs
        // before initParam.
        super.setArguments(args);
        url = args.getString("url");
        title = args.getString("title");
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }
}
