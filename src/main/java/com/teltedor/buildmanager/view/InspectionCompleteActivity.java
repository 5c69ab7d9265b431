/*
 * Summary screen shown after the last item of an inspection is submitted. It reports how many
 * items passed and failed, using StartInspectionActivity's static counters. From here the user
 * either closes it or opens the item list for the same category.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.SystemUtils;

public class InspectionCompleteActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_CATEGORY_ID = "category_id";

    private TextView desc1;
    private TextView desc2;

    private int categoryId;

    public static void startMe(Context context, int categoryId) {
        Intent intent = new Intent(context, InspectionCompleteActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_inspection_success;
    }

    @Override
    protected void initData() {
        // desc1 and desc2 are assigned in initView, so this method relies on initView running
        // first. The counters are the static totals raised by
        // InspectionDescriptionActivity.onSuccess.
        desc2.setText(String.format(SystemUtils.getString(this, R.string.inspection_complete_alert), StartInspectionActivity.passNumber, StartInspectionActivity.notPassNumber));
        desc1.setText(R.string.inspection_list_complete);
        // Falls back to 0 when the screen is started without a category id.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
    }

    @Override
    protected void initView() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(this, layout, R.string.inspection_title);
        TitleBarViews.addRightText(this, layout, R.string.common_compete).setOnClickListener(this);

        Button button = (Button) findViewById(R.id.btn_look_detail);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.inspection_look_detail);
        button.setOnClickListener(this);
        TitleBarViews.setBackgroundColor(button, SystemUtils.getColor(this, R.color.gen_bg_title));
        // Styles the detail button as a rounded button filled with the title bar colour, with a
        // zero-width border of the same colour.
        TitleBarViews.setCornerRadius(button, 16.0F);
        TitleBarViews.setBorder(button, 0.0F, SystemUtils.getColor(this, R.color.gen_bg_title));

        desc1 = (TextView) findViewById(R.id.tv_desc1);
        desc2 = (TextView) findViewById(R.id.tv_desc2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topr_txt:
                finishActivity();
                break;
            case R.id.btn_look_detail:
                // Opens the list for the stored category and then closes this screen, so it is not
                // left on the stack beneath the list.
                InspectionListActivity.startMe(InspectionCompleteActivity.this, categoryId);
                finishActivity();
                break;
        }
    }
}
