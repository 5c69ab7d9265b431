/*
 * Shows the user agreement by loading a bundled HTML page into a WebView, under a title bar with a
 * back button. The screen is reached through the "agreement" router URI.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.common.framework.TitleActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends TitleActivity implements View.OnClickListener {

    public static void startMe(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "agreement"));
        ctx.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.account_act_agreement;
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.account_user_agreement_title);
        WebView webView = (WebView) findViewById(R.id.account_web_agreement);
        webView.loadUrl("file:///android_asset/brasavik.html");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_topl_img) {
            finishActivity();
        }
    }
}
