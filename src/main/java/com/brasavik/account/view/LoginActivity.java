/*
 * Login screen that sends the trimmed username and password to LoginPresenterImpl and reacts to
 * its result. A mobile number passed in the intent fills the username field and moves focus to the
 * password. On success it opens another module's main route, finishes the entry screen, and closes
 * itself. The title-bar back button and backing out of the loading dialog both go through onBack.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.LoginContract;
import com.brasavik.account.presenter.LoginPresenterImpl;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.ErasableEditText;
import com.brasavik.common.view.dialog.LoadingDialog;

public class LoginActivity extends TitleActivity implements View.OnClickListener,LoginContract.LoginView,LoadingDialog.OnBackListener {

    private ErasableEditText editUsername;
    private ErasableEditText editPassword;
    private LoginContract.LoginPresenter mPresenter;
    private LoadingDialog loadingDialog;

    public static void startMe(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "login"));
        context.startActivity(intent);
    }

    /**
     * Same route as the no-argument form but with a "mobile" extra to prefill the username.
     */
    public static void startMe(Context context, String mobile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "login"));
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white,this);
        addTitleName(R.string.account_login_title);
        editUsername = (ErasableEditText) findViewById(R.id.account_edit_username);
        editPassword = (ErasableEditText) findViewById(R.id.account_edit_password);
        editUsername.setResID(R.mipmap.account_clear);
        editPassword.setResID(R.mipmap.account_clear);
        findViewById(R.id.account_tv_forget_password).setOnClickListener(this);
        findViewById(R.id.account_btn_login).setOnClickListener(this);
        String mobile = getIntent().getStringExtra("mobile");
        // When a number is given, focus jumps to the password since the username is already
        // filled.
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 0) {
            editUsername.setText(mobile);
            editPassword.requestFocus();
        }
        // The presenter is created after the views are wired, and the activity serves as both
        // context and view.
        mPresenter = new LoginPresenterImpl(this,this);
        setPresenterLifecycle(mPresenter);
    }


    @Override
    public void onBack() {
        InputUtils.hideKeyboard(this);
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_tv_forget_password) {
            InputUtils.hideKeyboard(this);
            // Carries the typed username over so the recovery screen can prefill it.
            ForgetPasswordActivity.startMe(this, editUsername.getText().toString().trim());
        } else if (id == R.id.account_btn_login) {
            InputUtils.hideKeyboard(this);
            // No checks are made here; the trimmed values, which may be empty, go straight to the
            // presenter.
            mPresenter.login(editUsername.getText().toString().trim(),editPassword.getText().toString().trim());
        }else if (id == R.id.btn_topl_img){
            onBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputUtils.hideKeyboard(this);
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        SafeToast.makeText(this, SystemUtils.getString(this, R.string.account_login_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Launches the main screen of another module through its router URI, not a class
        // reference.
        intent.setData(UrlHelper.buildRouterUri("com.teltedor.buildmanager", "main"));
        startActivity(intent);
        // Finishes the entry screen that led here, so pressing back from the main screen does not
        // return to it.
        ActivityStack.finishActivity(AccountStartActivity.class);
        finishActivity();
    }

    @Override
    protected int setContentView() {
        return R.layout.account_act_login;
    }

    @Override
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        // The activity is the back listener, so backing out while loading closes the screen
        // through onBack.
        loadingDialog.setOnBackListener(this);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

}
