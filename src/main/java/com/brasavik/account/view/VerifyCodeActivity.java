/*
 * Code-entry step. It shows the phone number in an alert line, takes the code the user types, and
 * sends the number and code to a presenter. On success it forwards the number, the same code and
 * the reset flag to the set-password screen; failures appear as toasts. The reset flag is never
 * stored and is read from the intent again when needed.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.ResetPasswordContract;
import com.brasavik.account.presenter.SgbCodePresenter;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

/**
 * 验证码获取
 */
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, ResetPasswordContract.ResetPasswordView, LoadingDialog.OnBackListener {

    private LoadingDialog loadingDialog;
    private SgbCodePresenter mPresenter;
    private String phoneNumber;
    private EditText editCode;

    /**
     * Started by VerifyImageActivity after the image captcha passes.
     */
    public static void startMe(Context ctx, String phoneNumber, boolean reset) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "verify_code"));
        intent.putExtra("mobile", phoneNumber);
        intent.putExtra(SetPasswordActivity.EXTRA_RESET, reset);
        ctx.startActivity(intent);
    }

    @Override
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        // This activity is its own back listener; see onBack.
        loadingDialog.setOnBackListener(this);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.account_act_verify_code;
    }

    @Override
    protected void initView() {
        phoneNumber = getIntent().getStringExtra("mobile");
        TextView text = (TextView) findViewById(R.id.account_tv_alert);
        // The alert resource is a format string, and the phone number is substituted into it.
        text.setText(String.format(getResources().getString(R.string.account_verify_code_alert), phoneNumber));
        editCode = (EditText) findViewById(R.id.account_edit_code);
        findViewById(R.id.account_btn_next).setOnClickListener(this);
        TitleBarViews.addLeftImage(this, (RelativeLayout) findViewById(R.id.gp_titleview), R.mipmap.icon_back_white, this);
    }

    @Override
    protected void initData() {
        mPresenter = new SgbCodePresenter(this, this);
        setPresenterLifecycle(mPresenter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.account_btn_next) {
            InputUtils.hideKeyboard(this);
            // The code is trimmed but not checked locally; the presenter decides whether it is
            // acceptable.
            mPresenter.sendSgbCode(phoneNumber, editCode.getText().toString().trim());
        } else if (viewId == R.id.btn_topl_img) {
            InputUtils.hideKeyboard(this);
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputUtils.hideKeyboard(this);
    }

    @Override
    public void onFailed(String error) {
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        // Re-reads the code from the field and forwards it as EXTRA_CODE. A missing reset extra
        // becomes false.
        SetPasswordActivity.startMe(this, phoneNumber, editCode.getText().toString().trim(), getIntent().getBooleanExtra(SetPasswordActivity.EXTRA_RESET, false));
    }

    @Override
    public void onBack() {
        // Backing out of the loading dialog hides the keyboard and closes this screen.
        InputUtils.hideKeyboard(this);
        finishActivity();
    }
}
