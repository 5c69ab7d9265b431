/*
 * Shows a contact screen with a phone number and a button that opens the dialer with that number
 * already entered.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.brasavik.common.framework.TitleActivity;

/**
 * 联系我们
 */
public class ContactUsActivity extends TitleActivity implements View.OnClickListener {

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, ContactUsActivity.class));
    }

    @Override
    protected int setContentView() {
        return R.layout.act_contact_us;
    }

    @Override
    protected void initData() {
        // The back button is given this activity as its listener, and onClick finishes the screen
        // when btn_topl_img is clicked.
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.contact_title);
        ((TextView) findViewById(R.id.tv_phone)).setText(R.string.contact_call_phone);
        findViewById(R.id.btn_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.btn_call:
                // ACTION_DIAL only fills in the number in the dialer, and the user still places
                // the call; the number shown and the number dialed come from the same string
                // resource.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_call_phone))));
                break;
        }
    }
}
