/*
 * Final step of both registration and password reset. It takes the phone number, the verified code
 * and the reset flag from the intent and lets the user type a password with a show/hide toggle. It
 * then submits all four values to the presenter. Success opens the login screen, and failure shows
 * the presenter's message in a toast. The reset flag is passed through unchanged, so one screen
 * serves both flows.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.LogoutContract;
import com.brasavik.account.presenter.PhoneCodePresenter;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, LogoutContract.LogoutView {

    /**
     * Extra keys that VerifyImageActivity and VerifyCodeActivity also use to forward the reset
     * flag along the chain; the number travels under the literal key "mobile".
     */
    public static final String EXTRA_RESET = "reset";
    public static final String EXTRA_CODE = "code";
    private LoadingDialog loadingDialog;
    private PhoneCodePresenter mPresenter;
    private EditText editPassword;
    /**
     * Read once in initData and sent unchanged with every submit.
     */
    private String phone;
    private String verifyCode;
    private boolean isReset;

    /**
     * Started by VerifyCodeActivity once the entered code is accepted.
     */
    public static void startMe(Context ctx, String mobile, String code, boolean reset) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "set_password"));
        intent.putExtra("mobile", mobile);
        intent.putExtra(EXTRA_RESET, reset);
        intent.putExtra(EXTRA_CODE, code);
        ctx.startActivity(intent);
    }

    @Override
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                // Hides the keyboard before finishing, because the screen closes while the field
                // may still have focus.
                InputUtils.hideKeyboard(SetPasswordActivity.this);
                SetPasswordActivity.this.finishActivity();
            }
        });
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
        return R.layout.account_set_password;
    }

    @Override
    protected void initView() {
        TitleBarViews.addLeftImage(this, (RelativeLayout) findViewById(R.id.gp_titleview), R.mipmap.icon_back_white, this);
        editPassword = (EditText) findViewById(R.id.account_edit_password);
        // Starts masked; the eye toggle in onClick switches between masked and plain text.
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        findViewById(R.id.account_btn_commit).setOnClickListener(this);
        findViewById(R.id.account_img_show_password).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPresenter = new PhoneCodePresenter(this, this);
        setPresenterLifecycle(mPresenter);
        Intent intent = getIntent();
        phone = intent.getStringExtra("mobile");
        verifyCode = intent.getStringExtra(EXTRA_CODE);
        // A missing extra defaults to false, the value RegisterActivity's path sends.
        isReset = intent.getBooleanExtra(EXTRA_RESET, false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_topl_img) {
            InputUtils.hideKeyboard(this);
            finishActivity();
        } else if (viewId == R.id.account_img_show_password) {
            String content = editPassword.getText().toString();
            // The toggle's selected state records visibility: selected means the password is
            // shown.
            if (v.isSelected()) {
                v.setSelected(false);
                editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                v.setSelected(true);
                editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end after the switch: "abc" gives 3 and empty text gives
            // 0.
            editPassword.setSelection(!TextUtils.isEmpty(content) ? content.length() : 0);
        } else if (viewId == R.id.account_btn_commit) {
            // The password is trimmed but not checked here, so any rejection comes back through
            // onFailed.
            mPresenter.submitPassword(phone, editPassword.getText().toString().trim(), verifyCode, isReset);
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
        // Opens login with no extras.
        LoginActivity.startMe(this);
    }
}
