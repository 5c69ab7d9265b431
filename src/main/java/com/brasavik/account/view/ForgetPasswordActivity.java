/*
 * Password recovery first step: takes a phone number, checks it locally, then asks
 * AccountExistsPresenter whether an account uses it. If one exists, the flow moves to image
 * verification; if not, a snackbar that stays up offers registration with the number filled in.
 * Typing in the field, running another check, or destroying the screen dismisses that snackbar,
 * and backing out of the loading dialog closes the screen.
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

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, UsernameCheckContract.UsernameCheckView, ErasableEditText.IViewEventListener {
    private ErasableEditText editMobile;
    private UsernameCheckContract.UsernameCheckPresenter mPresenter;
    /**
     * Kept so it can be dismissed later, because it is shown as LENGTH_INDEFINITE and never times
     * out.
     */
    private Snackbar registerSnackBar;
    private LoadingDialog loadingDialog;

    private void showSnackBar() {
        // Only one prompt is shown at a time.
        if (registerSnackBar != null) registerSnackBar.dismiss();
        registerSnackBar = Snackbar.make(findViewById(android.R.id.content), R.string.account_username_not_exist,
                Snackbar.LENGTH_INDEFINITE);
        View view = registerSnackBar.getView();
        view.setBackgroundColor(Color.WHITE);
        // Uses the design library's own snackbar_text id to recolor the message on the white
        // background.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.account_snackbar_text_color));
        registerSnackBar.setAction(R.string.account_register_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read again when tapped, so registration gets whatever the user has
                // typed by then.
                RegisterActivity.startMe(ForgetPasswordActivity.this, editMobile.getText().toString().trim());
                registerSnackBar.dismiss();
            }
        });
        registerSnackBar.setActionTextColor(getResources().getColor(R.color.gen_bg_title));
        registerSnackBar.show();
    }

    public static void startMe(Context context, String mobile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "forget_password"));
        // Optional extra; LoginActivity passes the username typed there, which may be empty.
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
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
        return R.layout.account_act_forget_password;
    }

    @Override
    protected void initData() {
        mPresenter = new AccountExistsPresenter(this,this);
        setPresenterLifecycle(mPresenter);
        String mobile = getIntent().getStringExtra("mobile");
        // Needs editMobile from initView. A null or empty extra leaves the field blank; otherwise
        // the cursor goes to the end of the prefilled text.
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 0) {
            editMobile.setText(mobile);
            editMobile.setSelection(mobile.length());
        }
    }


    @Override
    protected void initView() {
        TitleBarViews.addLeftImage(this,(RelativeLayout) findViewById(R.id.gp_titleview),R.mipmap.icon_back_white, this);
        findViewById(R.id.account_btn_next).setOnClickListener(this);
        editMobile = (ErasableEditText) findViewById(R.id.account_edit_username);
        editMobile.setEventListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_topl_img) {
            InputUtils.hideKeyboard(this);
            finishActivity();
        } else if (id == R.id.account_btn_next) {
            InputUtils.hideKeyboard(this);
            String mobile = editMobile.getText().toString().trim();
            // An empty number is rejected first so it gets its own message instead of the
            // invalid-format one.
            if (TextUtils.isEmpty(mobile)) {
                SafeToast.makeText(this, R.string.account_login_username_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PhoneUtils.isValidPhone(mobile)) {
                SafeToast.makeText(this, R.string.account_login_username_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mPresenter.checkUsername(mobile);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputUtils.hideKeyboard(this);
        if (registerSnackBar != null) registerSnackBar.dismiss();
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(boolean isExist) {
        if (isExist) {
            // The trailing true flag is passed on to VerifyImageActivity;
            // overridePendingTransition(0, 0) turns off the transition animation.
            VerifyImageActivity.startMe(this, editMobile.getText().toString().trim(), true);
            overridePendingTransition(0, 0);
        } else {
            showSnackBar();
        }
    }

    @Override
    public void onUpdate(View view, short which) {
        // Any edit event hides a showing "not registered" prompt; the view and event code are not
        // checked.
        if (registerSnackBar != null && registerSnackBar.isShown()) registerSnackBar.dismiss();
    }

    @Override
    public void showLoadingDialog() {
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
}
