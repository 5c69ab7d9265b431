/*
 * Shows the app's settings screen. The first list row displays the disk cache size and clears it
 * after confirmation, the second row opens a share panel, and a red button logs out. Row labels
 * come from a string array. initView sets up the title bar, the button and the list, and initData
 * then attaches the adapter and asks the presenter for the cache size, which returns through
 * showDiskCache. Clearing goes from CustomAlertDialog to update to presenter.clearCache. Logging
 * out wipes tokens, resets the session user, opens the account start screen, then closes the main
 * screen and this one.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.CacheContract;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.model.NamedCodeModel;
import com.teltedor.buildmanager.presenter.CachePresenter;
import com.teltedor.buildmanager.view.adapter.CommonItemAdapter;
import com.teltedor.buildmanager.view.fragment.ShareFragment;
import com.brasavik.account.model.UserInfo;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountStartActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.session.TokenStore;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.CustomAlertDialog;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CacheContract.CacheView, ShortUpdateListener, BaseAdapter.OnItemClickListener<NamedCodeModel> {

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    private CommonItemAdapter mAdapter;

    private List<NamedCodeModel> lists;

    //share
    private ShareModel shareModel;
    //fragment
    private ShareFragment shareFragment;

    private CacheContract.CachePresenter mPresenter;
    //dialog
    private LoadingDialog loadingDialog;

    //组件
    private RecyclerView recyclerView;


    /**
     * Builds one row per entry of array_item_setting, with only a name set. Position 0 later
     * receives the cache size and position 1 opens sharing, so the array order must match.
     */
    private void setData() {
        String[] items = getResources().getStringArray(R.array.array_item_setting);
        lists = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            NamedCodeModel model = new NamedCodeModel();
            model.setName(items[i]);
            lists.add(model);
        }

    }

    @Override
    public void update(short which) {
        // Only the confirm choice clears the cache; any other button value does nothing.
        if (which == CustomAlertDialog.WHICH_CONFIRM) {  //清除本地缓存
            mPresenter.clearCache();
        }
    }

    @Override
    protected boolean canBack() {
        // While a share panel exists and reports that it cannot go back, back is blocked here;
        // otherwise the base class decides.
        if (shareFragment != null) {
            if (!shareFragment.canBack()) {
                return false;
            }
        }
        return super.canBack();
    }

    @Override
    protected void initView() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(this, relativeLayout, R.string.setting_title);
        TitleBarViews.addLeftImage(this, relativeLayout, R.mipmap.icon_back_white, this);
        //退出登录
        Button btnExit = (Button) findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        TitleBarViews.setBorder(btnExit, 0, SystemUtils.getColor(this, android.R.color.transparent));
        TitleBarViews.setCornerRadius(btnExit, 6);
        TitleBarViews.setBackgroundColor(btnExit, SystemUtils.getColor(this, android.R.color.holo_red_light));
        recyclerView = (RecyclerView) findViewById(R.id.account_recycler_manage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(
                R.drawable.divider_drawable);
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.btn_exit: {
                // Credentials are wiped before the account start screen opens, and only then are
                // the main screen and this one closed.
                TokenStore.clearTokens();
                UserSession.setUser(new UserInfo());
                AccountStartActivity.startMe(this);
                ActivityStack.finishActivity(NewMainActivity.class);
                finishActivity();
            }
            break;
        }
    }

    @Override
    protected void initData() {
        // recyclerView is used here, so initView must already have run.
        setData();
        mAdapter = new CommonItemAdapter(lists);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mPresenter = new CachePresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // The size comes back through showDiskCache.
        mPresenter.refreshCacheSize();
    }

    @Override
    public void showLoadingDialog() {
        // Any dialog already showing is dismissed first, so calls never stack dialogs.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void showDiskCache(String diskCache) {
        // Writes the cache size into the first row's code and sets its level to 2, then redraws
        // the whole list. lists must hold at least one row, which setData gives whenever the array
        // is not empty.
        NamedCodeModel codeModel = lists.get(0);
        codeModel.setCode(diskCache);
        codeModel.setLevel((short) 2);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onItemClick(View view, int position, NamedCodeModel item) {
        switch (position) {
            case 0:
                // Clearing waits for the dialog; the choice comes back through update.
                CustomAlertDialog alertDialog = new CustomAlertDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.setting_dialog_clear_cache_title));
                bundle.putString("content", getString(R.string.setting_dialog_clear_cache_content));
                alertDialog.setArguments(bundle);
                alertDialog.setListener(this);
                alertDialog.show(getSupportFragmentManager(), null);
                break;
            case 1:
                // Each tap creates a new ShareFragment that replaces whatever is in gp_share, and
                // canBack checks only this newest instance.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Title, summary and link are filled only on first use, and the same model is
                // reused on later taps.
                if (shareModel == null) {
                    shareModel = new ShareModel();
                    shareModel.setTitle(SystemUtils.getString(this, R.string.share_title));
                    shareModel.setSummary(SystemUtils.getString(this, R.string.share_summary));
                    shareModel.setUrl("http://sharesite.example/wxshare/about_us.html");
                }
                shareFragment = new ShareFragment();
                Bundle args = new Bundle();
                args.putParcelable("share_model", shareModel);
                shareFragment.setArguments(args);
                transaction.replace(R.id.gp_share, shareFragment);
                transaction.commit();
                break;
        }
    }
}
