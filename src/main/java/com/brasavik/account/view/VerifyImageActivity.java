/*
 * Image captcha step. It requests a captcha bitmap as soon as data is set up, lets the user reload
 * it or type the answer, and sends the number and answer for verification. Success replaces this
 * screen with the code-entry step and carries the reset flag along. A failed check loads a new
 * image and shows the error. Closing finishes the screen without animation, and the presenter's
 * refresh runs every time the activity stops.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.CaptchaContract;
import com.brasavik.account.presenter.PhoneVerifyPresenter;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

/**
 * 图片验证码
 */
public class VerifyImageActivity extends BaseActivity implements View.OnClickListener, CaptchaContract.CaptchaView, LoadingDialog.OnBackListener {

    private LoadingDialog loadingDialog;
    private PhoneVerifyPresenter mPresenter;
    private String phone;
    private EditText editVerifyCode;
    private ImageView imgVerify;

    public static void startMe(Context ctx, String mobile, boolean reset) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "verify_image"));
        intent.putExtra("mobile", mobile);
        intent.putExtra(SetPasswordActivity.EXTRA_RESET, reset);
        ctx.startActivity(intent);
    }

    @Override
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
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
        return R.layout.account_fm_verify_image;
    }

    @Override
    protected void initData() {
        // Read before the presenter is created, so verifyPhone always has the number.
        phone = getIntent().getStringExtra("mobile");
        mPresenter = new PhoneVerifyPresenter(this, this);
        // The bitmap arrives in onSuccessImage.
        mPresenter.loadVerifyImage();
    }

    @Override
    protected void initView() {
        imgVerify = (ImageView) findViewById(R.id.account_img_verify);
        findViewById(R.id.account_img_refresh).setOnClickListener(this);
        findViewById(R.id.account_img_delete).setOnClickListener(this);
        findViewById(R.id.account_confirm).setOnClickListener(this);
        editVerifyCode = (EditText) findViewById(R.id.account_edit_verify_code);
        // No branch in onClick matches the body, so taps on it trigger nothing.
        findViewById(R.id.account_gp_body).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.account_img_refresh) {
            mPresenter.loadVerifyImage();
        } else if (viewId == R.id.account_img_delete) {
            InputUtils.hideKeyboard(this);
            finishActivity();
            // No exit animation, matching the way RegisterActivity opens this screen.
            overridePendingTransition(0, 0);
        } else if (viewId == R.id.account_confirm) {
            InputUtils.hideKeyboard(this);
            // Sends the number with the trimmed captcha answer; the result comes back as
            // onSuccess, onFailed or onVerifyImageFailed.
            mPresenter.verifyPhone(phone, editVerifyCode.getText().toString().trim());
        }
    }

    @Override
    public void onFailed(String error) {
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when another screen covers this one.
        mPresenter.refresh();
    }

    @Override
    public void onSuccess() {
        VerifyCodeActivity.startMe(this, phone, getIntent().getBooleanExtra(SetPasswordActivity.EXTRA_RESET, false));
        // Finishing this screen keeps the captcha out of the back stack behind the code-entry
        // screen.
        finishActivity();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSuccessImage(Bitmap bitmap) {
        imgVerify.setImageBitmap(bitmap);
    }

    @Override
    public void onVerifyImageFailed(String error) {
        // A new image is requested before the toast, so the retry uses a fresh captcha.
        mPresenter.loadVerifyImage();
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBack() {
        // Backing out of the loading dialog only hides the keyboard here; the screen stays open.
        InputUtils.hideKeyboard(this);
    }
}
