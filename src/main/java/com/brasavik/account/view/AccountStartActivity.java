/*
 * Entry screen for a signed-out user, with login, register and user-agreement actions. Only
 * registration is gated: it goes ahead only while the agreement checkbox is ticked. Login and
 * reading the agreement are always available.
 */
package com.brasavik.account.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;

public class AccountStartActivity extends BaseActivity implements View.OnClickListener {

    private Button btnRegister;
    private CheckBox accountCbAgree;

    /**
     * Reads the checkbox when called and shows a toast if it is unticked, so the caller only needs
     * to return on false.
     */
    private boolean isAgreeUserAgreement() {
        boolean agree = accountCbAgree.isChecked();
        if (!agree) {
            SafeToast.makeText(this, SystemUtils.getString(this, R.string.account_verify_not_agree), Toast.LENGTH_SHORT).show();
        }
        return agree;
    }

    /**
     * Also used by the sign-out action to come back here after the session is cleared.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "start"));
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.account_act_start;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        btnRegister = (Button) findViewById(R.id.account_btn_register);
        btnRegister.setOnClickListener(this);
        findViewById(R.id.account_btn_login).setOnClickListener(this);
        findViewById(R.id.account_tv_agreement).setOnClickListener(this);
        accountCbAgree = (CheckBox) findViewById(R.id.account_cb_agree);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_btn_login) {
            LoginActivity.startMe(this);
        } else if (id == R.id.account_btn_register) {
            if (!isAgreeUserAgreement()) return;
            RegisterActivity.startMe(this);
        } else if (id == R.id.account_tv_agreement) {
            UserAgreementActivity.startMe(this);
        }
    }
}
