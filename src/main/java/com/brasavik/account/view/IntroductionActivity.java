/*
 * Static introduction page with a title bar whose back button closes it. The body comes from the
 * layout alone, and the title bar is set up in initData, not initView.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.common.framework.TitleActivity;

public class IntroductionActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Reached through the router URI with the "introduction" route, like the other account
     * screens.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "introduction"));
        context.startActivity(intent);
    }



    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.account_introduction_title);
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        // Back icon is the only clickable view registered here.
        if (id==R.id.btn_topl_img){
            finishActivity();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.account_act_introduction;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }
}
