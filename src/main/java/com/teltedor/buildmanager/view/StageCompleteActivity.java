/*
 * Hosts the completion screen shown after a stage exit, with either the stage-complete or the
 * all-complete fragment chosen by the short stored under "KEY". Each fragment reports back through
 * update, which closes the screen and, when everything is complete, opens NewMainActivity first.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.view.fragment.AllCompleteFragment;
import com.teltedor.buildmanager.view.fragment.StageCompleteFragment;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.BaseFragmentActivity;

/**
 * 类描述：阶段完成或者全部完成
 */
public class StageCompleteActivity extends BaseFragmentActivity implements ShortUpdateListener {

    public static final String EXTRA_STAGE_NAME = "stage_name";
    /**
     * Values stored under "KEY" and matched in loadFragment.
     */
    public static final short FM_ALL_COMPLETE = 2;
    public static final short FM_STAGE_COMPLETE = 1;

    /**
     * @param context   上下文
     * @param viewType  阶段完成和全部完成
     * @param shareModel 分享实体类
     * @param projectId 主键id
     */
    public static void startMe(Context context, short viewType, ShareModel shareModel, int projectId) {
        // All-complete variant: it also carries the share data and the project id.
        Intent intent = new Intent(context, StageCompleteActivity.class);
        intent.putExtra("share_model", shareModel);
        intent.putExtra("project_id", projectId);
        intent.putExtra("KEY", viewType);
        context.startActivity(intent);
    }

    /**
     * Stage-complete variant: only the stage name travels with the type.
     */
    public static void startMe(Context context, short viewType, String stageName) {
        Intent intent = new Intent(context, StageCompleteActivity.class);
        intent.putExtra("KEY", viewType);
        intent.putExtra(EXTRA_STAGE_NAME, stageName);
        context.startActivity(intent);
    }


    @Override
    protected Fragment loadFragment(short type) {
        // Any type other than the two constants leaves this null.
        BaseFragment fragment = null;
        if (type == FM_STAGE_COMPLETE) {
            fragment = new StageCompleteFragment();
            ((StageCompleteFragment) fragment).setUIListener(this);
        } else if (type == FM_ALL_COMPLETE) {
            fragment = new AllCompleteFragment();
            ((AllCompleteFragment) fragment).setUIListener(this);
        }
        return fragment;
    }

    @Override
    public void update(short afterEvent) {
        switch (afterEvent) {
            // The two WHICH_COMPLETE constants must differ for this switch to compile; the
            // all-complete case returns to NewMainActivity before closing.
            case AllCompleteFragment.WHICH_COMPLETE:
                startActivity(new Intent(this, NewMainActivity.class));
                finishActivity();
                break;
            case StageCompleteFragment.WHICH_COMPLETE:
                finishActivity();
                break;
        }
    }

}
