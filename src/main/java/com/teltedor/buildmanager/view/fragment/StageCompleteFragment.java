/*
 * Shows a completion notice for the stage named in the host activity's intent. Its title bar holds
 * a right-hand text button; tapping it reports WHICH_COMPLETE to the host through the listener
 * given in setUIListener.
 */
package com.teltedor.buildmanager.view.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.StageCompleteActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;

/**
 * 阶段完成
 */
public class StageCompleteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Code sent to the host when the user taps the finish button.
     */
    public static final short WHICH_COMPLETE = 3;

    private ShortUpdateListener listener;
    private String stageName;

    @Override
    protected int getBody() {
        return R.layout.fm_stage_complete;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach, so the name is ready before onInit formats it into the alert text.
        stageName = activity.getIntent().getStringExtra(StageCompleteActivity.EXTRA_STAGE_NAME);
    }

    @Override
    public void onInit() {
        RelativeLayout gpTitle = (RelativeLayout) root.findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(getActivity(), gpTitle, R.string.stage_complete_title);
        // This right-hand title text is the only view given this fragment as click listener, so
        // onClick needs no id check.
        TitleBarViews.addRightText(getActivity(), gpTitle, R.string.common_compete).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.tv_stage_name)).setText(getString(R.string.stage_complete_alert, stageName));
    }

    @Override
    public void onClick(View v) {
        // The listener must be set through setUIListener before the user taps, since it is called
        // without a null check.
        listener.update(WHICH_COMPLETE);
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClose() {
    }
}
