/*
 * Lists the stages of one project with their scheduled dates. Tapping a stage opens
 * EditDateActivity for it, and the title bar's right text opens the project detail screen and
 * closes this one. The dates are requested once in initData using the project id from the intent,
 * and the presenter returns them through onSuccess or onFailed.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.StageScheduleContract;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.presenter.ProjectDatePresenter;
import com.teltedor.buildmanager.view.adapter.StageScheduleAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

/**
 * 类描述：阶段日期安排列表界面
 */
public class StageScheduleActivity extends TitleActivity implements View.OnClickListener, StageScheduleContract.ProjectDateView, BaseAdapter.OnItemClickListener<StageModel> {

    private LoadingDialog loadingDialog;
    private StageScheduleAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private StageScheduleContract.ProjectDateContract mPresenter;

    /**
     * Read from the "project_id" extra; 0 if it is missing.
     */
    private int projectId;

    public static void startMe(Context context, int projectId) {
        Intent intent = new Intent(context, StageScheduleActivity.class);
        intent.putExtra("project_id", projectId);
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
    protected void initData() {
        // The RecyclerView gets its layout manager before the load is requested, so it is ready
        // when onSuccess sets the adapter.
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_content);
        LinearLayoutManager liManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(liManager);

        Intent intent = getIntent();
        projectId = intent.getIntExtra("project_id", 0);

        mPresenter = new ProjectDatePresenter(this, this);
        // The only load; nothing in this class reloads after returning from EditDateActivity.
        mPresenter.loadDates(projectId);
    }

    @Override
    protected void initView() {
        super.initView();
        addTitleName(R.string.schedule_title);
        addBackBtn(R.mipmap.icon_back_white, this);
        // Clicks on the right text go to onClick.
        TitleBarViews.addRightText(this, gpTitle, R.string.common_compete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.btn_topr_txt:
                // Opens the detail screen and then closes this one, so going back from the detail
                // screen skips the schedule.
                NewProjectDetailActivity.startMe(this, projectId);
                finishActivity();
                break;
        }
    }


    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View view, int position, StageModel stageModel) {
        EditDateActivity.startMe(this, projectId, stageModel.getStageId());
    }

    @Override
    public void onSuccess(List<StageModel> datas) {
        mAdapter = new StageScheduleAdapter(datas);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int setContentView() {
        return R.layout.act_stage_schedule;
    }

    @Override
    public void showLoadingDialog() {
        // No back listener is set here, so backing out of the dialog does not close this screen.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }
}
