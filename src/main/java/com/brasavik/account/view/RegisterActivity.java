/*
 * Collects a phone number for sign-up, checks it locally, then asks a username-check presenter
 * whether an account already exists. The presenter answers through onSuccess or onFailed. An
 * unused number moves on to the image captcha step with the reset flag false. An existing one
 * shows an indefinite snackbar whose action opens login with the same number. Any edit in the
 * number field hides that snackbar. The loading dialog and the snackbar are each held in one
 * field, so showing a new one replaces the old.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.UsernameCheckContract;
import com.brasavik.account.presenter.AccountExistsPresenter;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.util.PhoneUtils;
import com.brasavik.common.view.ErasableEditText;
import com.brasavik.common.view.dialog.LoadingDialog;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, UsernameCheckContract.UsernameCheckView, ErasableEditText.IViewEventListener {

    /**
     * Current loading dialog, or null when none is showing.
     */
    private LoadingDialog loadingDialog;
    private UsernameCheckContract.UsernameCheckPresenter mPresenter;
    private ErasableEditText editMobile;
    /**
     * Kept so the "account exists" prompt can be dismissed on edit, on replacement and on destroy,
     * since it never hides by itself.
     */
    private Snackbar loginSnackBar;

    /**
     * Starts the register route through an ACTION_VIEW intent on a router URI, so the system
     * resolves the target from the URI rather than from a class.
     */
    public static void startMe(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "register"));
        ctx.startActivity(intent);
    }

    /**
     * 从其他页面进入此页面
     */
    public static void startMe(Context ctx, String mobile) {
        // Same route, plus a "mobile" extra that initData uses to pre-fill the number field.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "register"));
        intent.putExtra("mobile", mobile);
        ctx.startActivity(intent);
    }

    @Override
    public void showLoadingDialog() {
        // Dismisses any earlier dialog first, so repeated calls never stack dialogs or lose the
        // reference to an older one.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                // Backing out of the loading dialog closes the whole screen, not just the dialog.
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a second dismiss call does nothing.
            loadingDialog = null;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.account_act_register;
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(titleLayout, getResources().getString(R.string.account_register_title));
        TitleBarViews.addLeftImage(this, titleLayout, R.mipmap.icon_back_white, this);
        findViewById(R.id.account_btn_register).setOnClickListener(this);
        editMobile = (ErasableEditText) findViewById(R.id.account_edit_username);
        // Edit events from the field arrive in onUpdate.
        editMobile.setEventListener(this);
    }

    @Override
    protected void initData() {
        mPresenter = new AccountExistsPresenter(this, this);
        // Registers the presenter with the base activity.
        setPresenterLifecycle(mPresenter);
        String phone = getIntent().getStringExtra("mobile");
        // Only a non-empty extra pre-fills the field, with the cursor placed at the end; an
        // 11-character number puts it at index 11.
        if (!TextUtils.isEmpty(phone) && phone.length() > 0) {
            editMobile.setText(phone);
            editMobile.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // This is the back image that initView adds to the title bar.
        if (viewId == R.id.btn_topl_img) {
            InputUtils.hideKeyboard(this);
            finishActivity();
        } else if (viewId == R.id.account_btn_register) {
            InputUtils.hideKeyboard(this);
            // Trimmed, so spaces alone count as empty. Empty input gives one toast and an invalid
            // number gives another; only a number that passes PhoneUtils reaches the presenter.
            String phone = editMobile.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                SafeToast.makeText(this, R.string.account_login_username_empty, Toast.LENGTH_SHORT).show();
            } else {
                if (PhoneUtils.isValidPhone(phone)) {
                    // The result comes back through onSuccess or onFailed.
                    mPresenter.checkUsername(phone);
                } else {
                    SafeToast.makeText(this, R.string.account_login_username_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputUtils.hideKeyboard(this);
        // The snackbar is indefinite, so it has to be dismissed here explicitly.
        if (loginSnackBar != null)
            loginSnackBar.dismiss();
    }

    @Override
    public void onFailed(String error) {
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(boolean exists) {
        // If exists is true, the user is offered login. If it is false, the flow continues with
        // the image captcha, using reset false and no transition animation.
        if (exists) {
            showSnackBar();
        } else {
            // The number is read again from the field at this point.
            VerifyImageActivity.startMe(this, editMobile.getText().toString().trim(), false);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onUpdate(View views, short event) {
        // Every edit event hides a visible prompt, whatever its event code, so a stale "exists"
        // message does not stay on screen.
        if (loginSnackBar != null && loginSnackBar.isShown())
            loginSnackBar.dismiss();
    }

    public void showSnackBar() {
        // Dismisses the previous snackbar before its reference is overwritten.
        if (loginSnackBar != null)
            loginSnackBar.dismiss();

        // Anchored on the content root. LENGTH_INDEFINITE keeps it on screen until it is
        // dismissed.
        loginSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.account_username_exist, Snackbar.LENGTH_INDEFINITE);
        View snackView = loginSnackBar.getView();
        snackView.setBackgroundColor(Color.WHITE);
        // snackbar_text is the design library's id for the message view; it is recoloured to suit
        // the white background.
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.account_snackbar_text_color));
        loginSnackBar.setAction(R.string.account_login_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current trimmed number to login, then closes the prompt.
                LoginActivity.startMe(RegisterActivity.this, editMobile.getText().toString().trim());
                loginSnackBar.dismiss();
            }
        });
        loginSnackBar.setActionTextColor(getResources().getColor(R.color.gen_bg_title));
        loginSnackBar.show();
    }
}
