/*
 * Shows one project's settings list and a button to leave the project, using the project id taken
 * from the launching intent. initData fills the list from the presenter's items and wires the
 * taps: the first row opens the project-info editor, and the red button asks the presenter to
 * delete the project. The presenter opens and closes the loading dialog and reports back through
 * onSuccess or onFailed. On success, two TimestampGate entries are reset, the project detail
 * screen is closed, and this screen finishes.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectSettingContract;
import com.teltedor.buildmanager.model.NamedCodeModel;
import com.teltedor.buildmanager.presenter.ProjectSettingPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.adapter.CommonItemAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

public class ProjectSettingActivity extends TitleActivity implements View.OnClickListener,
        ProjectSettingContract.ProjectSettingView, BaseAdapter.OnItemClickListener<NamedCodeModel> {

    /**
     * Callers must pass the id here because initData reads it back under the same "project_id"
     * key.
     */
    public static void startMe(Context context, int projectId) {
        Intent intent = new Intent(context, ProjectSettingActivity.class);
        intent.putExtra("project_id", projectId);
        context.startActivity(intent);
    }

    private ProjectSettingContract.ProjectSettingPresenter mPresenter;
    //组件
    private RecyclerView recyclerView;
    private CommonItemAdapter mAdapter;
    private List<NamedCodeModel> lists;
    //工地id
    private int projectId;
    //dialog
    private LoadingDialog loadingDialog;

    @Override
    protected int setContentView() {
        return R.layout.fm_project_setting;
    }

    @Override
    protected int setTitleView() {
        return R.layout.gp_title;
    }

    @Override
    protected void initData() {
        gpTitle.setBackgroundColor(SystemUtils.getColor(this, R.color.gen_bg_title));
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.project_setting_title);
        // A missing extra yields 0, and that 0 is then passed to both AlterProjectInfoActivity and
        // deleteProject.
        projectId = getIntent().getIntExtra("project_id", 0);
        mPresenter = new ProjectSettingPresenter(this, this);
        setPresenterLifecycle(mPresenter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(
                R.drawable.divider_drawable);
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
        // Rows come from the presenter, not from resources, so the position check in onItemClick
        // depends on the order getSettingItems returns.
        lists = mPresenter.getSettingItems();
        mAdapter = new CommonItemAdapter(lists);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        //退出工地按钮
        Button btnExit = (Button) findViewById(R.id.btn_delete);
        btnExit.setOnClickListener(this);
        TitleBarViews.setBorder(btnExit, 0, SystemUtils.getColor(this, android.R.color.transparent));
        TitleBarViews.setCornerRadius(btnExit, 6);
        TitleBarViews.setBackgroundColor(btnExit, SystemUtils.getColor(this, android.R.color.holo_red_light));
    }

    @Override
    public void onItemClick(View view, int position, NamedCodeModel item) {
        // Only the first row reacts; taps on any other row do nothing.
        if (position == 0) {
            AlterProjectInfoActivity.startMe(this, projectId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back button in the title bar; it closes the screen without touching the project.
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.btn_delete:
                //退出工地
                mPresenter.deleteProject(projectId);
                break;
        }
    }

    @Override
    public void showLoadingDialog() {
        // Any dialog already showing is dismissed first, so repeated calls never stack two
        // dialogs.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        // Pressing back while loading closes the whole screen, not just the dialog.
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void onSuccess() {
        //删除时间控制器
        TimestampGate.getInstance().setTimestamp(0, false);
        // Keys 0 and 5 of the shared TimestampGate singleton are both reset before any screen is
        // closed.
        TimestampGate.getInstance().setTimestamp(5, false);
        //关闭原工地详情页
        ActivityStack.finishActivity(NewProjectDetailActivity.class);
        //退出页面
        finishActivity();
    }

    @Override
    public void onFailed(String msg) {
        // The presenter's message is shown as it is, and the screen stays open so the user can try
        // again.
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
